/*
 * Holds one option row's text, symbol image and checkbox views, plus the theme's primary color
 * used to highlight filter matches.
 */
package com.cytefen.android.dropdownpicker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors

class StringAndSymbolDropdownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Resolved from the row view's themed context once, when the holder is created.
     */
    @ColorInt val highlightColor: Int = MaterialColors.getColor(itemView, R.attr.colorPrimary)
    val text: TextView = itemView.findViewById(R.id.text)
    val symbolImage: ImageView = itemView.findViewById(R.id.symbol_image)
    val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
}
