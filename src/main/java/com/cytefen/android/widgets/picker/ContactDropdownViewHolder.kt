/*
 * Holds a dropdown contact row's two text views, checkbox image and face view. Each is looked up
 * by id once, when the holder is created, so binding skips the view-tree search.
 */
package com.cytefen.android.widgets.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.widgets.FaceView

class ContactDropdownViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    val textPrimary: TextView = itemView.findViewById(R.id.text_primary)
    val textSecondary: TextView = itemView.findViewById(R.id.text_secondary)
    val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
    val face: FaceView = itemView.findViewById(R.id.face)
}
