package com.cytefen.android.repositories.templates

/**
 * Names in the templates schema.
 */
object TemplatesNames {
    const val TABLE_TEMPLATES = "templates_table"
}
