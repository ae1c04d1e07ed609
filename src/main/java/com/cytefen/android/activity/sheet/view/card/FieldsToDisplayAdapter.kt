/*
 * Backs the card settings menu: a list of fields to show on cards, followed either by a pick-one
 * list of subtask checkbox columns or by an "add checkbox" row. listItems mixes ColumnViewModel
 * entries, a String "none" entry and Int markers that also serve as view types. update() rebuilds
 * that list from the BoardProvider. Clicks write their choice to BoardState, then either rebuild
 * and rebind everything or just rebind. Creating a checkbox column is delegated to the host, whose
 * callback selects the new column by matching its title.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.NO_COLUMN_ID

class FieldsToDisplayAdapter(private val _context: Context, private val _state : BoardState,
                                  private val _host: BoardSettingsToolbarController.Host)
    : RecyclerView.Adapter<FieldsToDisplayAdapter.FieldsToDisplayViewHolder>() {
    private val board : BoardProvider get() = _state.board
    /**
     * Order: displayable fields, then either [1, "none", checkbox columns…] or [2].
     */
    private var listItems = mutableListOf<Any>()
    /**
     * Index of the "none" entry, which starts the checkbox section; -1 when there is no section.
     * With 3 displayable fields, marker 1 sits at 3 and this is 4.
     */
    private var firstCheckboxFieldPosition : Int = -1
    /**
     * Local copy of the selection, compared before writing so a re-click does nothing.
     */
    private var selectedCheckboxField : ColumnId = _state.subtaskCheckboxId
    private val checkboxAddedListener = object : BoardController.SubtaskCheckboxAddedListener {
        override fun onSubtaskCheckboxAdded() {
            // Picks the first checkbox column titled with the default subtask string; if none
            // matches, the selection stays unchanged.
            board.checkboxFields.firstOrNull { it.title == _context.resources.getString(R.string.done_subtask_checkbox) }?.let {
                onCheckboxFieldSelected(ColumnId(it.columnId))
            }
        }
    }

    open class FieldsToDisplayViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class StaticItemViewHolder(private val view : View) : FieldsToDisplayViewHolder(view)
    class FieldToDisplayViewHolder(val view : View) : FieldsToDisplayViewHolder(view) {
        val title : TextView = view.findViewById(R.id.cv_menu_label)
        val checkbox : ImageView = view.findViewById(R.id.cv_menu_checkbox)
    }

    init {
        // Stable ids come from getItemId, so every entry needs a distinct id.
        setHasStableIds(true)
        update()
    }

    override fun getItemId(position: Int) : Long {
        // Columns use their column id; Int markers hash to their own value and the "none" String
        // to its content hash.
        return when(val item = listItems[position]) {
            is ColumnViewModel -> item.columnId
            else -> item.hashCode().toLong()
        }

    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun getItemViewType(position: Int) : Int {
        // Int markers are their own view type; columns and the "none" String are type 0.
        return if (listItems[position] is Int) listItems[position] as Int else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : FieldsToDisplayViewHolder {
        return when(viewType) {
            // Type 0 is a checkable row, 2 the add-checkbox row, and any other type (marker 1) a
            // subheading.
            0 -> FieldToDisplayViewHolder(LayoutInflater.from(_context)
                    .inflate(R.layout.card_submenu_item_check,parent,false))
            2 -> StaticItemViewHolder(LayoutInflater.from(_context)
                    .inflate(R.layout.card_submenu_item_fields_add_checkbox,parent,false))
            else -> StaticItemViewHolder(LayoutInflater.from(_context)
                    .inflate(R.layout.card_submenu_item_subhead,parent,false))
        }
    }

    override fun onBindViewHolder(holder: FieldsToDisplayViewHolder, viewItemPosition: Int) {
        when(getItemViewType(viewItemPosition)) {
            2 -> {
                // The add row stays in the list but collapses when the state disallows adding
                // columns.
                holder.itemView.visibility = if (_state.canAddColumn) VISIBLE else GONE
                holder.itemView.findViewById<View>(R.id.cv_menu_add_checkbox).setOnClickListener { _ ->
                    onCreateCheckboxField() }
            }
            0 -> {
                val viewHolder = (holder as FieldToDisplayViewHolder)
                // Tested before isCheckboxField because "none" occupies firstCheckboxFieldPosition
                // and would otherwise be cast to ColumnViewModel.
                if (listItems[viewItemPosition] is String) {
                    viewHolder.title.text = listItems[viewItemPosition] as String
                    viewHolder.view.contentDescription = listItems[viewItemPosition] as String
                    // The mark shows on "none" only while no checkbox column is selected.
                    viewHolder.checkbox.visibility = if (selectedCheckboxField
                            != NO_COLUMN_ID) INVISIBLE else VISIBLE
                    viewHolder.view.setOnClickListener {
                        onCheckboxFieldSelected(NO_COLUMN_ID)
                    }
                } else if(isCheckboxField(viewItemPosition)) {
                    val column = listItems[viewItemPosition] as ColumnViewModel
                    viewHolder.title.text = column.title
                    viewHolder.view.contentDescription = column.title
                    // Compared as raw longs because the column carries a Long id.
                    viewHolder.checkbox.visibility = if (selectedCheckboxField.asLong
                            != column.columnId) INVISIBLE else VISIBLE
                    viewHolder.view.setOnClickListener {
                        onCheckboxFieldSelected(ColumnId(column.columnId))
                    }
                } else {
                    val column = listItems[viewItemPosition] as ColumnViewModel
                    viewHolder.title.text = column.title
                    viewHolder.view.contentDescription = column.title
                    // The mark mirrors the state's current display selection, so rebinding
                    // reflects toggles.
                    viewHolder.checkbox.visibility = if(_state.isFieldSelectedToDisplay(ColumnId(column.columnId))) VISIBLE else INVISIBLE
                    viewHolder.view.setOnClickListener {
                        onClickField(column)
                    }
                }
            }
        }
    }

    private fun onCreateCheckboxField() {
        _host.addCheckboxField(checkboxAddedListener)
    }

    private fun onCheckboxFieldSelected(fieldId: ColumnId) {
        if (selectedCheckboxField != fieldId) {
            selectedCheckboxField = fieldId
            _state.changeSelectedSubtaskCheckbox(fieldId)
            // The list is rebuilt before notifying so the rebind reads the new entries.
            update()
            notifyDataSetChanged()
        }
    }

    fun update() {
        listItems = board.displayableFields.toMutableList<Any>()
        val checkboxFields = board.checkboxFields
        // Only owners or admins with at least one checkbox column get the pick list; everyone else
        // gets marker 2.
        if (board.isOwnerOrAdmin() && !checkboxFields.isEmpty()) {
            listItems.add(1)
            firstCheckboxFieldPosition = listItems.size
            val none = _context.getString(R.string.card_menu_none)
            listItems.add(none)
            listItems.addAll(checkboxFields)
        } else {
            firstCheckboxFieldPosition = -1
            listItems.add(2)
        }
    }

    /**
     * True for the "none" entry and every position after it.
     */
    private fun isCheckboxField(position: Int) = firstCheckboxFieldPosition >= 0 && firstCheckboxFieldPosition <= position


    private fun onClickField(column: ColumnViewModel) {
        // Toggles the field and rebinds only when the state reports a change; the metric is
        // reported on every click either way.
        if (if (_state.isFieldSelectedToDisplay(ColumnId(column.columnId))) onRemove(column)
            else onAdd(column)) {
            notifyDataSetChanged()
        }

        MetricsEvents.makeUIAction(Action.CARD_SETTINGS_FIELDS_TO_DISPLAY_COLUMN_SELECTED).report()
    }

    private fun onRemove(column: ColumnViewModel) : Boolean {
        return _state.removeFieldToDisplay(ColumnId(column.columnId))
    }

    private fun onAdd(column: ColumnViewModel) : Boolean {
        // A refused add shows a toast formatted with board.maxFieldsToDisplay and returns false,
        // so nothing is rebound.
        if (!_state.addFieldToDisplay(ColumnId(column.columnId))) {
            _host.toast(_context.getString(R.string.max_card_fields_warn_format, board.maxFieldsToDisplay))
            return false
        }
        return true
    }
}
