/*
 * Lists the states the email-link activity reacts to: Init, Launch with its URI, or Error with a
 * message and an optional exception.
 */
package com.cytefen.android.activity.launcher

import android.net.Uri

import androidx.annotation.StringRes

sealed interface EmailLinkLaunchState {
    data object Init : EmailLinkLaunchState

    data class Launch(val uri: Uri?) : EmailLinkLaunchState
    data class Error(@StringRes val errorMessageResId: Int, val e: Exception? = null) : EmailLinkLaunchState
}
