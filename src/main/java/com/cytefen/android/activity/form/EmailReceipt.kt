/*
 * Declares an always-visible form entry that carries only a key.
 */
package com.cytefen.android.activity.form

class EmailReceipt(key: String): FormField(key, true)
