/*
 * A dialog that pages through onboarding slides: one shared title plus one image and one text per
 * page. createInstance stores three resource ids in arguments. onCreateView resolves them into an
 * array of image ids and an array of strings, gives both to a ViewPager adapter and links a page
 * indicator to the pager. The sign-up callback lives only in a field, not in arguments. The title
 * getter lets a host identify a restored dialog and set the callback again.
 */
package com.cytefen.android.auth.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import com.cytefen.android.R
import com.cytefen.android.databinding.DialogOnboardingExploreBinding
import com.cytefen.android.databinding.ViewLoginPagerItemBinding

class OnboardingExploreDialog : DialogFragment() {
    /**
     * Defaults to a no-op, so if the host never sets it, sign-up taps do nothing.
     */
    internal var onSignupClicked: (OnboardingExploreDialog) -> Unit = {}

    /**
     * requireArguments throws when no arguments were set; a missing key yields 0.
     */
    internal val title: Int
        get() = requireArguments().getInt(KEY_TITLE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // dialog is null when this fragment is not shown as a dialog, and then the background is
        // left as it is.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.onboarding_dialog_background)

        // All three keys must be present; otherwise the elvis at the end throws.
        arguments?.takeIf { it.containsKey(KEY_TITLE) && it.containsKey(KEY_IMAGES) && it.containsKey(KEY_STRINGS) }?.apply {
            val title = getInt(KEY_TITLE)
            // Copies each drawable id out of the typed array, using 0 for any entry that is not a
            // resource, and recycles the array once it is read.
            val images = resources.obtainTypedArray(getInt(KEY_IMAGES)).run {
                Array(length(), { 0 }).also { resourceIds ->
                    for (i in 0..length() - 1) {
                        resourceIds[i] = getResourceId(i, 0)
                    }
                    recycle()
                }
            }
            // Page i pairs images[i] with strings[i]. The page count comes from the image array,
            // so the string array needs at least as many entries.
            val strings = resources.getStringArray(getInt(KEY_STRINGS))

            return DialogOnboardingExploreBinding.inflate(inflater)
                    .apply{
                        onboardingExplorePager.adapter = Adapter(title, images, strings)
                        pagerIndicator.setupWithViewPager(onboardingExplorePager)
                        closeButton.setOnClickListener { dismiss() }
                        // Passes the dialog itself, so the host can dismiss it after navigating.
                        signUp.setOnClickListener{ onSignupClicked(this@OnboardingExploreDialog) }
                    }.root
        }?: throw IllegalStateException("Missing title, image, and string resources. Use createInstance() instead.")
    }

    class Adapter(private val _title: Int, private val _images: Array<Int>, private val _strings: Array<String>) : PagerAdapter() {
        /**
         * Each page's key object is its own root view, so identity comparison matches a view to
         * its page.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getCount(): Int = _images.size

        /**
         * Each page is inflated new and added to the container, then filled in; its root serves as
         * the page's key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = ViewLoginPagerItemBinding.inflate(LayoutInflater.from(container.context))
            container.addView(binding.root)

            binding.titleText.text = container.context.getString(_title)
            binding.bodyText.text = _strings[position]

            binding.image.apply {
                // The scale needs the view's real size. If the view is already laid out with no
                // layout pending, the scale applies now; otherwise a one-shot listener applies it
                // after the next layout.
                setImageResource(_images[position])

                //adjust scale to fill image area
                if (isLaidOut && !isLayoutRequested) {
                    addTopLeftScalingMatrix()
                } else {
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // Removed first so that later layouts do not add the scale again.
                            view.removeOnLayoutChangeListener(this)
                            run { addTopLeftScalingMatrix() }
                        }
                    })
                }

                clipToOutline = true
            }

            return binding.root
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            // The key object is the page root, so it can be removed directly.
            container.removeView(view as View)
        }

        private fun ImageView.addTopLeftScalingMatrix() {
            imageMatrix.apply {
                // Takes the larger of the width and height ratios so the image covers both
                // dimensions from the top-left corner. For example, a 400x300 view and a 200x200
                // drawable give 2.0 and 1.5; 2.0 scales the image to 400x400, leaving 100 pixels
                // past the bottom edge.
                val xScale = width / drawable.intrinsicWidth.toFloat()
                val yScale  = height / drawable.intrinsicHeight.toFloat()
                val minScale = xScale.coerceAtLeast(yScale)

                postScale(minScale, minScale)

                imageMatrix = this
            }
        }
    }

    companion object {
        private const val KEY_TITLE = "key_title"
        private const val KEY_IMAGES = "key_images"
        private const val KEY_STRINGS = "key_strings"

        /**
         * Only the resource ids go into arguments. The sign-up callback is held as a plain field,
         * so a dialog restored after recreation gets it again from LoginStartFragment.
         */
        fun createInstance(@StringRes title: Int, @ArrayRes imagesArray: Int, @ArrayRes stringsArray: Int, onSignupClicked: (OnboardingExploreDialog) -> Unit):
                OnboardingExploreDialog = OnboardingExploreDialog().apply {
            this.onSignupClicked = onSignupClicked

            // Only int resource ids go into the Bundle; if one is missing, onCreateView throws.
            arguments = Bundle().apply {
                putInt(KEY_TITLE, title)
                putInt(KEY_IMAGES, imagesArray)
                putInt(KEY_STRINGS, stringsArray)
            }
        }
    }
}
