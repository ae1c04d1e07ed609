/*
 * Shows left and right report navigation buttons from the report_navigation_view layout and
 * exposes whether each is enabled. The button references are set in onFinishInflate, so the
 * getters and enabled setters must not be used before it runs. Padding comes from a shadow
 * drawable built around the left button, and clipToPadding is off so children can draw into that
 * padding.
 */
package com.cytefen.android.activity.sheet.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.shadow.ShadowDrawableWrapper
import com.cytefen.android.R

/**
 * Navigation view for reports.
 */
class ReportNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var navigationLeft: View
    private lateinit var navigationRight: View

    val leftNavigationButton: View
        get() = navigationLeft
    val rightNavigationButton: View
        get() = navigationRight

    /**
     * Stores the value and mirrors it onto the right button; the initial true is not applied to
     * the button until this is first set.
     */
    var nextEnabled = true
        set(value) {
            field = value
            navigationRight.isEnabled = value
        }

    var previousEnabled = true
        set(value) {
            field = value
            navigationLeft.isEnabled = value
        }

    init {
        inflate(context, R.layout.report_navigation_view, this)
        clipToPadding = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        navigationLeft = findViewById(R.id.report_navigation_left)
        navigationRight = findViewById(R.id.report_navigation_right)

        // pad this view by the shadow insets of the FAB child
        val padding = getFabShadowPaddings(navigationLeft)
        setPadding(padding.left, 0, padding.right, padding.bottom)
    }

    fun getFabShadowPaddings(fab: View): Rect {
        // half the small FAB diameter is used as the corner radius
        val radius =
            fab.resources.getDimension(R.dimen.fab_diameter_small).toInt() / 2
        val shadow = ShadowDrawableWrapper(
            fab.context, fab.background, radius.toFloat(), fab.elevation,
            fab.elevation
        )
        val paddings = Rect()
        // Fills the Rect with the wrapper's shadow insets for the given elevation; the caller then
        // drops the top inset.
        shadow.getPadding(paddings)
        return paddings
    }
}
