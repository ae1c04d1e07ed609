/*
 * Declares an always-visible form entry that carries only a key.
 */
package com.cytefen.android.activity.form

class Divider(key: String): FormField(
  key = key,
  visible = true
)
