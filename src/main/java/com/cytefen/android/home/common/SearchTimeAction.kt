package com.cytefen.android.home.common

import com.cytefen.android.home.R

/**
 * The last-modified choices of the search filter sheet, with their labels.
 */
enum class SearchTimeAction(val stringId: Int) {
    PAST_24_HOURS(R.string.bottom_sheet_filter_time_24hour),
    PAST_7_DAYS(R.string.bottom_sheet_filter_time_7days),
    PAST_30_DAYS(R.string.bottom_sheet_filter_time_30days),
}
