/*
 * Shows the empty-portfolio illustration, title and body text stacked in a full-size
 * ConstraintLayout with horizontal padding. Five references are created: one for the image, two
 * for large spacers and two for the texts. Each gets a top link, and a final packed vertical chain
 * over all five sets their order and places the group vertically. The title and body share a
 * full-width modifier, so their centred alignment centres each line.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.workapps.R

/**
 * Empty portfolio projects content with an illustration above the title and the text,
 * all packed into one vertical chain.
 */
@Composable
@Suppress("FunctionNaming")
internal fun PortfolioProjectsEmptyListViewWithImage() {
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = CytefenTheme.dimens.medium)
            .fillMaxSize()
    ) {
        val (image, imageDividerBottom, textTitle, textDivider, textBody) = createRefs()
        // The painter is read before layout because its intrinsic size drives the image's aspect
        // ratio.
        val painter = painterResource(R.drawable.empty_portfolio)
        val spacing = CytefenTheme.dimens.large
        val mediumTextHorizontalModifier = Modifier.fillMaxWidth()

        Image(
            painter = painter,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(painter.intrinsicSize.width / painter.intrinsicSize.height)
                .constrainAs(ref = image) { top.linkTo(parent.top) },
            contentDescription = stringResource(R.string.workapps_empty_portfolio_image_description),
        )
        Spacer(
            modifier = Modifier
                .size(spacing)
                .constrainAs(ref = imageDividerBottom) { top.linkTo(textTitle.bottom) }
        )
        Text(
            text = stringResource(R.string.workapp_portfolio_empty_state_title),
            modifier = mediumTextHorizontalModifier.constrainAs(ref = textTitle) { top.linkTo(image.bottom) },
            textAlign = TextAlign.Center,
            style = CytefenTheme.typography.headlineLarge,
        )
        Spacer(
            modifier = Modifier
                .size(spacing)
                .constrainAs(ref = textDivider) { top.linkTo(textTitle.bottom) }
        )
        Text(
            text = stringResource(R.string.workapp_portfolio_empty_state_text),
            modifier = mediumTextHorizontalModifier.constrainAs(ref = textBody) { top.linkTo(textDivider.bottom) },
            textAlign = TextAlign.Center,
            style = CytefenTheme.typography.bodyMedium,
        )

        // The order of the arguments is the top-to-bottom order of the chain. Packed(0.4f) keeps
        // the items together and leaves 40% of the free vertical space above them and 60% below.
        createVerticalChain(image, imageDividerBottom, textTitle, textDivider, textBody, chainStyle = ChainStyle.Packed(0.4f))
    }
}
