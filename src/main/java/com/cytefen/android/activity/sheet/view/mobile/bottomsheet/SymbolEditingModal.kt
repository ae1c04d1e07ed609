/*
 * Shows a bottom sheet that lists a symbol column's options as checkable rows, with an extra first
 * row that clears the cell. The column view model and the cell editor are looked up again from the
 * grid view model on each access, so its current data and edit context must stay non-null while
 * the modal is open. Tapping a row first shows a persistent saving message and then writes the
 * choice into the cell editor. It then either commits through the owner or, if the value is
 * unchanged, dismisses silently and abandons the edits.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.databinding.MobileViewSymbolBinding
import com.cytefen.android.databinding.MobileViewSymbolEditingModalViewBinding
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.model.CellEditor
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.android.ux.symbols.blankImage
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.DisplayValue.Message

class SymbolEditingModal(
    private val _gridViewModel: GridViewModel,
    modalOwner: ModalOwner,
    context: Context
) : EditingModal(context, modalOwner, R.layout.bottom_sheet_menu_dialog_with_message_fixed_height) {

    /**
     * Inflated without a parent; its root is handed out as contentView below.
     */
    private val binding = MobileViewSymbolEditingModalViewBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        // Local copy, because each read of the property repeats the column lookup.
        val columnViewModel = columnViewModel
        binding.title.setText(columnViewModel.title)

        // The column must have both a message list and a symbol type, or the !! here and below
        // throws.
        val messages = columnViewModel.messages!!
        // Null when the cell holds no symbol, which checks the clear row instead of a symbol row.
        val message = CellValue.getMessage(cellEditor.cellValue)

        binding.symbolList.layoutManager = LinearLayoutManager(context)
        binding.symbolList.adapter = makeSymbolAdapter(columnViewModel.symbolType!!, messages, message)
    }

    override val canUpdateHeight = true

    private fun makeSymbolAdapter(
        symbolType: ColumnType.Symbol.Type,
        messages: Array<Message>,
        message: Message?): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val binding = MobileViewSymbolBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // View type 1 is produced only for position 0, so only that row gets a
                // ClearViewHolder.
                return if (viewType == 1) ClearViewHolder(binding) else SymbolViewHolder(binding)
            }

            /**
             * One row more than the messages, for the clear row; with 3 messages there are 4 rows,
             * and positions 1..3 map to message indices 0..2.
             */
            override fun getItemCount() = messages.size + 1

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The casts depend on getItemViewType pairing position 0 with ClearViewHolder.
                if (position == 0) {
                    (holder as ClearViewHolder).bind(symbolType, message)
                } else {
                    (holder as SymbolViewHolder).bind(messages, message, position - 1)
                }
            }

            // The first row clears the value, the remaining rows are the symbols
            override fun getItemViewType(position: Int): Int {
                return if (position == 0) 1 else 2
            }
        }
    }

    inner class SymbolViewHolder(val binding: MobileViewSymbolBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(messages: Array<Message>, message: Message?, messageIndex: Int) {
            val symbolInfo = SymbolMap.getInstance().getSymbolInfo(messages[messageIndex])
            binding.symbolView.contentDescription = symbolInfo.text
            binding.symbolText.text = symbolInfo.text
            binding.symbolImage.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, symbolInfo.drawable)!!)
            // Uses identity, so a row is checked only when the cell's message is this exact array
            // entry.
            binding.symbolCheckbox.isChecked = message === messages[messageIndex]
            // Passes the index into messages, not the adapter position, so it lines up with the
            // picklist option index.
            itemView.setOnClickListener { onCheckedChanged(messageIndex) }
        }
    }

    inner class ClearViewHolder(val binding: MobileViewSymbolBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(symbolType: ColumnType.Symbol.Type, message: Message?) {
            binding.symbolImage.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, symbolType.blankImage())!!)
            // Checked when the cell currently holds no message.
            binding.symbolCheckbox.isChecked = message == null
            itemView.setOnClickListener { onClear() }
        }
    }

    /**
     * Converts the editor's sheet-engine row and column indices to view-model indices and fetches
     * the source column from the grid's current data.
     */
    private val columnViewModel: ColumnViewModel
        get() = _gridViewModel.currentData!!.getSourceColumn(
                cellEditor.getSheetEngineRowIndex().asViewModelRowIndex().asInt(),
                cellEditor.getSheetEngineColumnIndex().asViewModelColumnIndex().asInt())

    override val contentView: View = binding.root

    private fun onClear() {
        floatingMessage.showTwoStepMessagePersistent(
                R.string.gsm_saving, R.string.taking_longer_than_expected, 0, true)
        // Parsing empty input clears the cell's value.
        cellEditor.parseInput("")
        commitChanges()
    }

    private fun onCheckedChanged(value: Int) {
        floatingMessage.showTwoStepMessagePersistent(
                R.string.gsm_saving, R.string.taking_longer_than_expected, 0, true)
        // The option index is the message index, e.g. adapter position 2 selects option 1.
        cellEditor.setPicklistOption(value)
        commitChanges()
    }

    private fun commitChanges() {
        // Choosing the value the cell already had closes the modal silently and abandons instead
        // of committing a no-op.
        if (cellEditor.hasTheSameValueAsOriginal) {
            dismissSilently()
            modalOwner.abandonEdits()
        } else {
            modalOwner.commitEdits()
        }
    }

    /**
     * Read from the edit context on each access; throws if there is no edit context or cell
     * editor.
     */
    private val cellEditor: CellEditor
        get() {
            val editContext = _gridViewModel.editContext!!
            return editContext.cellEditor!!
        }

}
