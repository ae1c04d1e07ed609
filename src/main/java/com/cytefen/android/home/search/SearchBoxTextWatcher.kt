/*
 * Keeps the search box's end icon in step with its contents and forwards every text change to the
 * search fragment's view model.
 */
package com.cytefen.android.home.search

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.cytefen.android.home.R

internal class SearchBoxTextWatcher(private val layout: TextInputLayout, private val fragment: SearchFragment) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // no-op
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Non-empty text shows a clear icon, and empty text switches back to the barcode icon,
        // each with a matching accessibility description.
        if (text != null && text.isNotEmpty()) {
            layout.setEndIconDrawable(R.drawable.ic_notifications_clear)
            layout.setEndIconContentDescription(R.string.home_search_clear_edit_content_description)
        } else {
            layout.setEndIconDrawable(R.drawable.ic_action_bar_barcode)
            layout.setEndIconContentDescription(R.string.home_barcode_button_content_description)
        }
        // This runs after the icon update, and it runs for empty text too.
        fragment.searchViewModel.onTextChange(text.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        // no-op
    }
}
