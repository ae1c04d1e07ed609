/*
 * Shows a screen for entering an emailed one-time MFA code and reports success through
 * onOtpVerified. The main composable collects the view model's OTP state and keeps the typed code
 * in a saveable MutableState that it shares with the text field and the verify button. The state's
 * uiState decides the error message, the verify button's colour and content, and whether the
 * keyboard Done action may verify. Its timer drives the resend countdown, and its otpData supplies
 * the attempts count shown in the error message. Both the Done action and the verify button call
 * verifyOtp with the current text, and the resend button calls sendOtp and waits for its callback
 * before it can be tapped again.
 */
package com.cytefen.android.ssomfa.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import com.cytefen.android.repositories.ssomfa.MfaOtpDetails
import com.cytefen.android.ssomfa.R
import com.cytefen.android.ssomfa.SsoMfaViewModel
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.ux.ui.BorderedTextField
import com.cytefen.android.ux.util.isCompactWindowSize
import kotlinx.coroutines.delay

/**
 * Uses an expression body, so the whole screen is the content lambda passed to CytefenTheme and
 * every theme value below resolves inside that theme.
 */
@Composable
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
internal fun MfaOtpScreen(
    viewModel: SsoMfaViewModel,
    onOtpVerified: () -> Unit
) = CytefenTheme() {
    // Each emission of the state flow recomposes the screen, and every uiState, otpData and timer
    // check below reads this snapshot.
    val mfaOtpScreenState by viewModel.mfaOtpUiStateFlow.collectAsState()
    val focusManager = LocalFocusManager.current
    // TextFieldValue.Saver keeps the text and selection across recreation. The same MutableState
    // object is handed to BorderedTextField and VerifyCodeButton, so typing, clearing and
    // verifying all work on one value.
    val codeTextFieldValue = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(
            TextFieldValue("")
        )
    }
    // Uses plain remember, so unlike the code text the focus flag is not restored after
    // recreation.
    val isFocused = remember { mutableStateOf(value = false) }

    // Recomputed on every recomposition by matching the current uiState against the three failure
    // states, which then drives error styling, the error row and the clearing effect below.
    val isError = setOf(
        SsoMfaViewModel.UiState.InvalidCode,
        SsoMfaViewModel.UiState.ValidationError,
        SsoMfaViewModel.UiState.IncorrectCode
    ).contains(mfaOtpScreenState.uiState)
    // A failed verification clears the entered code
    LaunchedEffect(mfaOtpScreenState.uiState) {
        // This runs once each time uiState changes, so text typed while an error state persists
        // is kept.
        if (isError) codeTextFieldValue.value = TextFieldValue("")
    }

    // The padding is applied before wrapContentSize, so the column is centred inside the padded
    // area, and verticalScroll lets it scroll when the content is taller than that area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(color = CytefenTheme.colorScheme.background)
            .padding(all = CytefenTheme.dimens.medium)
            .wrapContentSize(align = Alignment.Center)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The decorative image and the gap after it are only added when the window is not compact.
        if (!isCompactWindowSize()) {
            Image(
                painter = painterResource(id = R.drawable.ic_sso_road_block),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(align = Alignment.CenterHorizontally)
                    .wrapContentHeight(align = Alignment.CenterVertically)
            )

            Spacer(modifier = Modifier.size(CytefenTheme.dimens.xLarge))
        }

        Text(
            text = stringResource(id = R.string.sso_mfa_enter_verification_code),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentSize(align = Alignment.Center),
            textAlign = TextAlign.Center,
            style = CytefenTheme.typography.displayMedium
        )

        Spacer(modifier = Modifier.size(CytefenTheme.dimens.large))

        // The email is formatted into the message and passed again as styledText, so its first
        // occurrence in that message is drawn with headlineSmall's font weight.
        viewModel.currentAccountEmail
            .let { emailId ->
                Text(
                    text = buildAnnotatedString(
                        source = stringResource(
                            id = R.string.sso_mfa_verification_code_sent_to,
                            emailId
                        ),
                        styledText = emailId,
                        spanStyle = SpanStyle(fontWeight = CytefenTheme.typography.headlineSmall.fontWeight)
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentSize(align = Alignment.Center),
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.bodyMedium
                )
            }

        Spacer(modifier = Modifier.size(CytefenTheme.dimens.large))

        val textFieldPlaceHolder: String = stringResource(R.string.sso_mfa_enter_code)

        // Applies the same guard as the verify button: nothing is sent for an empty code or while
        // a check is running or has already succeeded, so pressing Done cannot start a second
        // verification.
        val onFocusAction: () -> Unit = {
            focusManager.clearFocus()
            if (codeTextFieldValue.value.text.isNotEmpty() && mfaOtpScreenState.uiState !in setOf(
                    SsoMfaViewModel.UiState.VerifyingCode,
                    SsoMfaViewModel.UiState.CorrectCode
                )
            ) {
                viewModel.verifyOtp(codeTextFieldValue.value.text)
            }
        }

        BorderedTextField(
            codeTextField = codeTextFieldValue,
            isFocused = isFocused,
            isError = isError,
            placeholderText = textFieldPlaceHolder,
            onDoneAction = onFocusAction
        )

        // Only the three failure states add the error row, so a normal layout has no gap for it.
        if (isError) {
            Spacer(modifier = Modifier.size(CytefenTheme.dimens.xSmall))

            VerificationCodeErrorRow(mfaOtpScreenState.otpData, mfaOtpScreenState.uiState)
        }

        Spacer(modifier = Modifier.size(CytefenTheme.dimens.small))

        // Receives only uiState, while the resend button below needs the whole state for its
        // timer.
        VerifyCodeButton(focusManager, viewModel, mfaOtpScreenState.uiState, codeTextFieldValue, onOtpVerified)

        Spacer(modifier = Modifier.size(CytefenTheme.dimens.xSmall))

        ResendCodeButton(focusManager, viewModel, mfaOtpScreenState)
    }
}

