/*
 * Contract for loading and updating last-viewed conversation timestamps per sheet or per row.
 */
package com.cytefen.android.repositories.conversations

import com.cytefen.android.framework.network.SimpleResponse

interface ConversationsRepository {

    /**
     * This is the only getter that does not suspend; both update overloads take a timestamp, not a
     * request body.
     */
    fun getLastViewedData(): RepositoryLastViewedData?
    suspend fun updateLastViewedConversationsInfo(
        sheetId: Long,
        lastViewedTimestamp: Long,
    ): SimpleResponse?

    suspend fun updateLastViewedConversationsInfo(
        sheetId: Long,
        rowId: Long,
        lastViewedTimestamp: Long,
    ): SimpleResponse?

    suspend fun loadLastViewedConversationsInfo(sheetId: Long): RepositoryLastViewedData?
}
