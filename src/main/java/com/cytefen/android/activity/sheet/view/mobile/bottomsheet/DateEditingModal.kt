/*
 * Edits a date cell through a date picker instead of a bottom sheet. The picker presenter is built
 * at construction with a listener that routes dialog display and dismissal to the dialog callback
 * and turns picker results into cell editor changes. Picking a date or clearing commits through
 * the modal owner only when the value differs from the original. Otherwise, and on cancel, the
 * edits are abandoned.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.app.Dialog
import android.content.Context
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.CellEditor
import com.cytefen.android.ux.dialog.DatePickerPresenter
import org.joda.time.LocalDate

/**
 * This class is similar to the [EditingModal] system, however there is only one editor type (vs.
 * many) and the [DatePickerPresenter] handles the display (vs. a [BottomSheetDialog]-based
 * implementation).
 */
class DateEditingModal(
    private val _gridViewModel: GridViewModel,
    private val _modalOwner: ModalOwner,
    private val _dialogCallback: DialogCallback,
    private val _context: Context
) : MobileViewModal {
    /**
     * Resolved once, on first use, from the grid's edit context, so later changes to the edit
     * context are not seen. Throws IllegalStateException if the context or its cell editor is
     * absent at that moment.
     */
    val cellEditor: CellEditor by lazy {
        val editContext = checkNotNull(_gridViewModel.editContext)
        checkNotNull(editContext.cellEditor)
    }
    /**
     * createDatePickerPresenter itself does not read cellEditor. Only show and the listener
     * callbacks do.
     */
    private val datePickerPresenter: DatePickerPresenter = createDatePickerPresenter()

    /**
     * An indirect way for an [DateEditingModal] to display/dismiss a dialog.
     */
    interface DialogCallback {
        fun requestShowDialog(dialog: Dialog)
        fun requestDismissDialog(dialog: Dialog)
    }

    override fun onConfigChanged() {
        datePickerPresenter.onConfigChanged()
    }

    override fun show() {
        // The picker opens on the date parsed from the editor's current text.
        val date = CellValue.parseDate(cellEditor.editText)
        datePickerPresenter.showPickerWithDate(date)
    }

    override fun dismissSilently() {
        // do nothing
    }

    /**
     * @return a newly minted [DatePickerPresenter] for use in this [DateEditingModal].
     */
    fun createDatePickerPresenter(): DatePickerPresenter {
        return DatePickerPresenter(
            _context,
            object : DatePickerPresenter.Listener {
                override fun showDialog(dialog: Dialog) {
                    _dialogCallback.requestShowDialog(dialog)
                }

                override fun dismissDialog(dialog: Dialog) {
                    _dialogCallback.requestDismissDialog(dialog)
                }

                // Commits only when the picked date changes the cell. Picking the date already
                // stored abandons the edit and reports no metric.
                override fun onDatePicked(date: LocalDate) {
                    cellEditor.setDate(date)
                    if (cellEditor.hasTheSameValueAsOriginal) {
                        _modalOwner.abandonEdits()
                    } else {
                        MetricsEvents.makeUIAction(Action.DATE_PICKER_DATE_SELECTED).report()
                        _modalOwner.commitEdits()
                    }
                }

                // The neutral button uses the clear-button string passed below. It feeds empty
                // input to the editor, then commits or abandons using the same comparison with the
                // original value.
                override fun onNeutralButtonClick() {
                    cellEditor.parseInput("")
                    if (cellEditor.hasTheSameValueAsOriginal) {
                        _modalOwner.abandonEdits()
                    } else {
                        _modalOwner.commitEdits()
                    }
                }

                override fun onCancel() {
                    _modalOwner.abandonEdits()
                }
            },
            R.string.mobile_view_date_field_clear_button
        )
    }
}
