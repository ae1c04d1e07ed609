/*
 * Edits a cell whose column offers a fixed list of options, as a bottom-sheet modal with a search
 * box. It reads the cell editor from the grid view model's edit context and finds the column from
 * the current data. Multi-value columns get check boxes and a shared mutable selection, which is
 * written to the cell only when Done is tapped. Single-value columns get radio buttons, and every
 * tap commits at once. Both paths share a filter listener that swaps the list for a no-matches
 * message. Each save shows a persistent saving message, writes to the cell editor, then asks the
 * modal owner to commit or abandon.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Filter
import android.widget.Filterable

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.EditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ModalOwner
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.databinding.MobileViewFreelistEditingModalBinding
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.model.ParsedMultiFreeList
import com.cytefen.android.framework.model.indexOfOption
import com.cytefen.android.model.CellEditor

class FreeListEditingModal(
    private val _gridViewModel: GridViewModel,
    modalOwner: ModalOwner,
    context: Context
) : EditingModal(context, modalOwner, R.layout.bottom_sheet_menu_dialog_with_message_height_xl ) {

    override var canUpdateHeight: Boolean = false

    /**
     * Inflated without a parent; the base modal receives its root through contentView.
     */
    private val binding =
        MobileViewFreelistEditingModalBinding.inflate(LayoutInflater.from(context), null, false)
    override val contentView: View
        get() {
            return binding.root
        }

    /**
     * Re-read on every access and asserted non-null, so any use outside an active edit with a cell
     * editor throws.
     */
    private val cellEditor: CellEditor
        get() = _gridViewModel.editContext!!.cellEditor!!

    /**
     * Converts the sheet engine's row and column indexes to view model indexes to find the source
     * column; currentData must be non-null on each access.
     */
    private val columnViewModel: ColumnViewModel
        get() = _gridViewModel.currentData!!.getSourceColumn(cellEditor.getSheetEngineRowIndex().asViewModelRowIndex().asInt(), cellEditor.getSheetEngineColumnIndex().asViewModelColumnIndex().asInt())

    init {
        binding.freelistTitle.text = columnViewModel.title
        val highlightColor = context.resources.getColor(R.color.sm_impactblue, context.theme)
        // The adapter's filter reports the match count here; zero hides the list and shows the
        // no-matches message instead.
        val updateState = Filter.FilterListener { count ->
            if (count > 0) {
                binding.freelistRecyclerview.visibility = View.VISIBLE
                binding.freelistNoMatchesFound.visibility = View.GONE
            }
            else {
                binding.freelistRecyclerview.visibility = View.GONE
                binding.freelistNoMatchesFound.visibility = View.VISIBLE
            }
        }
        // The column must define options, or construction throws.
        val options = columnViewModel.options!!
        if (columnViewModel.allowsMultipleValues()) {
            binding.freelistDone.visibility = View.VISIBLE
            binding.freelistSelectedCount.visibility = View.VISIBLE
            binding.freelistUnselectAll.visibility = View.VISIBLE
            // Starts from the cell's current values, or empty when it holds none; the tap handlers
            // and the adapter's selection check all read this one list.
            val currentSelection = CellValue.getMultiFreeList(cellEditor.cellValue)?.toMutableList() ?: mutableListOf()

            binding.freelistDone.setOnClickListener {
                setParsedMultiFreeList(currentSelection)
            }
            val updateQueryCount: (Int, Int) -> Unit = { selectedCount, totalCount ->
                binding.freelistSelectedCount.text = context.getString(R.string.mobile_view_selected_number, selectedCount, totalCount)
            }
            val updateUnselectAll: (Int) -> Unit = { selectedCount ->
                binding.freelistUnselectAll.isEnabled = selectedCount > 0
            }
            // Tapping an option removes it if present and adds it otherwise, then refreshes the
            // counts.
            val onOptionSelect = object : OnOptionSelectListener {
                override fun onOptionSelected(position: Int, option: String) {
                    if (currentSelection.contains(option)) currentSelection.remove(option)
                    else currentSelection.add(option)
                    updateQueryCountAndUnselectAll(currentSelection, options, updateQueryCount, updateUnselectAll)
                }
            }
            // Fills the counts before any tap so the label and the unselect button match the
            // initial selection.
            updateQueryCountAndUnselectAll(currentSelection, options, updateQueryCount, updateUnselectAll)
            binding.freelistUnselectAll.setOnClickListener {
                // Unselect all
                currentSelection.clear()
                // Rebinds every row so each check box rereads the now-empty selection.
                binding.freelistRecyclerview.adapter?.notifyDataSetChanged()
                updateQueryCountAndUnselectAll(currentSelection, options, updateQueryCount, updateUnselectAll)
            }

            // Rows are options plus stored values no longer listed, so stale values can still be
            // unselected.
            binding.freelistRecyclerview.adapter = FreeListCheckBoxAdapter(
                mergeSelectedAndPreferredOptions(currentSelection, options),
                onOptionSelect,
                updateState,
                { option -> currentSelection.contains(option) },
                highlightColor
            )
        } else {
            binding.freelistDone.visibility = View.GONE
            binding.freelistSelectedCount.visibility = View.GONE
            binding.freelistUnselectAll.visibility = View.GONE
            // The cell's text is the initial choice; null means nothing is selected.
            var selectedOption: String? = CellValue.getText(cellEditor.cellValue)

            val onOptionSelect = object : OnOptionSelectListener {
                override fun onOptionSelected(position: Int, option: String) {
                    // Tapping the selected option clears it, while any other replaces it: with "A"
                    // selected, tapping "A" gives null and tapping "B" gives "B".
                    val toggledSelection = if (selectedOption == option) null else option
                    selectedOption = toggledSelection
                    binding.freelistRecyclerview.adapter?.notifyItemChanged(position)
                    // Single-choice edits are saved on each tap, with no Done step.
                    setPicklistOption(options, selectedOption)
                }
            }
            binding.freelistRecyclerview.adapter = FreeListRadioButtonAdapter(
                mergeSelectedAndPreferredOption(selectedOption, options),
                onOptionSelect,
                updateState,
                { option -> option == selectedOption },
                highlightColor
            )
        }
        binding.freelistSearchText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The cast relies on both adapters being Filterable; the filter runs asynchronously
            // and reports its count to updateState.
            override fun afterTextChanged(s: Editable?) {
                // Trigger search when the text in the search EditText changes
                (binding.freelistRecyclerview.adapter as Filterable).filter.filter(s.toString())
            }
        })
    }

    /**
     * Keeps selected values that are also options, in option order: options [A,B,C] and selection
     * [C,X] give [C].
     */
    fun getPreferredItems(selectedOptions: List<String>, options: Array<String>) : Array<String> {
        return options.intersect(selectedOptions).toTypedArray()
    }

    /**
     * Options first, then selected values not among them, without duplicates: options [A,B] and
     * selection [B,Z] give [A,B,Z].
     */
    fun mergeSelectedAndPreferredOptions(selectedOptions: List<String>, options: Array<String>) : Array<String> {
        return options.union(selectedOptions).toTypedArray()
    }

    fun setParsedMultiFreeList(selectedOptions: List<String>) {
        floatingMessage.showTwoStepMessagePersistent(
            R.string.gsm_saving,
            R.string.taking_longer_than_expected,
            0,
            true
        )
        val options = columnViewModel.options!!
        setParsedMultiFreeList(ParsedMultiFreeList(options, selectedOptions.toTypedArray(), null))

        // Checked after the write, so reselecting the original values abandons the edit instead of
        // committing it.
        if (cellEditor.hasTheSameValueAsOriginal) {
            dismissSilently()
            modalOwner.abandonEdits()
        } else {
            modalOwner.commitEdits()
        }
    }
    /**
     * Appends the current value when it is not a listed option; null or a listed value returns
     * options unchanged.
     */
    fun mergeSelectedAndPreferredOption(selectedOption: String?, options: Array<String>): Array<String> {
        if (selectedOption != null && !options.contains(selectedOption)) {
            return (options + selectedOption)
        }
        return options
    }

    // Reports the selected count out of all options, and the total selection size for the unselect-all button
    fun updateQueryCountAndUnselectAll(
        selectedOptions: List<String>,
        options: Array<String>,
        updateQueryCount: (Int, Int) -> Unit,
        updateUnselectAll: (Int) -> Unit
    ) {
        // The first count ignores stale values but the button uses the full size: options [A,B,C]
        // and selection [A,X] show 1 of 3 with Unselect all enabled.
        updateQueryCount(getPreferredItems(selectedOptions, options).size, options.size)
        updateUnselectAll(selectedOptions.size)
    }

    fun setPicklistOption(options: Array<String>, option: String?) {
        floatingMessage.showTwoStepMessagePersistent(
            R.string.gsm_saving,
            R.string.taking_longer_than_expected,
            0,
            true
        )
        // A null option is looked up as the empty string.
        setPicklistOptionImpl(indexOfOption(options, option ?: ""))
        modalOwner.commitEdits()
    }
    /**
     * A null index clears the cell by parsing empty input; otherwise the editor selects the option
     * by index.
     */
    fun setPicklistOptionImpl(optionIndex: Int?) {
        if (optionIndex == null) {
            cellEditor.parseInput("")
            return
        }

        cellEditor.setPicklistOption(optionIndex)
    }

    fun setParsedMultiFreeList(parsedMultiFreeList: ParsedMultiFreeList) {
        // An empty selection clears the cell by parsing empty input instead of storing an empty
        // list.
        if (parsedMultiFreeList.items.isEmpty()) {
            cellEditor.parseInput("")
        } else {
            cellEditor.setParsedMultiFreeList(parsedMultiFreeList)
        }
    }
}
