/*
 * Feeds the template gallery's list, one row per template showing its name and image, and tracks a
 * single selected row. setItems replaces the whole list. Taps and callers both go through
 * setSelectedItem, which restyles the old and new rows and reports the chosen template to the
 * constructor's callback. The selection is an index into templates and is not adjusted when the
 * list is replaced.
 */
package com.cytefen.android.templategallery

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.templategallery.R
import com.cytefen.android.templategallery.databinding.TemplateGalleryItemBinding

class TemplateGalleryTemplateAdapter(
    val context: Context,
    val _onTemplateSelected: (position: Int, template: TemplateGalleryViewModel.Template, smoothScroll: Boolean) -> Unit
)  : RecyclerView.Adapter<TemplateGalleryTemplateAdapter.TemplateViewHolder>() {

    var templates: List<TemplateGalleryViewModel.Template> = listOf()
    /**
     * -1 means no row is selected.
     */
    var selectedItemIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val binding = TemplateGalleryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TemplateViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return templates.size
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.binding.name.text = templates[position].name
        // Both branches set the style because recycled holders may still carry the previous row's
        // bold name or highlight.
        if (position == selectedItemIndex) {
            holder.binding.name.setTypeface(null, Typeface.BOLD)
            holder.itemView.setBackgroundColor(context.getColor(R.color.sm_impactblue10))
        } else {
            holder.binding.name.setTypeface(null, Typeface.NORMAL)
            holder.itemView.setBackgroundColor(context.getColor(android.R.color.transparent))
        }

        // Load the template's image from its URL if one is provided
        if (templates[position].imageUrl != null) {
            // The bundled resource shows as a placeholder until the URL image has loaded.
            GlideApp
                .with(context)
                .load(templates[position].imageUrl)
                .placeholder(templates[position].imageResId)
                .into(holder.binding.image)
        } else {
            holder.binding.image.setImageResource(templates[position].imageResId)
        }

        holder.template = templates[position]
        // A tap selects this row with smooth scrolling requested.
        holder.itemView.setOnClickListener { setSelectedItem(position, true) }
    }

    // Check if an Adapter contains exactly the given list of elements
    fun containsExactly(other: List<TemplateGalleryViewModel.Template>): Boolean {
        // Only template ids are compared, so templates that keep their ids but change name or
        // image still count as matching.
        if (this.templates.size != other.size) return false
        for ((index, element) in other.withIndex()) {
            if (element.id != this.templates[index].id) return false
        }
        return true
    }

    fun setItems(items: List<TemplateGalleryViewModel.Template>) {
        templates = items
        notifyDataSetChanged()
    }

    /**
     * For example, with row 2 selected, selecting 5 rebinds row 2 unstyled, stores 5, rebinds row
     * 5 highlighted and passes templates[5] to the callback. Passing -1 clears the selection
     * without calling back.
     */
    fun setSelectedItem(position: Int, smoothScroll: Boolean) {
        notifyItemChanged(selectedItemIndex)
        selectedItemIndex = position

        if (position == -1 || templates.isEmpty()) {
            return
        }

        notifyItemChanged(selectedItemIndex)
        _onTemplateSelected(position, templates[selectedItemIndex], smoothScroll)
    }

    class TemplateViewHolder(val binding: TemplateGalleryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        public var template: TemplateGalleryViewModel.Template? = null
    }
}
