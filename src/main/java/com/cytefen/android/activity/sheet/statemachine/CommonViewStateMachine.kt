/*
 * Declares what every sheet view state machine shares: load and refresh completion, row operation
 * responses, row insert and delete, an edit-permission flag, and saving or restoring state through
 * a Bundle.
 */
package com.cytefen.android.activity.sheet.statemachine

import android.os.Bundle

interface CommonViewStateMachine {

    val canPerformEditOperation: Boolean

    fun handleLoadComplete()
    fun handleRefreshResponseFailure()
    fun handleRefreshResponseOk()
    fun handleRowOperationResponseFailure()
    fun handleRowOperationResponseOk()
    fun insertRow(aboveSelection: Boolean, rowIndex: Int)
    fun deleteRow(rowIndex: Int)
    fun promptForDeleteRow(rowIndex: Int)
    fun refresh()
    fun onRestoreInstanceState(savedInstanceState: Bundle)
    fun onSaveInstanceState(savedInstanceState: Bundle)
}
