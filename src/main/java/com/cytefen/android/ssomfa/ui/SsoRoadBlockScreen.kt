/*
 * Draws a full-screen, centered and scrollable prompt that offers sign-in with SSO or dismissal.
 * It shows an optional illustration, then a title, an explanation, a primary button and a text
 * button, stacked in one Column. Each button only forwards its click to the matching callback, so
 * the caller decides what happens next. The screen keeps no state of its own apart from the
 * remembered scroll position. On compact windows the illustration and its spacer are dropped.
 */
package com.cytefen.android.ssomfa.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.cytefen.android.ssomfa.R
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.ux.util.isCompactWindowSize

/**
 * Stateless: both lambdas come from the caller, so changing what a button does never needs an edit
 * here.
 */
@Composable
fun SsoRoadBlockScreen(
    onSignInWithSsoClick: () -> Unit,
    onNotNowClick: () -> Unit
) {
    // Wrapping in CytefenTheme lets every CytefenTheme colour, dimension, shape and type lookup
    // below resolve inside this screen's own theme.
    CytefenTheme {
        // Order matters: the background fills the whole screen before padding insets the content.
        // wrapContentSize then centres a block no taller than the padded area, and verticalScroll
        // inside it scrolls any overflow. Putting scroll before the wrap would stop the content
        // from being vertically centred.
        Column(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(color = CytefenTheme.colorScheme.background)
                .padding(CytefenTheme.dimens.medium)
                .wrapContentSize(align = Alignment.Center)
                .verticalScroll(rememberScrollState())
        ) {
            // The illustration is only shown when there is enough room for it
            if (!isCompactWindowSize()) {
                // A null contentDescription marks the image as decorative, so accessibility
                // services skip it.
                Image(
                    painter = painterResource(id = R.drawable.ic_sso_road_block),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth()
                        .wrapContentHeight()
                )

                // The spacer sits inside the branch, so hiding the image also removes its gap and
                // the title moves up.
                Spacer(Modifier.size(CytefenTheme.dimens.xLarge))
            }

            Text(
                text = stringResource(id = R.string.sso_mfa_secured_sign_in_method),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
                textAlign = TextAlign.Center,
                style = CytefenTheme.typography.displayMedium
            )

            Spacer(Modifier.size(CytefenTheme.dimens.large))

            Text(
                text = stringResource(id = R.string.sso_sign_in_info),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
                textAlign = TextAlign.Center,
                style = CytefenTheme.typography.bodyMedium
            )

            Spacer(Modifier.size(CytefenTheme.dimens.large))

            // fillMaxWidth followed by wrapContentSize centres a button sized to its label across
            // the row, rather than stretching the button to full width.
            Button(
                onClick = onSignInWithSsoClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
                shape = CytefenTheme.shapes.extraSmall,
                colors = ButtonDefaults.buttonColors(
                    containerColor = CytefenTheme.colorScheme.primary
                )
            ) {
                Text(
                    text = stringResource(id = R.string.sso_mfa_sign_in_with_sso),
                    color = CytefenTheme.colorScheme.onPrimary,
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.headlineSmall
                )
            }

            Spacer(Modifier.size(CytefenTheme.dimens.xSmall))

            // The dismissal action uses the same centring as the primary button, and its text uses
            // the primary colour because TextButton has no filled container.
            TextButton(
                onClick = onNotNowClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
            ) {
                Text(
                    text = stringResource(id = R.string.sso_mfa_not_now),
                    color = CytefenTheme.colorScheme.primary,
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.headlineSmall
                )
            }
        }
    }
}
