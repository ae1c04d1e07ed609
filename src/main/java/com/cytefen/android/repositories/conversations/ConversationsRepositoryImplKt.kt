/*
 * Converts the server's last-viewed response into the repository's flat map from holder id to
 * item, along with fallback all-viewed timestamps for sheets and rows.
 */
package com.cytefen.android.repositories.conversations

internal fun LastViewedItems.getHolderData(
    mapping: MutableMap<Long, RepositoryLastViewedItem>,
    holderType: ConversationsHolderType
) {
    // Absent unread items leave the map untouched; string ids must parse as Long or toLong throws,
    // and a repeated id overwrites the earlier entry.
    val lastViewedItems = unreadItems ?: return
    for ((holderId, item) in lastViewedItems) {
        mapping[holderId.toLong()] = item.toRepositoryLastViewedItem(holderId, holderType)
    }
}

internal fun LastViewedConversationsResponse.toRepositoryLastViewedData(): RepositoryLastViewedData {
    val defaultTimeStamp = lastViewedResult.defaultAllViewedTimestamp
    val mapping = mutableMapOf<Long, RepositoryLastViewedItem>()
    // Each entry with unread rows or a sheet overwrites these, so the last such entry wins, and
    // zero means none supplied one.
    var rowAllViewedTimestamp = 0L
    var sheetAllViewedTimestamp = 0L
    lastViewedResult.lastViewedData.forEach { (_, data) ->
        data.unreadSheet?.apply {
            getHolderData(
                mapping,
                ConversationsHolderType.SHEET
            )
            sheetAllViewedTimestamp = allViewedTimestamp
        }
        data.unreadRows?.apply {
            getHolderData(
                mapping,
                ConversationsHolderType.ROW
            )
            rowAllViewedTimestamp = allViewedTimestamp
        }
    }
    return RepositoryLastViewedData(
        mapping = mapping,
        timestamp = timestamp,
        message = message,
        resultCode = resultCode,
        status = status,
        allViewed = defaultTimeStamp,
        defaultAllViewedTimestampForRows = if (rowAllViewedTimestamp == 0L) defaultTimeStamp else rowAllViewedTimestamp,
        defaultAllViewedTimestampForSheet = if (sheetAllViewedTimestamp == 0L) defaultTimeStamp else sheetAllViewedTimestamp
    )
}

internal fun HolderLastViewedData.toRepositoryLastViewedItem(
    holderId: String,
    holderType: ConversationsHolderType
): RepositoryLastViewedItem {
    return RepositoryLastViewedItem(holderId.toLong(), holderType, lastViewedTimestamp)
}