/**
 * Maps the failure state to a message. InvalidCode and ValidationError use fixed strings, and
 * every other state uses the plural resource with attemptsRemaining as both quantity and format
 * argument, so for example 1 selects the singular form and 3 the plural form. The caller only
 * composes this for the three failure states, so the else branch shows for IncorrectCode.
 */
@Composable
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
private fun VerificationCodeErrorRow(otpData: MfaOtpDetails, uiState: SsoMfaViewModel.UiState) {
    val errorText = when (uiState) {
        is SsoMfaViewModel.UiState.InvalidCode -> stringResource(id = R.string.sso_mfa_code_has_been_used)
        is SsoMfaViewModel.UiState.ValidationError -> stringResource(id = R.string.sso_mfa_incorrect_verification_code)
        else -> LocalContext.current.resources.getQuantityString(
            R.plurals.sso_mfa_verification_code_is_incorrect,
            otpData.attemptsRemaining,
            otpData.attemptsRemaining
        )
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CytefenTheme.dimens.xxSmall, Alignment.Start),
        modifier = Modifier
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_error_verification_code),
            contentDescription = null,
            modifier = Modifier
                .wrapContentWidth(align = Alignment.CenterHorizontally)
                .wrapContentHeight(align = Alignment.CenterVertically)
        )
        Text(
            text = errorText,
            modifier = Modifier.fillMaxWidth(),
            color = CytefenTheme.colorScheme.error,
            textAlign = TextAlign.Start,
            style = CytefenTheme.typography.bodyMedium
        )
    }

    // Adds a medium gap below the error row, on top of the caller's small spacer before the verify
    // button.
    Spacer(modifier = Modifier.size(CytefenTheme.dimens.medium))
}

/**
 * Draws the verify button. Its colours, enabled flag and content all follow uiState, and it starts
 * verification with the shared text state.
 */
@Composable
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
private fun VerifyCodeButton(
    focusManager: FocusManager,
    viewModel: SsoMfaViewModel,
    mfaOtpScreenState: SsoMfaViewModel.UiState,
    textFieldValue: MutableState<TextFieldValue>,
    onOtpVerified: () -> Unit
) {
    // In CorrectCode and VerifyingCode the button is disabled (see isButtonEnabled), so the
    // disabled colours are what actually show. The success colour marks a correct code and primary
    // stays behind the spinner, while other states fall back to the disabled container colour only
    // when the field is empty.
    val buttonColor: ButtonColors = when (mfaOtpScreenState) {
        is SsoMfaViewModel.UiState.CorrectCode -> {
            ButtonDefaults.buttonColors(
                containerColor = CytefenTheme.customColors.success,
                disabledContainerColor = CytefenTheme.customColors.success,
                disabledContentColor = CytefenTheme.customColors.onSuccess
            )
        }

        is SsoMfaViewModel.UiState.VerifyingCode -> {
            ButtonDefaults.buttonColors(
                containerColor = CytefenTheme.colorScheme.primary,
                disabledContainerColor = CytefenTheme.colorScheme.primary
            )
        }

        else -> {
            ButtonDefaults.buttonColors(
                containerColor = CytefenTheme.colorScheme.primary,
                disabledContainerColor = CytefenTheme.customColors.disabledContainer
            )
        }
    }
    // Enabled only with a non-empty code and outside VerifyingCode and CorrectCode. Empty text
    // therefore greys the button out in any other state.
    val isButtonEnabled = textFieldValue.value.text.isNotEmpty() && mfaOtpScreenState !in setOf(
        SsoMfaViewModel.UiState.VerifyingCode,
        SsoMfaViewModel.UiState.CorrectCode
    )

    // The click handler reads textFieldValue.value at the moment of the click, so remembering it
    // against the MutableState object is enough and it need not be rebuilt on each keystroke.
    Button(
        onClick = remember(focusManager, viewModel, textFieldValue) {
            {
                focusManager.clearFocus()
                viewModel.verifyOtp(textFieldValue.value.text)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(CytefenTheme.dimens.xxLarge)
            .testTag("verify_button_tag"),
        enabled = isButtonEnabled,
        shape = CytefenTheme.shapes.extraSmall,
        colors = buttonColor
    ) {
        when (mfaOtpScreenState) {
            is SsoMfaViewModel.UiState.CorrectCode -> {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier
                        .size(CytefenTheme.dimens.xLarge)
                        .testTag("check_icon_tag"),
                )
                // Called from the button content, so it runs each time this content is composed
                // while uiState is CorrectCode.
                onOtpVerified()
            }

            is SsoMfaViewModel.UiState.VerifyingCode -> {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(ButtonDefaults.IconSize)
                        .testTag("loading_indicator_tag"),
                    color = CytefenTheme.colorScheme.onPrimary,
                    strokeCap = StrokeCap.Round
                )
            }

            else -> {
                Text(
                    text = stringResource(id = R.string.sso_mfa_verify),
                    color = CytefenTheme.colorScheme.onPrimary,
                    textAlign = TextAlign.Center,
                    style = CytefenTheme.typography.headlineSmall
                )
            }
        }
    }
}

