package com.cytefen.android.home.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.cytefen.android.home.R
import com.cytefen.android.ux.theme.CytefenTheme

/**
 *  Composable for an section heading for a Workspace Item List
 *  The section heading appears above each list of items
 *  @param title is the title of the section
 *  @param titleMaxLines is the maximum lines that the title will use
 *  @param icon is an optional icon to the left of the text
 */
@Composable
fun HomeListSectionHeading(
    modifier: Modifier = Modifier,
    title: String,
    titleMaxLines: Int = 2,
    @DrawableRes icon: Int? = null,
) {
    CytefenTheme {
        Surface(modifier = modifier.background(CytefenTheme.colorScheme.surface)) {
            Row(
                modifier = Modifier
                    .testTag("header")
                    .fillMaxWidth()
                    .padding(
                        horizontal = CytefenTheme.dimens.medium,
                        vertical = CytefenTheme.dimens.small
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // A null icon is the only way to omit it. A heading has no fallback drawable.
                if (icon != null) {
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        modifier = Modifier
                            .testTag("icon")
                            .padding(vertical = CytefenTheme.dimens.small)
                    )
                    // The gap is added only together with the icon, so a heading without an icon
                    // starts its text right at the row's horizontal padding.
                    Spacer(modifier = Modifier.padding(end = CytefenTheme.dimens.medium))
                }
                Text(
                    text = title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = titleMaxLines,
                    style = CytefenTheme.typography.titleSmall,
                )
            }
        }
    }
}

/**
 *  Composable for a list item in one of the Workspace Item Lists
 *  @param icon is the icon that appears to the left of the list item
 *  @param name is the name of the list item
 *  @param nameMaxLines is the maximum number of lines the name can expand to
 *  @param subtitle (optional) string that appears below the name
 *  @param subtitleMaxLines (optional) maximum lines that the subtitle may expand to
 *  @param onClick invoked when list item row is clicked
 *  @param onOptionsClicked (optional) invoked when the options button is clicked
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeListItem(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    name: String,
    nameMaxLines: Int = 2,
    subtitle: String? = null,
    subtitleMaxLines: Int = 2,
    onClick: () -> Unit,
    onOptionsClicked: (() -> Unit)? = null,
) {
    CytefenTheme {
        Surface(modifier = modifier.background(CytefenTheme.colorScheme.surface)) {
            // Long-pressing the row calls the same callback as the options button. When
            // onOptionsClicked is null, no long-click action is set, so only a plain tap does
            // anything.
            Row(
                modifier = Modifier
                    .testTag("home_item")
                    .combinedClickable(onClick = onClick, onLongClick = onOptionsClicked)
                    .fillMaxWidth()
                    .padding(horizontal = CytefenTheme.dimens.medium),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The weight gives the icon and text whatever width is left after the options
                // button. A long name then wraps and ellipsizes instead of pushing the button off
                // the end of the row.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The icon is decorative for accessibility. The name text beside it is what
                    // gets announced.
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        modifier = Modifier
                            .testTag("icon")
                            .padding(vertical = CytefenTheme.dimens.small)
                    )
                    Column(
                        modifier = Modifier.padding(start = CytefenTheme.dimens.medium),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = name,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = nameMaxLines,
                            style = CytefenTheme.typography.titleMedium,
                        )
                        // Only a null subtitle removes the second line. An empty string still lays
                        // out a Text of bodySmall height.
                        if (subtitle != null) {
                            Text(
                                text = subtitle,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = subtitleMaxLines,
                                style = CytefenTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // The button has its own clickable, so a tap on it is consumed there and does not
                // also trigger the row's onClick. Because clickable comes before padding, the
                // start padding is part of the tap target.
                if (onOptionsClicked != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_button_item_context_menu),
                        contentDescription = stringResource(R.string.menu_overflow),
                        modifier = Modifier
                            .testTag("options")
                            .clickable { onOptionsClicked() }
                            .padding(start = CytefenTheme.dimens.medium),
                    )
                }
            }
        }
    }
}
