/*
 * Renders one row of the portfolio project table. The entry composable derives an owner Person
 * from the model, then lays out four cells: name, created date, type and owner. Each cell is sized
 * by getRowModifier from LocalPortfolioProjectListDimens: on big screens the cells share the row
 * width equally by weight, otherwise each takes its fixed dimension. Text cells go through a local
 * ClickableText wrapper, and only the name cell forwards clicks, passing the whole model to the
 * caller. The owner cell embeds a view-based FaceView that draws from the shared BitmapCache.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectModel
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.framework.model.ProfileImage
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.util.getFormattedDate
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * Composable function to display a list view row for a portfolio project.
 *
 * @param model The portfolio project model.
 * @param onPortfolioProjectClick Callback function to handle clicks on the portfolio project.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PortfolioProjectListViewRow(
    model: PortfolioProjectModel,
    bitmapCache: BitmapCache,
    isBigScreen: Boolean,
    onPortfolioProjectClick: (PortfolioProjectModel) -> Unit
) {
    // The person is built once per composition of the row and handed only to the owner cell.
    val person = model.getPerson()
    // Every row gets the theme background; on big screens the row is also stretched across the
    // available width so the weighted cells have space to share.
    var modifier = Modifier.background(CytefenTheme.colorScheme.background)
    if (isBigScreen) {
        modifier = modifier.fillMaxWidth().width(IntrinsicSize.Max)
    }

    // The test tag is exposed as a resource id so UI tests outside Compose can find the row.
    Row(
        modifier = modifier.testTag("project_list_row").semantics { testTagsAsResourceId = true },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the name cell is clickable and uses the primary colour; the tapped character offset
        // is dropped and the whole model goes to the callback.
        PortfolioProjectListViewRowProjectField(
            modifier = Modifier.getRowModifier(LocalPortfolioProjectListDimens.current.projectName,
                this, isBigScreen),
            text = model.projectName,
            style = CytefenTheme.typography.bodyMedium
                .copy(color = CytefenTheme.colorScheme.primary),
            testTag = "project_name",
            onClick = { onPortfolioProjectClick(model) }
        )
        // The created date is formatted by getFormattedDate; this cell and the type cell keep the
        // defaults, so tapping them does nothing.
        PortfolioProjectListViewRowProjectField(
            modifier = Modifier.getRowModifier(LocalPortfolioProjectListDimens.current.created,
                this, isBigScreen),
            text = getFormattedDate(model.createdDate)
        )
        PortfolioProjectListViewRowProjectField(
            modifier = Modifier.getRowModifier(LocalPortfolioProjectListDimens.current.projectType,
                this, isBigScreen),
            text = model.projectType
        )
        PortfolioProjectListViewRowOwnerItem(
            modifier = Modifier.getRowModifier(LocalPortfolioProjectListDimens.current.projectOwner,
                this, isBigScreen),
            person = person,
            bitmapCache = bitmapCache
        )
    }
}

/**
 * Owner cell: a circular avatar followed by the owner's display name, separated by the theme's
 * xSmall gap; the name has no click handler.
 */
@Composable
fun PortfolioProjectListViewRowOwnerItem(modifier: Modifier, person: Person, bitmapCache: BitmapCache){
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(CytefenTheme.dimens.xSmall,
            Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The factory runs once to build the FaceView and attach the shared cache, while update
        // sets the person on recomposition so a reused view shows the current owner; the fixed
        // size plus the circle clip give a round avatar.
        AndroidView(
            factory = { context ->
                FaceView(context).apply {
                    setBitmapCache(bitmapCache) // Set the bitmap cache
                }
            },
            modifier = Modifier
                .size(LocalPortfolioProjectListDimens.current.projectOwnerImage)
                .clip(CircleShape)
                .testTag("owner_image"),
            update = { faceView ->
                faceView.setPerson(person, false)  // Update the FaceView with the new person data
            }
        )
        ClickableText(
            text = person.displayName)
    }
}

/**
 * Wraps one text in a start-aligned, vertically centred Row so the cell modifier (width or weight,
 * plus padding) applies to the Row rather than to the text; the defaults give plain body text, no
 * tag and a no-op click.
 */
@Composable
fun PortfolioProjectListViewRowProjectField(
    modifier: Modifier,
    text: String,
    style: TextStyle = CytefenTheme.typography.bodyMedium,
    testTag: String = "",
    onClick: (Int) -> Unit = {}
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ClickableText(text = text, style = style, testTag = testTag, onClick = onClick,)
    }
}

/**
 * Takes a plain String and tags it for tests; onClick receives the tapped character offset, which
 * the callers here ignore.
 */
@Composable
fun ClickableText(text: String, style:TextStyle = CytefenTheme.typography.bodyMedium,
                  testTag:String = "", onClick: (Int) -> Unit = {}){
    // Fully qualified so it calls the foundation composable; an unqualified ClickableText here
    // would resolve to this wrapper and recurse.
    androidx.compose.foundation.text.ClickableText(
        text = AnnotatedString(text),
        modifier = Modifier
            .testTag(testTag),
        style = style,
        onClick = onClick
    )

}
// Row cell modifier: weighted on big screens, fixed width otherwise
fun Modifier.getRowModifier(width: Dp, rowScope: RowScope,
                            isBigScreen: Boolean): Modifier = composed {
    // On big screens every cell gets weight 1, so the four cells split the row evenly (a 1000dp
    // row gives 250dp each) and the width argument is unused; on small screens each cell takes its
    // own fixed width.
    val boxModifier = if (isBigScreen) {
        with(rowScope) { // Use the rowScope instance to call weight
            this@composed.fillMaxWidth().weight(1f)
        }
    } else with(rowScope) {
        this@composed  // No weight in small screen context
            .width(width)
    }
    // Padding comes after the sizing, so it sits inside the cell's width or weighted share;
    // composed is needed because the theme dimension is read in a composable context.
    return@composed boxModifier.padding(CytefenTheme.dimens.medium)
}

/**
 * Extension function to convert a [PortfolioProjectModel] to a [Person].
 */
fun PortfolioProjectModel.getPerson() : Person {
    // A missing image id becomes an empty string so ProfileImage always receives a non-null id.
    val profileImage = ProfileImage(this.ownerImageId ?: "", 0, 0)
    // The owner email and name from the model feed a single-user Person for the owner cell.
    return Person.createSingleUser(this.ownerEmail, this.ownerName, profileImage)
}
