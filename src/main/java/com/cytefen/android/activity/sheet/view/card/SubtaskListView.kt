/*
 * Shows a card's subtasks as a list and lays an edit/delete dialog over it, next to the row that
 * was tapped. Data comes in through setItems from a SubtaskInfoProvider, which fills the lateinit
 * subtasks, boardState and cardMutationListener fields. These must be set before any row is bound
 * or any click is handled. Row clicks store the chosen row in selectedRowId and selectedRowIndex,
 * add the dialog on first use and place it. clearDialog hides the dialog and rebinds the old row
 * to drop its highlight. Edits, deletes and checkbox toggles all go to the card mutation listener.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.cellview.CellView
import com.cytefen.android.cellview.CellViewAccessibilityDelegate
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.model.NO_ROW_ID
import com.cytefen.android.model.NO_VIEWMODEL_ROW_INDEX
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.widgets.HorizontalDividerDecoration
import com.cytefen.smsheet.HorizontalAlign
import com.cytefen.smsheet.VerticalAlign

/**
 * This view manages the display for subtasks in the Board View card
 */
class SubtaskListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * setItems copies these three values into the view's own fields, so later changes in the
     * provider show up only after notifyDataSetChanged or another setItems call.
     */
    interface SubtaskInfoProvider {
        val subtasks: List<CardViewModel>
        val boardState: BoardState
        val cardMutationListener: BoardController.CardMutationListener
        /**
         * this is used to find out the index of subtask_checkbox
         * which allows us to call CardMutationListener.onCheckboxToggled
         */
        val boardProvider: BoardProvider

        // method to invalidate the current subtask list
        fun refresh()
    }

    // the provider is used to return new data based on changes
    lateinit var subtaskInfoProvider: SubtaskInfoProvider

    /**
     * This is called when the data provider has updated
     */
    fun notifyDataSetChanged() {
        // refresh runs first so that setItems copies the updated values, not the previous ones.
        subtaskInfoProvider.refresh()
        setItems(subtaskInfoProvider)
    }

    /**
     * Reading this before setItems has run throws UninitializedPropertyAccessException, and so do
     * isEmpty and getItemCount.
     */
    lateinit var subtasks: List<CardViewModel>

    lateinit var boardState: BoardState

    lateinit var cardMutationListener: BoardController.CardMutationListener

    /**
     * Passed unchanged to onCheckboxToggled along with the row and column indexes; nothing in this
     * view assigns it.
     */
    internal var lane = NO_LANE_INDEX

    /**
     * Starts at -1 and, like lane, is only forwarded to onCheckboxToggled.
     */
    internal var cardIndex: Int = -1

    private val subtaskList: RecyclerView = RecyclerView(context)

    private val subtaskListAdapter: SubtaskListAdapter = SubtaskListAdapter()

    /**
     * Used for the sidebar of any subtask whose color is Color.TRANSPARENT.
     */
    private val defaultSidebarColor: Int = resources.getColor(R.color.default_card_sidebar_color, context.theme)

    // common style used for all cells ( checkbox only for now )
    private val cellStyle: CellStyleManager.Style =
            CellStyleManager.Style.Builder()
                .setTextAlignment(HorizontalAlign.LEFT, VerticalAlign.MIDDLE)
                .setTextStyle(false, false, false, false, true)
                .setBackgroundColor(Color.TRANSPARENT)
                .setMaxLines(MAX_LINES)
                .build()

    init {
        subtaskList.setHasFixedSize(true)
        subtaskList.adapter = subtaskListAdapter
        subtaskList.layoutManager = LinearLayoutManager(context)
        subtaskList.itemAnimator = DefaultItemAnimator()
        subtaskList.addItemDecoration(HorizontalDividerDecoration(context))
        subtaskList.setBackgroundResource(R.color.sm_lightestgray)

        // The list is added before the dialog, and FrameLayout draws children in order, so the
        // dialog drawn later sits on top of the rows.
        addView(subtaskList)
    }

    var dialog: View? = null
    /**
     * selectedRowId drives the highlight in bindValue, and selectedRowIndex is the adapter
     * position to rebind when the selection is cleared.
     */
    private var selectedRowId: RowId = NO_ROW_ID
    private var selectedRowIndex: ViewModelRowIndex = NO_VIEWMODEL_ROW_INDEX

    /**
     * This inflates the dialog and sets the onClicks for the contained buttons
     */
    fun addDialog(context: Context) {
        // The dialog is inflated only once; later calls reuse the same view and keep its
        // listeners.
        if (dialog != null) return

        val inflater = LayoutInflater.from(context)
        // Inflating with this as parent but attachToRoot false gives FrameLayout layout params; it
        // starts INVISIBLE until callSubtaskEditDialog shows it.
        dialog = inflater.inflate(R.layout.dialog_edit_subtask, this, false).apply { visibility = View.INVISIBLE }
        addView(dialog)

        val editButton = dialog?.findViewById<View>(R.id.edit_subtask_button)
        val deleteButton = dialog?.findViewById<View>(R.id.delete_subtask_button)

        editButton?.setOnClickListener {
            // The listener reads selectedRowId at click time, so it acts on the row selected last;
            // clearDialog resets the id to NO_ROW_ID and must therefore run after this call.
            cardMutationListener.onEditCard(selectedRowId, true)
            clearDialog()
        }

        deleteButton?.setOnClickListener {
            // An empty lambda is passed as the callback, so nothing happens here when the delete
            // completes.
            cardMutationListener.onDeleteCard(selectedRowId) { }
            clearDialog()
        }
    }

    fun clearDialog() {
        dialog?.visibility = View.INVISIBLE
        selectedRowId = NO_ROW_ID
        // The index is used before it is reset, so the old row is rebound, and because
        // selectedRowId is already cleared it loses its highlight.
        subtaskListAdapter.notifyItemChanged(selectedRowIndex.asInt())
        selectedRowIndex = NO_VIEWMODEL_ROW_INDEX
    }

    internal fun setItems(subtaskInfoProvider: SubtaskInfoProvider) {
        this.subtaskInfoProvider = subtaskInfoProvider
        this.subtasks = subtaskInfoProvider.subtasks
        this.boardState = subtaskInfoProvider.boardState
        this.cardMutationListener = subtaskInfoProvider.cardMutationListener

        // Every row is rebound; there is no diffing, so item animations do not run for this
        // update.
        subtaskListAdapter.notifyDataSetChanged()
    }

    fun isEmpty() = subtasks.isEmpty()

    fun onBackPressed(): Boolean {
        val openDialog = dialog

        // True only while the dialog is visible, so the back press is consumed just to close it.
        return if (openDialog != null && openDialog.visibility == View.VISIBLE) {
            clearDialog()
            true
        } else {
            false
        }
    }

    fun callSubtaskEditDialog(subtaskY: Float, selectedRowId: RowId, selectedRowIndex: ViewModelRowIndex) {
        // The selection is stored before notifyItemChanged so that the rebind highlights this row.
        this.selectedRowId = selectedRowId
        this.selectedRowIndex = selectedRowIndex
        subtaskListAdapter.notifyItemChanged(this.selectedRowIndex.asInt())
        callSubtaskEditDialog(subtaskY)
    }

    fun callSubtaskEditDialog(subtaskY: Float) {
        // The dialog's top goes one margin below the row's y.
        val newY = subtaskY + resources.getDimension(R.dimen.subtask_edit_dialog_margin)
        // Clamps the dialog so its bottom stays inside this view. With height 400, dialog height
        // 100 and margin 16, a row at y 250 puts the dialog at 266, and a row at y 320 is held at
        // 300. A dialog just added by addDialog has not been laid out yet, so it is measured here
        // to get its height.
        val dialogHeight = dialog?.let {
            if (it.height == 0) {
                it.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                it.measuredHeight
            } else {
                it.height
            }
        } ?: 0
        val maxPossibleY = (this.height - dialogHeight).toFloat()
        dialog?.y = if (newY > maxPossibleY) maxPossibleY else newY
        dialog?.visibility = View.VISIBLE
    }

    /**
     * This inflates the subtaskViewHolder in the board view card
     */
    inner class SubtaskListAdapter : RecyclerView.Adapter<SubtaskViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubtaskViewHolder {
            val subtaskView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_subtask_list_view_child, parent, false)

            return SubtaskViewHolder(subtaskView)
        }

        override fun onBindViewHolder(holder: SubtaskViewHolder, position: Int) {
            // Positions index subtasks directly, so the list must not change without the adapter
            // being notified.
            val card = subtasks[position]
            holder.bindValue(card)
        }

        override fun getItemCount(): Int {
            return subtasks.size
        }
    }

    /**
     * This is the viewHolder for each subtask
     */
    inner class SubtaskViewHolder(private val subtask: View) : RecyclerView.ViewHolder(subtask) {

        private val subtaskSidebar: View = subtask.findViewById(R.id.subtask_sidebar)

        private val subtaskCheckbox: CellView = subtask.findViewById(R.id.subtask_checkbox)

        private val subtaskName: TextView = subtask.findViewById(R.id.subtask_name)

        private val subtaskMenu: View = subtask.findViewById(R.id.subtask_menu)

        init {
            // Installs CellViewAccessibilityDelegate on the checkbox once per holder, not on every
            // bind.
            subtaskCheckbox.accessibilityDelegate = CellViewAccessibilityDelegate()
        }

        internal fun bindValue(subtaskViewModel: CardViewModel) {

            // Set subtask title
            val name = subtaskViewModel.titleText
            // A title that CellValue treats as empty shows the empty_card_title string instead.
            subtaskName.text = if (CellValue.isEmpty(name)) context.getString(R.string.empty_card_title) else name

            // Highlight the selected subtask
            if (selectedRowId == subtaskViewModel.id) {
                subtask.setBackgroundColor(resources.getColor(R.color.selected_card_subtask_color, context.theme))
            } else {
                subtask.setBackgroundColor(resources.getColor(R.color.white_bg, context.theme))
            }

            // The cast throws ClassCastException if the sidebar's background is not a
            // GradientDrawable.
            val sidebarBackground = subtaskSidebar.background as GradientDrawable
            val sidebarColor = subtaskViewModel.color

            // mutate gives this view its own drawable state, so setColor does not recolor other
            // rows that share the same background.
            sidebarBackground.mutate()
            sidebarBackground.setColor(if (sidebarColor == Color.TRANSPARENT) defaultSidebarColor else sidebarColor)

            var checkboxVisible = false

            // Subtask checkbox
            if (boardState.subtaskCheckboxId.isValid) {
                val checkboxCellData = subtaskViewModel.getColumnData(boardState.subtaskCheckboxId)
                val isChecked = CellValue.getBoolean(checkboxCellData.value)
                if (isChecked != null) {
                    // Uses the cell's message when there is one, otherwise the raw value.
                    val checkboxData = CellValue.getMessage(checkboxCellData.value) ?: checkboxCellData.value

                    subtaskCheckbox.setData(checkboxData, cellStyle, null, null, boardState.displayData, false)
                    subtaskCheckbox.isEnabled = checkboxCellData.isEditable
                    subtaskCheckbox.setOnClickListener {
                        clearDialog()
                        val checkboxColumn = subtaskInfoProvider.boardProvider.indexOfColumn(boardState.subtaskCheckboxId)
                        // !isChecked was captured at bind time, while the column index is looked
                        // up at click time from the board provider.
                        cardMutationListener.onCheckboxToggled(
                                subtaskViewModel.viewModelIndex.asInt(),
                                checkboxColumn.asInt(),
                                !isChecked,
                                lane.toInt(),
                                cardIndex)
                    }

                    checkboxVisible = true
                }
            }

            // GONE frees the checkbox's space, while the menu below uses INVISIBLE and keeps its
            // slot so titles stay aligned.
            subtaskCheckbox.visibility = if (checkboxVisible) View.VISIBLE else View.GONE

            val onMenuClicked = View.OnClickListener {
                // The menu always clears and then reopens, so the dialog moves to this row even if
                // it was open on another.
                clearDialog()
                addDialog(context)
                // bindingAdapterPosition is read at click time, so it gives the row's current
                // position rather than the one it had when bound.
                callSubtaskEditDialog(subtask.y, subtaskViewModel.id, ViewModelRowIndex(bindingAdapterPosition))
            }

            val onEntireSubtaskViewClicked = View.OnClickListener {
                // Tapping the whole row toggles: with the dialog open, any row tap just closes it;
                // otherwise the dialog opens for this row.
                if (dialog != null && dialog?.visibility == View.VISIBLE) {
                    clearDialog()
                } else {
                    addDialog(context)
                    callSubtaskEditDialog(subtask.y, subtaskViewModel.id, ViewModelRowIndex(bindingAdapterPosition))
                }
            }

            // the subtask menu is only shown for editable subtasks
            subtaskMenu.visibility = if (subtaskViewModel.isEditable) View.VISIBLE else View.INVISIBLE
            subtaskMenu.setOnClickListener(onMenuClicked)
            if (subtaskViewModel.isEditable) {
                subtask.setOnClickListener(onEntireSubtaskViewClicked)
            } else {
                // tapping a non-editable subtask selects it and opens the card
                subtask.setOnClickListener{
                    // The selection set here stays, with its highlight, until clearDialog runs; no
                    // dialog is opened.
                    selectedRowId = subtaskViewModel.id
                    selectedRowIndex = ViewModelRowIndex(bindingAdapterPosition)
                    subtaskListAdapter.notifyItemChanged(selectedRowIndex.asInt())
                    cardMutationListener.onEditCard(selectedRowId, true)
                }
            }
        }
    }

    companion object {
        /**
         * Caps how many lines the checkbox cell may wrap to through cellStyle.
         */
        private const val MAX_LINES = 50
    }
}
