/*
 * Picks a widget's background color and a readable text color for it: calculateBackgroundColor
 * falls back from the title color to the widget color, then to the default, then to the themed
 * header color. The text-color helpers return white on dark backgrounds and a dark neutral
 * otherwise.
 */
package com.cytefen.android.dashboards.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.cytefen.android.dashboards.R
import com.cytefen.android.model.widgets.Widget
import com.cytefen.android.util.ColorUtil

fun calculateBackgroundColor(
    context: Context,
    widget: Widget,
    defaultWidgetBackgroundColor: Int,
    shouldUseMobileStyle: Boolean,
    isErrorDisplay: Boolean
): Int {
    // Title color applies only when the widget has a title and no error is shown; a default of -1
    // means none and becomes 0.
    val titleBackgroundColor = if (isErrorDisplay || widget.title == null) null else widget.titleBackgroundColor
    val color = titleBackgroundColor ?: widget.backgroundColor
    ?: if (defaultWidgetBackgroundColor != -1) defaultWidgetBackgroundColor else 0
    // a zero color falls back to the themed header background
    return if (color == 0) ContextCompat.getColor(
        context, if (shouldUseMobileStyle) R.color.widget_header_background_color_mobile else R.color.widget_header_background_color_desktop
    ) else color
}

fun Context.getWidgetLabelTextColor(backgroundColor: Int): Int {
    val textColor = if (ColorUtil.isColorDark(backgroundColor)) {
        R.color.lodestar_white
    } else {
        R.color.lodestar_neutral_dark_40
    }
    return resources.getColor(textColor, theme)
}

/**
 * Unlike calculateBackgroundColor, this ignores the title color and passes defaultBackgroundColor
 * through unchanged.
 */
fun getWidgetTextColor(context: Context, widget: Widget, defaultBackgroundColor: Int): Int {
    return context.getWidgetLabelTextColor(widget.backgroundColor  ?: defaultBackgroundColor)
}
