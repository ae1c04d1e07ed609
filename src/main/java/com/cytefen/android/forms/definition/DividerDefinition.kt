/*
 * Defines a divider entry that carries only its key.
 */
package com.cytefen.android.forms.definition

class DividerDefinition(key: String) : FormFieldDefinition(key, true)
