/*
 * Draws the sortable header row of the portfolio project list. PortfolioProjectListViewHeader
 * places four header cells in a Row. It reads their widths from LocalPortfolioProjectListDimens
 * and passes the current SortingState and the click callback to three of them. The owner cell gets
 * neither, so it never sorts or shows an icon. Each cell is clickable with a ripple. When its
 * column equals sortingState.sortByColumn, it also shows an arrow icon whose drawable and content
 * description come from the SortOrder helpers at the end of the file.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectListColumn
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsListState.SortingState
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData.SortOrder
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.workapps.R

@Composable
fun PortfolioProjectListViewHeader(
    sortingState: SortingState,
    useFillMaxWidth: Boolean,
    portfolioProjectListColumnClick: (PortfolioProjectListColumn) -> Unit,
) {
    Row(
        modifier = Modifier
            .background(CytefenTheme.colorScheme.background)
            .then(
                if (useFillMaxWidth) {
                    // In fill mode the row spans its parent, and each cell below takes an equal
                    // weight instead of its fixed width.
                    Modifier.fillMaxWidth().width(IntrinsicSize.Max)
                } else {
                    Modifier
                }
            )
            .testTag("project_list_header"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        PortfolioProjectListViewHeaderItem(
            width = LocalPortfolioProjectListDimens.current.projectName,
            text = stringResource(id = R.string.header_project_name),
            useFillMaxWidth = useFillMaxWidth,
            portfolioProjectListColumn = PortfolioProjectListColumn.PROJECT_NAME,
            sortingState = sortingState,
            portfolioProjectListColumnClick = portfolioProjectListColumnClick,
        )
        PortfolioProjectListViewHeaderItem(
            width = LocalPortfolioProjectListDimens.current.created,
            text = stringResource(id = R.string.header_created),
            useFillMaxWidth = useFillMaxWidth,
            portfolioProjectListColumn = PortfolioProjectListColumn.DATE_CREATED,
            sortingState = sortingState,
            portfolioProjectListColumnClick = portfolioProjectListColumnClick,
        )
        PortfolioProjectListViewHeaderItem(
            width = LocalPortfolioProjectListDimens.current.projectType,
            text = stringResource(id = R.string.header_project_type),
            useFillMaxWidth = useFillMaxWidth,
            portfolioProjectListColumn = PortfolioProjectListColumn.PROJECT_TYPE,
            sortingState = sortingState,
            portfolioProjectListColumnClick = portfolioProjectListColumnClick,
        )
        // Gets no column or sorting state, so clicking it does nothing and it never shows a sort
        // icon.
        PortfolioProjectListViewHeaderItem(
            width = LocalPortfolioProjectListDimens.current.projectOwner,
            text = stringResource(id = R.string.header_project_owner),
            useFillMaxWidth = useFillMaxWidth,
        )
    }
}

@Composable
fun RowScope.PortfolioProjectListViewHeaderItem(
    width: Dp,
    text: String,
    useFillMaxWidth: Boolean = false,
    portfolioProjectListColumn: PortfolioProjectListColumn? = null,
    sortingState: SortingState? = null,
    portfolioProjectListColumnClick: (PortfolioProjectListColumn) -> Unit = {},
) {
    // With useFillMaxWidth, weight(1f) shares the row equally among the cells and width is
    // ignored. Otherwise the cell is exactly width wide, for example 144.dp for the name column
    // with default dimens.
    val widthModifier = if (useFillMaxWidth) {
        Modifier.fillMaxWidth().weight(1f)
    } else {
        Modifier.width(width)
    }

    val modifier = widthModifier
        .absolutePadding(
            top = CytefenTheme.dimens.medium,
            bottom = CytefenTheme.dimens.medium,
        )
        .align(Alignment.CenterVertically)

    // Remembered so the ripple keeps the same interaction state across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val indication = ripple(
        color = CytefenTheme.colorScheme.surface,
    )

    // Keyed on the column and the callback, so the lambda is rebuilt only when either changes. A
    // null column makes the click a no-op.
    val onClick = remember(portfolioProjectListColumn, portfolioProjectListColumnClick) {
        {
            portfolioProjectListColumn?.also(portfolioProjectListColumnClick)
            // Makes the lambda return Unit as clickable expects; without it the lambda would
            // return the column from also.
            Unit
        }
    }

    Row(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = indication,
            onClick = onClick,
        ),
        horizontalArrangement = Arrangement.spacedBy(
            CytefenTheme.dimens.xSmall,
            Alignment.Start,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight(1f, false) the text can shrink to leave room for the icon but does not
        // stretch to fill the cell.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f, false)
                .padding(start = CytefenTheme.dimens.medium),
            style = CytefenTheme.typography.headlineSmall,
        )

        if (sortingState != null) {
            // Only the column the list is currently sorted by shows an arrow.
            if (isSortingVisible(portfolioProjectListColumn, sortingState)) {
                val context = LocalContext.current
                // The test tag is the header text with "sort_icon" appended directly, with no
                // separator.
                Image(
                    painter = painterResource(id = getSortingIcon(sortingState.sortOrder)),
                    contentDescription = getSortingDescription(context, sortingState.sortOrder, text),
                    modifier = Modifier
                        .testTag(text + "sort_icon"),
                )
            }
        }
    }
}

/**
 * Plain equality check, so a cell with a null column matches only if sortByColumn is also null.
 */
fun isSortingVisible(
    portfolioProjectListColumn: PortfolioProjectListColumn?,
    sortingState: SortingState,
): Boolean =
    portfolioProjectListColumn == sortingState.sortByColumn

/**
 * The description is the localized direction phrase, then a space, then the column's header text.
 * getText returns a CharSequence, so toString is applied before concatenating.
 */
fun getSortingDescription(context: Context, sortOrder: SortOrder, column: String): String = when (sortOrder) {
    SortOrder.ASC -> context.getText(R.string.sort_portfolio_project_column_asc)
    SortOrder.DESC -> context.getText(R.string.sort_portfolio_project_column_desc)
}.toString() + " " + column

@DrawableRes
fun getSortingIcon(
    sortOrder: SortOrder,
) = when (sortOrder) {
    // This when is exhaustive over both SortOrder values, so adding a value to SortOrder stops
    // this from compiling until it is mapped.
    SortOrder.ASC -> R.drawable.ic_sort_ascending_up_arrow
    SortOrder.DESC -> R.drawable.ic_sort_descending_down_arrow
}
