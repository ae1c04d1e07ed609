/*
 * Shows a centered, scrollable form with a lock image, a title, a subtitle, a note field and a
 * submit button that sends the note through the view model. The note text and the focus flag are
 * MutableState objects supplied by the caller, so they keep their values across recompositions and
 * are shared with whoever created them. Typing writes the note state, focus changes write the
 * focus flag, and the border colour reads that flag. A button tap reads the current note and
 * passes it, with the current context, to the view model.
 */
package com.cytefen.android.requestaccess.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cytefen.android.requestaccess.R
import com.cytefen.android.requestaccess.RequestAccessViewModel
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * Content for the Request Access screen.
 */
@Suppress("LongMethod")
class RequestAccessScreenContent(
    private val noteTextDelegate: MutableState<String>,
    private val viewModel: RequestAccessViewModel,
    private val isFocusedDelegate: MutableState<Boolean>
) {
    /**
     * Called as a function, for example screenContent(innerPadding), so the caller's scaffold
     * padding is applied inside the full-screen background.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Order matters here: background comes before padding, so the padded edges are also filled
        // with the theme background. The wrapContentSize step centers the column, and
        // verticalScroll lets tall content, such as a large font or a small screen, scroll instead
        // of being clipped. rememberScrollState keeps the scroll offset across recompositions.
        val modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(CytefenTheme.colorScheme.background)
            .padding(innerPadding)
            .wrapContentSize(Alignment.Center)
            .verticalScroll(rememberScrollState())
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Local aliases for the shared state holders; reading .value below subscribes this
            // content to recomposition when they change.
            val noteText = noteTextDelegate
            val isFocused = isFocusedDelegate
            Image(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth()
                    .wrapContentHeight(),
                painter = painterResource(R.drawable.access_request_lock_icon),
                contentDescription = null
            )
            Spacer(Modifier.size(CytefenTheme.dimens.xLarge))
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
                textAlign = TextAlign.Center,
                text = stringResource(R.string.access_request_title),
                style = CytefenTheme.typography.displayMedium,
            )
            Spacer(Modifier.size(CytefenTheme.dimens.large))
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
                textAlign = TextAlign.Center,
                text = stringResource(R.string.access_request_subtitle),
                style = CytefenTheme.typography.bodyMedium,
            )
            Spacer(Modifier.size(CytefenTheme.dimens.large))
            // The field is controlled: it shows noteText.value, so text changes only when
            // onValueChange stores it. A paste that would turn 245 characters into 260 is dropped
            // entirely rather than cut to 250.
            BasicTextField(
                value = noteText.value,
                onValueChange = {
                    // Edits that would exceed 250 characters are ignored
                    if (it.length <= 250) {
                        // Writing the shared state triggers recomposition, which feeds the new
                        // text back into the field.
                        noteText.value = it
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CytefenTheme.dimens.small)
                    .focusable()
                    .onFocusChanged {
                        // Stores the latest focus state so the border below can switch colour when
                        // the field gains or loses focus.
                        isFocused.value = it.isFocused
                    }
                    .border(
                        border = BorderStroke(
                            width = CytefenTheme.dimens.outline,
                            color = if (isFocused.value) {
                                // Focused fields get the primary colour, matching the submit
                                // button.
                                CytefenTheme.colorScheme.primary
                            } else {
                                // Unfocused fields use the subdued outline colour.
                                CytefenTheme.colorScheme.outlineVariant
                            }
                        ),
                        shape = RoundedCornerShape(CytefenTheme.dimens.xxSmall)
                    )
                    .padding(CytefenTheme.dimens.medium)
                    .heightIn(
                        min = CytefenTheme.dimens.medium,
                        max = 100.dp
                    ),
                textStyle = LocalTextStyle.current.copy(
                    fontSize = CytefenTheme.typography
                        .displaySmall.fontSize.value.sp
                ),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences
                )
            ) { innerTextField ->
                innerTextField()
            }
            // The modifier chain above puts small padding outside the border and medium padding
            // inside it. heightIn keeps the text area between the medium dimension and 100.dp.
            Spacer(Modifier.size(CytefenTheme.dimens.large))
            // The context is read during composition, because composition locals cannot be read
            // inside the onClick callback.
            val context = LocalContext.current
            // Each tap sends the current note, which may be empty, to requestAccess. The button
            // stays enabled, so repeated taps call it again.
            Button(
                onClick = {
                    viewModel.requestAccess(context, noteText.value)
                },
                shape = CytefenTheme.shapes.extraSmall,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.Center),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CytefenTheme.colorScheme.primary
                )
            ) {
                // The label comes from a string resource, so it follows the device locale.
                Text(text = stringResource(R.string.access_request))
            }
        }
    }
}
