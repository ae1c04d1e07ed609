/*
 * Defines the expanded card view toolbar as an ordered item array for ToolbarAdapter, grouped into
 * a collaborate section and a modify section.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * Comment and attachment entries each pair a count item with an add item; the trailing 1 matches
 * the other expanded adapters, while the quick ones pass 0.
 */
class CardViewExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.CARD_TOOLBAR_COMMENT_COUNT, ActionItem.CARD_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.CARD_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CARD_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithProofVersion(ActionItem.CARD_TOOLBAR_OPEN_PROOF),
        HorizontalProofSeparator(),
        ActionItem.CARD_TOOLBAR_EDIT_ROW,
        ActionItem.CARD_TOOLBAR_UPDATE_REQUEST,
        ActionItem.CARD_TOOLBAR_SEND_ROW,
        ActionItem.CARD_TOOLBAR_SEND_ROW_LINK,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.CARD_TOOLBAR_DELETE
    ), 1)
