/*
 * Fills a form field's label and description text views, hiding each one when its text is empty.
 * Links in both are made tappable, and web URLs are detected only in a plain-string description.
 */
package com.cytefen.android.forms.fields

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import com.cytefen.android.util.StringUtil

internal fun initLabelView(label: TextView, description: TextView, titleText: CharSequence?, descriptionText: CharSequence?) {
    label.text = titleText
    label.movementMethod = LinkMovementMethod.getInstance()
    label.visibility = if (StringUtil.isEmpty(titleText)) View.GONE else View.VISIBLE
    description.text = descriptionText
    description.movementMethod = LinkMovementMethod.getInstance()
    description.visibility = if (StringUtil.isEmpty(descriptionText)) View.GONE else View.VISIBLE
    // The text is set again after the mask because the mask only takes effect on the next
    // assignment.
    if (descriptionText is String) {
        description.autoLinkMask = Linkify.WEB_URLS
        description.text = descriptionText
    }
}
