package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.Grid
import com.cytefen.android.model.UnreadConversationsInfo
import com.cytefen.android.repositories.conversations.RepositoryLastViewedData

/**
 * Marks the rows, and the sheet, whose conversations hold a comment newer than the user's last view
 * of them. A holder's last view is its own entry in lastViewedData, else the default for rows or for
 * the sheet, and never earlier than unreadThresholdMs or the time all was viewed. Each holder's two
 * times go into the grid's unread-conversations map, which the conversation screens update.
 */
fun getUnreadConversationsInfo(
    data: GridViewModelData,
    grid: Grid,
    allRows: List<RowViewModel>,
    lastViewedData: RepositoryLastViewedData,
    unreadThresholdMs: Long
) {
    val gridData = grid.gridData
    val earliestLastViewed = maxOf(unreadThresholdMs, lastViewedData.allViewed)

    fun isUnread(holderId: Long, threads: Collection<CommentThread>, defaultLastViewed: Long): Boolean {
        val maxLastCommentedAt = threads.maxOfOrNull { it.lastCommentedAt } ?: 0L
        val lastViewed = maxOf(lastViewedData.mapping[holderId]?.lastViewedTimestamp ?: defaultLastViewed, earliestLastViewed)
        gridData.unreadConversationsInfoMap[holderId] = UnreadConversationsInfo(lastViewed, maxLastCommentedAt, holderId)
        return maxLastCommentedAt > lastViewed
    }

    var anyUnread = false
    for (row in allRows) {
        if (row !is GridRow) {
            continue
        }
        val threads = ArrayList<CommentThread>()
        gridData.commentThreads.forEachInRow(row.id) { thread ->
            threads.add(thread)
            true
        }
        val rowUnread = isUnread(row.id, threads, lastViewedData.defaultAllViewedTimestampForRows)
        row.hasUnreadConversations = rowUnread
        (row.getCell(0) as? RowIndexCell)?.setHasUnreadConversations(rowUnread)
        anyUnread = anyUnread || rowUnread
    }
    val sheetId = grid.definingSheetId
    val sheetUnread = isUnread(sheetId, gridData.getCommentThreadsForHolder(sheetId).orEmpty(), lastViewedData.defaultAllViewedTimestampForSheet)
    data.m_hasUnreadConversations = anyUnread || sheetUnread
}
