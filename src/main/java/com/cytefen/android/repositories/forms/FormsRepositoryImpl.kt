/*
 * Downloads native form definitions, stores some of them offline, and sends form submissions in
 * the background. A fetched form is parsed with Moshi. If it is kept offline, its JSON goes into
 * Room, its name is updated in the home table and its images are cached through Glide. A
 * submission is stored as a Room row with attachment rows, and then a WorkManager job named after
 * the publish key runs FormSubmitWorker. submitForm sends one stored submission by uuid and turns
 * the HTTP outcome into success, retry or a failure that raises a recovery notification. Drafts
 * live in the same DAO and are purged whenever the account's draft setting is off.
 */
package com.cytefen.android.repositories.forms

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Patterns
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.ActionableNotificationProvider
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.LocalDataInfoProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.R
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.recovery.FailedSubmissionReceiver
import com.cytefen.android.repositories.forms.work.FormSubmitWorker
import com.cytefen.android.repositories.home.HomeDatabaseItemName
import com.cytefen.android.util.getResourcesForLocale
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow as stateFlowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Every database call goes through formDao() on the injected Room database. getCurrentTime
 * supplies millisecond timestamps, which keeps time-dependent results controllable from outside.
 */
class FormsRepositoryImpl(
    private val accountInfoRepository: AccountInfoRepository,
    internal val applicationContext: Context,
    private val authProvider: AuthProvider,
    private val localDataInfoProvider: LocalDataInfoProvider,
    private val recoveryNotificationProvider: ActionableNotificationProvider,
    internal val metricsProvider: MetricsProvider,
    private val roomDatabase: CytefenRoomDatabase,
    internal val overrideProvider: OverrideProvider,
    private val applicationCoroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher,
    internal val getCurrentTime: () -> Long
) : FormsRepository {

    /**
     * Holds the getCurrentTime millisecond value from the end of the last full offline refresh,
     * and 0 until one completes.
     */
    override val lastRefreshTimeFlow = MutableStateFlow(0L)

    /**
     * Set after a successful submission for a form that is stored offline, and 0 until that
     * happens.
     */
    override val lastOfflineSubmissionTimeFlow = stateFlowOf(0L)

    internal val _offlineFormRefreshInProgressStateFlow = stateFlowOf(false)
    /**
     * Each read wraps the same mutable flow in a read-only view, so observers cannot set the
     * value.
     */
    override val offlineFormRefreshInProgressStateFlow: StateFlow<Boolean>
        get() = _offlineFormRefreshInProgressStateFlow.asStateFlow()

    /**
     * Lets only one refreshOfflineForms run at a time; a second caller suspends until the first
     * has finished.
     */
    private val refreshOfflineFormsMutex = Mutex()

    /**
     * With one extra buffer slot and DROP_OLDEST, an emit never suspends and tryEmit always
     * succeeds. A slow collector misses intermediate drafts but still gets the newest one.
     */
    override val draftFormSavedFlow =
        MutableSharedFlow<FormDraftData>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Persists in the default shared preferences and reads the same clock. refreshOfflineForms
     * snoozes it and isStale reads it.
     */
    private val throttledRefreshFlag = ThrottledOfflineFormsRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime
    )

    /**
     * Example: with the override off, featureLevel 4 gives true and 5 gives false. With
     * alwaysUseWebForms on, every form gives false.
     */
    override fun isFeatureLevelSupported(formData: FormData): Boolean {
        return (!overrideProvider.alwaysUseWebForms) && formData.featureLevel <= SUPPORTED_FEATURE_LEVEL
    }

    /**
     * Re-downloads every stored offline form through getForm, which rewrites the stored definition
     * only while the form is still offline and supported.
     */
    override suspend fun refreshOfflineForms() {
        refreshOfflineFormsMutex.withLock {
            withContext(defaultDispatcher) {
                getFormsDao().getAllOfflineForms().forEach { offlineForm ->
                    try {
                        // The time is passed in whole seconds; 12_345 ms becomes 12.
                        getForm(offlineForm.publishKey, offlineForm.queryString, getCurrentTime.invoke().div(1000L))
                    } catch (e: CallException) {
                        // A failing form is logged and skipped so the rest still refresh.
                        // Exceptions other than CallException end the loop before the snooze and
                        // the timestamp update.
                        Logger.d("FormsRepository refreshOfflineForms form ${offlineForm.publishKey} failed ${e.message}")
                    }
                }

                // Runs only after the whole loop, so the throttle and lastRefreshTimeFlow mark a
                // finished pass.
                throttledRefreshFlag.snooze()
                lastRefreshTimeFlow.value = getCurrentTime.invoke()
            }
        }
    }

    override val pendingOfflineSubmissionCountFlow get() = getFormsDao().getOfflineSubmissionCountFlow()

    override val offlineFormCountFlow get() = getFormsDao().getOfflineFormCountFlow()

    override suspend fun getPendingSubmissionCount(): Int =
        withContext(defaultDispatcher) {
            getFormsDao().getSubmissionCount()
        }

    override suspend fun getMostRecentlyUpdatedFormTimestamp() = getFormsDao().getMostRecentlyUpdatedFormTimestamp()

    override suspend fun enqueueFormSubmission(
        publishKey: String,
        recoveryInfo: RecoveryInfo,
        data: Map<String, FormSubmitField>,
        attachments: List<FormsRepository.Attachment>
    ) {
        withContext(defaultDispatcher) {
            val uuid = UUID.randomUUID().toString()
            val connectivityManager =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // True when there is no ConnectivityManager, no active network, or the active network
            // is not connected. It is stored as wasMarkedOffline and only affects which metrics
            // are reported.
            val isOffline = connectivityManager?.activeNetworkInfo?.isConnected != true

            Logger.d("AsyncForms - Submission enqueued for publishKey: $publishKey, submissionId: $uuid, isOffline: $isOffline")

            // The submission row and its attachments are written before the work is enqueued, so
            // the worker can load them by uuid.
            getFormsDao().insertSubmission(
                FormSubmissionDatabaseItem(
                    publishKey = publishKey,
                    recoveryInfo = getRecoveryInfoJson(recoveryInfo),
                    data = getFormsJson(data),
                    uuid = uuid,
                    submittedAt = getCurrentTime(),
                    wasMarkedOffline = isOffline
                )
            )
            // Each attachment is tied to the new submission through its uuid.
            getFormsDao().insertAttachments(attachments.map { it.toSubmissionDatabaseItem(uuid) })

            enqueueFormSubmissionWorkRequest(publishKey, uuid)
        }
    }

    /**
     * Sends one stored submission and maps the outcome to a WorkManager result; runAttemptCount is
     * used only for logging and metrics.
     */
    suspend fun submitForm(
        submissionUuid: String,
        runAttemptCount: Int
    ): ListenableWorker.Result {
        return withContext(defaultDispatcher) {
            // A submission that is gone throws IllegalStateException, which ends the work.
            val submissionWithAttachments = checkNotNull(getFormsDao().getSubmissionWithAttachments(submissionUuid))
            // Attachments are sent in the order they were stored, whatever order the DAO returns them in.
            val sortedAttachments = submissionWithAttachments.attachments.sortedBy { it.attachmentIndex }
            val publishKey = submissionWithAttachments.submission.publishKey

            // Without a logged-in Retrofit instance the work is retried rather than failed, so the
            // submission stays queued.
            val retrofit = authProvider.getRetrofitForCurrentToken(false)
            if (retrofit == null) {
                Logger.d("AsyncForms - submission $submissionUuid - not logged in")
                return@withContext ListenableWorker.Result.retry()
            }
            val formsApiService = retrofit.create(FormsApiService::class.java)

            try {
                // Adds the submission uuid as IDEMPOTENCY_KEY, so every retry of the same
                // submission carries the same key.
                val formsJson = appendIdempotencyKey(submissionWithAttachments.submission.data, submissionUuid)
                Logger.d("AsyncForms - submission $submissionUuid - submitting form (attempt $runAttemptCount)")
                rawApiCall {
                    submitFormRequest(formsApiService, publishKey, formsJson, sortedAttachments)
                }
                // Metrics are reported before the row is deleted, because reportSubmissionMetrics
                // reads wasMarkedOffline from that row.
                reportSubmissionMetrics(true, submissionUuid, runAttemptCount)
                deleteSubmissionData(submissionUuid)
                // Runs after the row is gone, because the attachment folder is deleted only when
                // no submission or draft with this publish key remains.
                deleteLocalAttachmentData(publishKey)
                Logger.d("AsyncForms - submission $submissionUuid - submission succeeded")

                // Record the submission as a change to the offline form when the form is stored offline.
                if (getFormsDao().getOfflineForm(publishKey) != null) {
                    lastOfflineSubmissionTimeFlow.value = System.currentTimeMillis()
                }

                ListenableWorker.Result.success()
            } catch (e: CallException) {
                Logger.d("AsyncForms - submission $submissionUuid - submission failed (${e.httpError})")
                // Example: 503, 408, 429, 401 or any unlisted code returns retry and leaves the
                // row in place. A 404 marks the row failed, reports failure metrics, shows the
                // recovery notification and returns FormSubmitWorker.unblockingFailure().
                when (e.httpError) {
                    in 500..599, 408 -> return@withContext ListenableWorker.Result.retry() // server error, or timed out
                    429 -> return@withContext ListenableWorker.Result.retry() // too many requests
                    401 -> return@withContext ListenableWorker.Result.retry() // unauthorized
                    400, 403, 404, 410, 423 -> {
                        markSubmissionAsFailed(submissionUuid, runAttemptCount)
                        return@withContext FormSubmitWorker.unblockingFailure()
                    }
                    else -> return@withContext ListenableWorker.Result.retry()
                }
            }
        }
    }

    /**
     * Unique work is named by publish key. APPEND_OR_REPLACE chains submissions for the same form
     * one after another, and starts a fresh chain if the existing one has failed or been
     * cancelled.
     */
    private fun enqueueFormSubmissionWorkRequest(publishKey: String, uuid: String) {
        val workManager = WorkManager.getInstance(applicationContext)
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // The uuid is the only input; the worker reads it back under the key form_submission_uuid.
        val inputData = Data.Builder().putString("form_submission_uuid", uuid).build()
        val workRequest =
            OneTimeWorkRequest.Builder(FormSubmitWorker::class.java).setInputData(inputData)
                .setConstraints(constraints).addTag("form_submission").build()

        workManager.enqueueUniqueWork(publishKey, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest)
    }

    /**
     * The form_submission tag covers work for every publish key. Work is cancelled before the rows
     * are deleted, and a worker that still runs finds no row and stops on checkNotNull.
     */
    suspend fun clearPendingSubmissions() {
        withContext(defaultDispatcher) {
            WorkManager.getInstance(applicationContext).cancelAllWorkByTag("form_submission")
            getFormsDao().deleteAllFormSubmissions()
        }
    }

    override fun blockingClearPendingSubmissions() {
        // Blocks the calling thread until the work is cancelled and all submission rows are
        // deleted.
        runBlocking {
            clearPendingSubmissions()
        }
    }

    override suspend fun getSubmission(uuid: String) = getFormsDao().getSubmissionWithAttachments(uuid)

    internal fun getSubmissionsFlow(): Flow<List<FormSubmissionWithAttachments>> =
        getFormsDao().getSubmissionsWithAttachmentsFlow()

    override val failedSubmissionsFlow: Flow<List<FormSubmissionWithAttachments>> get() =
        getFormsDao().getFailedSubmissionsFlow()

    /**
     * Serializes with the same map type that appendIdempotencyKey reads back.
     */
    internal fun getFormsJson(data: Map<String, FormSubmitField>): String {
        return newMoshi().adapter<Map<String, FormSubmitField>>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                FormSubmitField::class.java
            )
        ).toJson(data)
    }

    /**
     * Expects json to decode to a map. An existing IDEMPOTENCY_KEY entry is overwritten with key,
     * and all other fields are written back unchanged.
     */
    fun appendIdempotencyKey(json: String, key: String): String {
        val adapter = newMoshi()
            .adapter<Map<String, FormSubmitField>>(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    FormSubmitField::class.java
                )
            )

        return adapter
            .fromJson(json)!!
            .toMutableMap()
            .apply {
                this["IDEMPOTENCY_KEY"] = FormSubmitField.FormStringField(key)
            }.let(adapter::toJson)
    }

    private fun getFormDataFromJson(json: String): FormData {
        val adapter = newMoshi().adapter(FormData::class.java)
        return adapter.fromJson(json)!!
    }

    /**
     * Builds two broadcasts to FailedSubmissionReceiver that carry the same uuid extra. Their
     * actions are derived from the uuid, so each failed submission gets its own PendingIntents and
     * does not reuse another's.
     */
    private fun notifySubmissionFailed(uuid: String) {
        metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_DISPLAYED))

        val recoverIntent = Intent(applicationContext, FailedSubmissionReceiver::class.java).apply {
            action = FailedSubmissionReceiver.getPendingIntentRecoverAction(uuid)
            putExtra("failed_submission_uuid", uuid)
        }
        val discardIntent = Intent(applicationContext, FailedSubmissionReceiver::class.java).apply {
            action = FailedSubmissionReceiver.getPendingIntentDiscardAction(uuid)
            putExtra("failed_submission_uuid", uuid)
        }

        // Request codes 0 and 1 differ between recover and discard; the uuid-based action tells
        // apart the intents of different submissions.
        val recoverPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            0,
            recoverIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val discardPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            1,
            discardIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // Uses resources for the account's locale when one is set, otherwise the application's
        // default resources.
        val resources = accountInfoRepository.getLocale()?.let {
            applicationContext.getResourcesForLocale(it)
        } ?: applicationContext.resources

        val title = resources.getString(R.string.native_forms_submission_recovery_title)
        val message =
            resources.getString(R.string.native_forms_submission_recovery_message)
        val discardText = resources.getString(R.string.native_forms_submission_recovery_discard)
        val recoverText = resources.getString(R.string.native_forms_submission_recovery_recover)

        recoveryNotificationProvider.sendActionableNotification(
            applicationContext,
            title,
            message,
            ActionableNotificationProvider.Channel.FailedSubmissions,
            NotificationCompat.PRIORITY_MAX,
            1,
            uuid,
            discardText,
            discardPendingIntent,
            recoverText,
            recoverPendingIntent,
            null,
            null
        )
    }

    private fun getRecoveryInfoJson(recoveryInfo: RecoveryInfo): String {
        return newMoshi().adapter(RecoveryInfo::class.java).toJson(recoveryInfo)
    }

    /**
     * Metrics come first because they read the row's offline flag. The row is then marked failed
     * before the user is notified, so failedSubmissionsFlow can already list it.
     */
    internal suspend fun markSubmissionAsFailed(uuid: String, runAttemptCount: Int) {
        reportSubmissionMetrics(false, uuid, runAttemptCount)
        getFormsDao().markSubmissionAsFailed(uuid)
        notifySubmissionFailed(uuid)
    }

    override suspend fun deleteSubmissionData(uuid: String) {
        getFormsDao().deleteSubmission(uuid)
    }

    /**
     * Example: deleting a submission for key abc while a draft for abc still exists keeps the abc
     * folder. If either flow completes without emitting, its list is null, its missing flag stays
     * false and nothing is deleted.
     */
    override suspend fun deleteLocalAttachmentData(publishKey: String) {
        val formDraftList = getAllFormDraftsDataFlow().firstOrNull()
        val submissionList = getSubmissionsFlow().firstOrNull()

        val isDraftMissing = formDraftList != null && formDraftList.none { it.publishKey == publishKey }
        val isSubmissionMissing = submissionList != null && submissionList.none { it.submission.publishKey == publishKey }

        val dir = File(localDataInfoProvider.localFormAttachmentsBaseDir, publishKey)
        val isDirExists = dir.exists() && dir.isDirectory

        if (isDraftMissing && isSubmissionMissing && isDirExists) {
            dir.deleteRecursively()
        }
    }

    /**
     * The failure outcome is always reported. An extra offline metric with the same outcome is
     * reported only when the row still exists and was enqueued while offline.
     */
    private suspend fun reportSubmissionMetrics(success: Boolean, uuid: String, runAttemptCount: Int) {
        val submissionWithAttachments = getFormsDao().getSubmissionWithAttachments(uuid)
        metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
                Action.NATIVE_FORMS_ASYNC_SUBMISSION,
                if (success) {
                    Label.NATIVE_FORM_SUCCESS
                } else {
                    Label.NATIVE_FORM_FAILURE
                }
            )
        )

        if (submissionWithAttachments?.submission?.wasMarkedOffline == true) {
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.NATIVE_FORMS_OFFLINE_SUBMISSION,
                    if (success) {
                        Label.NATIVE_FORM_SUCCESS
                    } else {
                        Label.NATIVE_FORM_FAILURE
                    }
                )
            )
        }
    }

    /**
     * Returns false when the downloaded JSON does not parse into FormData or its feature level is
     * unsupported. Download errors propagate to the caller.
     */
    override suspend fun saveOfflineForm(publishKey: String, queryParams: String?, time: Long): Boolean {
        val jsonData = downloadFormData(publishKey, queryParams)
        val formData = parseFormData(jsonData) ?: return false
        return if (isFeatureLevelSupported(formData)) {
            updateFormDefinition(publishKey, queryParams, formData, jsonData, time)
            true
        } else {
            false
        }
    }

    /**
     * Only JsonDataException becomes null; other exceptions from the adapter propagate.
     */
    private fun parseFormData(jsonData: String): FormData? {
        val adapter = newMoshi().adapter(FormData::class.java)
        return try {
            adapter?.fromJson(jsonData)
        } catch (e: JsonDataException) {
            null
        }
    }

    /**
     * Only the background and logo strings that fully match Patterns.WEB_URL are fetched. Each
     * fetch blocks until Glide has stored the original-size data on disk.
     */
    private fun cacheFormImages(formData: FormData) {
        listOfNotNull(
            formData.theme.style?.background?.image,
            formData.theme.style?.logo?.image
        ).filter {
            val matcher = Patterns.WEB_URL.matcher(it)
            matcher.matches()
        }.forEach {
            try {
                GlideApp.with(applicationContext).downloadOnly().diskCacheStrategy(DiskCacheStrategy.DATA).load(it)
                    .submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
            } catch (e: ExecutionException) {
                // The failure is reported as non-fatal and the loop continues with the next image.
                metricsProvider.reportNonFatal(e, "Failed to download form logo / background for offline")
            }
        }
    }

    /**
     * Runs three independent tasks concurrently: storing the form JSON, renaming the home entry
     * and caching images. awaitAll waits for all of them and rethrows the first failure, and a
     * null form name throws in both database tasks.
     */
    private suspend fun updateFormDefinition(
        publishKey: String,
        queryParams: String?,
        formData: FormData,
        jsonData: String,
        time: Long
    ) {
        awaitAll(
            CoroutineScope(defaultDispatcher).async {
                getFormsDao().insertOrUpdateOfflineForm(
                    OfflineFormDatabaseItem(
                        publishKey,
                        queryParams,
                        formData.name!!,
                        jsonData,
                        time
                    )
                )
            },
            CoroutineScope(defaultDispatcher).async {
                roomDatabase.homeDao().updateName(
                    HomeDatabaseItemName(
                        publishKey,
                        "form",
                        formData.name!!
                    )
                )
            },
            CoroutineScope(defaultDispatcher).async {
                cacheFormImages(formData)
            }
        )
    }

    /**
     * Throws when no logged-in Retrofit instance exists. The request itself runs in the
     * three-argument downloadFormData on the default dispatcher.
     */
    private suspend fun downloadFormData(publishKey: String, queryParams: String?): String {
        val retrofit = authProvider.getRetrofitForCurrentToken(false)
            ?: throw IllegalStateException("Retrofit unavailable")

        val formsApiService = retrofit.create(FormsApiService::class.java)
        return withContext(defaultDispatcher) {
            downloadFormData(formsApiService, publishKey, queryParams)
        }
    }

    /**
     * Treats any positive count as stored.
     */
    override suspend fun isFormAvailableOffline(publishKey: String) = withContext(defaultDispatcher) {
        getFormsDao().hasOfflineForm(publishKey) > 0
    }

    /**
     * Returns freshly parsed data whether or not it is stored offline, and null only when parsing
     * fails. The stored copy is rewritten only for offline forms with a supported feature level.
     */
    override suspend fun getForm(publishKey: String, queryParams: String?, time: Long): FormData? {
        val jsonData = downloadFormData(publishKey, queryParams)
        val formData = parseFormData(jsonData) ?: return null

        if (isFormAvailableOffline(publishKey) && isFeatureLevelSupported(formData)) {
            updateFormDefinition(publishKey, queryParams, formData, jsonData, time)
        }

        return formData
    }

    override suspend fun getOfflineForm(publishKey: String): FormData? =
        withContext(defaultDispatcher) {
            // Returns null when the form is not stored; stored JSON must parse into FormData.
            getFormsDao().getOfflineForm(publishKey)?.let {
                getFormDataFromJson(it.data)
            }
        }

    override suspend fun removeOfflineForm(publishKey: String) {
        withContext(defaultDispatcher) {
            getFormsDao().deleteOfflineForm(publishKey)
        }
    }

    /**
     * Re-enqueues pending submissions whose per-form work chain has ended, for example after work
     * was dropped.
     */
    override suspend fun retryDequeuedFormSubmissions() {
        withContext(defaultDispatcher) {
            Logger.d("AsyncForms - Retrying dequeued form submissions...")
            val pendingSubmissions = roomDatabase
                .formDao()
                .getPendingSubmissionFlow()
                .firstOrNull() ?: return@withContext

            pendingSubmissions.groupBy { it.publishKey }.forEach scope@{ (publishKey, submissions) ->
                Logger.d("AsyncForms - Found ${submissions.size} submissions.")

                val workInfoList = WorkManager.getInstance(applicationContext)
                    .getWorkInfosFlow(WorkQuery.fromUniqueWorkNames(publishKey))
                    .firstOrNull()

                // Used only for logging; hasSubmittingWork below makes the decision.
                val notFinishedWorkCount = workInfoList?.filter { !it.state.isFinished }?.size ?: 0

                Logger.d("AsyncForms - Found $notFinishedWorkCount in-progress Work.")
                val hasSubmittingWork = workInfoList?.any { !it.state.isFinished } ?: false

                // Any unfinished work for this publish key means its queue is still being
                // processed, so adding more here would duplicate submissions.
                if (hasSubmittingWork) {
                    Logger.d("AsyncForms - Not retrying submissions for publish key because there's already a Work chain running.")
                    return@scope
                }

                Logger.d("AsyncForms - Retrying ${submissions.size} submissions.")
                // Enqueued in list order; with APPEND_OR_REPLACE each one runs after the previous
                // one in the same chain.
                submissions.forEach { submission ->
                    enqueueFormSubmissionWorkRequest(submission.publishKey, submission.uuid)
                }
            }

            Logger.d("AsyncForms - Re-enqueuing complete.")
        }
    }

    override suspend fun isStale(): Boolean {
        return throttledRefreshFlag.get()
    }

    override suspend fun getFormDraftCount(): Int {
        return getFormsDao().getFormDraftCount()
    }

    /**
     * When drafts are disabled, every stored draft is removed and null is returned without running
     * exec. A null from exec looks the same to callers.
     */
    private suspend fun <T> checkFormDraftEnabled(exec: suspend () -> T?): T? {
        return if (accountInfoRepository.getFormDraftEnabled()) {
            exec()
        } else {
            getFormsDao().getAllFormDraftPublishKeys().forEach {
                removeFormDraftData(it)
            }

            null
        }
    }

    override suspend fun getAllFormDraftByPublishKeys(vararg publishKeys: String): List<FormDraftData> {
        return checkFormDraftEnabled {
            getFormsDao()
                .getAllFormDraftWithAttachmentsByPublishKeys(*publishKeys)
                .map { it.toFormDraftData() }
        } ?: emptyList()
    }

    /**
     * Unlike the getters above, this maps every emission without checking the draft setting;
     * deleteLocalAttachmentData relies on it to see all stored drafts.
     */
    fun getAllFormDraftsDataFlow(): Flow<List<FormDraftData>> {
        val formDraftsFlow = getFormsDao().getAllFormDraftsWithAttachmentsFlow()
        return formDraftsFlow.map { formDrafts -> formDrafts.map { it.toFormDraftData() } }
    }

    override suspend fun getFormDraftData(publishKey: String): FormDraftData? {
        return checkFormDraftEnabled {
            getFormsDao()
                .getAllFormDraftWithAttachmentsByPublishKeys(publishKey)
                .firstOrNull()
                ?.toFormDraftData()
        }
    }

    override fun saveFormDraftData(
        publishKey: String,
        data: Map<String, FormDraftValue>,
        attachments: List<FormsRepository.Attachment>
    ) {
        // Runs on the application scope, so the save outlives the caller and completes after this
        // returns.
        applicationCoroutineScope.launch(defaultDispatcher) {
            checkFormDraftEnabled {
                // Emits only after the DAO write, so collectors see a draft that is already
                // stored.
                saveFormDraftDataIo(publishKey, data, attachments)
            }
        }
    }

    override fun removeFormDraftData(publishKey: String, submitted: Boolean) {
        applicationCoroutineScope.launch(defaultDispatcher) {
            // The row is deleted first because deleteLocalAttachmentData keeps the folder while
            // any draft with this key remains.
            getFormsDao().deleteFormDraftByPublishKey(publishKey)
            // If draft is cleared without submitting, delete the attachment cache
            if (!submitted) {
                deleteLocalAttachmentData(publishKey)
            }
        }
    }

    override fun blockingClearAllFormDraftData() {
        // Blocks the caller until all draft rows are deleted; attachment folders on disk are left
        // untouched.
        runBlocking(defaultDispatcher) {
            getFormsDao().deleteAllFormDrafts()
        }
    }

    private fun getFormsDao() = roomDatabase.formDao()

    /**
     * Each read asks the database for the DAO again rather than caching it.
     */
    internal val formsDao: FormDao
        get() = getFormsDao()

    companion object {
        // Forms whose featureLevel exceeds this value are not rendered natively and are never
        // stored offline.
        private const val SUPPORTED_FEATURE_LEVEL = 4
    }
}
