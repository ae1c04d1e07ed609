/*
 * Binds single-choice rows for the option list, building on the shared list adapter that holds the
 * filtered options and the selection callbacks. Each row shows the option text, possibly
 * highlighted, with the raw option as its content description.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.databinding.MobileViewFreelistRadioItemBinding

internal class FreeListRadioButtonAdapter(
    options: Array<String>,
    onOptionSelectListener: OnOptionSelectListener,
    filterListener: Filter.FilterListener,
    isOptionSelected: (String) -> Boolean,
    private val highlightColor: Int
) : FreeListAdapter<FreeListRadioButtonAdapter.ItemViewHolder>(
    options,
    onOptionSelectListener,
    filterListener,
    isOptionSelected,
    R.layout.mobile_view_freelist_radio_item,
    highlightColor
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = MobileViewFreelistRadioItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val view = holder.binding.root
        super.onBindItemView(view, position)

        // Entries in filteredOptions are cast to FreeListItem, so any other type there throws at
        // bind time.
        val item = filteredOptions[position] as FreeListItem
        holder.binding.radiolistItemName.text = highlightOptionIfNeeded(item)
        holder.binding.radiolistItemName.contentDescription = item.option

        // Mark the radio button and the row as selected or not.
        val isSelected = isOptionSelected(item.option)
        holder.binding.radiolistItemRadio.isSelected = isSelected
        holder.binding.root.isSelected = isSelected
    }

    class ItemViewHolder internal constructor(val binding: MobileViewFreelistRadioItemBinding) :
        RecyclerView.ViewHolder(binding.root)

}
