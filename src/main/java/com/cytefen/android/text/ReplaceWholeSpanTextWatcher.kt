package com.cytefen.android.text

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher

/**
 * TextWatcher that causes an entire span to "atomically" replaced when edits are made within
 * that span.
 *
 * @param T type of span to be monitored.
 */
abstract class ReplaceWholeSpanTextWatcher<T : Any> : TextWatcher {
    /**
     * Set in beforeTextChanged and consumed in afterTextChanged.
     */
    protected var spansToRemove: Array<T>? = null
    /**
     * [preserveStart, preserveEnd) is the inserted text, e.g. 3 characters inserted at 5 give
     * 5..8.
     */
    protected var preserveStart = 0
    protected var preserveEnd = 0

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
        val spannable = text as Spannable
        // Recorded before the edit, while the spans still cover their original text.
        spansToRemove = spannable.getSpans<T>(start, start + count, spanClass)
    }

    abstract val spanClass: Class<T>

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        preserveStart = start
        preserveEnd = start + count
    }

    override fun afterTextChanged(text: Editable) {
        val start = preserveStart
        val end = preserveEnd

        if (spansToRemove != null) {
            for (span in spansToRemove!!) {
                val spanStart = text.getSpanStart(span)
                // The span is no longer attached to the text, so there is nothing to delete.
                if (spanStart == -1) {
                    continue
                }

                val spanEnd = text.getSpanEnd(span)
                // The span is removed before the deletes, so they do not resize it.
                text.removeSpan(span)

                // Each branch deletes the span's old text but keeps the new text in [start, end).
                if (spanStart < start) {
                    if (spanEnd < start) {
                        text.delete(spanStart, spanEnd)
                    } else if (spanEnd < end) {
                        text.delete(spanStart, start)
                    } else {
                        // Deleting the prefix shifts later text left by count. E.g. span 2..10,
                        // edit 5..7: delete 2..5, then 4..7.
                        val count = start - spanStart
                        text.delete(spanStart, start)
                        text.delete(end - count, spanEnd - count)
                    }
                } else if (spanStart < end) {
                    if (spanEnd >= end) {
                        // Delete the rest of the span after the new text
                        text.delete(end, spanEnd)
                    }
                } else {
                    // Span lies after the new text; delete all of it
                    text.delete(spanStart, spanEnd)
                }

            }
        }
    }
}
