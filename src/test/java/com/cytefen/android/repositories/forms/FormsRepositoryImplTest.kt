/*
 * Drives FormsRepositoryImpl end to end. enqueueFormSubmission stores the submission in an
 * in-memory database and enqueues a WorkManager request tagged form_submission. submit() then
 * builds that request's worker itself and calls doWork directly. WorkManager is initialized for
 * each test with an executor that runs tasks on the calling thread. tearDown cancels and prunes
 * the work and clears the process-wide WorkManager instances, so the next test starts without
 * them. The tests check the worker's result, the pending count, the stored row and the sheet the
 * server returns.
 */
package com.cytefen.android.repositories.forms

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.workDataOf
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.forms.work.FormSubmitWorker
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import java.io.File
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * A form submission is stored and queued, and its worker, which WorkManager starts, sends it to
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormsRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    /**
     * Kept as a field so sheetText reads the server with the same Authorization header the
     * repository's requests carry.
     */
    private lateinit var client: OkHttpClient
    private lateinit var repository: FormsRepositoryImpl

    @Before
    fun setUp() {
        Library.start(context)
        MetricsReporter.createInstance(false)
        server = StubServer().start(0)
        val token = runBlocking { server.signIn().body()!!.accessToken!! }
        // Every request from this client carries the token obtained above.
        client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }
            .build()
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl() + "/").client(client)
            .addConverterFactory(MoshiConverterFactory.create(newMoshi())).build()
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java).addTypeConverters(newMoshi()).build()
        // Collaborators the tests do not exercise are answering() proxies, and one of them answers
        // getLocalFormAttachmentsBaseDir with a forms folder in the cache directory. GlobalScope
        // and Dispatchers.IO are the scope and dispatcher passed in, and the clock is fixed at
        // 1,000,000.
        repository = FormsRepositoryImpl(
            answering(),
            context,
            object : AuthProvider {
                override val currentUserEmail: String? = null
                override val unauthenticatedRetrofit: Retrofit? = null
                override fun getRetrofitForCurrentToken(retryOnFailure: Boolean, currentToken: String?) = retrofit
                override fun getWorkAppsRetrofit(workAppToken: String): Retrofit? = null
                override fun initiateLogout(activity: Activity, eraseAccount: Boolean, tokenInvalid: Boolean, isSsoMfa: Boolean) = Unit
                override val encryptor get() = throw UnsupportedOperationException()
            },
            answering("getLocalFormAttachmentsBaseDir" to File(context.cacheDir, "forms")),
            answering(),
            answering(),
            database,
            answering(),
            GlobalScope,
            Dispatchers.IO,
            getCurrentTime = { 1_000_000L },
        )
        // The executor set here runs each task on the thread that submits it, not on a pool.
        WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { it.run() }).build())
    }

    @After
    fun tearDown() {
        // Each operation's result is waited on, so the cancel and the prune finish before the
        // instances are cleared below.
        WorkManager.getInstance(context).cancelAllWork().result.get()
        WorkManager.getInstance(context).pruneWork().result.get()
        // The delegate is cleared as well as the default instance below, so getInstance in a later
        // test does not return this test's WorkManager.
        WorkManagerImpl.setDelegate(null)
        // WorkManager.initialize keeps this test's WorkManager (its context, executor and worker
        // factory) as the process's default, which the next test's app would take for its own.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        database.close()
        server.stop()
    }

    /** Queues the submission, then runs the worker that WorkManager starts for it once online. */
    private fun submit(fields: Map<String, FormSubmitField>): ListenableWorker.Result = runBlocking {
        // The attachment list is empty, so the worker has only fields to send.
        repository.enqueueFormSubmission("f0rm1nspect10n", RecoveryInfo("Report an inspection", mapOf("11101" to "Task")), fields, emptyList())
        // single() asserts that exactly one request carries the form_submission tag.
        val queued = WorkManager.getInstance(context).getWorkInfosByTag("form_submission").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, queued.state)
        // The worker finds its submission by this uuid, read from the only stored row.
        val uuid = database.formDao().getSubmissionsWithAttachmentsFlow().first().single().submission.uuid
        // Builds parameters the way WorkManager would: the queued request's id and tags, input
        // data holding the uuid, a run attempt count and generation of 0, inline executors, and
        // answering() proxies for the progress and foreground updaters.
        val parameters = WorkerParameters(
            queued.id, workDataOf("form_submission_uuid" to uuid), queued.tags, WorkerParameters.RuntimeExtras(), 0, 0,
            Executor { it.run() }, WorkManagerImpl.getInstance(context).workTaskExecutor, WorkerFactory.getDefaultWorkerFactory(), answering(), answering()
        )
        (FormSubmitWorker.Factory(repository).create(context, parameters) as FormSubmitWorker).doWork()
    }

    /**
     * Fetches the sheet over the authenticated client. The submission is confirmed by its text
     * appearing in the response body.
     */
    private fun sheetText() = client.newCall(Request.Builder().url(server.baseUrl() + "/sheets/1002").build()).execute().body!!.string()

    @Test
    fun aQueuedSubmissionIsSentByItsWorkerAndRemoved() = runBlocking {
        val result = submit(mapOf("11101" to FormSubmitField.FormStringField("Check the north fence")))

        // The worker must succeed with no output data.
        assertEquals(ListenableWorker.Result.success(), result)
        // A sent submission leaves no pending row behind.
        assertEquals(0, repository.getPendingSubmissionCount())
        assertTrue(sheetText().contains("Check the north fence"))
    }

    @Test
    fun aSubmissionTheServerRejectsIsKeptAsFailedAndNotRetried() = runBlocking {
        // The form's Task field is required.
        val result = submit(mapOf("11103" to FormSubmitField.FormStringField("No task given")))

        // The rejection is reported through the unblocking_failure flag in the worker's output.
        // The getBoolean default of false makes a missing key fail this check.
        assertTrue(result.outputData.getBoolean("unblocking_failure", false))
        // The row stays in the database marked as failed to submit, instead of being removed.
        assertTrue(database.formDao().getSubmissionsWithAttachmentsFlow().first().single().submission.failedToSubmit)
    }
}
