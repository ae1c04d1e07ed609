/*
 * Writes only the non-null fields among name, favorite and offline availability to the local home
 * database, with no server call. Each field has its own DAO update, done in that order.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId

class UpdateLocalItemBlock(
    private val name: String?,
    private val repository: HomeRepositoryImpl,
    private val itemId: CytefenItemId,
    private val favorite: Boolean?,
    private val availableOffline: Boolean?
) {
    suspend fun run() {
        name?.let {
            repository.homeDao.updateName(HomeDatabaseItemName(itemId.stringId, itemId.type, it))
        }

        favorite?.let {
            repository.homeDao.updateFavorite(HomeDatabaseItemDoFavorite(itemId.stringId, itemId.type, it))
        }

        availableOffline?.let {
            repository.homeDao.updateAvailableOffline(HomeDataItemOffline(itemId.stringId, itemId.type, it))
        }
    }
}
