/*
 * Converts each database item list into repository home items and emits the result downstream,
 * timing the conversion with a trace.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import kotlinx.coroutines.flow.FlowCollector

internal class ItemsFlowCollector(private val collector: FlowCollector<List<HomeRepository.HomeItem>>, private val repo: HomeRepositoryImpl): FlowCollector<List<HomeDatabaseItem>> {
    override suspend fun emit(value: List<HomeDatabaseItem>) {
        // The trace covers only the conversion. stopTrace runs before the downstream emit, so time
        // spent in the collector is not counted.
        FirebaseReporter.startTrace(UILabel.HOME_SHEETS_DB_TO_REPO_ITEMS)
        val homeRepoItems = with(repo) { value.toRepositoryHomeItems() }
        FirebaseReporter.stopTrace(UILabel.HOME_SHEETS_DB_TO_REPO_ITEMS)
        collector.emit(homeRepoItems)
    }
}
