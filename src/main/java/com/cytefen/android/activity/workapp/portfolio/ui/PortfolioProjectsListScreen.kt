/*
 * Shows a full-screen progress, an error view, an empty view or the project list, chosen from the
 * collected list state. It also starts or cancels the view model's count-down timer as loading
 * begins or ends. The count-down value picks which loading message is shown.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource

import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsListViewModel
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.workapps.R

@Composable
fun PortfolioProjectsListScreen(
    bitmapCache: BitmapCache,
    viewModel: PortfolioProjectsListViewModel,
    appBarExpanded: (Boolean) -> Unit = {}
) {
    val portfolioProjectsListState by viewModel.portfolioProjectsListStateFlow.collectAsState()
    val scrollState = rememberScrollState()

    // Switches to the longer-wait text only when countDownOver holds exactly 2; any other value
    // keeps the normal loading text.
    val message = if (viewModel.countDownOver.collectAsState().value == 2) {
        stringResource(R.string.workapp_taking_longer_than_expected)
    } else {
        stringResource(R.string.workapp_portfolio_loading)
    }

    // Runs on every recomposition, so the start or cancel call repeats while the state stays the
    // same.
    portfolioProjectsListState.let { projectListState ->
        if (projectListState.isLoading) {
            viewModel.startCountDownTimer()
        } else {
            viewModel.cancelCountDownTimer()
        }

        when {
            projectListState.projects.isEmpty() -> {
                // When there are no projects, loading takes priority over an error, and an error
                // takes priority over the empty view.
                when {
                    projectListState.isLoading -> {
                        FullScreenLoadingProgress(message)
                    }

                    projectListState.error != null -> {
                        PortfolioProjectsListError(
                            text = stringResource(R.string.error_generic_server_message),
                            imageRes = R.drawable.ic_empty_state_portfolio_projects_list
                        )
                    }

                    else -> {
                        PortfolioProjectsEmptyListView()
                    }
                }
            }

            else -> {
                PortfolioProjectsList(bitmapCache, viewModel, scrollState, appBarExpanded)
                // The list stays composed during page loads, with the progress composed after it.
                if (projectListState.isLoading) {
                    FullScreenLoadingProgress(message = message)
                }
            }
        }
    }
}
