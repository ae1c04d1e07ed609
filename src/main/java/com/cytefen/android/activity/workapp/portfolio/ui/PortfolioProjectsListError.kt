/*
 * Renders a full-screen error state for the portfolio project list: a caller-supplied drawable
 * above centered message text, on the theme's surface color. CytefenTheme wraps the whole tree, so
 * the color, spacing and typography lookups below resolve against it.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import com.cytefen.android.ux.theme.CytefenTheme

@Composable
fun PortfolioProjectsListError(
    text: String,
    @DrawableRes imageRes: Int
) {
    CytefenTheme {
        // The test tag lets UI tests find this error view.
        Surface(
            modifier = Modifier.fillMaxSize().testTag("project_list_error_test_tag"),
            color = CytefenTheme.colorScheme.surface
        ) {
            Column(
                modifier = Modifier.padding(CytefenTheme.dimens.large),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = imageRes),
                    contentDescription = null
                )
                // This Spacer is sized by padding, which applies on every side, so it takes twice
                // xSmall in each direction.
                Spacer(modifier = Modifier.padding(CytefenTheme.dimens.xSmall))
                Text(
                    text = text,
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.bodyMedium
                )
                // This trailing gap counts as part of the centered group, so it shifts the image
                // and text upward from the true center.
                Spacer(modifier = Modifier.padding(CytefenTheme.dimens.xxLarge))
            }
        }
    }
}
