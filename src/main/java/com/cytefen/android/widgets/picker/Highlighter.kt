/*
 * Highlights the matched range of a collated search by wrapping it in a colour span and a bold
 * span. When there is no match, the text comes back unchanged.
 */
package com.cytefen.android.widgets.picker

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.annotation.ColorInt

import com.cytefen.android.text.CollatedSearch

object Highlighter {

    @JvmStatic
    fun highlight(source: CharSequence?, searchResult: CollatedSearch.Result?, @ColorInt highlightColor: Int): CharSequence? {
        when {
            source == null -> return null
            // A null result or an empty range returns the source as it is. For example, start 3
            // and end 3 gives back the original text.
            searchResult == null || searchResult.start == searchResult.end -> return source
            else -> {
                // enclose matching strings into span so they are highlighted in result
                val spannableText = SpannableString(source)

                // The end index is exclusive. For a match with start 2 and end 5, both spans cover
                // characters 2 through 4.
                spannableText.setSpan(
                        ForegroundColorSpan(highlightColor),
                        searchResult.start,
                        searchResult.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                spannableText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        searchResult.start,
                        searchResult.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                return spannableText
            }
        }
    }

}
