/*
 * Converts each emitted list of database items to repository home items and times the conversion
 * with a Firebase trace before passing the list downstream.
 */
package com.cytefen.android.repositories.home

import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import kotlinx.coroutines.flow.FlowCollector

class WorkspacesFlowCollector(
    private val collector: FlowCollector<List<HomeRepository.HomeItem>>,
    private val repository: HomeRepositoryImpl
) : FlowCollector<List<HomeDatabaseItem>> {

    override suspend fun emit(value: List<HomeDatabaseItem>) {
        FirebaseReporter.startTrace(UILabel.HOME_WORKSPACES_DB_TO_REPO_ITEMS)
        val items = with(repository) { value.toRepositoryHomeItems() }
        FirebaseReporter.stopTrace(UILabel.HOME_WORKSPACES_DB_TO_REPO_ITEMS)
        // Emitting after stopTrace keeps the time spent downstream out of the traced span.
        collector.emit(items)
    }
}
