package com.cytefen.android.ux.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import com.cytefen.android.ux.theme.CytefenTheme

/**
 * A reusable bordered text field with placeholder text.
 *
 * This text field includes a border and placeholder text, which can be used for
 * input fields requiring visual distinction for different states like focus or error.
 *
 * @param codeTextField The current state of the text field, including the text content.
 * @param isFocused A state holding whether the text field is focused; updated on focus changes.
 * @param isError A boolean indicating whether the text field is in an erroneous state.
 * @param placeholderText The placeholder text to display when the field is empty.
 * @param onDoneAction The callback to invoke when the "Done" action is triggered via the keyboard.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun BorderedTextField(
    codeTextField: MutableState<TextFieldValue>,
    isFocused: MutableState<Boolean>,
    isError: Boolean,
    placeholderText: String,
    onDoneAction: () -> Unit
) {
    // The caller owns both the text and the focus state. Focus changes are written back into
    // isFocused, which drives the border color below.
    BasicTextField(
        value = codeTextField.value,
        singleLine = true,
        onValueChange = {
            // Input reaching 100 characters is ignored
            if (it.text.length < 100) {
                // A change that would bring the text to 100 characters or more is dropped whole,
                // not cut short, so the field holds at most 99. For example, pasting 5 characters
                // into 98 gives 103, and the field stays at 98.
                codeTextField.value = it
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .border(
                BorderStroke(CytefenTheme.dimens.outline,
                    color =
                        when {
                            // Focus is checked before error, so a focused field shows the primary
                            // border even while isError is true. The error color shows only once
                            // focus leaves.
                            isFocused.value -> CytefenTheme.colorScheme.primary
                            isError -> CytefenTheme.colorScheme.error
                            else -> CytefenTheme.colorScheme.outlineVariant
                        }
                ),
                shape = RoundedCornerShape(CytefenTheme.dimens.xxSmall)
            )
            .onFocusChanged { focusState ->
                isFocused.value = focusState.isFocused
            },
        keyboardOptions = KeyboardOptions (
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions (
            onDone = { onDoneAction() }
        ),
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = codeTextField.value.text,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = remember { MutableInteractionSource() },
                placeholder = (@Composable {
                    // The decoration box shows this placeholder only while the field's text is
                    // empty.
                    Text(
                        text = placeholderText,
                        color = CytefenTheme.colorScheme.onSurfaceVariant,
                        style = CytefenTheme.typography.bodyLarge
                    )
                }),
                contentPadding = TextFieldDefaults.contentPaddingWithoutLabel(
                    start = CytefenTheme.dimens.small,
                    top = CytefenTheme.dimens.small,
                    end = CytefenTheme.dimens.small,
                    bottom = CytefenTheme.dimens.small,
                )
            )
        }
    )
}
