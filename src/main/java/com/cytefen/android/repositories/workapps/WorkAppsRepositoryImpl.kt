/*
 * Serves work-app data from a Room cache that a network refresh replaces wholesale, and fetches
 * portfolio project pages straight from the API without storing them. refresh downloads the app
 * list, overwrites the stored rows, drops recents for apps no longer listed, then snoozes a
 * throttle flag that isStale reads. appsByNameAscFlow maps DAO rows to repository items and
 * filters them by app type according to a user setting. The top-level extension functions convert
 * API project DTOs into repository types, and the blocking methods wrap suspend work in
 * runBlocking.
 */
package com.cytefen.android.repositories.workapps

import android.content.Context
import androidx.preference.PreferenceManager
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData
import com.cytefen.android.apiclientprovider.dto.WorkAppData.AppType.BASIC
import com.cytefen.android.apiclientprovider.dto.WorkAppData.AppType.PORTFOLIO
import com.cytefen.android.apiclientprovider.service.WorkAppApiService
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType.WORKAPP
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.recents.RecentsRepository
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

fun PortfolioProjectsData.PortfolioProjects.toPortfolioProjectsWrapper(): WorkAppsRepository.PortfolioProjectsWrapper {
    val projects = projects.map { project -> project.toPortfolioProjectItem() }
    return WorkAppsRepository.PortfolioProjectsWrapper(
        nextToken = this.nextToken,
        projects = projects
    )
}

fun PortfolioProjectsData.PortfolioProject.toPortfolioProjectItem(): WorkAppsRepository.PortfolioProjectItem {
    return WorkAppsRepository.PortfolioProjectItem(
        id = this.appId,
        createdDate = this.createdDate,
        projectType = this.projectType,
        ownerDisplayName = this.ownerDisplayName,
        ownerImageUrl = this.ownerImageUrl,
        ownerImageId = this.ownerImageId,
        ownerEmail = this.ownerEmail,
        name = this.name
    )
}

class WorkAppsRepositoryImpl(
    applicationContext: Context,
    private val apiService: WorkAppApiService,
    database: CytefenRoomDatabase,
    private val recentsRepository: RecentsRepository,
    private val userSettingsProvider: UserSettingsProvider,
    private val getCurrentTime: () -> Long
) : WorkAppsRepository {

    /**
     * This secondary constructor supplies the wall clock, while the primary constructor accepts
     * getCurrentTime so the throttle flag's time source can be replaced.
     */
    constructor(
        applicationContext: Context,
        apiService: WorkAppApiService,
        database: CytefenRoomDatabase,
        recentsRepository: RecentsRepository,
        userSettingsProvider: UserSettingsProvider
    ) : this(
        applicationContext,
        apiService,
        database,
        recentsRepository,
        userSettingsProvider,
        System::currentTimeMillis
    )

    private val dao = database.workAppsDao()
    /**
     * Built with the same clock as this repository; refresh snoozes it and isStale reads it.
     */
    private val throttledRefreshFlag = ThrottledWorkAppsRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime
    )

    override val appsByNameAscFlow: Flow<List<WorkAppsRepository.WorkAppsItem>> = run {
        /**
         * Used to change the app logic depending on whether
         * the portfolio feature is enabled or not
         */
        val types = if (userSettingsProvider.isPortfolioWorkAppsEnabled) {
            arrayOf(BASIC, PORTFOLIO)
        } else {
            arrayOf(BASIC)
        }
        dao.getWorkAppsWithTypeByNameAsc(*types).map { list ->
            list.map { it.toRepositoryItem() }
        }
    }


    /**
     * directId fills both id and directId, so the two always match for cached apps; updatedAt is
     * converted to a Date only when it is present.
     */
    private fun WorkAppsDatabaseItem.toRepositoryItem() =
        WorkAppsRepository.WorkAppsItem(
            directId,
            name,
            appType,
            appLogo,
            appImage,
            appIcon,
            brandColor,
            description,
            directId,
            appOwnerEmail,
            appOwnerFirstName,
            appOwnerLastName,
            this.updatedAt?.let { Date(it) }
        )

    /**
     * @throws HttpRetryCountExceeded
     */
    override suspend fun refresh() {
        // When work apps are disabled, refresh returns without touching the cache or the throttle
        // flag, so isStale keeps its previous answer.
        if (!userSettingsProvider.isWorkAppsEnabled) {
            return
        }

        withContext(Dispatchers.IO) {
            // A null result becomes HttpRetryCountExceeded, so nothing below runs and the cache,
            // recents and throttle flag stay unchanged.
            val apps = rawApiCall { apiService.getApps() } ?: throw HttpRetryCountExceeded()

            dao.replaceAllWorkAppsItems(apps.map { it.toDatabaseItem() })

            // Recents are matched by appId with type WORKAPP, and the flag is snoozed only after
            // both writes finish without throwing.
            recentsRepository.removeWorkAppsNotInList(apps.map { CytefenItemId(it.appId, WORKAPP) })
            throttledRefreshFlag.snooze()
        }
    }

    @Throws(InterruptedException::class)
    override fun blockingRefresh() {
        // runBlocking holds the caller's thread until refresh, including its switch to the IO
        // dispatcher, completes.
        runBlocking {
            refresh()
        }
    }

    override suspend fun isStale() = throttledRefreshFlag.get()

    /**
     * runBlocking waits on the suspend DAO query, and only the first row of its result is mapped.
     */
    override fun blockingLookup(itemId: CytefenItemId): WorkAppsRepository.WorkAppsItem? = runBlocking {
        dao.lookup(itemId).firstOrNull()?.toRepositoryItem()
    }

    @Throws(Exception::class)
    override suspend fun getPortfolioProjects(
        appId: String,
        sortBy: PortfolioProjectsData.SortBy,
        sortOrder: PortfolioProjectsData.SortOrder
    ): WorkAppsRepository.PortfolioProjectsWrapper = withContext(Dispatchers.IO) {
        val projectsData = rawApiCall {
            apiService.getPortfolioProjects(
                appId = appId,
                pageSize = 25,
                sortBy = sortBy.toString(),
                sortOrder = sortOrder.toString()
            )
        } ?: throw HttpRetryCountExceeded()
        projectsData.toPortfolioProjectsWrapper()
    }

    @Throws(Exception::class)
    override suspend fun getNextPortfolioProjects(
        appId: String,
        nextToken: String
    ): WorkAppsRepository.PortfolioProjectsWrapper = withContext(Dispatchers.IO) {
        val projectsData = rawApiCall {
            // Page size and sort are not passed here, so the call relies on nextToken alone.
            apiService.getNextPortfolioProjects(
                appId = appId,
                nextToken = nextToken
            )
        } ?: throw HttpRetryCountExceeded()
        projectsData.toPortfolioProjectsWrapper()
    }
}
