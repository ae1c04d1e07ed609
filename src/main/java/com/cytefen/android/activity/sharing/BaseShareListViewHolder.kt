/*
 * Common sealed base for the share list's row holders.
 */
package com.cytefen.android.activity.sharing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class BaseShareListViewHolder(view: View) : RecyclerView.ViewHolder(view)
