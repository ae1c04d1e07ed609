/*
 * Shows a list of home items in the app theme, with pull-to-refresh, a thin top progress bar, and
 * a crossfade between an empty-state view and the item list. The caller owns the data and the
 * loading flag: it passes items and isFetchingItems, and the screen only reflects them. A pull
 * gesture runs onPullToRefresh in a coroutine tied to this composition, then animates the pull
 * indicator away. Item and options clicks go straight through to HomeItemList.
 */
package com.cytefen.android.home.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.ux.theme.CytefenTheme

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeItemsDisplay(
    items: List<HomeViewModelItem>,
    isFetchingItems: Boolean = false,
    @DrawableRes emptyStateIconRes: Int,
    emptyStateTitle: String?,
    emptyStateDescription: String? = null,
    onPullToRefresh: suspend () -> Unit,
    onItemClicked: (HomeViewModelItem) -> Unit,
    onOptionsClicked: ((HomeViewModelItem) -> Unit)? = null,
) {
    // This scope is cancelled when the composable leaves composition, which also cancels any
    // refresh still running in it.
    val scope = rememberCoroutineScope()
    val pullToRefreshState = rememberPullToRefreshState()
    CytefenTheme {
        Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
            val onRefresh: () -> Unit = remember(scope, onPullToRefresh, pullToRefreshState) {
                {
                    // The refresh callback is remembered on scope, onPullToRefresh and the pull
                    // state, so it is rebuilt only when one of them changes. The caller's suspend
                    // function runs to completion before animateToHidden, so the indicator is
                    // hidden only after the refresh returns.
                    scope.launch {
                        // Refresh, then hide the pull indicator once done
                        onPullToRefresh.invoke()
                        pullToRefreshState.animateToHidden()
                    }
                }
            }
            // The pull indicator's refreshing state follows isFetchingItems from the caller, not
            // the coroutine launched above. If the caller never sets that flag, the indicator
            // shows only while the gesture animates.
            PullToRefreshBox(
                isRefreshing = isFetchingItems,
                onRefresh = onRefresh,
                state = pullToRefreshState,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        state = pullToRefreshState,
                        isRefreshing = isFetchingItems,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .testTag("refresh_indicator"),
                        containerColor = CytefenTheme.colorScheme.surface,
                        color = CytefenTheme.colorScheme.primary,
                    )
                },
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A small spacer keeps the top gap only when there is no fetch and the pull
                    // indicator is not animating. Otherwise the linear bar shows. For example,
                    // after isFetchingItems turns false but while animateToHidden is still
                    // running, isAnimating is true, so the bar stays until the animation ends.
                    if (!isFetchingItems && !pullToRefreshState.isAnimating) {
                        Spacer(
                            Modifier
                                .size(CytefenTheme.dimens.xxSmall)
                                .testTag("progress_indicator_idle"),
                        )
                    } else {
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("progress_indicator_refresh"),
                            color = CytefenTheme.colorScheme.primary,
                            trackColor = CytefenTheme.colorScheme.surface,
                        )
                    }

                    Box(
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The crossfade runs whenever the items list changes by equality. An empty
                        // list shows the empty state with the given icon, title and optional
                        // description. A non-empty list shows HomeItemList, which receives both
                        // click callbacks; onOptionsClicked may be null.
                        Crossfade(
                            targetState = items, label = "home_items_display_crossfade",
                        ) { targetItems ->
                            if (targetItems.isEmpty()) {
                                HomeItemListEmptyState(
                                    iconRes = emptyStateIconRes,
                                    title = emptyStateTitle,
                                    description = emptyStateDescription,
                                )
                            } else {
                                HomeItemList(
                                    items = targetItems,
                                    onItemClick = onItemClicked,
                                    onOptionsClicked = onOptionsClicked,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
