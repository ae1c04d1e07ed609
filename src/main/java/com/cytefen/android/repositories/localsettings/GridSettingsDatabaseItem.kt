package com.cytefen.android.repositories.localsettings

import androidx.room.Entity

/**
 * Single DB item to cover needs for GridView and FilteredRows View.
 **/
@Entity(tableName = "local_settings", primaryKeys = ["id", "type"])
data class GridSettingsDatabaseItem(
    val id: Long,
    val type: String,
    val lastViewMode: Int,
    val lastMobileViewFieldsToDisplay: String?,
    val activeFilterId: Long,
    val mobileViewIsInCompactMode: Boolean,
    val lastCardIsInCompactMode: Boolean,
    val lastCardLevel: Int,
    val lastCardPivotColumnId: Long,
    val lastCardCalculatedValueColumnId: Long,
    val lastCardCalculatedValueFunction: Int,
)
