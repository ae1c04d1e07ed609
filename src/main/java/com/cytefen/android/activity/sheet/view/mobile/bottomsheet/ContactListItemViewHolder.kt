/*
 * Holds a contact row's primary and secondary text, checkbox image and face view. Each is looked
 * up once by id when the holder is created, so binding code can reuse them without searching the
 * view tree.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.contacts.views.FaceView

class ContactListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textPrimary: TextView = itemView.findViewById(R.id.text_primary)
    val textSecondary: TextView = itemView.findViewById(R.id.text_secondary)
    val checkbox: ImageView = itemView.findViewById(R.id.checkbox)
    val face: FaceView = itemView.findViewById(R.id.face)
}
