package com.cytefen.mobileshared.sheetengine.filtering

/** How a filter combines its conditions. */
enum class FilterConjunction {
    AND_CONJUNCTION,
    OR_CONJUNCTION
}
