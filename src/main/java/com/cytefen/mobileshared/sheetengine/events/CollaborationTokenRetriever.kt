/*
 * Suspending source of collaboration tokens, reporting success, the token or an error.
 */
package com.cytefen.mobileshared.sheetengine.events

internal interface CollaborationTokenRetriever {
    suspend fun getCollaborationToken(): CollaborationTokenResponse
}
