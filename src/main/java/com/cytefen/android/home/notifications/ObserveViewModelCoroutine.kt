/*
 * Starts one child coroutine per view-model stream in the caller's scope, so all collectors run
 * side by side and stop when that scope is cancelled. Some streams are handled by the fragment's
 * own collector methods; the rest directly toggle visibility or text on the binding's views. The
 * function returns as soon as every collector has been launched.
 */
package com.cytefen.android.home.notifications

import androidx.core.view.isVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Kick off all coroutines needed to observe and update the UI every time the viewModel has new data.
 */
internal suspend fun CoroutineScope.observeViewModelCoroutine(fragment: NotificationsListFragment) {
    // Each collector gets its own launch because a collect call suspends for as long as its flow
    // keeps emitting, so running them in sequence would stop later ones from ever starting.
    launch { fragment.collectAllNotificationsState() }
    launch { fragment.collectRequestsNotificationsState() }
    launch { fragment.collectCurrentTabState() }
    launch { fragment.collectRefreshingState() }

    launch {
        fragment.notificationsListViewModel.showAllNotificationsListStateFlow.collect {
            fragment.binding.recyclerViewAll.isVisible = it
        }
    }

    launch {
        fragment.notificationsListViewModel.showRequestsNotificationsListStateFlow.collect {
            fragment.binding.recyclerViewRequests.isVisible = it
        }
    }

    launch {
        fragment.notificationsListViewModel.showEmptyOrUnavailableIconStateFlow.collect {
            fragment.binding.notificationsEmptyIcon.isVisible = it
        }
    }

    launch {
        fragment.notificationsListViewModel.emptyStateTitleStateFlow.collect {
            // An Int is passed to setText as a string resource id; any other value, null included,
            // hides the title.
            when (it) {
                is Int -> {
                    fragment.binding.notificationsEmptyTitle.isVisible = true
                    fragment.binding.notificationsEmptyTitle.setText(it)
                }
                else -> {
                    fragment.binding.notificationsEmptyTitle.isVisible = false
                }
            }
        }
    }

    launch {
        fragment.notificationsListViewModel.emptyStateBodyStateFlow.collect {
            // Same rule as the title: an Int shows the body text, anything else hides it.
            when (it) {
                is Int -> {
                    fragment.binding.notificationsEmptyBody.isVisible = true
                    fragment.binding.notificationsEmptyBody.setText(it)
                }
                else -> {
                    fragment.binding.notificationsEmptyBody.isVisible = false
                }
            }
        }
    }

    launch { fragment.collectBannerCountState() }

    launch { fragment.collectShowClearAllState() }
}
