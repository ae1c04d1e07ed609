/*
 * Renders an access request's details in Compose from an AccessRequestDetailsViewModel. While data
 * is pending it shows a spinner; after that it shows a scrollable page with the requester, the
 * requested asset, an access-level picker and approve/deny buttons. AccessRequestDetailsScreen
 * picks between LoadingIndicator and AccessRequestContent based on the view model's state flow.
 * The content keeps the chosen access level in remembered state, hands it to AccessLevelDropdown
 * for display and to AccessButtons for submission. Apart from that state, every value is read
 * straight from view model properties during composition, and only the buttons and the two
 * clickable texts call back into the view model.
 */
package com.cytefen.android.activity.notifications.details.accessrequest.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsViewModel
import com.cytefen.android.activity.sharing.AccessLevelPresentation
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.ux.theme.CytefenTheme

@Composable
fun AccessRequestDetailsScreen(viewModel: AccessRequestDetailsViewModel, bitmapCache: BitmapCache) {
    CytefenTheme {
        // collectAsState triggers a recomposition on each emission, so leaving Loading swaps the
        // spinner for the content without any other trigger.
        val state by viewModel.accessRequestStateFlow.collectAsState()

        // Loading and NoDataError both show the spinner. Every other state falls through to
        // AccessRequestContent, which reads its data from view model properties rather than from
        // this state object.
        if (state == AccessRequestDetailsViewModel.UiState.Loading || state == AccessRequestDetailsViewModel.UiState.NoDataError) {
            LoadingIndicator()
        } else {
            AccessRequestContent(viewModel, bitmapCache)
        }
    }
}

/**
 * Selection is owned by the caller: selectedOption is only displayed, and picks are reported
 * through onValueChange. Only the open/closed flag lives here.
 */
@Composable
fun AccessLevelDropdown(selectedOption: AccessLevelPresentation, onValueChange: (AccessLevelPresentation) -> Unit, accessLevel: List<AccessLevelPresentation>) {
    // remember keeps the flag across recompositions, but it starts closed again whenever this
    // composable re-enters composition.
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxWidth()) {
        OutlinedButton(
            onClick = { expanded = !expanded },
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            shape = RoundedCornerShape(CytefenTheme.dimens.xSmall),
            border = BorderStroke(CytefenTheme.dimens.divider, CytefenTheme.colorScheme.outlineVariant),
            contentPadding = PaddingValues(start = CytefenTheme.dimens.xSmall, end = CytefenTheme.dimens.xSmall)
        ) {
            // weight(1f) lets the label take all width left in the button's row, which pushes the
            // arrow image to the end edge.
            Text(
                text = stringResource(id = selectedOption.stringRes),
                color = CytefenTheme.colorScheme.onPrimaryContainer,
                style = CytefenTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f)
            )
            Image(painterResource(R.drawable.ic_permission_dropdown_arrow_down), contentDescription = null)
        }

        // The menu anchors to the enclosing Box. Dismissing it by tapping outside only closes it
        // and leaves the selection unchanged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(CytefenTheme.colorScheme.surface)
        ) {
            // Emits one item per entry, in list order; an empty list opens an empty menu. A click
            // reports the option first and then closes the menu.
            accessLevel.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(id = option.stringRes))
                    },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Centres a fixed-size round-capped spinner in all the space its parent allows.
 */
@Composable
fun LoadingIndicator() {
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxSize()
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .size(CytefenTheme.dimens.xxLarge),
            color = CytefenTheme.colorScheme.primary,
            strokeCap = StrokeCap.Round
        )
    }
}

