/*
 * Binds a list of fields to selectable rows, where each row's selected state mirrors whether the
 * field's column id is in a shared mutable set. The caller owns that set and changes it inside the
 * click callback. The adapter only reads it, and refreshes a row's selection right after the
 * callback returns.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.Field
import com.cytefen.android.model.ColumnId

class FieldsToDisplayListAdapter(
    private val fields: List<Field>,
    private val fieldsToDisplay: MutableSet<ColumnId>,
    private val onFieldSelected: (position: Int) -> Unit
) : RecyclerView.Adapter<FieldsToDisplayListAdapter.FieldsToDisplayItem>() {

    class FieldsToDisplayItem(itemView: View, onFieldSelected: (position: Int) -> Unit)
        : RecyclerView.ViewHolder(itemView) {
        val fieldName: TextView = itemView.findViewById(R.id.field_name)

        init {
            val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldsToDisplayItem {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mobile_view_field_to_display_item, parent, false)
        return FieldsToDisplayItem(view, onFieldSelected)
    }

    override fun getItemCount() = fields.size

    override fun onBindViewHolder(holder: FieldsToDisplayItem, position: Int) {
        holder.itemView.contentDescription = holder.itemView.resources.getString(R.string.cd_choose_field_to_display_template, fields[position].name)
        updateSelection(holder, position)
        holder.fieldName.text = fields[position].name

        // The callback runs first, so the set is already updated when the row re-reads it. If the
        // callback declines the change, the row keeps its previous state.
        holder.itemView.setOnClickListener {
            onFieldSelected(position)
            updateSelection(holder, position)
        }
    }

    private fun updateSelection(holder: FieldsToDisplayItem, position: Int) {
        // Selection comes from set membership alone, so a rebound row reflects whatever the set
        // holds at bind time.
        holder.itemView.isSelected = fieldsToDisplay.contains(fields[position].columnId)
    }
}
