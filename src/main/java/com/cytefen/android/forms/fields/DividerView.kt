/*
 * Each of the three constructors paints the background with the theme's colorDivider. onMeasure
 * keeps the parent's width spec but replaces the height spec with an exact size taken from the
 * divider_field_height dimension.
 */
package com.cytefen.android.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.color.MaterialColors
import com.cytefen.android.forms.R

/**
 * A [View] with a height that is the divider height dimension and colored using the R.attr.colorDivider attribute.
 */
class DividerView : View {
    constructor(context: Context) : super(context) {
        setBackgroundColor(MaterialColors.getColor(this, R.attr.colorDivider))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(MaterialColors.getColor(this, R.attr.colorDivider))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(MaterialColors.getColor(this, R.attr.colorDivider))
    }

    /**
     * Read once per instance from the view's context resources.
     */
    private val dimensionPixelSize = context.resources.getDimensionPixelSize(R.dimen.divider_field_height)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Because the height spec is always EXACTLY, layout params such as match_parent or
        // wrap_content never change the height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dimensionPixelSize, MeasureSpec.EXACTLY))
    }
}
