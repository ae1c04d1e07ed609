package com.cytefen.android.repositories.home

import com.cytefen.android.framework.model.CytefenItemId
import retrofit2.Response

// fetches the home navigation path of the item from the API
internal suspend fun HomeRepositoryImpl.homeNavigationDataCall(itemId: CytefenItemId): Response<HomeNavigationData> =
    apiService.getHomeNavigationPath(itemId.homeNavigationItemType, itemId.numericId)
