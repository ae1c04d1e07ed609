/*
 * Supplies the pages of the login start pager, one per entry in the headers string array. Each
 * page shows its header, and when the message at the same position is non-empty, it also gets the
 * message and the image at that position, tinted blue. An empty message selects a text-only layout
 * with no image. Pages are the inflated views themselves, added to and removed from the container
 * directly.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.cytefen.android.R

internal class Adapter(context: Context) : PagerAdapter() {
    private val _headers = context.resources.getStringArray(R.array.login_start_headers)
    private val _messages = context.resources.getStringArray(R.array.login_start_messages)

    /**
     * The count comes from the headers alone, so the messages array, and the images array for any
     * page with a message, need at least as many entries.
     */
    override fun getCount() = _headers.size

    /**
     * instantiateItem returns the inflated view itself, so a reference check matches page to key.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val hasMessage = !TextUtils.isEmpty(_messages[position])
        val layoutId = if (hasMessage) R.layout.view_login_pager_item else R.layout.view_login_pager_item_text
        val result = LayoutInflater.from(container.context).inflate(layoutId, container, false)
        result.findViewById<TextView>(R.id.header).text = _headers[position]
        if (hasMessage) {
            // The ?. calls skip a view that the chosen layout does not contain.
            result.findViewById<TextView>(R.id.text)?.text = _messages[position]
            val images = container.context.resources.obtainTypedArray(R.array.login_start_images)
            val image = images.getDrawable(position)
            result.findViewById<ImageView>(R.id.image)?.apply {
                setImageDrawable(image)
                imageTintList = ColorStateList.valueOf(container.context.resources.getColor(R.color.impact_blue, null))
            }
            // The drawable is taken out before recycle, so the typed array can be released
            // straight away.
            images.recycle()
        }
        container.addView(result)
        return result
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

}
