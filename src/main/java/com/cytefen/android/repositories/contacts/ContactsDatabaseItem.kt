/*
 * Room row of the contacts table, keyed by idx; inserting an existing idx replaces that row.
 */
package com.cytefen.android.repositories.contacts

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contacts")
data class ContactsDatabaseItem(
    @PrimaryKey @ColumnInfo(name = "idx") val idx: Int,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "email") val email: String
)
