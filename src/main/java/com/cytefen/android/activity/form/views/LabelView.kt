/*
 * Fills the label and description TextViews under root, hiding each one when its text is empty.
 * Both use LinkMovementMethod, so links in the text respond to taps.
 */
package com.cytefen.android.activity.form.views

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.util.StringUtil

fun initLabelView(root: View, titleText: CharSequence?, descriptionText: CharSequence?) {
    root.findViewById<TextView>(R.id.label).apply {
        text = titleText
        movementMethod = LinkMovementMethod.getInstance()
        visibility = if (StringUtil.isEmpty(titleText)) View.GONE else View.VISIBLE
    }

    root.findViewById<TextView>(R.id.description).apply {
        text = descriptionText
        movementMethod = LinkMovementMethod.getInstance()
        visibility = if (StringUtil.isEmpty(descriptionText)) View.GONE else View.VISIBLE
    }
}
