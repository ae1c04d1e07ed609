/*
 * Lays out the empty-portfolio title and body text, with no illustration, as one block in a
 * full-size ConstraintLayout padded horizontally. The block is a single Row pinned to the parent's
 * top and bottom and placed by a packed vertical chain. Inside it, a Column stacks a spacer, the
 * headline, another spacer and the centred body text.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.workapps.R

@Composable
@Suppress("FunctionNaming")
internal fun PortfolioProjectsEmptyListViewNoImage() {
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = CytefenTheme.dimens.medium)
            .fillMaxSize()
    ) {
        // Only one reference is needed, because the whole text block is positioned as a single
        // unit.
        val (textTitle) = createRefs()
        // Both texts share this modifier, so each spans the available width and its centred
        // alignment centres every line.
        val mediumTextHorizontalModifier = Modifier.fillMaxWidth()

        Row(
            modifier = Modifier.constrainAs(ref = textTitle) {
                // Linking both edges to the parent gives the chain free space above and below the
                // block to distribute.
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
        ) {
            val spacing = CytefenTheme.dimens.large
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This puts a large gap above the title as well as between the title and the body,
                // so the text starts below the block's top edge.
                Spacer(modifier = Modifier.height(spacing))
                Text(
                    text = stringResource(R.string.workapp_portfolio_empty_state_title),
                    modifier = mediumTextHorizontalModifier,
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.headlineLarge
                )
                Spacer(modifier = Modifier.height(spacing))
                // The body text wraps across lines, and any overflow is drawn rather than cut off
                // with an ellipsis.
                Text(
                    text = stringResource(R.string.workapp_portfolio_empty_state_text),
                    modifier = mediumTextHorizontalModifier,
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.bodyMedium,
                    overflow = TextOverflow.Visible,
                    softWrap = true,
                )
            }
        }

        // A packed chain with bias 0.4 splits the leftover vertical space 40% above and 60% below.
        // With 1000 px free, the block sits 400 px from the top, slightly above centre.
        createVerticalChain(textTitle, chainStyle = ChainStyle.Packed(0.4f))
    }
}
