/*
 * Base for comment list items, keyed by a numeric id. By default an item offers no long-press
 * options and does not count as a single-comment thread; subclasses override both.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.R
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem

sealed class CommentViewModel(val id: Long) {
    open val longPressOptions: List<ChoiceBottomSheetItem>
        get() = emptyList()
    open val hasOnlyOneComment: Boolean
        get() = false

    /**
     * One shared instance of each menu item, which subclasses pick from to build their long-press
     * lists.
     */
    companion object {
        val copyTextBottomSheetItem =
            SimpleChoiceBottomSheetItem(R.string.comment_menu_copy_button)
        val editCommentBottomSheetItem = SimpleChoiceBottomSheetItem(R.string.edit_comment)
        val deleteCommentBottomSheetItem = SimpleChoiceBottomSheetItem(R.string.delete_comment)
        val deleteThreadBottomSheetItem =
            SimpleChoiceBottomSheetItem(R.string.comment_menu_delete_thread_button)
    }

}
