/*
 * Fetches work apps for a Home synchronously through runBlocking, blocking the calling thread; any
 * failure is logged as a warning and returns null instead of throwing.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.logger.Logger
import com.cytefen.android.framework.network.rawApiCall
import kotlinx.coroutines.runBlocking

fun Home.fetchWorkApps(): List<WorkAppData.App>? = runBlocking {
    try {
        rawApiCall {
            session.apiClientProvider.workAppApiService.getApps()
        }
    } catch (t: Throwable) {
        Logger.w(t, "Failed fetching workapps")
        null
    }
}
