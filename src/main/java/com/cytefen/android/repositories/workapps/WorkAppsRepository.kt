/*
 * Declares the contract for work-app data: a stream of cached apps sorted by name, suspend calls
 * that refresh the cache and report staleness, paged loading of portfolio projects, and blocking
 * variants for callers outside coroutines. The nested data classes carry the values these calls
 * return.
 */
package com.cytefen.android.repositories.workapps

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.model.CytefenItemId
import java.util.Date
import kotlinx.coroutines.flow.Flow

interface WorkAppsRepository {
    val appsByNameAscFlow: Flow<List<WorkAppsItem>>

    suspend fun refresh()
    suspend fun getPortfolioProjects(
        appId: String,
        sortBy: PortfolioProjectsData.SortBy,
        sortOrder: PortfolioProjectsData.SortOrder
    ): PortfolioProjectsWrapper
    /**
     * Takes the nextToken from an earlier PortfolioProjectsWrapper to fetch the following page for
     * the same appId.
     */
    suspend fun getNextPortfolioProjects(appId: String, nextToken: String): PortfolioProjectsWrapper
    suspend fun isStale(): Boolean

    data class WorkAppsItem(
        val id: String,
        val name: String?,
        val appType: WorkAppData.AppType,
        val appLogo: String?,
        val appImage: String?,
        val appIcon: String?,
        val brandColor: Int?,
        val description: String?,
        val directId: String?,
        val appOwnerEmail: String?,
        val appOwnerFirstName: String?,
        val appOwnerLastName: String?,
        val updatedAt: Date?
    )

    /**
     * nextToken is nullable, so callers must check it before asking for another page.
     */
    data class PortfolioProjectsWrapper(
        val nextToken: String?,
        val projects: List<PortfolioProjectItem>
    )

    data class PortfolioProjectItem(
        val id: String,
        val createdDate: Date,
        val projectType: String,
        val ownerDisplayName: String,
        val ownerImageUrl: String?,
        val ownerImageId: String?,
        val ownerEmail: String,
        val name: String
    )

    @Throws(InterruptedException::class)
    fun blockingRefresh()
    /**
     * Returns null when no stored app matches itemId.
     */
    fun blockingLookup(itemId: CytefenItemId): WorkAppsItem?
}
