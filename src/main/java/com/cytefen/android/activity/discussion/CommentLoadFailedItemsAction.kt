/*
 * Action that rebuilds a thread's comment view models flagged with a loading error, using the
 * model's current attachment setting when the item factory creates them.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.CommentThread
import kotlinx.coroutines.CoroutineScope

internal class CommentLoadFailedItemsAction(private val model: ConversationsViewModel, private val commentThread: CommentThread) : KtAction<List<CommentViewModel>> {
    override suspend fun invoke(scope: CoroutineScope): List<CommentViewModel> {
        return model.itemFactory.createThreadViewModel(commentThread, model.areAttachmentsEnabled(), hasLoadingError = true)
    }
}
