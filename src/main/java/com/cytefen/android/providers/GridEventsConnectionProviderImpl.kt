/*
 * Builds a grid events provider for the current account from the stored account user ID, the
 * collaboration URI in the app's call context, and two retrievers created once at construction.
 * Each call reads both values fresh, so a later call can succeed after an earlier one returned
 * null.
 */
package com.cytefen.android.providers

import com.cytefen.android.AppController
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.service.CollaborationApiService
import com.cytefen.android.framework.providers.GridEventsConnectionProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.mobileshared.sheetengine.events.DefaultGridEventsProvider
import com.cytefen.mobileshared.sheetengine.events.GridEventsProvider
import com.cytefen.mobileshared.sheetengine.events.SheetDataRetriever

class GridEventsConnectionProviderImpl(
    collaborationApiService: CollaborationApiService,
    apiClientProvider: ApiClientProvider,
    private val accountInfoRepository: AccountInfoRepository
) : GridEventsConnectionProvider {

    private val collaborationTokenRetriever = CollaborationTokenRetrieverImpl(collaborationApiService)
    private val sheetDataRetriever: SheetDataRetriever = SheetDataRetrieverImpl(apiClientProvider.apiService)

    override fun createGridEventsProvider(): GridEventsProvider? {
        val userId = AppController.getInstance().model.getStoredAccountUserId(accountInfoRepository)
        val apiHost = AppController.getInstance().callContext.collaborationUri?.toString()

        // Both values are required: if the stored user ID or the collaboration URI is missing, no
        // provider is made and the caller gets null.
        return if (userId != null && apiHost != null) {
            DefaultGridEventsProvider(
                userId,
                apiHost ,
                sheetDataRetriever,
                collaborationTokenRetriever
            )
        } else {
            null
        }
    }
}
