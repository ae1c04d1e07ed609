/*
 * Looks up the text, symbol image and checkbox views once per inflated dropdown row, so the
 * adapter's binding can set them directly.
 */
package com.cytefen.android.widgets.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R

internal class StringAndSymbolDropdownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val text: TextView = itemView.findViewById(R.id.text)
    val symbolImage: ImageView = itemView.findViewById(R.id.symbol_image)
    val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
}
