/*
 * Minimal contract for wrapped text: its only member reports whether the text is empty.
 */
package com.cytefen.android.text

interface WrappedText {
    val isEmpty: Boolean
}
