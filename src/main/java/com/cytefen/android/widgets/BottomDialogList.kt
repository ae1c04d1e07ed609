/*
 * Fills a bottom dialog with one text row per string resource ID in items. Tapping a row dismisses
 * the dialog and then passes that row's resource ID to onClickListener, which is read at tap time,
 * so it may be set after construction.
 */
package com.cytefen.android.widgets

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.cytefen.android.R

class BottomDialogList(context: Context, items: List<Int>) : BottomDialog(context) {

    var onClickListener: ((itemNameId: Int) -> Unit)? = null

    init {
        val rootLayout = layoutInflater.inflate(R.layout.bottom_sheet_list, null) as ViewGroup

        items.forEach { item ->
            val textView = layoutInflater.inflate(R.layout.bottom_sheet_list_item, rootLayout, false) as TextView
            textView.text = context.getText(item)
            rootLayout.addView(textView)

            textView.setOnClickListener {
                dismiss()
                onClickListener?.invoke(item)
            }
        }

        setContentView(rootLayout)
    }
}
