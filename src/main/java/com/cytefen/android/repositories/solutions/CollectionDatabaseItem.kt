/*
 * Room row for the "collections" table, keyed by id; the workspace id and name columns are indexed
 * because the DAO queries and deletes collections by workspace.
 */
package com.cytefen.android.repositories.solutions

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.framework.model.AuthZPermission

@Entity(tableName = "collections")
data class CollectionDatabaseItem(
    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "workspaceId", index = true)
    val workspaceId: String,

    @ColumnInfo(name = "workspaceName", index = true)
    val workspaceName: String,

    val name: String,
    val permissions: List<AuthZPermission>,
)
