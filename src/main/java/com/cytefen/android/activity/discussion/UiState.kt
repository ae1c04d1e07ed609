/*
 * Immutable snapshot of UI state for comment threads; isEditable, authoringBoxState and
 * selectedPosition have no defaults and must always be supplied.
 */
package com.cytefen.android.activity.discussion

data class UiState(
    val header: String? = null,
    val isLoading: Boolean = false,
    val noCommentThreads: Boolean = false,
    val isEditable: Boolean,
    val authoringBoxState: AuthoringBoxState,
    val selectedPosition: Int?,
    val canSubmitComment: Boolean = false,
    val isAttachmentEnable: Boolean = false,
    val showAttachmentBottomSheetDialog: Boolean = false,
    val isEditing: Boolean = false,
    val editingCommentIndex: Int? = null
)
