/*
 * Converts each emitted list of repository home items into view model item objects through the
 * view model's own conversion extension, then forwards that list to the wrapped collector.
 */
package com.cytefen.android.home.home

import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.repositories.home.HomeRepository

import kotlinx.coroutines.flow.FlowCollector

class FavoritesItemsCollector(
    private val collector: FlowCollector<List<HomeViewModelItem.Object>>,
    private val viewModel: FavoritesViewModel
): FlowCollector<List<HomeRepository.HomeItem>> {

    override suspend fun emit(value: List<HomeRepository.HomeItem>) {
        collector.emit(with(viewModel) { value.toHomeViewModelItemObjects() })
    }

}
