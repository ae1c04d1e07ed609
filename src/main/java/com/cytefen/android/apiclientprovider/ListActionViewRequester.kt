/*
 * Loads a list-action-view configuration and performs row actions for one page, sending the page's
 * directId and a shared context token with every request.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.service.WorkAppApiService
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall

class ListActionViewRequester(
    val apiService: WorkAppApiService,
    val page: WorkAppData.Page,
    manifest: WorkAppData.Manifest,
    persona: WorkAppData.Persona
) {

    /**
     * Built once at construction from manifest, page and persona, then reused by both calls.
     */
    private val workAppsToken: String = createWorkAppsContextToken(manifest, page, persona)

    suspend fun loadConfig(isPreviewApp: Boolean): WorkAppData.ListActionViewConfiguration {
        // A null result from rawApiCall becomes HttpRetryCountExceeded rather than a null return.
        return rawApiCall { apiService.getListActionViewConfiguration(page.directId, workAppsToken, isPreviewApp) }
            ?: throw HttpRetryCountExceeded()
    }

    suspend fun performAction(rowId: Long, actionId: String?) {
        // A nullable actionId is passed through unchanged; null results also throw.
        rawApiCall { apiService.performAction(page.directId, rowId, actionId, workAppsToken) }
            ?: throw HttpRetryCountExceeded()
    }
}
