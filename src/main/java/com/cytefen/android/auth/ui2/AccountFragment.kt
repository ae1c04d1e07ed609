/*
 * Optional message string resource for an account screen, with a tap handler that does nothing by
 * default.
 */
package com.cytefen.android.auth.ui2

import androidx.annotation.StringRes

interface AccountFragment {
    @get:StringRes val messageId: Int?

    fun onMessageClick() {}
}
