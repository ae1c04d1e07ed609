/*
 * Favorites or unfavorites an item on the server and then records the new state in the local home
 * database. Favoriting fails on any error. Unfavoriting tolerates one not-found response by
 * sending a metrics event instead, so the local flag is still cleared. The database is written
 * only after the server call succeeds or that case is absorbed.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.apiCall
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import javax.net.ssl.HttpsURLConnection

class SetFavoriteBlock(
    private val favorite: Boolean,
    private val repository: HomeRepositoryImpl,
    private val itemId: CytefenItemId
) {
    suspend fun run() {
        if (favorite) {
            apiCall {
                    repository.apiService.favoriteItem(
                        HomeDoFavoriteItemData(itemId.type, itemId.numericId)
                    )
                }
                ?: throw HttpRetryCountExceeded()
        } else {
            try {
                rawApiCall { repository.apiService.unfavoriteItem(itemId.type, itemId.numericId) }
                    ?: throw HttpRetryCountExceeded()
            } catch (e: CallException) {
                // unfavoriting something that is not favorited returns a 404, 1006 error code
                // this should not be an exception to the client so catch it here. add metrics
                // to monitor for occurrence
                if (
                    !repository.environmentSettingsProvider.isGovEnvironment() &&
                        e.httpError == HttpsURLConnection.HTTP_NOT_FOUND &&
                        e.errorCode == 1006
                ) {
                    repository.metricsProvider.reportEvent(
                        MetricsEvents.makeUIAction(Action.FAVORITES_ERROR, Label.ALREADY_UNFAVORITED)
                    )
                } else {
                    // Any other call failure, including the same 404 in a gov environment,
                    // propagates and skips the local update.
                    throw e
                }
            }
        }
        // Runs after both branches, so a tolerated already-unfavorited error still sets the stored
        // flag to false.
        repository.homeDao.updateFavorite(HomeDatabaseItemDoFavorite(itemId.stringId, itemId.type, favorite))
    }
}
