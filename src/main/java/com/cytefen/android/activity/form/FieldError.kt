package com.cytefen.android.activity.form

/**
 * Wrapper class for form field errors.
 *
 * @param text Error string ID
 */
class FieldError(val text: Int)
