/*
 * Connects a row editor screen to the grid's view model and the stack of view controllers. Most
 * callbacks pass straight through to GridViewModel, CommonUiController or the hyperlink visitor.
 * Closing pops the editor off the switcher and reports the grid status and the added row id to the
 * controller that is revealed. Editor update listeners are wrapped as view-model listeners and
 * kept in a map so they can be unregistered later. Once a close has been reported, the wrapped
 * listeners stop forwarding updates.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R
import com.cytefen.android.activity.location.LocationProvider
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.viewmodel.EditContext
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Row
import java.util.HashMap

open class GridRowEditorControllerListener(
    private val _activity: CytefenActivity,
    private val _bitmapCache: BitmapCache,
    private val _viewControllerSwitcher: ViewControllerSwitcherBase,
    private val _viewModel: GridViewModel,
    private val _commonUiController: CommonUiController,
    private val _cellHyperlinkVisitor: CellHyperlinkVisitor,
    private val _getGrid: () -> Grid
) : RowEditorController.Listener {
    /**
     * Keyed by the editor's listener. Registering the same editor listener twice overwrites the
     * stored wrapper, so removeUpdateListener can then unregister only the latest one from the
     * view model.
     */
    private val rowEditorToViewModelListenerMap: HashMap<RowEditorController.UpdateListener, GridViewModel.UpdateListener> = HashMap()
    /**
     * Set only when closeMe reaches a revealed RowEditorStateListener and never reset here, so
     * from then on every wrapped listener ignores view-model updates.
     */
    private var didCloseRowEditor = false

    override fun getActionBarTitleFormat(): Int {
        return R.string.row_number
    }

    override fun postSaveMetric() {
    }

    override fun openLink(link: CellHyperlink) {
        link.accept(_cellHyperlinkVisitor)
    }

    override fun getEditValue(rowViewModelIndex: Int, columnViewModelIndex: Int): String {
        // The view model takes the column index first, the reverse of this method's parameter
        // order.
        val prettyValue = _viewModel.getEditValue(columnViewModelIndex, rowViewModelIndex)
        return prettyValue.text
    }

    override fun requestScanBarcode(receiver: ControllerResultReceiver) {
        _commonUiController.startBarcodeScanner(receiver)
    }
    override fun requestSelectLocation(receiver: ControllerResultReceiver, provider: LocationProvider) {
        _commonUiController.startLocationPicker(receiver, provider)
    }
    override fun closeMe() {
        val topController = _viewControllerSwitcher.getActiveController()

        // An editor that has already been popped leaves a different controller on top, so a
        // repeated close returns without touching the view model's added row id.
        if (topController !is RowEditorController)
            return// we've already been removed

        // Read before the editor is popped, so it is taken even if the revealed controller turns
        // out not to be a state listener.
        val activeRowId = _viewModel.getAndClearAddedRowId()

        // The check above ensures the popped top is a RowEditorController, so this cast holds.
        val res = _viewControllerSwitcher.removeTop() as RowEditorController
        val gridStatus = res.getGridStatus()

        val nextTopController = _viewControllerSwitcher.getActiveController()
        // Only a revealed controller implementing RowEditorStateListener is told the status.
        // Otherwise the status and row id are dropped and didCloseRowEditor stays false.
        if (nextTopController is RowEditorController.RowEditorStateListener) {
            nextTopController.closedWithStatus(gridStatus, activeRowId)
            didCloseRowEditor = true
        }
    }

    override fun closeToPerformAction(actionId: String, rowId: Long) {
        // Closing first makes the controller queried next the one beneath the editor. If closeMe
        // returned early, it is whatever was already on top.
        closeMe()
        val nextTopController = _viewControllerSwitcher.getActiveController()
        (nextTopController as? RowEditorController.LavButtonActionListener)?.closedWithLavAction(actionId, rowId)
    }

    override fun getEditContext(): EditContext? {
        return _viewModel.getEditContext()
    }

    override fun enterEditMode(timeout: Long): Boolean {
        return _viewModel.enterEditMode(timeout)
    }

    override fun commitEdits(listener: GridViewModel.CommitEditsListener) {
        _viewModel.commitEdits(_activity, listener)
    }

    override fun abandonEditsAndExitEditMode() {
        _viewModel.abandonEditsAndExitEditMode()
    }
    override fun refreshGrid(rowPosition: GridViewModel.RowPosition?, force: Boolean, refreshGridListener: GridViewModel.RefreshGridListener) {
        _viewModel.refreshGrid(_activity, rowPosition, force, null, refreshGridListener)
    }

    override fun getBitmapCache(): BitmapCache {
        return _bitmapCache
    }

    override fun addUpdateListener(listener: RowEditorController.UpdateListener) {
        // Each view-model update builds a fresh data source from the view model rather than
        // forwarding anything from the update itself.
        val mapListener = GridViewModel.UpdateListener {
            if (!didCloseRowEditor) {
                listener.onUpdated(_viewModel.createRowEditorDataSource())
            }
        }
        _viewModel.addUpdateListener(mapListener)
        saveUpdateListener(listener, mapListener)
    }

    override fun removeUpdateListener(listener: RowEditorController.UpdateListener) {
        // An editor listener that was never added, or was already removed, yields null and nothing
        // is unregistered.
        val mapListener = rowEditorToViewModelListenerMap.remove(listener)
        if (mapListener != null) {
            _viewModel.removeUpdateListener(mapListener)
        }
    }

    /**
     * _getGrid is evaluated on every call, so the locator follows whatever grid it returns at that
     * moment.
     */
    override fun getGridLocator(): Locator<out Grid> = _getGrid().locator

    override fun getRowLocator(rowId: Long): Locator<Row> {
        return Row.getLocator(_getGrid(), rowId)
    }

    /**
     * Replaces any wrapper previously stored for the same editor listener.
     */
    fun saveUpdateListener(rowEditorListener: RowEditorController.UpdateListener, viewModelListener: GridViewModel.UpdateListener) {
        rowEditorToViewModelListenerMap[rowEditorListener] = viewModelListener
    }
}
