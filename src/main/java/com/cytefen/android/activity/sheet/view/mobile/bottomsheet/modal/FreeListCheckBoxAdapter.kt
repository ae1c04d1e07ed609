/*
 * Checkbox version of FreeListAdapter: each row inflates a view-binding layout that holds a name
 * and a checkbox. Binding first hands click and description setup to the base class. It then fills
 * in the possibly highlighted label and reflects isOptionSelected on the checkbox and the row.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.databinding.MobileViewFreelistCheckboxItemBinding

internal class FreeListCheckBoxAdapter(
        options: Array<String>,
        onOptionSelectListener: OnOptionSelectListener,
        filterListener: Filter.FilterListener,
        isOptionSelected: (String) -> Boolean,
        @ColorInt private val highlightColor: Int):
        FreeListAdapter<FreeListCheckBoxAdapter.ItemViewHolder>(
                options,
                onOptionSelectListener,
                filterListener,
                isOptionSelected,
                R.layout.mobile_view_freelist_checkbox_item,
                highlightColor)

{

    class ItemViewHolder(val binding: MobileViewFreelistCheckboxItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(MobileViewFreelistCheckboxItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Sets the click handler and position-based description on the row root.
        super.onBindItemView(holder.binding.root, position)
        val filteredOption = filteredOptions[position]

        holder.binding.checklistItemName.text = highlightOptionIfNeeded(filteredOption)
        // Uses the plain option text, not the highlighted label.
        holder.binding.checklistItemName.contentDescription = filteredOption.option

        // Selection is asked of the caller on each bind rather than stored here, so the
        // notifyItemChanged after a click picks up the new state.
        val selected = isOptionSelected(filteredOptions[position].option)

        holder.binding.checklistItemCheckbox.isChecked = selected
        // Marking both checkbox and row as selected lets selected-state drawables follow the
        // checked state.
        holder.binding.checklistItemCheckbox.isSelected = selected
        holder.binding.root.isSelected = selected
    }
}
