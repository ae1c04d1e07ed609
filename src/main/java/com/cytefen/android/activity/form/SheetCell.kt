/*
 * Common base for form cells, holding an id, display name and description.
 */
package com.cytefen.android.activity.form

abstract class SheetCell(val id: FieldId, val name: CharSequence?, val description: String?) : FormField()
