/*
 * Declares a date field that uses the base blank-value check unchanged.
 */
package com.cytefen.android.activity.form

class CalendarField(key: String, name: String?, description: String?, required: Boolean, visible: Boolean):
  FormDataField(key, name, description, required, visible)
