/*
 * Declares the screen actions a grid controller can ask for. Barcode and location results come
 * back through a ControllerResultReceiver, and filter results through a FilterDialogCallback.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.activity.location.LocationProvider
import com.cytefen.android.activity.sheet.statemachine.GridSelection
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel

/**
 * Controller for common UI such as the new row editor, filter dialog, barcode scanner and location picker.
 */
interface CommonUiController {

    fun showRowEditorForNewRow()
    fun startBarcodeScanner(receiver: ControllerResultReceiver)
    fun startLocationPicker(receiver: ControllerResultReceiver, locationProvider: LocationProvider)

    fun showFilterDialog(sheetViewModel: SheetViewModel, filterDialogCallback: GridActivity.FilterDialogCallback)
    fun showNotFoundMessage()

    fun handleLicenseRequest(actionItem: ActionItem, selection: GridSelection): Boolean

    fun isPopupWindowActive(): Boolean

    fun restoreActivityResult()

    fun dismissActionMode()

    fun onGridRefreshComplete()
}
