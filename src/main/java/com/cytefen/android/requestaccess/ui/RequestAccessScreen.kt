/*
 * Composes the Request Access screen inside the app theme: a Scaffold whose top bar shows the
 * title string on a surface-coloured bar, and whose body comes from RequestAccessScreenContent.
 * The note text and focus flag are held here and passed down, so the content reads and writes the
 * same holders. RequestAccessScreenContent is first called with the state and view model, and the
 * function it returns is then invoked with the Scaffold's inner padding.
 */
package com.cytefen.android.requestaccess.ui

import androidx.activity.OnBackPressedCallback
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cytefen.android.requestaccess.R
import com.cytefen.android.requestaccess.RequestAccessViewModel
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * The Request Access screen: a top bar whose back arrow runs the activity's back callback, and the
 * note form of [RequestAccessScreenContent].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestAccessScreen(viewModel: RequestAccessViewModel, onBackPressedCallback: OnBackPressedCallback) {
    // remember keeps this holder across recompositions but not across activity recreation, so the
    // note starts empty each time the screen enters composition.
    val noteText = remember { mutableStateOf("") }
    // Starts false and is handed to the content together with the note, which reads and updates
    // it.
    val isFocused = remember { mutableStateOf(false) }
    CytefenTheme {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = stringResource(R.string.access_request_button_title)) },
                    navigationIcon = {
                        IconButton(onClick = { onBackPressedCallback.handleOnBackPressed() }) {
                            Icon(painter = painterResource(R.drawable.ic_back_arrow), contentDescription = null)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = CytefenTheme.colorScheme.surface),
                )
            },
        ) { innerPadding ->
            RequestAccessScreenContent(noteText, viewModel, isFocused)(innerPadding)
        }
    }
}
