package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * A spinner with [message] under it, centered over the whole screen, while projects load.
 */
@Composable
fun FullScreenLoadingProgress(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().testTag("project_list_loading"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        Text(
            text = message,
            modifier = Modifier.padding(CytefenTheme.dimens.large),
            textAlign = TextAlign.Center,
            style = CytefenTheme.typography.bodyMedium
        )
    }
}
