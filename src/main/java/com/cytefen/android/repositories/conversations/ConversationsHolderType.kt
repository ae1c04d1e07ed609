package com.cytefen.android.repositories.conversations

/**
 * What a conversation belongs to: the sheet itself or one of its rows.
 */
enum class ConversationsHolderType {
    SHEET,
    ROW
}
