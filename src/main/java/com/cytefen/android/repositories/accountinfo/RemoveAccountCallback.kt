/*
 * Account-removal callback that logs a failure as a warning and ignores start and success, so
 * removal results trigger no follow-up here.
 */
package com.cytefen.android.repositories.accountinfo

import android.content.Intent
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.logger.Logger

class RemoveAccountCallback : CytefenAccountManager.GetIntentOrImmediateCallback {
    override fun onException(ex: Exception) {
        Logger.w(ex, "cannot remove account")
    }

    override fun onStart() {}
    override fun onSuccess(intent: Intent) {}
}
