/*
 * Builds a polling error handler that sets the shared flag for a locked account, an unauthorized
 * server or a needed welcome screen.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.framework.network.CallException
import kotlin.jvm.internal.Ref

// Error handler used while polling; sets the flag when polling has to stop.
fun ConversationsViewModel.startPollingErrorHandler(stopPolling: Ref.BooleanRef) =
    object : ConversationsViewModel.ViewModelApiErrorHandler() {

        override fun onAccountLocked(callException: CallException) {
            stopPolling.element = true
        }

        override fun onServerUnauthorized(callException: CallException) {
            stopPolling.element = true
        }

        // A missing object returns false and does not stop polling.
        override fun onObjectNotFound(): Boolean = false

        override fun onWelcomeScreenNeeded(): Boolean {
            stopPolling.element = true
            // The flag is set first, and the base result is returned unchanged.
            return super.onWelcomeScreenNeeded()
        }

    }
