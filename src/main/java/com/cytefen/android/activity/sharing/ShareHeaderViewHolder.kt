/*
 * Header row holder: assigning count formats the collaborator-count string into the root view,
 * which must be a TextView.
 */
package com.cytefen.android.activity.sharing

import android.view.View
import android.widget.TextView
import com.cytefen.android.R

class ShareHeaderViewHolder(view: View) : BaseShareListViewHolder(view) {

    var count: Int = 0
        set(value) {
            field = value
                (itemView as TextView).text = itemView.context.getString(R.string.share_collaborator_count, value)
        }
}
