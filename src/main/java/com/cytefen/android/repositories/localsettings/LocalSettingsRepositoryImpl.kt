/*
 * Stores view settings in Room through one DAO, converting between the repository's settings
 * classes and database entities with the extension functions declared first. Grid and dashboard
 * loads first call migrateLegacySettings whenever the persistent flag's get() returns true. That
 * migration reads rows from a legacy SQLite table, re-saves them through the regular save methods
 * and then deletes them. Every save checks the item type before writing. Portfolio project list
 * loads run no type check and no migration.
 */
package com.cytefen.android.repositories.localsettings

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.util.PersistentFlagBase

/**
 * Passes all nine stored values by position, so their order must match the GridSettings
 * constructor's parameter order.
 */
fun GridSettingsDatabaseItem.toGridSettings() =
    LocalSettingsRepository.GridSettings(lastViewMode, lastMobileViewFieldsToDisplay, activeFilterId, mobileViewIsInCompactMode, lastCardIsInCompactMode, lastCardLevel, lastCardPivotColumnId, lastCardCalculatedValueColumnId, lastCardCalculatedValueFunction)

/**
 * Writes both numericId and type, because loadGridSettings looks rows up by both values together.
 */
fun LocalSettingsRepository.GridSettings.toDatabaseItem(gridItemId : CytefenItemId) =
    GridSettingsDatabaseItem(
        gridItemId.numericId,
        gridItemId.type,
        this.lastViewMode,
        this.lastMobileViewFieldsToDisplay,
        this.activeFilterId,
        this.mobileViewIsInCompactMode,
        this.lastCardIsInCompactMode,
        this.lastCardLevel,
        this.lastCardPivotColumnId,
        this.lastCardCalculatedValueColumnId,
        this.lastCardCalculatedValueFunction)


fun DashboardSettingsDatabaseItem.toDashboardSettings() =
    LocalSettingsRepository.DashboardSettings(lastViewMode, storedViewModePriorities)

/**
 * The item type is not written, and loadDashboardSettings queries by numericId alone.
 */
fun LocalSettingsRepository.DashboardSettings.toDatabaseItem(dashboardItemId : CytefenItemId) =
    DashboardSettingsDatabaseItem(dashboardItemId.numericId, lastViewMode, storedViewModePriorities)

/**
 * Portfolio list rows use the id's stringId, the same key loadPortfolioProjectListSettings queries
 * with.
 */
fun LocalSettingsRepository.PortfolioProjectSettings.toDatabaseItem(appId: CytefenItemId) =
    PortfolioProjectListSettingsDatabaseItem(appId.stringId, sortBy, sortOrder)

fun PortfolioProjectListSettingsDatabaseItem.toPortfolioProjectSettings() =
    LocalSettingsRepository.PortfolioProjectSettings(sortBy, sortOrder)

