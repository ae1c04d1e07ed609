package com.cytefen.android.home.search

/**
 * Wraps the view model's clear-all as a suspend action that can be passed around and invoked.
 */
class ClearSearchHistoryAction(private val searchFragment: SearchFragment) {
    suspend operator fun invoke() {
        searchFragment.searchViewModel.onClearAllHistory()
    }
}
