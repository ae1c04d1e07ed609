/*
 * Defines the expanded mobile view toolbar as an ordered item array for ToolbarAdapter, with
 * collaborate, insert and modify sections, each opened by a Header and split from the next by a
 * HorizontalSeparator.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * It lists the same collaborate items as the card view adapter under MOBILE_VIEW constants, and
 * adds an insert section that holds insert above and insert below.
 */
class MobileViewExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.MOBILE_VIEW_TOOLBAR_COMMENT_COUNT, ActionItem.MOBILE_VIEW_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.MOBILE_VIEW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.MOBILE_VIEW_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithProofVersion(ActionItem.MOBILE_VIEW_TOOLBAR_OPEN_PROOF),
        HorizontalProofSeparator(),
        ActionItem.MOBILE_VIEW_TOOLBAR_EDIT_ROW,
        ActionItem.MOBILE_VIEW_TOOLBAR_UPDATE_REQUEST,
        ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW,
        ActionItem.MOBILE_VIEW_TOOLBAR_SEND_ROW_LINK,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_insert),
        ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_ABOVE,
        ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_BELOW,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.MOBILE_VIEW_TOOLBAR_DELETE
    ), 1)
