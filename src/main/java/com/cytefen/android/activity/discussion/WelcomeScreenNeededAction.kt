/*
 * Action that only tells the view model's callback a welcome screen is needed, returning nothing.
 */
package com.cytefen.android.activity.discussion

import kotlinx.coroutines.CoroutineScope

internal class WelcomeScreenNeededAction(private val model: ConversationsViewModel) : KtAction<Unit> {
    override suspend fun invoke(scope: CoroutineScope) {
        model._callback.onWelcomeScreenNeeded()
    }
}
