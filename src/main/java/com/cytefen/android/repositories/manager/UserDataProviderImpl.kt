/*
 * Wipes every table of the local Room database on an IO thread, and reports any exception to the
 * metrics provider as a non-fatal rather than throwing it; the blocking variant wraps the suspend
 * one.
 */
package com.cytefen.android.repositories.manager

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.UserDataProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class UserDataProviderImpl(
    val metricsProvider: MetricsProvider,
    val database: CytefenRoomDatabase
) : UserDataProvider {

    override fun blockingClearUserData() {
        // Blocks the calling thread until the wipe finishes or its failure is reported.
        runBlocking {
            clearUserData()
        }
    }

    suspend fun clearUserData() {
        withContext(Dispatchers.IO) {
            try {
                database.clearAllTables()
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "failure clearing database")
            }
        }
    }
}
