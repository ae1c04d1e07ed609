/*
 * Root of all form entries: a key and a visibility flag.
 */
package com.cytefen.android.activity.form

sealed class FormField(val key: String, val visible: Boolean)
