package com.cytefen.android.repositories.contacts

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.cytefen.android.framework.di.DelegateWorkerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 * Background worker for refreshing the contacts repository data.
 *
 * @param appContext The application context.
 * @param params Worker parameters.
 * @param contactsRepository The contacts repository.
 */
class ContactsRefreshWorker(
    appContext: Context,
    params: WorkerParameters,
    val contactsRepository: ContactsRepository
) : CoroutineWorker(appContext, params) {

    /**
     * Background refresh of contacts.
     */
    override suspend fun doWork(): Result {
        // The refresh runs on the IO dispatcher. An exception from refresh escapes doWork and
        // fails the work.
        return withContext(Dispatchers.IO) {
            contactsRepository.refresh()
            // Returned only after refresh completes normally.
            Result.success()
        }
    }

    /**
     * A [DelegateWorkerFactory] that creates [ContactsRefreshWorker] instances.
     */
    class Factory(private val contactsRepository: ContactsRepository) : DelegateWorkerFactory {
        /**
         * Every worker created here shares the same repository instance.
         */
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            return ContactsRefreshWorker(appContext, params, contactsRepository)
        }
    }
}
