/*
 * Action that fetches the thread's pending comments from the async repository, keyed by defining
 * sheet id and thread id, and builds the thread's view models with them included.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.CommentThread
import kotlinx.coroutines.CoroutineScope

internal class CommentsLoadedItemsAction(private val model: ConversationsViewModel, private val commentThread: CommentThread) : KtAction<List<CommentViewModel>> {
    override suspend fun invoke(scope: CoroutineScope): List<CommentViewModel> {
        val pendingComments = model.asyncConversationsRepository.getPendingCommentsForThread(commentThread.definingSheetId, commentThread.id)
        return model.itemFactory.createThreadViewModel(commentThread, model.areAttachmentsEnabled(), pendingComments)
    }
}
