/*
 * Plain value holder whose four fields are all strings.
 */
package com.cytefen.android.repositories.home

data class LocalContainerDatabaseItem(
    val id: String,
    val type: String,
    val sort: String,
    val filterTypes: String,
)
