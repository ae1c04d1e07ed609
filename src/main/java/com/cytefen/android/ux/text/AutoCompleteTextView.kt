package com.cytefen.android.ux.text

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListPopupWindow

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * An AutoCompleteTextView whose popup can be shown with all of the adapter's options, and can carry a view
 * below the list (for example a clear button).
 */
open class AutoCompleteTextView : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Shows the popup with every option of the adapter, whatever has been typed.
     */
    fun showCompletionPopupWithoutFilter() {
        val filter = adapter?.let { (it as? android.widget.Filterable)?.filter }
        if (filter == null) {
            showDropDown()
            return
        }
        filter.filter(null) { count ->
            if (count > 0 && windowToken != null) showDropDown()
        }
    }

    /**
     * Puts the view below the options in the popup; null removes it.
     */
    fun setBottomView(view: View?) {
        val popup = popup()
        popup.setPromptView(view)
        popup.promptPosition = ListPopupWindow.POSITION_PROMPT_BELOW
    }

    /**
     * Shows the popup under view instead of under this text (the platform only takes an anchor's id).
     */
    fun setDropDownAnchorView(view: View) {
        popup().anchorView = view
    }

    private fun popup(): ListPopupWindow {
        // The platform's popup is private to android.widget.AutoCompleteTextView.
        val field = android.widget.AutoCompleteTextView::class.java.getDeclaredField("mPopup")
        field.isAccessible = true
        return field.get(this) as ListPopupWindow
    }
}
