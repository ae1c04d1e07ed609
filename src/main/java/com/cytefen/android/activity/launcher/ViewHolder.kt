/*
 * Holds a list row's type, an optional face view and two text views.
 */
package com.cytefen.android.activity.launcher

import android.widget.TextView
import com.cytefen.android.contacts.views.FaceView

class ViewHolder {
    var type: Int = 0
    var avatarImage: FaceView? = null
    lateinit var name: TextView
    lateinit var email: TextView
}
