package com.cytefen.android.forms.values

import com.cytefen.smsheet.RichTextParser

/**
 * A wrapper class around RichTextParser.
 */
class FormsRichTextParser(defaultFontSizeInPx: Float) {

    private val parser = RichTextParser(defaultFontSizeInPx)

    /**
     * Parses the given text, or returns the fallback when the text is null.
     */
    fun parse(htmlText: String?, fallback: CharSequence?): CharSequence? {
        // Only null falls back. An empty string is still passed to the parser.
        return if (htmlText != null) {
            parser.parse(htmlText)
        } else {
            fallback
        }
    }
}
