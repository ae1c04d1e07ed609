/*
 * Handles search text in which hits are wrapped in {{searchHitBegin}} and {{searchHitEnd}}
 * markers. It either renders the hits bold with the markers removed or strips the markers to give
 * plain text.
 */
package com.cytefen.android.home.search

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

/**
 * Scans left to right, copying plain text and turning each begin/end pair into a bold run without
 * its markers. For example, "a{{searchHitBegin}}b{{searchHitEnd}}c" gives "abc" with only "b"
 * bold. A begin marker with no later end marker is copied as-is, together with the rest of the
 * text.
 */
fun boldSearchTerms(text: String): CharSequence {
    val boldMarker = "{{searchHitBegin}}"
    val unboldMarker = "{{searchHitEnd}}"
    val sb = SpannableStringBuilder()

    var idx = 0
    while (idx < text.length) {
        val beginIdx = text.indexOf(boldMarker, idx)
        if (beginIdx == -1) {
            sb.append(text.substring(idx))
            idx = text.length
        } else {
            sb.append(text.substring(idx, beginIdx))
            // The search starts at the begin marker, so an end marker that comes before it is left
            // as literal text.
            val endIdx = text.indexOf(unboldMarker, beginIdx)
            if (endIdx == -1) {
                sb.append(text.substring(beginIdx))
                idx = text.length
            } else {
                sb.appendBold(text.substring(beginIdx + boldMarker.length, endIdx))
                idx = endIdx + unboldMarker.length
            }
        }
    }

    return sb
}

fun removeSearchTokens(formattedSearchText : String) =
    formattedSearchText
        .replace("{{searchHitBegin}}", "")
        .replace("{{searchHitEnd}}", "")

fun SpannableStringBuilder.appendBold(text: String) {
    val spannable = SpannableString(text)
    // The span covers the whole appended run, and flag 0 applies the default span behaviour.
    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, 0)
    this.append(spannable)
}
