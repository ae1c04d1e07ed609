package com.cytefen.android.activity.sheet.view.mobile

/**
 * How a row's card is drawn: a plain card, a child row's card, or a header card whose top shows
 * the row's image, its title, or its title promoted from the primary column.
 */
enum class SpecialDisplayMode {
    NORMAL,
    CHILD_ROW,
    HEADER_WITH_IMAGE,
    HEADER_WITH_TITLE,
    HEADER_WITH_PROMOTED_TITLE
}
