/*
 * Collects composition states from a flow and, for each one, refreshes the comment input view's
 * reply, save and attachment buttons.
 */
package com.cytefen.android.activity.discussion

import kotlinx.coroutines.flow.FlowCollector

class CompositionStateCollector constructor(
    private val activity: CommentActivityCommon<*>
) : FlowCollector<CompositionState> {

    override suspend fun emit(value: CompositionState) {
        val inputView = activity.binding.commentInputView

        inputView.updateReplyAndSaveButtonStates(value)
        inputView.updateAttachmentButtonState(value)
    }
}
