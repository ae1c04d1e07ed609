/*
 * Root of every form field definition, holding its key and visibility.
 */
package com.cytefen.android.forms.definition

sealed class FormFieldDefinition(val key: String, val visible: Boolean)
