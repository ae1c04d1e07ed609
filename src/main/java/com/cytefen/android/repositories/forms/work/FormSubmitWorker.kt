package com.cytefen.android.repositories.forms.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.cytefen.android.framework.di.DelegateWorkerFactory
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.forms.FormsRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each run submits one form submission, identified by the UUID in the input data.
 */
class FormSubmitWorker(
    appContext: Context,
    params: WorkerParameters,
    val formsRepository: FormsRepository
) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // With no UUID there is nothing to submit, so the work ends without a retry.
            val submissionUUID = inputData.getString("form_submission_uuid")
                ?: return@withContext unblockingFailure()

            val MAX_RETRY_ATTEMPTS = 10 // The number of times the worker should retry before marking the submission as permanently failed.

            // runAttemptCount starts at 0, so submitForm runs on attempts 0 through 10. The
            // submission is marked failed on the twelfth run.
            if (runAttemptCount > MAX_RETRY_ATTEMPTS) {
                (formsRepository as FormsRepositoryImpl).markSubmissionAsFailed(submissionUUID, runAttemptCount)
                return@withContext unblockingFailure()
            }

            try {
                return@withContext (formsRepository as FormsRepositoryImpl).submitForm(submissionUUID, runAttemptCount)
            } catch (ex: IllegalStateException) {
                return@withContext unblockingFailure()
            }
        }
    }

    /**
     * Every worker built by this factory shares the one repository given to it.
     */
    class Factory(private val formsRepository: FormsRepository) : DelegateWorkerFactory {
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            return FormSubmitWorker(appContext, params, formsRepository)
        }
    }

    companion object {
        /**
         * This job should not depend on data connectivity, so a [Result.success] flagged with
         * "unblocking_failure" is used in order to prevent the job from getting backed off and retried.
         */
        internal fun unblockingFailure(): Result {
            return Result.success(workDataOf("unblocking_failure" to true))
        }
    }
}
