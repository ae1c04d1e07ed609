/*
 * Shows a draggable list of a sheet's column records with an add-column footer, where the adapter
 * binds each row as a ColumnRowView. Each row reads shared state held here: the system column
 * types already in use, the dependency, resource-management and multi-picklist flags, and the
 * changed-list, column and edit-switch listeners. setItems should run before rows bind, so that
 * the flags and used types match the items. The edit-switch listener keeps at most one row in edit
 * mode by switching the previous row back to view mode when another row starts editing.
 */
package com.cytefen.android.activity.column

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.R
import com.cytefen.android.model.OldColumnsEditor
import com.cytefen.android.model.OldColumnsEditor.ColumnRecord
import com.cytefen.android.util.Assume
import com.cytefen.android.widgets.EditOnTouchView

class ColumnListView : CytefenDragSortListView<OldColumnsEditor.ColumnRecord> {
    /**
     * Every row receives this same list through setUsedSystemTypes, and setItems clears and
     * refills it.
     */
    private val usedSystemTypes = ArrayList<ColumnType>(5)
    private var onColumnChangedListener: OnColumnChangedListener? = null
    private var currentlySelectedEditView: EditOnTouchView<*, *>? = null
    private var onEditSwitchListener: EditOnTouchView.OnEditSwitchListener? = null

    private var dependenciesEnabled: Boolean = false
    private var isResourceManagementEnabled: Boolean = false
    // Whether to allow selecting "MULTI_PICKLIST" type in change column menu.
    private var isMultiPicklistEnabled: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Creates the footer for the list.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // In the layout editor preview the footer is not inflated or added.
        if (isInEditMode) {
            return
        }

        // inflate the footer and set the on click listener
        val footer = Assume.notNull(LayoutInflater.from(context)
                .inflate(R.layout.view_add_column_footer, m_listView, false))
        footer.setOnClickListener {
            // generate the default column name and add the column
            val columnName = Assume.notNull(context).getString(R.string.new_column, "2")
            // Appends at the end by inserting at itemCount, so with three columns the new record
            // goes to position 3.
            insertItem(itemCount, ColumnRecord(columnName))
        }
        m_listView.addFooterView(footer)
    }

    /**
     * Calls the base setItems first and then rebuilds the used system types from the new records.
     * The three flags are only stored here and are read later when rows bind.
     */
    fun setItems(items: List<ColumnRecord>, areDependenciesEnabled: Boolean, isResourceManagementEnabled: Boolean, isMultiPicklistEnabled: Boolean) {
        // add columns to list
        setItems(items)

        // Start with no used system types.
        usedSystemTypes.clear()

        dependenciesEnabled = areDependenciesEnabled
        this.isResourceManagementEnabled = isResourceManagementEnabled
        this.isMultiPicklistEnabled = isMultiPicklistEnabled

        // Go through the existing columns for this sheet, and get the current system types already in use.
        for (record in items) {
            val systemType = record.type.getSystemType()
            // Only records whose system type is not NONE are added, one ColumnType per record,
            // with duplicates kept.
            if (systemType != com.cytefen.smsheet.ColumnType.SystemType.NONE) {
                usedSystemTypes.add(ColumnType.fromColumn(record))
            }
        }
    }

    override fun createAdapter(): CytefenListAdapter {
        return object : CytefenListAdapter(context, R.layout.view_column_row) {

            override fun getRowView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                // A newly inflated row gets MATCH_PARENT layout params, while a recycled row is
                // asked to lay out again because its content is about to change.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.view_column_row, parent, false)!!
                    view.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                } else {
                    view.requestLayout()
                }

                // Every bind resets the position, the used types and all listeners, because a
                // recycled row may have shown another position.
                val columnRowView = view.findViewById<View>(R.id.column_row_view) as ColumnRowView
                columnRowView.setPosition(position)
                columnRowView.setUsedSystemTypes(usedSystemTypes)
                columnRowView.setOnChangedListListener(m_onChangedListListener)
                columnRowView.setOnColumnChangedListener(onColumnChangedListener)
                columnRowView.setOnEditSwitchListener(onEditSwitchListener)

                val item = getItem(position)!!
                // The second argument is true when ColumnType.isTypeChangeable returns false for
                // this item under the current dependency and resource-management flags.
                columnRowView.setColumnRow(item,
                        // true when the column type can't be changed
                        !ColumnType.isTypeChangeable(item, dependenciesEnabled, isResourceManagementEnabled),
                        isMultiPicklistEnabled)

                return view
            }
        }
    }

    /**
     * Returns the row being edited, if any, to view mode and then clears the reference.
     */
    internal fun switchToViewMode() {
        currentlySelectedEditView?.switchToView()
        currentlySelectedEditView = null
    }

    internal fun setCurrentlySelectedEditView(view: EditOnTouchView<*, *>) {
        // Closing the previous edit row first keeps at most one row in edit mode.
        switchToViewMode()
        currentlySelectedEditView = view
    }

    internal fun setOnColumnChangedListener(listener: OnColumnChangedListener) {
        this.onColumnChangedListener = listener
    }

    private fun init() {
        onEditSwitchListener = object : EditOnTouchView.OnEditSwitchListener {
            override fun onSwitchedToEdit(view: EditOnTouchView<*, *>) {
                this@ColumnListView.setCurrentlySelectedEditView(view)
            }

            // Switches back to view are not tracked, so currentlySelectedEditView changes only
            // through setCurrentlySelectedEditView and switchToViewMode.
            override fun onSwitchedToView(view: EditOnTouchView<*, *>) {}
        }
    }

    interface OnColumnChangedListener {
        fun onNameChanged(columnRecord: ColumnRecord, columnName: String, columnNameView: ColumnNameView)
        fun onTypeSelected(columnRecord: ColumnRecord, columnType: ColumnType)
    }
}
