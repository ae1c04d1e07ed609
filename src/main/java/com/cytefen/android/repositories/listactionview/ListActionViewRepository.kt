/*
 * Declares a suspending contract for loading a list action view configuration and running row
 * actions.
 */
package com.cytefen.android.repositories.listactionview

import com.cytefen.android.apiclientprovider.dto.WorkAppData

interface ListActionViewRepository {
    suspend fun refresh(isPreviewApp: Boolean): WorkAppData.ListActionViewConfiguration
    suspend fun performAction(rowId: Long, actionId: String)
}
