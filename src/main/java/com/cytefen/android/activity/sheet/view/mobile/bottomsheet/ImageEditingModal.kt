/*
 * Shows a bottom sheet with two actions for an image cell that is being edited. One action hands
 * off to another modal through ModalOpener, and the other empties the cell and commits the edit.
 * Both actions read the grid's edit context through getters at tap time, so the sheet must only
 * appear while the grid is in edit mode, which onShow asserts. After either action the sheet
 * closes through dismissSilently rather than a plain dismissal.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.databinding.MobileViewImageEditingModalViewBinding
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.CellEditor
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.smsheet.ColumnType

class ImageEditingModal(
    private val _gridViewModel: GridViewModel,
    modalOwner: ModalOwner,
    private val _opener: ModalOpener,
    context: Context
) : EditingModal(context, modalOwner, R.layout.bottom_sheet_menu_dialog_with_message) {

    private val binding = MobileViewImageEditingModalViewBinding.inflate(LayoutInflater.from(context), null, false)
    override val contentView: View = binding.root

    /**
     * Re-read on every access; throws if the grid has left edit mode or has no cell editor.
     */
    private val cellEditor: CellEditor
        get() = _gridViewModel.editContext!!.cellEditor!!

    /**
     * Finds the column behind the edited cell by converting the editor's sheet-engine row and
     * column into view-model indices before the lookup.
     */
    private val columnViewModel: ColumnViewModel
        get() {
            return _gridViewModel.currentData!!.getSourceColumn(
                cellEditor.getSheetEngineRowIndex().asViewModelRowIndex().asInt(),
                cellEditor.getSheetEngineColumnIndex().asViewModelColumnIndex().asInt()
            )
        }

    override fun onShow() {
        check(_gridViewModel.editContext != null) {
            "grid should be in edit mode"
        }
    }

    init {
        binding.editField.run {
            MetricsEvents.makeUIAction(Action.MOBILE_TAP_IMAGE, "edit_image_field").report()
            imageActionText.setText(R.string.mobile_view_image_modal_edit_field)
            root.contentDescription = context.getString(R.string.mobile_view_image_modal_edit_field_description)
            root.setOnClickListener {
                // Opens the follow-up modal for this column's cell type, then closes this sheet.
                _opener.openModal(columnViewModel.cellType, cellEditor.getSheetEngineColumnIndex().asViewModelColumnIndex())
                dismissSilently()
            }
        }

        binding.clearField.run {
            imageActionText.setText(R.string.mobile_view_image_modal_clear_field)
            root.contentDescription = context.getString(R.string.mobile_view_image_modal_clear_field_description)
            root.setOnClickListener {
                // Feeds empty input to the editor and commits it through the owner before the
                // sheet closes.
                cellEditor.parseInput("")
                modalOwner.commitEdits()
                dismissSilently()
            }
        }
    }

    interface ModalOpener {
        fun openModal(cellType: ColumnType.CellType?, viewModelColumnIndex: ViewModelColumnIndex)
    }
}
