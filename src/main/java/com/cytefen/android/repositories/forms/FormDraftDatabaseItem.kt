/*
 * Stores one unsent form draft as a Room row in form_drafts; a new draft gets a random UUID string
 * as its key unless one is passed in.
 */
package com.cytefen.android.repositories.forms

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import java.util.UUID

@Entity(tableName = "form_drafts")
data class FormDraftDatabaseItem(
    @PrimaryKey(autoGenerate = false) val uuid: String = UUID.randomUUID().toString(),
    val publishKey: String,
    val createdAt: Long,
    val updatedAt: Long,
    val data: Map<String, FormDraftValue>
)
