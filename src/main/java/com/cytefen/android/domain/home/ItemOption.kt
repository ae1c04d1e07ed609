package com.cytefen.android.domain.home

/**
 * An action offered for a home item; GetCytefenItemHomeOptionsUseCase picks them in display order.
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
    UNFAVORITE
}
