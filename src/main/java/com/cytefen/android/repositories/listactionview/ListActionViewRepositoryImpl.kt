/*
 * Wraps one ListActionViewRequester, built once from the constructor's service, page, manifest and
 * persona, and runs each of its calls on the IO dispatcher so that coroutine callers never do the
 * request on their own thread.
 */
package com.cytefen.android.repositories.listactionview

import com.cytefen.android.apiclientprovider.ListActionViewRequester
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.service.WorkAppApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListActionViewRepositoryImpl(
    apiService: WorkAppApiService,
    page: WorkAppData.Page,
    manifest: WorkAppData.Manifest,
    persona: WorkAppData.Persona
) : ListActionViewRepository {

    private val listActionViewRequester: ListActionViewRequester =
        ListActionViewRequester(apiService, page, manifest, persona)

    override suspend fun refresh(isPreviewApp: Boolean): WorkAppData.ListActionViewConfiguration {
        // Switches to Dispatchers.IO for the request and returns the requester's configuration
        // unchanged.
        return withContext(Dispatchers.IO) {
            listActionViewRequester.loadConfig(isPreviewApp)
        }
    }

    override suspend fun performAction(rowId: Long, actionId: String) {
        // Runs the action on IO; exceptions from the requester reach the caller.
        withContext(Dispatchers.IO) {
            listActionViewRequester.performAction(rowId, actionId)
        }
    }
}
