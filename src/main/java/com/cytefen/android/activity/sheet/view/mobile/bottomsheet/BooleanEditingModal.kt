/*
 * Bottom-sheet editor that sets a boolean cell when the user taps one of two labeled options, each
 * showing a symbol's text and icon. The cell editor comes from the grid view model's edit context.
 * The column view model is found from the editor's sheet-engine row and column indices, so the
 * grid must already be in edit mode when the modal is constructed. A tap writes the value and asks
 * the modal owner to commit.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.databinding.MobileViewBooleanEditingModalViewBinding
import com.cytefen.android.model.CellEditor
import com.cytefen.android.ux.symbols.SymbolMap

class BooleanEditingModal(
    private val _gridViewModel: GridViewModel,
    modalOwner: ModalOwner,
    context: Context
) : EditingModal(context, modalOwner, R.layout.bottom_sheet_menu_dialog_with_message) {

    /**
     * Inflated with no parent and not attached, then exposed to the base class as contentView.
     */
    private val binding: MobileViewBooleanEditingModalViewBinding = MobileViewBooleanEditingModalViewBinding.inflate(LayoutInflater.from(context), null, false)
    override val contentView: View = binding.root

    init {
        contentView.run {
            with(binding) {
                title.text = columnViewModel.title
                // The column must supply non-null messages with at least two entries: index 0
                // labels the unchecked option and index 1 the checked one. A null list throws here
                // during construction.
                val messages = columnViewModel.messages!!
                val uncheckedInfo = SymbolMap.getInstance().getSymbolInfo(messages[0])
                val checkedInfo = SymbolMap.getInstance().getSymbolInfo(messages[1])

                unchecked.checkboxText.setTextAndDrawable(unchecked.checkboxText, uncheckedInfo)
                unchecked.checkboxText.setOnClickListener { onCheckedChanged(false) }

                checked.checkboxText.setTextAndDrawable(checked.checkboxText, checkedInfo)
                checked.checkboxText.setOnClickListener { onCheckedChanged(true) }
            }
        }
    }

    /**
     * Sets the label to the symbol's text and places its drawable at the start.
     * setCompoundDrawables uses the drawable's bounds as given, so they are first set to a square
     * whose side is the symbol_tap_target_padding dimension in pixels. The receiver only supplies
     * context and resources. A missing drawable makes the !! throw.
     */
    fun View.setTextAndDrawable(checkboxText: TextView, symbol: SymbolMap.SymbolInfo) {
        checkboxText.text = symbol.text
        ContextCompat.getDrawable(context, symbol.drawable)!!.apply {
            resources.getDimensionPixelSize(R.dimen.symbol_tap_target_padding).let {
                setBounds(0, 0, it, it)
            }
        }.also { drawable ->
            checkboxText.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.mobile_view_card_decoration_margin)
            checkboxText.setCompoundDrawables(drawable, null, null, null)
        }
    }


    override fun onShow() {
        // Only checks that an edit context exists; showing without one throws
        // IllegalStateException.
        _gridViewModel.editContext ?: throw IllegalStateException("grid should be in edit mode")
    }

    /**
     * Shows the persistent saving message, writes the value into the cell editor and then commits.
     * Unlike the date editor, it does not compare with the original value first.
     */
    fun onCheckedChanged(value: Boolean) {
        floatingMessage.showTwoStepMessagePersistent(R.string.gsm_saving, R.string.taking_longer_than_expected, 0, true)
        cellEditor.setBoolean(value)
        modalOwner.commitEdits()
    }

    /**
     * Has no backing field, so reading it from init, above its declaration, is valid. Each read
     * converts the editor's sheet-engine indices to view-model indices and looks up the source
     * column in the grid's current data, which must be non-null.
     */
    val columnViewModel: ColumnViewModel
        get() {
            val rowViewModelIndex = cellEditor.getSheetEngineRowIndex().asViewModelRowIndex()
            val columnViewModelIndex = cellEditor.getSheetEngineColumnIndex().asViewModelColumnIndex()
            return _gridViewModel.currentData!!.getSourceColumn(rowViewModelIndex.asInt(), columnViewModelIndex.asInt())
        }

    /**
     * Throws IllegalStateException if the grid has no edit context or that context has no cell
     * editor. It is evaluated again on every read.
     */
    private val cellEditor: CellEditor
        get() {
            val editContext = checkNotNull(_gridViewModel.editContext)
            return checkNotNull(editContext.cellEditor)
        }
}
