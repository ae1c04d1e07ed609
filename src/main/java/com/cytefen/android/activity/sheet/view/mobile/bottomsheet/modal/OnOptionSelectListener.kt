/*
 * Callback carrying a tapped option's list position and text.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

public interface OnOptionSelectListener {
    fun onOptionSelected(position: Int, option: String)
}
