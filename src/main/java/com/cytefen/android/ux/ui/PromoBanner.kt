/*
 * Renders a full-width promo banner, styled from CytefenTheme, with an info icon, the given text
 * and a close button. Visibility lives in a remembered state that starts true in each new
 * composition. The composable never reads bannerClosedFlag, so the caller decides whether the
 * banner appears at all. Tapping the close area calls markComplete on the flag and then sets the
 * state to false, and AnimatedVisibility animates the row out. Test tags on the row and on the
 * close box let UI tests find both.
 */
package com.cytefen.android.ux.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.ux.R
import com.cytefen.android.ux.theme.CytefenTheme

@Composable
fun PromoBanner(
    bannerClosedFlag: PersistentFlagBase,
    text: String
) {
    CytefenTheme {
        // This state lives only in composition memory, so the banner shows again if it leaves and
        // re-enters composition.
        val shown = remember { mutableStateOf(true) }
        AnimatedVisibility(shown.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(CytefenTheme.colorScheme.primaryContainer)
                    .padding(CytefenTheme.dimens.xSmall)
                    .testTag("promo_banner_tag"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The null content description marks this icon as decorative for accessibility
                // services.
                Image(
                    painter = painterResource(R.drawable.ic_info_banner),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = CytefenTheme.dimens.xSmall),
                )
                // weight(1f) gives the text all the width left after the icons and spacer, so long
                // text wraps instead of pushing the close button off screen.
                Text(
                    text = text,
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = CytefenTheme.dimens.xSmall,
                            top = CytefenTheme.dimens.xSmall,
                            bottom = CytefenTheme.dimens.xSmall,
                        ),
                    style = CytefenTheme.typography.bodyLarge
                )
                // Keeps a fixed gap of the large dimension between the text and the close button.
                Spacer(Modifier.width(CytefenTheme.dimens.large))
                Box(
                    Modifier
                        .clickable {
                            // The flag is updated before the local state is changed.
                            bannerClosedFlag.markComplete()
                            shown.value = false
                        }
                        .testTag("close_button_tag"),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_close_banner),
                        contentDescription = stringResource(R.string.close_button),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(CytefenTheme.dimens.xSmall)
                    )
                }
            }
        }
    }
}
