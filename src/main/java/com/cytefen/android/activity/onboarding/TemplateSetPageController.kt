/*
 * Shows one onboarding template as a page. createView inflates a constraint layout and fills a
 * swipeable image pager with tab indicators, plus a title and description taken from the
 * template's resource ids. It also wires a create button that reports a metric and passes the
 * toolbar title, template id and quick-access checkbox state to the host callback. Portrait and
 * landscape constraint sets are captured once in createView and reapplied on every configuration
 * change. createView has to run before onActionBarUpdate or onConfigurationChanged, since both
 * read lateinit fields that it assigns.
 */
package com.cytefen.android.activity.onboarding

import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.util.ScreenUtil


internal class TemplateSetPageController(
    _viewModel: OnBoardingViewModel,
    private val _hostCallback: HostCallback,
    private val _templateInfo: TemplateInfo,
    private val _onBackPressed: () -> Unit
) : ViewControllerLifecycleOwner(), ViewControllerWithExtras, ViewControllerWithMenu {

    // Constraint sets swapped in when the device orientation changes
    private var _portraitConstraints = ConstraintSet()
    private var _landscapeConstraints = ConstraintSet()

    /**
     * Assigned only in createView, so reading it or containerView before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _containerView: ConstraintLayout
    val containerView: View
        get() = _containerView

    /**
     * Resolved in createView and used both as the action bar title and as the name handed to
     * onCreateSheetSet, so the two always match.
     */
    private lateinit var _toolbarTitle: String

    override fun reportMetricsScreen() {
        MetricsEvents.makeUIAction(Action.TAP_ONBOARDING_TEMPLATE, _templateInfo.label).report()
    }

    override fun createView(parent: ViewGroup): View {

        _containerView = LayoutInflater.from(parent.context)
            .inflate(R.layout.onboarding_template_set_page_view, parent, false) as ConstraintLayout

        // The portrait set is copied from the freshly inflated view before updateOrientation runs;
        // in landscape, the reverse order would record the landscape constraints as portrait.
        _portraitConstraints.clone(_containerView)
        _landscapeConstraints.clone(parent.context, R.layout.onboarding_template_set_page_view_landscape)

        updateOrientation()

        val resources = parent.context.resources

        _toolbarTitle = resources.getString(_templateInfo.toolbarTitleResId)
        val viewPager = _containerView.findViewById<ViewPager>(R.id.viewPager)
        val quickAccess = _containerView.findViewById<CheckBox>(R.id.quickAccess)
        viewPager.adapter = Adapter(resources.toArray(_templateInfo.imagesResId))
        _containerView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        _containerView.findViewById<TextView>(R.id.title).text = resources.getString(_templateInfo.titleResId)
        _containerView.findViewById<TextView>(R.id.description).text = resources.getString(_templateInfo.descriptionResId)
        _containerView.findViewById<View>(R.id.createTemplate).setOnClickListener {
            // isChecked is read at click time, so toggling the checkbox after the page appears is
            // reflected in both the metric and the callback.
            MetricsEvents.makeActionWithFlag(Action.USE_ONBOARDING_TEMPLATE, _templateInfo.label, quickAccess.isChecked).report()
            _hostCallback.onCreateSheetSet(_toolbarTitle, _templateInfo.templateId, quickAccess.isChecked)
        }

        return _containerView
    }

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
            .showUpEnabled(true)
            .showTitleEnabled(true)
            .setTitle(_toolbarTitle)
            .create()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Consumes the toolbar up arrow by invoking the supplied back lambda; any other item
            // returns false and stays unhandled here.
            android.R.id.home -> {
                _onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        updateOrientation()
    }

    private fun updateOrientation() {
        if (ScreenUtil.isLandscape(_containerView.context)) {
            _landscapeConstraints.applyTo(_containerView)
        } else {
            _portraitConstraints.applyTo(_containerView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onBackPressed() = false

    override fun onCreateOptionsMenu(menu: Menu) = true

    override fun onPrepareOptionsMenu(menu: Menu) = true

    /**
     * Builds one page per image resource id, and the page count equals the array length, so an
     * empty array gives a pager with no pages.
     */
    private class Adapter(private val _images: Array<Int>) : PagerAdapter() {

        override fun getCount() = _images.size

        /**
         * The inflated item is added to the container and returned as its own page key, which is
         * why isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = LayoutInflater.from(container.context).inflate(R.layout.view_onboarding_pager_item, container, false)
                .also { container.addView(it) }
            v.findViewById<ImageView>(R.id.image).setImageResource(_images[position])
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun isViewFromObject(view: View, obj: Any) = view === obj
    }
}
