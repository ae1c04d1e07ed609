/*
 * Shows template gallery categories in a spinner, labelling each by its display name at 20sp in
 * both the closed view and the dropdown. containsExactly lets callers check whether the held list
 * already matches a new one before replacing it.
 */
package com.cytefen.android.templategallery

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class TemplateGalleryCategoryAdapter(context: Context) : ArrayAdapter<TemplateGalleryViewModel.Category>(context, android.R.layout.simple_spinner_item) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // When displayName is null, the label keeps the text ArrayAdapter set from the item
        // itself.
        getItem(position)?.displayName?.let { view.text = it }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        getItem(position)?.displayName?.let { view.text = it }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        return view
    }

    // Check if an adapter contains exactly the given list of elements
    fun containsExactly(other: List<TemplateGalleryViewModel.Category?>): Boolean {
        // Compares by the categories' own equality, position by position, so the same items in a
        // different order count as different.
        if (count != other.size) return false
        for ((index, element) in other.withIndex()) {
            if (element != getItem(index)) return false
        }
        return true
    }
}
