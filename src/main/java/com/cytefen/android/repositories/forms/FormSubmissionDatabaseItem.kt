/*
 * Stores one form submission queued in Room, with its data already serialized to a string. The key
 * is a random UUID unless one is given, and failedToSubmit starts false.
 */
package com.cytefen.android.repositories.forms

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "form_submission")
data class FormSubmissionDatabaseItem(
    val publishKey: String,
    val recoveryInfo: String,
    val data: String,
    @PrimaryKey(autoGenerate = false) val uuid: String = UUID.randomUUID().toString(),
    val submittedAt: Long,
    val wasMarkedOffline: Boolean,
    val failedToSubmit: Boolean = false
)
