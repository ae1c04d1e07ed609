/*
 * Defines a reduced expanded mobile view toolbar with collaborate, insert and modify sections,
 * passed to ToolbarAdapter with 1.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * Against MobileViewExpandedToolbarAdapter, it drops the proof entry and its separator, plus
 * update request, send row and send row link, and keeps edit row right after the attachment group.
 */
class WorkAppMobileViewExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.MOBILE_VIEW_TOOLBAR_COMMENT_COUNT, ActionItem.MOBILE_VIEW_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.MOBILE_VIEW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.MOBILE_VIEW_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItem.MOBILE_VIEW_TOOLBAR_EDIT_ROW,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_insert),
        ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_ABOVE,
        ActionItem.MOBILE_VIEW_TOOLBAR_INSERT_BELOW,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.MOBILE_VIEW_TOOLBAR_DELETE
    ), 1)