/**
 * Draws the resend control. It shows a seconds countdown taken from the state's timer and a
 * tappable resend label once the countdown reaches zero.
 */
@Composable
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
private fun ResendCodeButton(
    focusManager: FocusManager,
    viewModel: SsoMfaViewModel,
    mfaOtpScreenState: SsoMfaViewModel.MfaOtpUiState
) {

    // The remembered value only starts from the timer, and later timer values reach it through the
    // effect below.
    var remainingTime by remember { mutableLongStateOf(mfaOtpScreenState.timer) }
    // Local guard that is false from a resend tap until sendOtp invokes its completion callback.
    var isButtonEnabled by remember { mutableStateOf(true) }

    // Restarts whenever the timer value changes and cancels any countdown still running. A timer
    // of 30 ticks down once per second, 30 times, to 0, and emitting the same value again does not
    // restart the effect.
    LaunchedEffect(mfaOtpScreenState.timer) {
        remainingTime = mfaOtpScreenState.timer
        // Zero or a negative timer means no countdown, so the resend label is shown at once.
        if (remainingTime <= 0) {
            return@LaunchedEffect
        }
        while (remainingTime > 0) {
            delay(1000L)
            remainingTime -= 1
        }
    }

    // The button is clickable only when the countdown has finished and no resend is waiting for
    // its callback.
    val isButtonInteractionEnabled = remainingTime <= 0 && isButtonEnabled

    // The label colour follows only the in-flight flag. During the countdown the other text branch
    // uses the disabled colour whatever this value is.
    val buttonColor: Color = if (isButtonEnabled) {
        CytefenTheme.colorScheme.primary
    } else {
        CytefenTheme.customColors.disabled
    }
    TextButton(
        onClick = remember(focusManager, viewModel) {
            {
                // Disabling before the request stops repeated taps from starting several sends,
                // and the callback passed to sendOtp turns the button back on.
                isButtonEnabled = false
                focusManager.clearFocus()
                viewModel.sendOtp {
                    isButtonEnabled = true
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("resend_button_tag"),
        enabled = isButtonInteractionEnabled,
        shape = CytefenTheme.shapes.extraSmall
    ) {
        // Shows the plain resend label at zero or below, and otherwise the countdown message.
        if (remainingTime <= 0) {
            Text(
                text = stringResource(R.string.sso_mfa_resend_code),
                color = buttonColor,
                textAlign = TextAlign.Center,
                style = CytefenTheme.typography.headlineSmall
            )
        } else {
            // Bolds the seconds by styling the first place where the number's digits appear in the
            // formatted message.
            Text(
                text = buildAnnotatedString(
                    source = stringResource(
                        id = R.string.sso_mfa_resend_code_in,
                        remainingTime
                    ),
                    styledText = remainingTime.toString(),
                    spanStyle = SpanStyle(fontWeight = CytefenTheme.typography.headlineSmall.fontWeight)
                ),
                color = CytefenTheme.customColors.disabled,
                textAlign = TextAlign.Center,
                style = CytefenTheme.typography.bodyLarge
            )
        }
    }
}

@Stable
private fun buildAnnotatedString(
    source: String,
    styledText: String,
    spanStyle: SpanStyle
): AnnotatedString {

    var startIndex = source.indexOf(styledText)
    val endIndex = startIndex + styledText.length

    return AnnotatedString.Builder(source)
        .apply {
            // The check skips addStyle when styledText is not found, which would otherwise get the
            // negative start index from indexOf.
            if (startIndex >= 0) addStyle(spanStyle, startIndex, endIndex)
        }.toAnnotatedString()
}
