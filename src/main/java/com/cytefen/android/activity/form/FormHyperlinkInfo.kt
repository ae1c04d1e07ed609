/*
 * Pairs a link's visible text with its target URL.
 */
package com.cytefen.android.activity.form

data class FormHyperlinkInfo(val text: String, val url: String)
