/*
 * Holds a stored offline form's key, query, name, data and modification time.
 */
package com.cytefen.android.repositories.forms

data class OfflineFormDatabaseItem(
    val publishKey: String,
    val queryString: String?,
    val formName: String,
    val data: String,
    val lastModified: Long
)
