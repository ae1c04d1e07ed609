/*
 * Defines an email receipt entry that carries only its key.
 */
package com.cytefen.android.forms.definition

class EmailReceiptDefinition(key: String) : FormFieldDefinition(key, true)
