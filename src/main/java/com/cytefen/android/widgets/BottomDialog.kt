package com.cytefen.android.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

import com.cytefen.android.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet dialog. With a container layout, the content view goes into the container's
 * bottom_dialog_content frame, so views the container holds around it (a floating message, a guideline)
 * can be found on the dialog.
 */
open class BottomDialog(context: Context, @LayoutRes private val containerLayout: Int = 0) : BottomSheetDialog(context) {
    override fun setContentView(view: View) {
        if (containerLayout == 0) {
            super.setContentView(view)
            return
        }
        val container = layoutInflater.inflate(containerLayout, null) as ViewGroup
        container.findViewById<ViewGroup>(R.id.bottom_dialog_content).addView(view)
        super.setContentView(container)
    }
}
