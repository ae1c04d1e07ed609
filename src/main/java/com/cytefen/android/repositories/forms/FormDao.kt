/*
 * Room data access for form submissions, offline forms, form drafts and their attachment rows. The
 * failedToSubmit flag on each submission splits the rows into a pending Flow and a failed Flow,
 * and markSubmissionAsFailed moves a row from one to the other. Flow queries re-emit whenever Room
 * sees a change in the tables they read, while suspend methods run once and return. Reads marked
 * @Transaction load the parent rows and their related attachment rows together as one consistent
 * snapshot.
 */
package com.cytefen.android.repositories.forms

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface FormDao {
    /**
     * REPLACE removes any existing row with the same key and inserts the new one, instead of
     * updating the row in place.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubmission(submission: FormSubmissionDatabaseItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachments(attachments: List<FormSubmissionAttachmentDatabaseItem>)

    @Transaction
    @Query("DELETE FROM form_submission WHERE uuid = :uuid")
    suspend fun deleteSubmission(uuid: String)

    /**
     * Returns null when no submission has this uuid.
     */
    @Transaction
    @Query("SELECT * FROM form_submission WHERE uuid= :uuid")
    suspend fun getSubmissionWithAttachments(uuid: String): FormSubmissionWithAttachments?

    @Transaction
    @Query("SELECT * FROM form_submission")
    fun getSubmissionsWithAttachmentsFlow(): Flow<List<FormSubmissionWithAttachments>>

    @Transaction
    @Query("Select * FROM form_submission WHERE failedToSubmit = 1")
    fun getFailedSubmissionsFlow(): Flow<List<FormSubmissionWithAttachments>>

    /**
     * Rows with failedToSubmit = 0 are still pending. Only the parent rows are returned, without
     * attachments.
     */
    @Transaction
    @Query("Select * FROM form_submission WHERE failedToSubmit = 0")
    fun getPendingSubmissionFlow(): Flow<List<FormSubmissionDatabaseItem>>

    @Query("SELECT COUNT(*) FROM form_submission")
    suspend fun getSubmissionCount(): Int

    /**
     * Both submission Flows then re-emit, each with an empty list.
     */
    @Query("DELETE FROM form_submission")
    suspend fun deleteAllFormSubmissions()

    /**
     * Afterwards the row matches the failedToSubmit = 1 query and drops out of the pending flow.
     */
    @Query("UPDATE form_submission SET failedToSubmit = true WHERE uuid = :uuid")
    suspend fun markSubmissionAsFailed(uuid: String)

    @Query("DELETE FROM offline_forms WHERE publishKey = :publishKey")
    suspend fun deleteOfflineForm(publishKey: String)

    /**
     * Upsert updates a matching row in place instead of deleting it, so attachments that cascade
     * from the draft's uuid are kept.
     */
    @Upsert
    suspend fun insertOrUpdateFormDraft(drafts: Array<FormDraftDatabaseItem>)

    @Upsert
    suspend fun insertOrUpdateFormDraftAttachments(attachments: List<FormDraftAttachmentDatabaseItem>)

    /**
     * Only the attachment rows go; the draft row stays. Calling this before
     * insertOrUpdateFormDraftAttachments replaces a draft's whole attachment set.
     */
    @Query("DELETE FROM form_draft_attachments WHERE draftUuid = :draftUuid")
    suspend fun deleteFormDraftAttachments(draftUuid: String)

    /**
     * With no publishKeys the IN list is empty, so the result is an empty list.
     */
    @Transaction
    @Query("SELECT * FROM form_drafts WHERE publishKey IN (:publishKeys)")
    suspend fun getAllFormDraftWithAttachmentsByPublishKeys(vararg publishKeys: String): List<FormDraftWithAttachments>

    @Query("SELECT publishKey FROM form_drafts")
    suspend fun getAllFormDraftPublishKeys(): List<String>

    @Query("SELECT COUNT(*) FROM form_drafts")
    suspend fun getFormDraftCount(): Int

    /**
     * Deleting a draft also deletes its form_draft_attachments rows through the CASCADE foreign
     * key on draftUuid.
     */
    @Transaction
    @Query("DELETE FROM form_drafts WHERE publishKey = :publishKey")
    suspend fun deleteFormDraftByPublishKey(publishKey: String)

    @Transaction
    @Query("DELETE FROM form_drafts")
    suspend fun deleteAllFormDrafts()

    @Transaction
    @Query("SELECT * FROM form_drafts")
    fun getAllFormDraftsWithAttachmentsFlow(): Flow<List<FormDraftWithAttachments>>

    /**
     * An offline form whose key already exists is replaced as a whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateOfflineForm(form: OfflineFormDatabaseItem)

    @Query("SELECT * FROM offline_forms")
    suspend fun getAllOfflineForms(): List<OfflineFormDatabaseItem>

    /**
     * Returns null when no offline form has this publishKey.
     */
    @Query("SELECT * FROM offline_forms where publishKey = :publishKey")
    suspend fun getOfflineForm(publishKey: String): OfflineFormDatabaseItem?

    @Query("SELECT EXISTS(SELECT publishKey FROM offline_forms WHERE publishKey == :publishKey)")
    suspend fun hasOfflineForm(publishKey: String): Int

    /**
     * The comparison is strict: with time = 1000, a form with lastModified 1000 is not
     * returned.
     */
    @Query("SELECT * FROM offline_forms where lastModified < :time")
    suspend fun getOfflineFormsOlderThan(time: Long): List<OfflineFormDatabaseItem>

    /**
     * COUNT on a column skips rows where lastModified is null.
     */
    @Query("SELECT COUNT(lastModified) FROM offline_forms")
    fun getOfflineFormCountFlow(): Flow<Int>

    /**
     * Counts only rows with a non-null submittedAt, so it can be lower than getSubmissionCount,
     * which uses COUNT(*).
     */
    @Query("SELECT COUNT(submittedAt) FROM form_submission")
    fun getOfflineSubmissionCountFlow(): Flow<Int>

    /**
     * MAX over an empty form_drafts table yields NULL, which comes back here as null.
     */
    @Query("SELECT MAX(updatedAt) FROM form_drafts")
    suspend fun getMostRecentlyUpdatedFormTimestamp(): Long?
}
