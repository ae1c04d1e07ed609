/*
 * Helpers for form fields: a label builder that adds a red asterisk to required names, and an any
 * check over contact options. any walks every option through the Handler callbacks and records
 * whether any option matched.
 */
@file:JvmName("FormFieldKt")

package com.cytefen.android.activity.form

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.cytefen.android.R
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

internal fun createLabel(context: Context, text: String?, required: Boolean): CharSequence? =
  if (required && text != null && text.isNotEmpty()) {
    // For "Name" the text is "Name *", and the span 5..6 colours only the asterisk.
    SpannableString("$text *").apply {
      setSpan(
        ForegroundColorSpan(context.getColor(R.color.sm_red)),
        text.length + 1,
        text.length + 2,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  } else {
    // A blank or missing name gets no asterisk.
    text
  }

internal fun ContactListOptions.any(predicate: (Any) -> Boolean) = run {
  var result = false
  // forEach has no early exit, so every option is visited even after a match.
  forEach(object : ContactListOptions.Handler {
    override fun handle(str: String) { if (predicate(str)) result = true }
    override fun handle(contact: Contact) { if (predicate(contact)) result = true }
  })
  result
}
