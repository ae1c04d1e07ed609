/*
 * Holds the content lambdas for the approve and decline buttons of an access request. Each one
 * draws a centred string resource in the theme's titleSmall style inside a row. The two differ in
 * text colour and in horizontal padding.
 */
package com.cytefen.android.activity.notifications.details.accessrequest.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.cytefen.android.R
import com.cytefen.android.ux.theme.CytefenTheme

object AccessRequestButtonLabels {
    /**
     * Typed as a RowScope-receiver composable, so it can be passed directly as a button's row
     * content; the xxLarge start and end padding widens the approve button around its text.
     */
    internal val approveButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.access_request_notification_approve_button),
            modifier = Modifier
                .padding(
                    start = CytefenTheme.dimens.xxLarge,
                    end = CytefenTheme.dimens.xxLarge
                ),
            color = CytefenTheme.colorScheme.onPrimary,
            style = CytefenTheme.typography.titleSmall,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Adds no padding, so the decline button sizes to its text alone, and its colour is
     * onPrimaryContainer instead of onPrimary.
     */
    internal val declineButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.access_request_notification_decline_button),
            color = CytefenTheme.colorScheme.onPrimaryContainer,
            style = CytefenTheme.typography.titleSmall,
            textAlign = TextAlign.Center
        )
    }
}
