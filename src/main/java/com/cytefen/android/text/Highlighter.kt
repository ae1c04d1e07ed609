/*
 * Wraps a search hit in a SpannableString that colours the hit and sets it bold, and hands back
 * the input unchanged when there is no hit.
 */
package com.cytefen.android.text

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * Create spans from start-end of search results to highlight them.
 */
object Highlighter {
    @JvmStatic
    fun highlight(source: CharSequence?, searchResult: CollatedSearch.Result?, highlightColor: Int): CharSequence? {
        if (source == null) {
            return null
        }
        // An empty range, where start equals end, gets no spans, so the original sequence is
        // returned as is.
        if (searchResult == null || searchResult.start == searchResult.end) {
            return source
        }
        val spannable = SpannableString(source)
        spannable.setSpan(ForegroundColorSpan(highlightColor), searchResult.start, searchResult.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), searchResult.start, searchResult.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
