/*
 * Adapts a list of shares to a RecyclerView with one header row at position 0 followed by one row
 * per share. Each share's adapter position is therefore its list index plus one. View type 0
 * builds the count header, and any other type builds a clickable share row.
 */
package com.cytefen.android.activity.sharing

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.framework.util.BitmapCache

class ShareListAdapter(
    val _bitmapCache: BitmapCache,
    private val _itemDecoration: Drawable,
    private val _workspaceDecoration: Drawable,
    private val _onShareClicked: (SharePresentation) -> Unit
) : RecyclerView.Adapter<BaseShareListViewHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView, so a notify call must follow.
     */
    var shares: List<SharePresentation> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseShareListViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_shares_header, parent, false)
                ShareHeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_shares_row, parent, false)
                ShareListViewHolder(view, _bitmapCache, _itemDecoration, _workspaceDecoration, _onShareClicked)
            }
        }
    }

    /**
     * Rows subtract one for the header: with three shares, position 2 binds shares[1].
     */
    override fun onBindViewHolder(holder: BaseShareListViewHolder, position: Int) {
        when (holder) {
            is ShareHeaderViewHolder -> holder.count = shares.size
            is ShareListViewHolder -> holder.bindValue(shares[position - 1])
        }
    }

    override fun getItemCount(): Int {
        return shares.size + 1
    }

    /**
     * A share not in the list gives indexOf -1, so this returns 0, the header position.
     */
    fun positionOf(item: SharePresentation): Int = 1 + shares.indexOf(item)

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }
}
