/*
 * Action that builds a thread's comment view models on the Default dispatcher, then swaps them
 * into the model's item live data for that thread unless the result is stale.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.CommentThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CommentsLoadedAction(private val forceUpdate: Boolean, private val model: ConversationsViewModel, private val generation: Int, private val commentThread: CommentThread) : KtAction<Unit> {
    override suspend fun invoke(scope: CoroutineScope) {
        val items = withContext(Dispatchers.Default) {
            CommentsLoadedItemsAction(model, commentThread).invoke(this)
        }

        // only auto-replace if the generation has not changed
        if (forceUpdate) {
            model.replaceAllRelatedToThread(model.viewModelItemsLiveData, commentThread, items)
            return
        }
        // If polling has moved past the generation captured for this action (current 5 against
        // captured 4), newer results supersede these, so they are dropped.
        if (model.getCurrentPollingGeneration() > generation) {
            return
        }

        model.replaceAllRelatedToThread(model.viewModelItemsLiveData, commentThread, items)

    }
}
