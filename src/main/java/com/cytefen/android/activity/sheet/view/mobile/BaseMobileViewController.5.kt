package com.cytefen.android.activity.sheet.view.mobile

import android.os.Build
import android.view.View

import androidx.appcompat.app.AlertDialog
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.photo.PhotoEditorActivity
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.CommonUiController
import com.cytefen.android.activity.sheet.ControllerResultReceiver
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ImageEditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.databinding.MobileViewControllerLayoutBinding
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.model.LocationData
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.Grid
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.util.Assume
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.LocalId
import com.cytefen.smsheet.ColumnType.CellType
import com.cytefen.smsheet.Hyperlink

import java.io.File

/**
 * Base controller for the mobile card view. Each MobileViewStateMachine state is routed to one of
 * the do* handlers through handleMobileViewState.
 */
abstract class BaseMobileViewController :
    ViewControllerLifecycleOwner(),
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

    lateinit var binding: MobileViewControllerLayoutBinding

    var editingModal: MobileViewModal? = null

    var ignoreScrollingGestures = false

    // Whether the error bar, rather than the toolbar, is expanded next
    var showErrorBar: Boolean = false

    val _grid: Grid

    val _gridViewModel: GridViewModel

    val _bitmapCache: BitmapCache

    val mobileViewStateMachine: MobileViewStateMachine

    val modalOpener: ModalOpener

    val modalOwner: ModalOwner

    val commonUiController: CommonUiController

    fun columnViewModelFor(columnIndex: Int): ColumnViewModel {
        return _gridViewModel.getCurrentData().getColumn(columnIndex)
    }

    fun doShowError(state: ParsingSaveErrorState) {
        binding.floatingMessage.dismissActiveMessage()
        val _gridViewModel = this._gridViewModel
        // Pending edits are dropped before the dialog appears, so the retry works from the sheet's
        // current data.
        _gridViewModel.abandonEditsAndExitEditMode()
        val builder = AlertDialog.Builder(owner)
        builder.setTitle(R.string.grid_error_parse_issue_title)
        builder.setMessage(R.string.grid_error_parse_issue_body)
        builder.setPositiveButton(
            android.R.string.ok
        ) { dialog, _ -> dialog.dismiss() }
        // Any dismissal, whether from OK or from back, asks the state machine to retry the save.
        // Touching outside the dialog does not dismiss it, so that path never triggers the retry.
        builder.setOnDismissListener { mobileViewStateMachine.retrySaveError() }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        owner.showDialog(dialog)
        MetricsEvents.makeUIAction(Action.SAVE_ERROR_PARSING_DIALOG_SHOWN).report()
    }

    fun doClearField(state: ClearFieldState) {
        cellEditor().parseInput("", false)

        mobileViewStateMachine.fieldClearConfirm()
    }

    fun doPickLocation(state: PickLocationState) {
        dismissModal()
        commonUiController.startLocationPicker(
            object : ControllerResultReceiver<LocationData>() {
                override fun receive(result: LocationData) {
                    // The cell shows the formatted lat/lng text and links to the location URI. The
                    // change is applied to the sheet at once.
                    val backingString = result.getFormattedLatLngString()
                    val cellEditor = cellEditor()
                    val hyperlink = Hyperlink()
                    hyperlink.setToUrl(result.getUri())
                    cellEditor.setHyperlink(backingString, hyperlink)
                    cellEditor.applyChangeToSheet()

                    mobileViewStateMachine.locationConfirmed()
                }

                // Cancelling also reports locationConfirmed, so the state machine leaves
                // PickLocationState whether or not a location was chosen.
                override fun cancel() {
                    mobileViewStateMachine.locationConfirmed()
                }
            },
            PickLocationCallback(state, this)
        )
    }

    fun doRequestPermissions(state: RequestCameraPermissionsState) {
        val permission =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE
            else
                Permitter.PERMISSION_REQUEST_CAMERA
        owner.obtainPermissions(permission, null)
    }

    fun doRequestContactsPermissions(state: RequestContactPermissionsState) {
        owner.obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null)
    }

    fun doSaveImage(state: ImageSavingState) {
        val temp = File(state.getTemporaryUri().toString())
        // A failed delete of the temporary file is ignored, and the new image is still handled.
        Assume.resultDoesntMatter(temp.delete())
        handleNewImage(ExternalFile(state.getImageUri()))
    }

    fun doImageEdit(state: ImageEditingState) {
        // When the state is being restored, the photo editor is not started again.
        if (state.isRestoring())
            return
        owner.activity.startActivityForResult(
            PhotoEditorActivity.getStartIntent(owner, state.getTemporaryUri()),
            505
        )
    }

    fun doRefreshing(state: RefreshingState) {
        val _gridViewModel = this._gridViewModel
        _gridViewModel.abandonEditsAndExitEditMode()
        refreshViewModel()
    }

    fun doRefreshLocally(state: RefreshingLocallyState) {
        val _gridViewModel = this._gridViewModel
        _gridViewModel.abandonEditsAndExitEditMode()
        refreshViewModel(false)
    }

    fun doEnterEditMode(state: EnteringEditModeState) {
        // On success, the edited row and cell are selected in the edit context before the grid
        // edit lock is taken and the state machine is told. On failure, only the state machine is
        // told.
        if (_gridViewModel.enterEditMode(2000)) {
            editContext().apply {
                editRow(state.rowViewModelIndex.asInt())
                editCell(state.columnViewModelIndex.asInt())
            }
            AppController.getInstance().gridEditLock(_grid)
            mobileViewStateMachine.onEnterEditModeSuccess()
        } else {
            mobileViewStateMachine.onEnterEditModeFail()
        }
    }

    fun doView(state: ViewState) {
        clearEditFieldSelection()
    }

    fun doEditing(state: EditState) {
        val columnViewModel =
            columnViewModelFor(state.columnViewModelIndex.asInt())
        val cellValue = cellEditor().getCellValue()
        val recyclerView = binding.mobileCardRecyclerView
        val adapter = recyclerView.adapter as RowCardAdapter
        adapter.setEditingSelection(
            state.rowViewModelIndex,
            state.columnViewModelIndex
        )

        // first check if we have a local bitmap and if so change the edit
        // state into a text edit, and don't let this fall through into the
        // normal image handling.
        if (cellValue is LocalBitmap) {
            // A local bitmap is stored under a new local id. The bitmap cache then maps that id to
            // the file path, so lookups by the id resolve to the local file. Validation is skipped
            // for this value.
            val localId =
                LocalId.generate()
            cellEditor().apply {
                setLocalImage(
                    localId,
                    cellValue.streamProvider,
                    cellValue.width,
                    cellValue.height
                )
                setBypassValidation()
            }
            _bitmapCache.override(localId, cellValue.filePath)
            openModal(CellType.TEXT_NUMBER)
        } else if (columnViewModel.cellType === CellType.BOOLEAN &&
            CellValue.getBoolean(cellValue) != null
        ) {
            val editor = cellEditor()
            // This is non-null because the branch condition already checked it. A boolean cell is
            // toggled and committed at once, without opening a modal.
            val bool = CellValue.getBoolean(cellValue)!!
            editor.setBoolean(!bool)
            modalOwner.commitEdits()
        } else if (CellValue.getImage(cellValue) != null) {
            // With a pending change, fall back to the text edit modal;
            // otherwise show the image editing modal.
            if (cellEditor().hasChange()) {
                openModal(CellType.TEXT_NUMBER)
            } else {
                val modal = ImageEditingModal(_gridViewModel, modalOwner, modalOpener, owner)
                editingModal = modal
                modal.show()
            }
        } else if (columnViewModel.cellType === CellType.FREE_LIST) {
            openFreelist(state.columnViewModelIndex)
        } else {
            openModal(columnViewModel)
        }
    }

    fun doDiscardError(state: DiscardedErrorState) {
        val column = columnViewModelFor(state.columnViewModelIndex.asInt())
        // Boolean cells never open a modal, so discarding the error cancels the edit. Other cells
        // reopen the same field for editing.
        if (column.cellType === CellType.BOOLEAN) {
                mobileViewStateMachine.cancelEdits()
        } else
            mobileViewStateMachine.editField(
                state.rowViewModelIndex,
                state.columnViewModelIndex
            )
    }

    fun openFreelist(columnViewModelIndex: ViewModelColumnIndex) {
        val columnOptions =
            _gridViewModel.getCurrentData().getColumn(
                columnViewModelIndex.asInt()
            ).options
        // A free-list column with null or empty options falls back to the text/number modal.
        if (columnOptions != null && columnOptions.isNotEmpty()) {
            openModal(CellType.FREE_LIST)
        } else {
            openModal(CellType.TEXT_NUMBER)
        }
    }

    fun enableTopBarButtons(enable: Boolean) {
        // This may be called before the binding is set, and does nothing in that case.
        if (!::binding.isInitialized) return
        // Each view's enabled state is written only when it differs from the requested one.
        if (binding.fieldsToDisplay.isEnabled != enable) {
            binding.fieldsToDisplay.isEnabled = enable
        }
        if (binding.compactView.isEnabled != enable) {
            binding.compactView.isEnabled = enable
        }
        if (binding.compactViewSwitch.isEnabled != enable) {
            binding.compactViewSwitch.isEnabled = enable
        }
    }

    fun enableFilterBar(isEnabled: Boolean) {
        if (!::binding.isInitialized) return
        binding.filterbarContainer.isEnabled = isEnabled
        // While the filter bar is disabled, the overlay is shown on top of it.
        binding.filterbarContainerOverlay.visibility = if (!isEnabled) View.VISIBLE else View.GONE
    }

    fun doSaving(state: SavingState) {
        val editor = cellEditor()
        // Only a valid parse result is written to the sheet. The commit below still runs either
        // way.
        if (editor.isParserResultValid) {
            editContext().removeHyperlinkIfNeeded()
            editor.applyChangeToSheet()
        }
        val recyclerView = binding.mobileCardRecyclerView
        // This assumes the recycler view already has its adapter. It must be a RowCardAdapter for
        // the cast further down to succeed.
        val adapter = recyclerView.adapter!!
        adapter.notifyDataSetChanged()
        // The saving message stays up until the commit listener replaces or dismisses it.
        binding.floatingMessage.showTwoStepMessagePersistent(
            R.string.gsm_saving,
            R.string.taking_longer_than_expected, 0, true
        )
        dismissModal()
        _gridViewModel.commitEdits(
            owner, CommitEditsListener(binding.floatingMessage,
                _gridViewModel, adapter as RowCardAdapter, mobileViewStateMachine,
                owner.getString(R.string.error_row_not_found, state.rowViewModelIndex.asInt())
            )
        )
    }

    companion object {
        @JvmStatic
        fun expandToolbarOrErrorBar(controller: BaseMobileViewController) {
            // The error bar is expanded only once per flag. Clearing the flag makes the next call
            // expand the toolbar instead.
            if (controller.showErrorBar) {
                expand(controller.binding.errorBar, controller.getErrorBarHeight())
                controller.showErrorBar = false
            } else {
                // expand the AppBar
                controller.binding.appBar.setExpanded(true)
                expand(
                    controller.binding.mobileviewToolbar,
                    controller.getMobileViewHeight()
                ) {
                    // The settings-bar constraints reset is handed to expand rather than run here.
                    controller.resetConstraintsSettingsBar()
                }
                // A safe cast is used, so a missing adapter or one that is not a RowCardAdapter
                // skips clearing the selection.
                val adapter = controller.binding.mobileCardRecyclerView.adapter as? RowCardAdapter
                adapter?.clearSelection()
                // Scrolling gestures are re-enabled together with app bar scrolling once the
                // toolbar is back.
                controller.getAppBarBehavior().setShouldScroll(true)
                controller.ignoreScrollingGestures = false
            }
        }

        @JvmStatic
        fun handleMobileViewState(controller: BaseMobileViewController, state: State) {
            if (state is ViewState) {
                controller.doView(state)
            } else if (state is EditState) {
                controller.doEditing(state)
            } else if (state is SavingState) {
                controller.doSaving(state)
            } else if (state is ActionState) {
                controller.doAction(state)
            } else if (state is ActionFailureState) {
                controller.doEnterActionErrorState(state)
            } else if (state is UnexpectedErrorState) {
                controller.doEnterErrorState(state)
            } else if (state is EnteringEditModeState) {
                controller.doEnterEditMode(state)
            } else if (state is RefreshingState) {
                controller.doRefreshing(state)
            } else if (state is RefreshingLocallyState) {
                controller.doRefreshLocally(state)
            } else if (state is TakingImageFromCameraState) {
                controller.doTakePicture(state)
            } else if (state is CopyImageLocallyState) {
                controller.doLoadImageForEdit(state)
            } else if (state is ImageEditingState) {
                controller.doImageEdit(state)
            } else if (state is ImageSavingState) {
                controller.doSaveImage(state)
            } else if (state is RequestCameraPermissionsState) {
                controller.doRequestPermissions(state)
            } else if (state is PickLocationState) {
                controller.doPickLocation(state)
            } else if (state is ClearFieldState) {
                controller.doClearField(state)
            } else if (state is RequestContactPermissionsState) {
                controller.doRequestContactsPermissions(state)
            } else if (state is DiscardedErrorState) {
                controller.doDiscardError(state)
            } else if (state is ParsingSaveErrorState) {
                controller.doShowError(state)
            } else {
                Logger.d("no initState implementation for ${state.javaClass.simpleName}")
            }
        }
    }


}
