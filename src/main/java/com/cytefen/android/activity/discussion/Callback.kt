/*
 * Declares two notifications: new conversations being viewed, and a welcome screen being needed.
 */
package com.cytefen.android.activity.discussion

interface Callback {
    fun onViewingNewConversations()
    fun onWelcomeScreenNeeded()
}
