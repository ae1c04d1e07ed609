/*
 * Room entity holding one portfolio project list's sort field and order, keyed by the appId
 * string.
 */
package com.cytefen.android.repositories.localsettings

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData

@Entity(tableName = "PortfolioProjectListSettings")
data class PortfolioProjectListSettingsDatabaseItem (
    @PrimaryKey(autoGenerate = false)
    var appId: String,
    var sortBy: PortfolioProjectsData.SortBy,
    var sortOrder: PortfolioProjectsData.SortOrder
)
