/*
 * Declares the contract for keeping forms offline, queuing form submissions and storing drafts,
 * keyed by publish key or submission uuid. Observable counts, timestamps and failed submissions
 * come through flows, while most operations are suspend functions that need a coroutine.
 */
package com.cytefen.android.repositories.forms

import android.net.Uri
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Repository for offline forms, queued form submissions and form drafts.
 */
interface FormsRepository {
    val offlineFormCountFlow: Flow<Int>
    val pendingOfflineSubmissionCountFlow: Flow<Int>
    val failedSubmissionsFlow: Flow<List<FormSubmissionWithAttachments>>
    val lastOfflineSubmissionTimeFlow: Flow<Long>
    val lastRefreshTimeFlow: Flow<Long>
    /**
     * As a StateFlow it always holds a current value that can be read directly, unlike the plain
     * flows above.
     */
    val offlineFormRefreshInProgressStateFlow: StateFlow<Boolean>

    suspend fun getOfflineForm(publishKey: String): FormData?
    suspend fun saveOfflineForm(publishKey: String, queryParams: String?, time: Long = System.currentTimeMillis()): Boolean
    suspend fun removeOfflineForm(publishKey: String)
    suspend fun refreshOfflineForms()
    suspend fun isFormAvailableOffline(publishKey: String): Boolean
    /**
     * Not a suspend function, so it can be checked from ordinary code.
     */
    fun isFeatureLevelSupported(formData: FormData): Boolean

    suspend fun isStale(): Boolean
    suspend fun getMostRecentlyUpdatedFormTimestamp(): Long?

    // Methods for enqueueing and reviewing form submissions
    suspend fun enqueueFormSubmission(publishKey: String, recoveryInfo: RecoveryInfo, data: Map<String, FormSubmitField>, attachments: List<Attachment>)
    suspend fun getSubmission(uuid: String): FormSubmissionWithAttachments?
    suspend fun deleteSubmissionData(uuid: String)
    suspend fun getPendingSubmissionCount(): Int
    suspend fun retryDequeuedFormSubmissions()
    /**
     * Non-suspending, so the blocking prefix warns callers against using it on threads that must
     * stay responsive.
     */
    fun blockingClearPendingSubmissions()

    // Methods for managing form draft data
    val draftFormSavedFlow: Flow<FormDraftData>
    suspend fun getFormDraftData(publishKey: String): FormDraftData?
    suspend fun getAllFormDraftByPublishKeys(vararg publishKeys: String): List<FormDraftData>
    suspend fun getFormDraftCount(): Int
    fun saveFormDraftData(publishKey: String, data: Map<String, FormDraftValue>, attachments: List<Attachment>)
    /**
     * Callers that omit submitted get false.
     */
    fun removeFormDraftData(publishKey: String, submitted: Boolean = false)
    fun blockingClearAllFormDraftData()
    suspend fun deleteLocalAttachmentData(publishKey: String)

    /**
     * A nullable result means callers must handle the case where no form comes back.
     */
    suspend fun getForm(publishKey: String, queryParams: String?, time: Long = System.currentTimeMillis()): FormData?

    data class Attachment(val uri: Uri, val name: String, val mimeType: String?, val fileSize: Long?)
}
