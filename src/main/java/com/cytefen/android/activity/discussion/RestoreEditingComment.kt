/*
 * Restores a saved comment edit from a list of view models. It finds the saved thread, expands its
 * replies if they are hidden, and then enters edit mode for the saved comment at its index in the
 * given list.
 */
package com.cytefen.android.activity.discussion

suspend fun ConversationsViewModel.restoreEditingComment(
    commentViewModels: List<CommentViewModel>,
    savedCommentId: Long,
    savedText: String?,
    savedCommentParentId: Long
) {
    val threadVm = commentViewModels.filterIsInstance<CommentThreadViewModel>()
        .firstOrNull { it.commentThread.id == savedCommentParentId }
        ?: return

    if (threadVm.canShowHideReplies && !threadVm.showAllReplies) {
        toggleShowRepliesInternal(threadVm)
    }

    val index = commentViewModels.findComment(savedCommentId)
    // If the saved comment is not in the list, nothing changes and savedEditingState is kept.
    if (index != -1) {
        val comment = when (val vm = commentViewModels[index]) {
            is CommentThreadViewModel -> vm.comment!!
            is CommentReplyViewModel -> vm.comment
            else -> throw IllegalStateException()
        }
        savedEditingState = null
        editingCommentState = ConversationsViewModel.EditingCommentState(comment, index)
        // A null saved text opens an empty authoring box.
        authoringboxText = savedText ?: ""
        uiStateLiveData.value = uiStateLiveData.value?.copy(
            authoringBoxState = authoringBoxState,
            isEditing = true,
            editingCommentIndex = index
        )
    }
}
