/*
 * Renders the home screen's item list and the screen shown when there is nothing to list, both
 * wrapped in the app theme and filling the available space. HomeItemList turns each
 * HomeViewModelItem into a section heading or a clickable row inside a lazy column, and asks the
 * caller for each row's subtitle and click handling. HomeItemListEmptyState shows a centred icon,
 * an optional title and an optional description in a scrollable column. Both tag their main nodes
 * so that UI tests can find them.
 */
package com.cytefen.android.home.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.getHomeDrawableId
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * A composable to be used when we have a list of items.
 */
@Composable
fun HomeItemList(
    items: List<HomeViewModelItem>,
    getItemSubtitle: (HomeViewModelItem) -> String? = { null },
    onItemClick: (HomeViewModelItem) -> Unit,
    onOptionsClicked: ((HomeViewModelItem) -> Unit)? = null,
) {
    CytefenTheme {
        // Remembered state keeps the list's scroll position across recompositions instead of
        // resetting it each time.
        val state = rememberLazyListState()

        Surface(
            modifier = Modifier
                .testTag("home_item_list")
                .background(color = CytefenTheme.colorScheme.surface)
                .fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier.testTag("home_item_lazy_column"),
                state = state
            ) {
                // Keys must be unique across the whole list, whatever the item type, because the
                // lazy list throws on a duplicate key. For example, a Header's textResId must
                // never equal an Object's cytefenItemId. Stable keys also let rows keep their
                // state when the list is reordered.
                items(
                    items,
                    key = { homeViewModelItem -> when (homeViewModelItem) {
                        is HomeViewModelItem.Header -> homeViewModelItem.textResId
                        is HomeViewModelItem.Object -> homeViewModelItem.cytefenItemId
                        is HomeViewModelItem.CollectionPage -> homeViewModelItem.pageId
                    }},
                ) { item ->
                    when (item) {
                        is HomeViewModelItem.Header -> HomeListSectionHeading(
                            title = stringResource(item.textResId),
                            icon = item.drawableResId
                        )

                        is HomeViewModelItem.Object -> HomeListItem(
                            icon = item.getHomeDrawableId(),
                            name = item.title,
                            subtitle = getItemSubtitle(item),
                            onClick = { onItemClick(item) },
                            onOptionsClicked = onOptionsClicked?.let { { onOptionsClicked(item) } }
                        )

                        is HomeViewModelItem.CollectionPage -> HomeListItem(
                            icon = item.getHomeDrawableId(),
                            name = item.title,
                            subtitle = getItemSubtitle(item),
                            onClick = { onItemClick(item) },
                            onOptionsClicked = onOptionsClicked?.let { { onOptionsClicked(item) } }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun HomeItemListEmptyState(
    iconRes: Int,
    title: String?,
    description: String? = null
) {
    CytefenTheme {
        // The scroll state lets the content still be reached when the icon and texts are taller
        // than the screen.
        val state = rememberScrollState()

        Surface(
            modifier = Modifier
                .testTag("home_items_empty_state")
                .background(color = CytefenTheme.colorScheme.surface)
                .padding(all = CytefenTheme.dimens.medium)
                .fillMaxSize()
                .verticalScroll(state)
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The image is decorative, so it has no content description.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.padding(all = CytefenTheme.dimens.small)
                )

                // If title is null, a small spacer takes its place, so the gap between the image
                // and the description is kept.
                title?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .testTag("empty_state_title")
                            .padding(all = CytefenTheme.dimens.small),
                        style = CytefenTheme.typography.displayMedium
                    )
                } ?: run {
                    Spacer(modifier = Modifier.padding(CytefenTheme.dimens.xSmall))
                }

                // The description is drawn only when it is not null. It is centred because it may
                // wrap over several lines.
                description?.let {
                    Text(
                        text = it,
                        modifier = Modifier.testTag("empty_state_description"),
                        style = CytefenTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
