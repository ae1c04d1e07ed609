/*
 * Extends the shared view state machine with list row editing: tapping, appending, cutting rows,
 * pasting above an index, and indenting or outdenting by a flag. Registered ListActionHandler
 * instances receive the matching callbacks, and the dispatcher interface takes a Runnable.
 */
package com.cytefen.android.activity.sheet.statemachine

interface ListStateMachine : CommonViewStateMachine {

    interface ListActionHandler {
        fun refresh()
        fun appendNewRow()
        fun cutRow(cutRowIndex: Int)
        fun cancelCutRow()
        fun pasteBeforeRow(insertAboveRowIndex: Int)
        fun promptForDeleteRow(rowIndex: Int)
        fun insertRow(aboveSelection: Boolean, rowIndex: Int)
        fun deleteRow(rowIndex: Int)
        fun indentRow(rowIndex: Int, isIndenting: Boolean)
    }

    interface ListRequestDispatcher {
        fun dispatchRequest(runnable: Runnable)
    }

    fun addActionHandler(handler: ListActionHandler)
    fun removeActionHandler(handler: ListActionHandler)

    fun tapRow()
    fun cancelCutRow()
    fun appendNewRow()
    fun onCutRow(cutRowIndex: Int)
    fun onPasteBeforeRow(insertAboveRowIndex: Int)
    fun onIndentRow(rowIndex: Int, isIndenting: Boolean)
}
