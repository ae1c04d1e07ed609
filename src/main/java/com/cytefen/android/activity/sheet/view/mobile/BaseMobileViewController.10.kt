package com.cytefen.android.activity.sheet.view.mobile

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.appbar.MaterialToolbar
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.createPickFileIntent
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.ControllerResultReceiver
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.BooleanEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ContactListParameters
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.DateEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ModalOwner
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.SymbolEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal.ContactsEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal.FreeListEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.EditContext
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.barcode.BarcodeUtil
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.CellEditor
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.ColumnId

private const val SHEET_VIEW_PERSISTENCE_ID = "mobile_view_controller"
private const val EDITING_IMAGE_URI_ORIGINAL = "original_editing_image_uri"
private const val EDITING_IMAGE_URI_TEMPORARY = "temporary_editing_image_uri"
private const val SELECT_ATTACHMENT_REQUEST_CODE = 504
private const val EDITING_IMAGE_INDICES = "camera_image_capture_state"
private const val STATE_MACHINE = "state_machine"

/**
 * Shared controller for the mobile card view of a grid. It owns the one open editing modal, the
 * filter bar, the card list and the saved camera and image state.
 */
abstract class BaseMobileViewController
    : ViewControllerLifecycleOwner(),
        ViewControllerWithPermissions,
        ViewController,
        ViewControllerWithExtras,
        ViewControllerWithMenu,
        ViewControllerSwitcherBase.Reloadable,
        PersistentViewController,
        WithActionBarController,
        GridActivity.GridViewModelController,
        TextNumberEditModal.ExternalDataProvider,
        RowEditorController.RowEditorStateListener,
        RowEditorController.LavButtonActionListener,
        ActionBarTitle {

    private val _gridViewModel: GridViewModel

    private val _bitmapCache: BitmapCache

    private val refreshGridListener: RefreshGridListener

    private val mobileViewStateMachine: MobileViewStateMachine
    private val commonUiController: CommonUiController
    private var cameraImageCapture: CameraImageCapture? = null
    private val modalOwner: ModalOwner
    private val contactsRepository: ContactsRepository
    private val contactsSearchRepository: ContactsSearchRepository
    lateinit var owner: SessionActivity
    private var originalEditingImageUri: Uri? = null
    private var temporaryEditingImageUri: Uri? = null
    private val userSettingsProvider: UserSettingsProvider
    private var isScrollingProgrammed: Boolean = false
    private var forceFilterbarCollapsed: Boolean = false
    private var triggeredByUser: Boolean = false
    private var editingModal: MobileViewModal? = null

    fun showFilterDialog() {
        // Only sheets can be filtered. Other grids return without showing a dialog.
        val sheetViewModel = _gridViewModel as? SheetViewModel ?: return
        commonUiController.showFilterDialog(sheetViewModel) {
            sheetViewModel.setActiveFilter(owner, it)
            MetricsEvents.makeUIAction(Action.SHEET_FILTER_CHANGED)
                    .report()
        }

    }

    override fun onFilteringChanged() {
        refreshFilterBar()
        updateFilterBarCount()
        // The filter bar and its counts are updated before the view refreshes locally.
        mobileViewStateMachine.refreshLocally()
    }

    private fun refreshViewModel() {
        refreshViewModel(true)
    }

    fun refreshViewModel(forceReload: Boolean) {
        // The user-triggered flag applies to a single refresh. It is passed on and then cleared,
        // so later refreshes count as not user-triggered.
        _gridViewModel.setTriggeredByUser(triggeredByUser, _gridViewModel is ReportViewModel)
        this.triggeredByUser = false
        _gridViewModel.refreshGrid(owner, null, forceReload, null, refreshGridListener)
    }

    fun reloadViewModel() {
        _gridViewModel.reloadData(owner)
    }

    fun updateFilterBarCount() {
        // currentData must be non-null SheetData here, or the cast throws.
        val filterBarViewModel = _gridViewModel.currentData as SheetViewModel.SheetData
        binding.filterbar.setVisibleRows(filterBarViewModel.filteredGridRowCount)
        binding.filterbar.setTotalRows(filterBarViewModel.gridRowCount)
    }

    fun refreshFilterBar() {
        // A null currentData hides the bar. Any non-null value must still be SheetData.
        val filterBarViewModel = _gridViewModel.currentData as SheetViewModel.SheetData?
        if (filterBarViewModel != null && filterBarViewModel.isFilteringEnabled) {
            binding.filterbar.visibility = View.VISIBLE
            binding.filterbar.setFilterName(
                    filterBarViewModel.availableFilters[filterBarViewModel.activeFilterId].name)
            // The bar is expanded only in portrait and when it is not forced collapsed. Landscape
            // is always collapsed.
            binding.filterbar.setCollapsed(
                    !(ScreenUtil.isPortrait(binding.filterbar.context) && !forceFilterbarCollapsed))
            binding.filterbar.expandedRowStringPlurals = R.plurals.filterbar_rowcount_expanded_rows
        } else {
            binding.filterbar.visibility = View.GONE
        }
    }

    override fun reloadData() {
        reloadData(null)
    }

    override fun getPersistenceId(): String {
        return SHEET_VIEW_PERSISTENCE_ID
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(EDITING_IMAGE_URI_ORIGINAL, originalEditingImageUri)
        outState.putParcelable(EDITING_IMAGE_URI_TEMPORARY, temporaryEditingImageUri)
        outState.putParcelable(EDITING_IMAGE_INDICES, cameraImageCapture)
        outState.putParcelable(STATE_MACHINE, mobileViewStateMachine.save())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        originalEditingImageUri = savedInstanceState.getParcelable(EDITING_IMAGE_URI_ORIGINAL)
        temporaryEditingImageUri = savedInstanceState.getParcelable(EDITING_IMAGE_URI_TEMPORARY)
        // Falls back to a fresh capture object when none was saved, because onSaveInstanceState
        // may store a null one.
        cameraImageCapture = savedInstanceState.getParcelable(EDITING_IMAGE_INDICES)
                ?: CameraImageCapture()
        // The state machine is restored only if a bundle was saved under its key.
        savedInstanceState.getBundle(STATE_MACHINE)?.also {
            mobileViewStateMachine.restore(it)
        }
    }

    override fun getToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getToolbarTitle(): TextView {
        return binding.toolbarTitleText
    }

    fun openModal(cellType: ColumnType.CellType?) {
        val newModal: MobileViewModal = when (cellType) {
            ColumnType.CellType.PICKLIST -> FreeListEditingModal(_gridViewModel, modalOwner, owner)
            ColumnType.CellType.CONTACT_LIST -> {
                // CONTACT_LIST needs an active edit context with a cell index, or this throws.
                val columnModel = columnViewModelFor(editContext().editCellIndex!!)
                val contactListParameters = ContactListParameters(
                        columnModel.allowsMultipleValues(),
                        columnModel.isValidated,
                        columnModel.contactListOptions)
                ContactsEditingModal(owner,
                        owner.session,
                        userSettingsProvider,
                        contactsRepository,
                        contactsSearchRepository,
                        modalOwner,
                        contactListParameters,
                        _gridViewModel.editContext!!.cellEditor!!,
                        columnModel.title)
            }
            ColumnType.CellType.TEXT_NUMBER, ColumnType.CellType.CONTACT, ColumnType.CellType.ABSTRACT_DATETIME -> TextNumberEditModal(
                    _gridViewModel, _bitmapCache, modalOwner, this, owner)
            ColumnType.CellType.CHECKBOX -> BooleanEditingModal(_gridViewModel, modalOwner, owner)
            ColumnType.CellType.PREDECESSOR -> SymbolEditingModal(_gridViewModel, modalOwner, owner)
            ColumnType.CellType.DATE, ColumnType.CellType.DATETIME, ColumnType.CellType.DURATION -> DateEditingModal(
                    _gridViewModel, modalOwner, object : DateEditingModal.DialogCallback {
                override fun requestShowDialog(dialog: Dialog) {
                    owner.showDialog(dialog)
                }

                override fun requestDismissDialog(dialog: Dialog) {
                    owner.dismissDialog(dialog)
                }
            }, owner)
            // A null or unsupported cell type returns early and leaves any current editingModal in
            // place.
            null -> null
            else -> null
        } ?: return
        // Stored before show() so dismissModal() can reach it. An earlier modal is not dismissed
        // here.
        editingModal = newModal
        newModal.show()
    }

    fun openModal(columnViewModel: ColumnViewModel) {
        // cellType must be non-null.
        openModal(columnViewModel.cellType!!)
    }

    fun updateFabAnchor() {
        val params = binding.floatingFabContainer.layoutParams as CoordinatorLayout.LayoutParams?
        if (params != null) {
            // In portrait the FAB moves away from views that inset the bottom edge. In landscape
            // it does not dodge.
            params.dodgeInsetEdges = if (ScreenUtil.isPortrait(owner)) {
                Gravity.BOTTOM
            } else {
                Gravity.NO_GRAVITY
            }
        }
    }

    override fun launchBarcode() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Barcode").report()
        // The modal is closed while the scanner is open. Both receive and cancel reopen the text
        // editor so editing continues.
        dismissModal()
        commonUiController.startBarcodeScanner(object : ControllerResultReceiver() {
            override fun receive(barcode: Barcode) {
                val code = BarcodeUtil.getStringValue(barcode)
                // The second argument is true only for a non-empty scanned value.
                cellEditor().parseInput(code, code.isNotEmpty())
                openModal(ColumnType.CellType.TEXT_NUMBER)
            }

            override fun cancel() {
                openModal(ColumnType.CellType.TEXT_NUMBER)
            }
        })
    }

    fun dismissModal() {
        // Calling this with no modal open does nothing.
        editingModal?.dismissSilently()
        editingModal = null
    }

    fun stopEditMode() {
        val cellEditor = cellEditor()
        // Invalid input leaves editing active. When the input is valid, the change is applied to
        // the sheet before the edit context and the editor are stopped.
        if (cellEditor.isParserResultValid) {
            cellEditor.applyChangeToSheet()
            editContext().removeHyperlinkIfNeeded()
            editContext().stopEdit()
            cellEditor.stop()
        }
    }

    override fun launchLocation() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Location").report()
        mobileViewStateMachine.pickLocation()
    }

    override fun launchCamera() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Camera").report()
        mobileViewStateMachine.takePictureFromCamera()
    }

    override fun launchImagePicker() {
        MetricsEvents.makeUIAction(Action.MOBILE_TEXT_COLUMN_EDIT_BUTTONS, "Image").report()
        val selectAttachment = createPickFileIntent(true, "image/*")
        // The result comes back through the owner activity with request code 504.
        owner.startActivityForResult(selectAttachment, SELECT_ATTACHMENT_REQUEST_CODE)
    }

    // Throws if there is no edit context or cell editor. Use hasCellEditor() to check first.
    fun cellEditor(): CellEditor {
        return _gridViewModel.editContext!!.cellEditor!!
    }

    fun editContext(): EditContext {
        return _gridViewModel.editContext!!
    }

    // Missing state is reported to metrics as an exception and returns false instead of throwing.
    fun hasCellEditor(): Boolean {
        if (_gridViewModel.editContext == null) {
            MetricsReporter.getInstance()
                    .reportException(
                            Exception("there is no editContext"), "EditContext is null")
            return false
        } else if (_gridViewModel.editContext!!.cellEditor == null) {
            MetricsReporter.getInstance()
                    .reportException(
                            Exception("there is no cellEditor"), "CellEditor is null")
            return false
        }
        return true
    }

    fun showFieldsToDisplay() {
        MetricsEvents.makeUIAction(Action.MOBILE_FIELDS_TO_DISPLAY)
                .report()
        // Requires the fields live data to be loaded, or this throws.
        val fields = baseMobileViewModel.fieldsLiveData.value?.first!!
        val contactBottomSheetAdapterViewModel =
                buildFieldsToDisplayViewModel(fields, baseMobileViewModel.fieldsToDisplay)

        ChoiceBottomSheetDialogFragment.newInstance(contactBottomSheetAdapterViewModel,
                (ScreenUtil.getCurrentWindowHeight(owner) * 0.4).toInt()) { selection ->
            selection.asSequence()
                    .map { it as ColumnId }
                    .map { it.value }
                    .toList()
                    .also {
                        baseMobileViewModel.changeFieldsToDisplaySelection(it)
                    }
            true
        }.show(owner.activity.supportFragmentManager, "bottom_sheet")
    }

    /**
     * Recreates the card adapter, keeping its collapse state and the current scroll position.
     */
    fun resetRowCardAdapter() {
        // we need to save position of the item that is on the top before recreating adapter
        (binding.mobileCardRecyclerView.adapter as? RowCardAdapter)?.let { oldAdapter ->
            val scrolledInfo = (binding.mobileCardRecyclerView.layoutManager as LinearLayoutManager)
                    .let {
                        val firstItemPosition = it.findFirstVisibleItemPosition()
                        // The pixel offset keeps a partly scrolled card in place. For example,
                        // item 5 with top -40 is restored at position 5 shifted up 40 px. If no
                        // view exists for the position, such as -1 on an empty list, the offset
                        // falls back to 0.
                        val top = it.findViewByPosition(firstItemPosition)?.top ?: 0
                        Pair(firstItemPosition, top)
                    }
            // The new adapter takes over the old default collapse mode and each row's collapse
            // state, so recreating it does not expand or collapse cards.
            binding.mobileCardRecyclerView.adapter = createRowCardAdapter(
                    oldAdapter.isCollapsedByDefault,
                    isMenuDisplayed(),
                    oldAdapter.isRowCollapsed)
            // Set before the scroll call so the flag is already true when the programmatic scroll
            // runs and can be told apart from a user scroll.
            isScrollingProgrammed = true
            (binding.mobileCardRecyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(scrolledInfo.first, scrolledInfo.second)
        }
    }

}
