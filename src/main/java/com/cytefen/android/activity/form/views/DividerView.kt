/*
 * Draws a fixed-height bar in the divider colour and supplies a form cell that shows the inflated
 * divider layout. DividerView keeps whatever width its parent offers but always measures its
 * height as divider_field_height. DividerSectionView ignores values and errors and only exposes
 * its root view.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cytefen.android.R
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue

// A view that draws a non-configurable horizontal divider.
class DividerView : View {

    /**
     * The property initializer runs before any secondary constructor body, so the size is ready
     * before onMeasure can be called.
     */
    private val dimensionPixelSize = context.resources.getDimensionPixelSize(R.dimen.divider_field_height)

    constructor(context: Context) : super(context) {
        setBackgroundColor(context.getColor(R.color.native_forms_divider_bg))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(context.getColor(R.color.native_forms_divider_bg))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(context.getColor(R.color.native_forms_divider_bg))
    }

    /**
     * Height is forced to EXACTLY the divider size whatever the parent allows, so a 1px resource
     * gives exactly 1px; the width spec passes through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.makeMeasureSpec(dimensionPixelSize, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
    }

    /**
     * A form cell with no value or error state; both setters do nothing.
     */
    class DividerSectionView(fieldsContainer: ViewGroup, inflater: LayoutInflater) : NativeFormView.DisplayCellValue {
        private val rootView: View = inflater.inflate(R.layout.native_form_divider_field, fieldsContainer, false);

        override fun setCellValue(value: FormValue) {}

        override fun setError(error: FormError?) {}

        override fun getRootView(): View {
            return rootView
        }
    }
}
