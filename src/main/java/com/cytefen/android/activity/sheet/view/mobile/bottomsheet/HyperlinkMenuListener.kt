/*
 * Host-side operations the hyperlink menu flow calls: opening a link, showing the menu with a
 * callback, and clearing or editing the field at a given view-model row and column.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

interface HyperlinkMenuListener {
    fun onHyperlinkClicked(hyperlink: CellHyperlink?)
    fun showHyperlinkDialog(callback: HyperlinkMenu.Callback, cellEditable: Boolean)
    fun fieldClear(
        rowViewModelIndex: ViewModelRowIndex,
        columnViewModelIndex: ViewModelColumnIndex
    )

    fun fieldEdit(
        rowViewModelIndex: ViewModelRowIndex,
        columnViewModelIndex: ViewModelColumnIndex,
        value: Any?
    )
}
