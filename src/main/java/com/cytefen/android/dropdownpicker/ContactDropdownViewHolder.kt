/*
 * Holds the views of one contact row, looked up once per inflated row, plus the theme's primary
 * color used for highlighting.
 */
package com.cytefen.android.dropdownpicker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.cytefen.android.contacts.views.FaceView

class ContactDropdownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField @ColorInt val highlightColor: Int = MaterialColors.getColor(itemView, R.attr.colorPrimary)
    @JvmField val textPrimary: TextView = itemView.findViewById(R.id.text_primary)
    @JvmField val textSecondary: TextView = itemView.findViewById(R.id.text_secondary)
    @JvmField val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
    @JvmField val face: FaceView = itemView.findViewById(R.id.face)
}