class LocalSettingsRepositoryImpl(
    private val applicationContext: Context,
    database: CytefenRoomDatabase,
    private val metricsProvider: MetricsProvider
) : LocalSettingsRepository {

    private val localSettingsDao = database.localSettingsDao()

    // Kept in the app's default shared preferences; both grid and dashboard loads consult it
    // before querying the DAO.
    private val migrationFlag = MigratedLegacySettingsFlag(PreferenceManager.getDefaultSharedPreferences(applicationContext))

    override suspend fun loadGridSettings(gridItemId: CytefenItemId): LocalSettingsRepository.GridSettings? {
        // Only SHEET and REPORT ids pass; any other type throws IllegalStateException before
        // migration or the query can run.
        when (gridItemId.itemType) {
            CytefenItemType.SHEET,
            CytefenItemType.REPORT -> Unit
            else -> throw IllegalStateException("Check failed.")
        }

        // Migrating before the query means legacy rows are already in Room for this lookup; the
        // migration calls only save methods, so it never re-enters this load.
        if (migrationFlag.get()) {
            migrateLegacySettings()
        }

        // Returns null when no row matches both numericId and type.
        return localSettingsDao.queryGridItem(gridItemId.numericId, gridItemId.type)?.toGridSettings()
    }

    override suspend fun saveGridSettings(gridItemId: CytefenItemId, gridSettings: LocalSettingsRepository.GridSettings) {
        when (gridItemId.itemType) {
            CytefenItemType.SHEET,
            CytefenItemType.REPORT -> Unit
            else -> throw IllegalStateException("Check failed.")
        }

        localSettingsDao.insertGridItem(gridSettings.toDatabaseItem(gridItemId))
    }

    override suspend fun loadDashboardSettings(dashboardItemId: CytefenItemId): LocalSettingsRepository.DashboardSettings? {
        // check throws IllegalStateException unless the type is DASHBOARD or WORKAPP_DASHBOARD.
        check(dashboardItemId.itemType in allowedDashboardTypes)

        if (migrationFlag.get()) {
            migrateLegacySettings()
        }

        return localSettingsDao.queryDashboardItem(dashboardItemId.numericId)?.toDashboardSettings()
    }

    override suspend fun saveDashboardSettings(dashboardItemId: CytefenItemId, dashboardSettings: LocalSettingsRepository.DashboardSettings) {
        check(dashboardItemId.itemType in allowedDashboardTypes)

        localSettingsDao.insertDashboardItem(dashboardSettings.toDatabaseItem(dashboardItemId))
    }

    override suspend fun savePortfolioProjectListSettings(appId: CytefenItemId, portfolioProjectSettings: LocalSettingsRepository.PortfolioProjectSettings) {
        // Only WORKAPP_PORTFOLIO_PROJECT_LIST ids are accepted.
        when (appId.itemType) {
            CytefenItemType.WORKAPP_PORTFOLIO_PROJECT_LIST -> Unit
            else -> throw IllegalStateException("Check failed.")
        }

        localSettingsDao.insertPortfolioProjectListItem(portfolioProjectSettings.toDatabaseItem(appId))
    }

    override suspend fun loadPortfolioProjectListSettings(appId: CytefenItemId): LocalSettingsRepository.PortfolioProjectSettings? {
        // Unlike the save, this runs no type check and no migration; it returns null when no row
        // has this stringId.
        return localSettingsDao.queryPortfolioProjectListItem(appId.stringId)?.toPortfolioProjectSettings()
    }

    private class MigratedLegacySettingsFlag(preferences: SharedPreferences) : PersistentFlagBase(preferences) {
        /**
         * Preference key under which PersistentFlagBase stores this flag.
         */
        override val flagName = "localsettings.migratedlegacysettings"
        override var clearOnLogout = false
    }

    // Copies rows from the legacy local_grids table into the Room tables, then clears the legacy table.
    // The flag is marked complete whether or not the copy succeeded.
    private suspend fun migrateLegacySettings() {
        try {
            val databasePath = applicationContext.getDatabasePath("cytefen.db")
            // Opens the legacy database file directly rather than through Room; use in the next
            // line closes it even when an exception escapes.
            val database = SQLiteDatabase.openDatabase(databasePath.path, null, SQLiteDatabase.OPEN_READWRITE)
            database.use { db ->
                db.rawQuery("SELECT * FROM local_grids", null).use { cursor ->
                    cursor.moveToFirst()
                    // On an empty table isAfterLast is already true after moveToFirst, so the loop
                    // is skipped and the table is still cleared.
                    while (!cursor.isAfterLast) {
                        val itemId = itemIdFromCursor(cursor)
                        when (itemId.itemType) {
                            CytefenItemType.SHEET,
                            CytefenItemType.REPORT -> {
                                val gridSettings = gridSettingsFromCursor(cursor)
                                // Goes through the public save, so the type check runs again;
                                // DASHBOARD rows likewise pass the dashboard check in
                                // saveDashboardSettings.
                                saveGridSettings(itemId, gridSettings)
                            }
                            CytefenItemType.DASHBOARD -> {
                                val dashboardSettings = dashboardSettingsFromCursor(cursor)
                                saveDashboardSettings(itemId, dashboardSettings)
                            }
                            else -> {
                                // Aborts the whole loop. The catch below reports it, the delete is
                                // skipped, and rows saved before this one stay in Room.
                                throw IllegalArgumentException("unexpected type ${itemId.type} found in legacy local_grids database")
                            }
                        }
                        cursor.moveToNext()
                    }
                }
                // Reached only after every row was copied; any exception earlier leaves the legacy
                // table intact.
                db.delete("local_grids", null, null)
            }
        } catch (e: Exception) {
            metricsProvider.reportNonFatal(e, "failure migrating legacy local_grids database")
        } finally {
            migrationFlag.markComplete()
        }
    }

    private fun itemIdFromCursor(cursor: Cursor): CytefenItemId {
        // getColumnIndexOrThrow throws IllegalArgumentException if the legacy table lacks a
        // column, and the migration's catch reports it.
        val idValue = cursor.getLongOrThrow("id")
        val typeValue = cursor.getStringOrThrow("type")
        return CytefenItemId(idValue, typeValue)
    }

    private fun gridSettingsFromCursor(cursor: Cursor): LocalSettingsRepository.GridSettings {
        return LocalSettingsRepository.GridSettings(
            lastViewMode = cursor.getIntOrThrow("lastViewMode"),
            lastMobileViewFieldsToDisplay = cursor.getStringOrThrow("lastMobileViewFieldsToDisplay"),
            activeFilterId = cursor.getLongOrThrow("activeFilterId"),
            mobileViewIsInCompactMode = cursor.getIntOrThrow("mobileViewIsInCompactMode") == 1,
            lastCardIsInCompactMode = cursor.getIntOrThrow("lastCardIsInCompactMode") == 1,
            lastCardLevel = cursor.getIntOrThrow("lastCardLevel"),
            lastCardPivotColumnId = cursor.getLongOrThrow("lastCardPivotColumnId"),
            lastCardCalculatedValueColumnId = cursor.getLongOrThrow("lastCardCalculatedValueColumnId"),
            lastCardCalculatedValueFunction = cursor.getIntOrThrow("lastCardCalculatedValueFunction")
        )
    }

    // Copies only lastViewMode; storedViewModePriorities keeps its constructor default.
    private fun dashboardSettingsFromCursor(cursor: Cursor): LocalSettingsRepository.DashboardSettings {
        return LocalSettingsRepository.DashboardSettings(
            lastViewMode = cursor.getIntOrThrow("lastViewMode")
        )
    }

    private fun Cursor.getIntOrThrow(columnName: String): Int {
        return getInt(getColumnIndexOrThrow(columnName))
    }

    private fun Cursor.getLongOrThrow(columnName: String): Long {
        return getLong(getColumnIndexOrThrow(columnName))
    }

    private fun Cursor.getStringOrThrow(columnName: String) = getString(getColumnIndexOrThrow(columnName))

    // Shared by loadDashboardSettings and saveDashboardSettings. The legacy migration itself
    // produces only DASHBOARD ids.
    private val allowedDashboardTypes = arrayOf(CytefenItemType.DASHBOARD, CytefenItemType.WORKAPP_DASHBOARD)
}
