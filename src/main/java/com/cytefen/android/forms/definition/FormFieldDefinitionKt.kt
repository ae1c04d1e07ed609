/*
 * Helpers shared by field definitions: createLabel marks required labels with a red asterisk, and
 * any tests whether some entry of a ContactListOptions matches a condition.
 */
@file:JvmName("FormFieldDefinitionKt")

package com.cytefen.android.forms.definition

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.cytefen.android.forms.R
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

fun createLabel(context: Context, text: String?, required: Boolean): CharSequence? {
    if (required && text != null && text.isNotEmpty()) {
        val string = SpannableString("$text *")
        // For the text "Name", the result "Name *" has length 6, and the span runs from 5 to 6, so
        // only the asterisk is colored.
        string.setSpan(ForegroundColorSpan(context.getColor(R.color.sm_red)), text.toString().length + 1, text.toString().length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }

    // Labels that are not required, and null or empty text, come back unchanged.
    return text
}

fun ContactListOptions.any(condition: (Any) -> Boolean) : Boolean {

    var result = false

    val handler = object : ContactListOptions.Handler {
        override fun handle(entry: String) {
            if (condition(entry)) result = true
        }

        override fun handle(entry: Contact) {
            if (condition(entry)) result = true
        }
    }

    // forEach visits every entry, with no early stop once a match is found, and both string and
    // Contact entries go through the same condition.
    this.forEach(handler)

    return result
}
