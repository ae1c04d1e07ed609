@file:JvmName("NumberParserKt")

package com.cytefen.mobileshared.sheetengine.locale

/**
 * Characters that regexEscape prefixes with a backslash; all others pass through unchanged.
 */
private val regexEscapeCharSet = setOf('.', '[', '{', '}', '(', ')', '\\', '*', '+', '?', '|', '^', '$')

/**
 * Escapes the regex metacharacters of the string so it can be used literally in a regular expression.
 */
fun String.regexEscape(): String {
    return this.map {
        if (it in regexEscapeCharSet) "\\$it" else it.toString()
    }.joinToString("")
}
