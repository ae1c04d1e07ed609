/*
 * Displays the view model's projects in a lazy list and turns the list's layout into paging and
 * app bar signals. The collected state and the lazy list state feed derived values. On each
 * recomposition these decide whether to request the next page or reset the error state, and
 * whether the list rests at its top. Header and name clicks go back to the view model.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsListViewModel
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * Shows the portfolio projects inside a surface, requests the next page when the end of the list is reached
 * and reports through [appBarExpanded] whether the list is resting at its top.
 */
@Composable
fun PortfolioProjectsList(
    bitmapCache: BitmapCache,
    viewModel: PortfolioProjectsListViewModel,
    scrollState: ScrollState,
    appBarExpanded: (Boolean) -> Unit
) {
    val projectListState by
        viewModel.portfolioProjectsListStateFlow.collectAsState()

    val loadingItemCount = if (projectListState.isLoading) 1 else 0
    // Counts one extra slot while a load runs, so 20 projects that are still loading give 21.
    val size = remember {
        derivedStateOf {
            projectListState.projects.size + if (projectListState.isLoading) 1 else 0
        }
    }

    val state = rememberLazyListState()

    val derivedState = remember {
        derivedStateOf {
            !state.isScrollInProgress && state.firstVisibleItemIndex == 0
        }
    }

    // True only when the list reports exactly one item more than size and its last item is shown;
    // for example, 20 idle projects need 21 list items with the item at index 20 visible.
    val shouldLoadMore = remember {
        derivedStateOf {
            state.layoutInfo.totalItemsCount > 1 &&
                size.value == state.layoutInfo.totalItemsCount - 1 &&
                state.isLastItemVisible()
        }
    }

    // Runs during composition, so it fires on every recomposition; while a load runs nothing new
    // is requested even if the end is shown.
    if (!projectListState.isLoading && shouldLoadMore.value) {
        viewModel.onEndOfListReached()
    } else if (!shouldLoadMore.value) {
        viewModel.onResetErrorState()
    }

    // Called on every recomposition, and true only when no scroll is running and the first visible
    // item is at index 0.
    appBarExpanded(derivedState.value)

    Surface(color = CytefenTheme.colorScheme.surface) {
        PortfolioProjectListView(
            portfolioProjects = projectListState.projects,
            sortingState = projectListState.sorting,
            lazyListState = state,
            scrollState = scrollState,
            bitmapCache = bitmapCache,
            portfolioProjectListColumnClick = remember(viewModel) {
                { clickedColumn ->
                    viewModel.onColumnHeaderClicked(
                        clickedColumn
                    )
                }
            },
            portfolioProjectClick = remember(viewModel) { { viewModel.onProjectNameClicked(it) } },
        )
    }
}

/**
 * An empty layout has no visible item, so the null index never equals -1 and the result is false.
 */
fun LazyListState.isLastItemVisible(): Boolean =
    layoutInfo.visibleItemsInfo.lastOrNull()?.index == layoutInfo.totalItemsCount - 1