@Composable
fun AccessRequestContent(model: AccessRequestDetailsViewModel, cache: BitmapCache) {

    // Seeded once from model.requestedAccess. Because remember has no key, later changes to
    // requestedAccess do not reset the user's pick while this stays composed.
    val currentAccessLevel = remember { mutableStateOf(model.requestedAccess) }
    // padding sits before verticalScroll in the chain, so the inset stays fixed around the
    // scrolling region instead of scrolling with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CytefenTheme.colorScheme.background)
            .padding(CytefenTheme.dimens.medium)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = model.subject, style = CytefenTheme.typography.titleMedium)
        Spacer(Modifier.size(CytefenTheme.dimens.outline))
        Text(
            text = model.timestamp,
            color = CytefenTheme.colorScheme.onSurfaceVariant,
            style = CytefenTheme.typography.bodyMedium
        )
        Spacer(Modifier.size(CytefenTheme.dimens.large))
        UserInfo(model, cache)
        Spacer(Modifier.size(CytefenTheme.dimens.large))
        Divider(
            thickness = CytefenTheme.dimens.divider,
            color = CytefenTheme.colorScheme.outlineVariant
        )
        Spacer(Modifier.size(CytefenTheme.dimens.large))
        Text(
            text = stringResource(R.string.access_request_notification_requesting_access_to),
            style = CytefenTheme.typography.titleSmall
        )
        Spacer(Modifier.size(CytefenTheme.dimens.large))
        AssetInfo(model)
        Spacer(Modifier.size(CytefenTheme.dimens.large))
        // Writing the state here recomposes this function, which passes the new value to both the
        // dropdown label and AccessButtons.
        AccessLevelDropdown(currentAccessLevel.value, { currentAccessLevel.value = it }, model.accessLevel)
        Spacer(Modifier.size(CytefenTheme.dimens.xLarge))
        // width(IntrinsicSize.Min) sizes this column to the widest button's minimum intrinsic
        // width. The buttons' fillMaxWidth then makes both the same width, and the group is
        // centred horizontally.
        Column(
            modifier = Modifier
                .padding(CytefenTheme.dimens.medium)
                .width(
                    IntrinsicSize
                        .Min
                )
                .align(
                    Alignment
                        .CenterHorizontally
                ),
            verticalArrangement = Arrangement
                .spacedBy(CytefenTheme
                    .dimens
                    .xSmall),
            horizontalAlignment = Alignment
                .Start,
        ) {
            // AccessButtons emits its two buttons directly into this column, so the spacedBy gap
            // separates them.
            AccessButtons(model, currentAccessLevel.value)
        }
    }
}

@Composable
fun AssetInfo(model: AccessRequestDetailsViewModel) {
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    )
    {
        // The icon and its trailing spacer appear only when assetIcon is non-null. toInt() turns
        // the value into a resource id for painterResource, so it must name a drawable.
        model.assetIcon?.let {
            Image(
                painter = painterResource(it.toInt()),
                contentDescription = null,
                modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .align(Alignment.CenterVertically)
            )
            Spacer(Modifier.size(CytefenTheme.dimens.xSmall))
        }
        Column(
            modifier = Modifier.align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The AnnotatedString carries no annotations, so the click offset is ignored and a tap
            // anywhere on the name calls onAssetClick.
            val text = AnnotatedString(model.assetName)
            ClickableText(
                text = text,
                style = CytefenTheme.typography.labelLarge.copy(
                    color = CytefenTheme.colorScheme.primary
                ),
                onClick = { model.onAssetClick() }
            )
        }
    }
}

@Composable
fun UserInfo(model: AccessRequestDetailsViewModel, cache: BitmapCache) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    )
    {
        // factory creates the FaceView once for this composition slot and attaches the shared
        // cache. update then passes model.person, which may be null, along with false as the
        // second argument.
        AndroidView(
            factory = { context -> FaceView(context).apply { setBitmapCache(cache) } },
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape),
            update = { faceView -> faceView.setPerson(model.person, false) }
        )
        Spacer(Modifier.size(CytefenTheme.dimens.xSmall))
        Column(
            modifier = Modifier.align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null person shows an empty clickable name. Any tap on the text calls onEmailClick.
            ClickableText(
                text = AnnotatedString(model.person?.displayName ?: ""),
                style = CytefenTheme.typography.titleSmall.copy(
                    color = CytefenTheme.colorScheme.primary
                ),
                onClick = {
                    model.onEmailClick()
                }
            )
            Spacer(Modifier.size(CytefenTheme.dimens.xxSmall))

            // The message row appears only when the message is non-null and not blank, so
            // whitespace-only text adds nothing below the name.
            model.message?.let {
                if (it.isNotBlank()) {
                    Text(
                        text = it,
                        style = CytefenTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

/**
 * Both buttons send the currently selected access level. The boolean alone separates approve
 * (true) from deny (false), so a denial still carries the picked level.
 */
@Composable
fun AccessButtons(model: AccessRequestDetailsViewModel, selectedPermission: AccessLevelPresentation) {
    Button(
        onClick = {
            model.approveOrDeclineAccessRequest(
                true,
                selectedPermission.accessLevel
            )
        },
        modifier = Modifier
            .fillMaxWidth(),
        shape = CytefenTheme.shapes.extraSmall,
        colors = ButtonDefaults.buttonColors(containerColor = CytefenTheme.colorScheme.primary),
    ) {
        Text(
            text = stringResource(R.string.access_request_notification_approve),
        )
    }

    // Styled like the approve button but filled with outlineVariant instead of primary.
    Button(
        onClick = {
            model.approveOrDeclineAccessRequest(
                false,
                selectedPermission.accessLevel
            )
        },
        modifier = Modifier
            .fillMaxWidth(),
        shape = CytefenTheme.shapes.extraSmall,
        colors = ButtonDefaults.buttonColors(containerColor = CytefenTheme.colorScheme.outlineVariant),
    ) {
        Text(
            text = stringResource(R.string.access_request_notification_deny),
        )
    }
}
