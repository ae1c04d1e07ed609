package com.cytefen.android.repositories.localsettings

import androidx.room.Entity
import androidx.room.PrimaryKey

// Single DB item to cover needs for Dashboard View

@Entity(tableName = "dashboard_settings")
data class DashboardSettingsDatabaseItem(
    @PrimaryKey val id: Long,
    val lastViewMode: Int,
    val storedViewModePriorities: String,
)
