/*
 * Renders the portfolio project table as a lazy list with a sticky, sortable header followed by
 * one row per project, each with a divider below it. The window size class picks the layout:
 * compact screens scroll horizontally at a fixed total width, while larger screens fill the
 * available width. A header column click first launches a scroll back to the top and then passes
 * the column to the caller's handler. Column dimensions are provided through a composition local
 * to everything composed inside the list.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectListColumn
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectModel
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsListState
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.ux.util.getWindowSize

import kotlinx.coroutines.launch

/**
 * The default builds a fresh PortfolioProjectListDimens, so reads outside a provider still get a
 * value; as a static local, a newly provided value recomposes the whole provided subtree.
 */
internal val LocalPortfolioProjectListDimens = staticCompositionLocalOf {
    PortfolioProjectListDimens()
}

/**
 * Displays a [LazyColumn] containing a header and portfolio project rows.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
internal fun PortfolioProjectListView(
    portfolioProjects: List<PortfolioProjectModel>,
    sortingState: PortfolioProjectsListState.SortingState,
    lazyListState: LazyListState,
    scrollState: ScrollState,
    bitmapCache: BitmapCache,
    portfolioProjectListColumnClick: (PortfolioProjectListColumn) -> Unit,
    portfolioProjectClick: (PortfolioProjectModel) -> Unit
) {
    BoxWithConstraints {
        val windowSizeClass = getWindowSize()
        // This is simply the negation of the compact flag below; the header and rows receive this
        // form, while the modifiers here use the compact one.
        val isBigScreen = !windowSizeClass.isCompactScreen

        val isCompactScreen = windowSizeClass.isCompactScreen
        // On compact screens, horizontalScroll lets the columns grow wider than the screen, and
        // the caller's scrollState holds the horizontal offset.
        var modifier: Modifier = if (isCompactScreen) {
            Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState)
        } else {
            Modifier
                .fillMaxWidth()
        }

        modifier = modifier.testTag("project_list")
        // This exposes "project_list" as a resource id so UI automation tools outside Compose
        // tests can find the list.
        modifier = modifier.semantics { testTagsAsResourceId = true }

        // Ensure any sorting operations cause the list to scroll to the top
        val scope = rememberCoroutineScope()
        // A new instance is created on each composition and handed to descendants through the
        // provider below.
        val dimens = PortfolioProjectListDimens()
        // On compact screens the list scrolls horizontally, so dividers span the fixed total width
        val totalWidthModifier = if (isCompactScreen) Modifier.width(dimens.totalWidth) else Modifier.fillMaxWidth()

        CompositionLocalProvider(LocalPortfolioProjectListDimens provides dimens) {
            LazyColumn(state = lazyListState, modifier = modifier) {
                // In the dividers, the fixed width comes before fillMaxWidth, so on compact
                // screens fillMaxWidth can only fill that fixed width and never the viewport.
                stickyHeader {
                    PortfolioProjectListViewHeader(
                        sortingState = sortingState,
                        useFillMaxWidth = isBigScreen,
                        portfolioProjectListColumnClick = { column ->
                            scope.launch {
                                // scrollToItem suspends, so it runs in the remembered scope; the
                                // caller's handler runs at once without waiting for the scroll,
                                // and index 0 is the sticky header item.
                                lazyListState.scrollToItem(0)
                            }
                            portfolioProjectListColumnClick(column)
                        }
                    )

                    // header divider
                    Divider(
                        modifier = totalWidthModifier
                            .fillMaxWidth()
                            .height(CytefenTheme.dimens.xxSmall)
                            .testTag("header_divider"),
                        thickness = CytefenTheme.dimens.xxSmall
                    )
                }

                // Each project yields one item holding its row and divider; no key is given, so
                // items are matched by position when sorting reorders the list.
                items(portfolioProjects) { projectModel ->
                    PortfolioProjectListViewRow(
                        model = projectModel,
                        bitmapCache = bitmapCache,
                        isBigScreen = isBigScreen,
                        onPortfolioProjectClick = portfolioProjectClick
                    )

                    // Row divider
                    Divider(
                        modifier = totalWidthModifier
                            .fillMaxWidth()
                            .height(CytefenTheme.dimens.divider)
                            .testTag("item_divider"),
                        thickness = CytefenTheme.dimens.divider
                    )
                }
            }
        }
    }
}
