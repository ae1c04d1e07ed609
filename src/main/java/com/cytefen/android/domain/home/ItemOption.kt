package com.cytefen.android.domain.home

/**
 * An action that a home item's bottom sheet offers; GetCytefenItemHomeOptionsUseCase decides which.
 */
enum class ItemOption {
    CREATE_FROM_TEMPLATE,
    CREATE_SHEET,
    DELETE,
    DUPLICATE,
    FAVORITE,
    HIDE,
    MAKE_OFFLINE,
    RENAME,
    SEND,
    SHARE,
    UNFAVORITE,
}
