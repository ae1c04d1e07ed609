/*
 * Pairs each type filter choice of the search sheet with its label resource and the item type it
 * selects.
 */
package com.cytefen.android.home.common

import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.R

/**
 * The item types that a global search can be limited to, with their labels.
 */
enum class SearchTypeAction(val stringId: Int, val itemType: CytefenItemType) {
    SHEETS(R.string.bottom_sheet_filter_sheet, CytefenItemType.SHEET),
    ROWS(R.string.bottom_sheet_filter_rows, CytefenItemType.ROW),
    REPORTS(R.string.bottom_sheet_filter_reports, CytefenItemType.REPORT),
    DASHBOARDS(R.string.bottom_sheet_filter_dashboards, CytefenItemType.DASHBOARD),
    /**
     * The choice and its item type need not share a name: templates select USER_TEMPLATE items,
     * and conversations select COMMENT_THREAD items.
     */
    TEMPLATES(R.string.bottom_sheet_filter_templates, CytefenItemType.USER_TEMPLATE),
    WORKSPACES(R.string.bottom_sheet_filter_workspaces, CytefenItemType.WORKSPACE),
    FOLDERS(R.string.bottom_sheet_filter_folders, CytefenItemType.FOLDER),
    CONVERSATIONS(R.string.bottom_sheet_filter_conversations, CytefenItemType.COMMENT_THREAD),
    ATTACHMENTS(R.string.bottom_sheet_filter_attachments, CytefenItemType.ATTACHMENT),
    SUMMARY_FIELDS(R.string.bottom_sheet_filter_summary_fields, CytefenItemType.SUMMARY_FIELD),
}
