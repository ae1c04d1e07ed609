package com.cytefen.android.activity.workapp

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import com.cytefen.android.apiclientprovider.dto.WorkAppData

/**
 * Paints a work-app toolbar in the app's brand color, with title and icons in black or white,
 * whichever reads on it. A brand without a color leaves the toolbar as it is.
 */
fun applyBrandingColor(toolbar: Toolbar, brand: WorkAppData.Brand) {
    val brandColor = brand.brandColor ?: return
    toolbar.setBackgroundColor(brandColor)
    val textColor = brandTextColor(brandColor)
    toolbar.setTitleTextColor(textColor)
    toolbar.setSubtitleTextColor(textColor)
    toolbar.navigationIcon?.setTint(textColor)
    toolbar.overflowIcon?.setTint(textColor)
}

/**
 * Shows [layoutId] inside the toolbar (in place of one shown before), with [title] in its
 * [titleViewId] text view, and brands the toolbar.
 */
fun inflateCustomLayout(
    toolbar: Toolbar,
    context: Context,
    @LayoutRes layoutId: Int,
    @IdRes titleViewId: Int,
    brand: WorkAppData.Brand,
    title: String?
) {
    toolbar.findViewWithTag<View>(CUSTOM_LAYOUT_TAG)?.let { toolbar.removeView(it) }
    val customView = LayoutInflater.from(context).inflate(layoutId, toolbar, false)
    customView.tag = CUSTOM_LAYOUT_TAG
    toolbar.addView(customView)
    toolbar.title = null

    val titleView = customView.findViewById<TextView>(titleViewId)
    titleView.text = title
    applyBrandingColor(toolbar, brand)
    brand.brandColor?.let { titleView.setTextColor(brandTextColor(it)) }
}

private const val CUSTOM_LAYOUT_TAG = "workapp_custom_toolbar"

private fun brandTextColor(brandColor: Int) =
    if (ColorUtils.calculateLuminance(brandColor or Color.BLACK) > 0.5) Color.BLACK else Color.WHITE
