/*
 * Collecting this flow collects the upstream repository flow, and each upstream list passes
 * through a FavoritesItemsCollector before it reaches the caller's collector.
 */
package com.cytefen.android.home.home

import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.repositories.home.HomeRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each list of favorite home items to view model item objects.
class FavoritesItemsFlow(
    private val upstream: Flow<List<HomeRepository.HomeItem>>,
    private val viewModel: FavoritesViewModel
) : Flow<List<HomeViewModelItem.Object>> {

    override suspend fun collect(collector: FlowCollector<List<HomeViewModelItem.Object>>) {
        // Each collect call starts a new upstream collection with its own adapter.
        return upstream.collect(FavoritesItemsCollector(collector, viewModel))
    }

}
