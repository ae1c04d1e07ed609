/*
 * Holds one work app as a Room row in table workAppsDatabaseItem.
 */
package com.cytefen.android.repositories.workapps

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.apiclientprovider.dto.WorkAppData

/**
 * Keyed by id; the DAO filters on appType, orders by name, and matches lookups against either id
 * or directId.
 */
@Entity(tableName = "workAppsDatabaseItem")
data class WorkAppsDatabaseItem(
    @PrimaryKey val id: String,
    val name: String?,
    val appType: WorkAppData.AppType,
    val appLogo: String?,
    val appImage: String?,
    val appIcon: String?,
    val brandColor: Int?,
    val description: String?,
    val directId: String,
    val appOwnerEmail: String?,
    val appOwnerFirstName: String?,
    val appOwnerLastName: String?,
    val updatedAt: Long?)
