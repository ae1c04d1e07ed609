package com.cytefen.android.activity.sheet.view.mobile

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.ExpandableToolbar
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.GridToolbarBehavior
import com.cytefen.android.activity.sheet.ToolbarAdapter
import com.cytefen.android.activity.sheet.view.GridBottomSheet
import com.cytefen.android.activity.sheet.view.getRowFlags
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.text.TextNumberEditModal
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.getRow
import com.cytefen.android.activity.sheet.viewmodel.getRowIndex
import com.cytefen.android.framework.legacymvc.ActionBarTitle
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.RowId
import com.cytefen.android.model.SheetColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.prepareToolbarAssociatedDataForGrid
import com.cytefen.android.util.ScreenUtil
import com.cytefen.smsheet.SheetEditor

abstract class BaseMobileViewController: ViewControllerLifecycleOwner(),
        ViewControllerWithPermissions, ViewController,  ViewControllerWithExtras,
        ViewControllerWithMenu, ViewControllerSwitcherBase.Reloadable, PersistentViewController,
        WithActionBarController, GridActivity.GridViewModelController, TextNumberEditModal.ExternalDataProvider,
        RowEditorController.RowEditorStateListener, RowEditorController.LavButtonActionListener, ActionBarTitle {

    abstract val _gridViewModel: GridViewModel
    abstract val _expandedToolbarAdapter: ToolbarAdapter<*>?
    abstract val _hostCallback: HostCallback?
    abstract val _addCardDialogOpener: AddCardDialogOpener
    abstract val rowCardListener: RowCardAdapter.Listener

    lateinit var expandableToolbarBehavior: GridToolbarBehavior
    var rowOperations: RowOperationCallbackImpl? = null

    /**
     * Callbacks take either a row id or a view-model row index, depending on the method, and the
     * two must not be mixed.
     */
    interface HostCallback {
        fun showDetailView(rowId: Long)
        fun onEditRow(rowId: Long)
        fun onUpdateRequest(rowIndex: Int)
        fun onSendRow(rowIndex: Int)
        fun onSendRowLink(rowIndex: Int)
    }

    fun updateRecyclerViewBottomPadding(newBottomPadding: Int) {
        binding.mobileCardRecyclerView.apply{
            setPadding(0, 0, 0, newBottomPadding)
            // Clipping is turned off whenever there is positive bottom padding, so cards can
            // scroll under the padded strip. It stays on when the padding is zero or negative.
            isClipToPadding = newBottomPadding <= 0
        }
    }

    fun onAddCardClick() {
        MetricsEvents.makeUIAction(Action.NEW_MOBILE_CARD).report()

        // A new mobile card always goes to the bottom of the grid, independent of any selected row
        _addCardDialogOpener.openAddCardDialog(AddCardParams(SheetColumnIndex(1), -1,
                ViewModelRowIndex(Int.MAX_VALUE), SheetEditor.RowInsertPolicy.SiblingAbove, null), R.string.new_entry_title)
    }

    fun updateBarWidth(barLayout: View) {
        val isPortrait = ScreenUtil.isPortrait(owner)
        val width = if (isPortrait) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            // In landscape the bar is capped at grid_toolbar_max_width_landscape, while in
            // portrait it spans the parent.
            owner.getResources().getDimensionPixelSize(R.dimen.grid_toolbar_max_width_landscape)
        }
        val params = barLayout.layoutParams
        params?.width = width
        barLayout.setLayoutParams(params)
        // The layout params are reassigned so that the width change is applied.
        barLayout.invalidate()
    }

    private fun showCardToolbar(expandedAdapter: ToolbarAdapter<*>?) {
        binding.expandableToolbar.setToolbarContents(null, expandedAdapter, null,
                R.string.toolbar_root_content_description)

        setGridToolbarExpanded(true)
    }

    fun showCardMenuController(rowId: RowId) {
        // The toolbar is expanded before its entries are filled for rowId.
        showCardToolbar(_expandedToolbarAdapter)
        prepareToolbarEntries(rowId)
    }

    fun prepareToolbarEntries(rowId: RowId) {
        // Without an expanded adapter, no entries, click listener or associated data are set up.
        if (_expandedToolbarAdapter == null) {
            return
        }
        // This requires a SheetViewModel whose currentData is loaded; otherwise the cast or the
        // non-null assertion throws.
        val viewModelData = (_gridViewModel as SheetViewModel).currentData!!
        val rowIndex = viewModelData.getRowIndex(rowId)
        val row = viewModelData.getRow(rowIndex) as? GridRow

        prepareMobileToolbar(binding.expandableToolbar, _expandedToolbarAdapter!!,
                viewModelData.getRowFlags(rowIndex), viewModelData.isReadOnly,
                viewModelData.isAttachmentsEnabled, row?.isCommentable ?: false, row?.rowHasProof() ?: false)

        // The listener captures this rowId, and preparing another row replaces it, so actions
        // always apply to the last prepared row.
        binding.expandableToolbar.setOnItemClickListener(object: ExpandableToolbar.ItemClickListener{
            override fun onItemClick(view: View, item: ActionItem) {
                handleToolbarAction(item, rowId)
            }
        })

        binding.expandableToolbar.prepareToolbarAssociatedDataForGrid(rowId, _gridViewModel)
    }

    fun closeCardToolbar(): Boolean {
        // This returns true only when an expanded toolbar is being collapsed, so callers can tell
        // whether the request had any effect.
        if (isToolbarExpanded()) {
            setGridToolbarExpanded(false)
            return true
        }
        return false
    }

    fun isToolbarExpanded(): Boolean {
        return expandableToolbarBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
    }

    private fun handleToolbarAction(item: ActionItem, rowId: RowId) {
        // The row index is resolved once, when the item is tapped, and every branch uses that same
        // index.
        val viewModelData = _gridViewModel.currentData
        val rowIndex = viewModelData.getRowIndex(rowId)

        // Any item not handled below throws, so every entry that prepareMobileToolbar can show
        // needs its own branch here.
        when (item) {
            ActionItem.MOBILE_VIEW_TOOLBAR_ATTACHMENT_COUNT -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_VIEW_ATTACHMENTS_TAPPED).report()

                rowCardListener.showAttachments(rowId)
            }
            ActionItem.MOBILE_VIEW_TOOLBAR_ADD_ATTACHMENT -> {
                showAttachOptions(rowIndex.asInt(), object: GridActivity.BottomSheetDialogListener {
                    // This flag belongs to a single dialog, so it cannot leak between separate
                    // attachment sheets.
                    var expandToolbarOnBottomDialogDismiss: Boolean = false
                    override fun onOpened() {
                        MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_ADD_ATTACHMENTS_TAPPED).report()
                        // Collapse an expanded toolbar while the attachment options are shown and
                        // remember to expand it again once they are dismissed
                        expandToolbarOnBottomDialogDismiss = false
                        if (expandableToolbarBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                            expandToolbarOnBottomDialogDismiss = true
                        }
                    }

                    // Dismissal by back key, by an option tap or by any other path lands here. The
                    // toolbar is only re-expanded if onOpened collapsed it, and the row selection
                    // is restored with it.
                    override fun onClosed() {
                        if (expandToolbarOnBottomDialogDismiss) {
                            expandableToolbarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                            (binding.mobileCardRecyclerView.adapter as RowCardAdapter).setSelection(rowId)
                        }
                    }

                    // Nothing is needed here, because the dismissal that follows calls onClosed,
                    // which restores the toolbar.
                    override fun onBackPressed() {
                    }
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_COMMENT_COUNT -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_VIEW_COMMENTS_TAPPED).report()

                rowCardListener.showConversations(rowId)
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_ADD_COMMENT -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_ADD_COMMENTS_TAPPED).report()

                rowCardListener.showConversations(rowId)
            }

            // Editable and read-only rows both open the row editor, and only the reported metric
            // differs.
            ActionItem.MOBILE_VIEW_TOOLBAR_EDIT_ROW -> {
                if (isSelectionEditable(rowId)) {
                    MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_EDIT_TAPPED).report()
                } else {
                    MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_VIEW_TAPPED).report()
                }
                // When there is no host callback, the tap only reports the metric.
                _hostCallback?.onEditRow(rowId.asLong())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_UPDATE_REQUEST -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_REQUEST_UPDATE_TAPPED).report()
                _hostCallback?.onUpdateRequest(rowIndex.asInt())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_SEND_ROW_TAPPED).report()
                _hostCallback?.onSendRow(rowIndex.asInt())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW_LINK -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_SEND_ROW_LINK_TAPPED).report()
                _hostCallback?.onSendRowLink(rowIndex.asInt())
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_ABOVE -> {
                // The callback receives the id of the inserted row, which shadows the outer rowId,
                // so the new row is scrolled to and gets the toolbar.
                rowOperations?.onInsertAbove(rowIndex.asInt(), { rowId ->
                    scrollToItemAndOpenToolbar(rowId)
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_BELOW -> {
                rowOperations?.onInsertBelow(rowIndex.asInt(), { rowId ->
                    scrollToItemAndOpenToolbar(rowId)
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_DELETE -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_DELETE_TAPPED).report()
                // The deleted row no longer exists, so its toolbar is closed instead of being
                // re-prepared.
                rowOperations?.onDelete(rowIndex.asInt(), {
                    closeCardToolbar()
                })
            }

            ActionItem.MOBILE_VIEW_TOOLBAR_OPEN_PROOF -> {
                MetricsEvents.makeUIAction(Action.MOBILE_TOOLBAR_OPEN_PROOF_TAPPED).report()
                rowCardListener.openProof(rowId)
            }

            else -> throw IllegalStateException("unexpected mobile view toolbar action $item")
        }
    }

    override fun reloadData(gridEventSheetChanges: GridEventSheetChanges) {
        updateFilterBarCount()
        // The old rows must be captured before rebuildData replaces them, since
        // getRowPositionsToNotify compares this snapshot with the rebuilt rows.
        val originalRows = baseMobileViewModel.rows
        baseMobileViewModel.rebuildData(gridEventSheetChanges)
        val modifiedRows = baseMobileViewModel.getRowPositionsToNotify(gridEventSheetChanges,
                originalRows)

        // An empty result means no single positions could be named, so the whole list is refreshed
        // instead of nothing.
        if (modifiedRows.isEmpty())
            binding.mobileCardRecyclerView.adapter?.notifyDataSetChanged()
        else
            for (rowPosition in modifiedRows)
                binding.mobileCardRecyclerView.adapter?.notifyItemChanged(rowPosition.toInt())
    }

    // Bit 1 of the row flags marks an editable row
    fun isSelectionEditable(rowId: RowId): Boolean {
        val viewModelData = _gridViewModel.currentData
        val rowIndex = viewModelData.getRowIndex(rowId)
        return ((_gridViewModel as SheetViewModel).currentData.getRowFlags(rowIndex.asInt()) and
                1) != 0
    }

    fun showAttachOptions(rowIndex: Int, listener: GridActivity.BottomSheetDialogListener) {
        val bottomSheetDialog = GridBottomSheet(owner)
        bottomSheetDialog.setContentView(R.layout.grid_bottom_sheet)

        // grid_bottom_sheet must contain attachLink, attachCopy and take_picture, because a
        // missing view fails these assertions.
        val attachLink = bottomSheetDialog.findViewById<View>(R.id.attachLink)!!
        val viewModelData = _gridViewModel.currentData
        if (viewModelData.hasAttachmentLinkOptions()) {
            attachLink.setOnClickListener {
                bottomSheetDialog.dismiss()
                onOpenAddLinkForRow(rowIndex)
            }
        } else {
            attachLink.visibility = View.GONE
        }

        val attachCopy = bottomSheetDialog.findViewById<View>(R.id.attachCopy)!!
        val takePicture = bottomSheetDialog.findViewById<View>(R.id.take_picture)!!
        val currentViewModelData = _gridViewModel.currentData
        if (currentViewModelData.isLocalUploadEnabled) {
            attachCopy.setOnClickListener {
                bottomSheetDialog.dismiss()
                onOpenAddFileForRow(rowIndex)
            }

            takePicture.setOnClickListener {
                bottomSheetDialog.dismiss()
                onOpenAttachmentsForRow(rowIndex, true)
            }
        } else {
            attachCopy.visibility = View.GONE
            takePicture.visibility = View.GONE
        }

        // The back key is consumed here. onBackPressed runs before dismiss, so it always comes
        // before the onClosed call made by the dismiss listener.
        bottomSheetDialog.setOnKeyListener { _: DialogInterface, keyCode: Int, _: KeyEvent ->
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                listener.onBackPressed()
                bottomSheetDialog.dismiss()
                true
            } else
                false
        }

        // Both listeners are attached before show(), so onOpened and onClosed fire for this
        // dialog's whole lifetime.
        bottomSheetDialog.setOnShowListener { listener.onOpened() }

        bottomSheetDialog.setOnDismissListener { listener.onClosed() }

        bottomSheetDialog.show()
    }
}
