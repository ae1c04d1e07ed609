package com.cytefen.mobileshared.sheetengine.data

/** How a check box column shows its values. */
enum class BooleanCellType {
    CHECKBOX,
    FLAG,
    STAR;

    companion object {
        /** For each type: the message for a blank, a false and a true value. */
        val booleanToDisplayValuesMap: Map<BooleanCellType, List<DisplayValueMessage>> = mapOf(
            CHECKBOX to listOf(DisplayValueMessage.UNCHECKED_BLANK, DisplayValueMessage.UNCHECKED, DisplayValueMessage.CHECKED),
            FLAG to listOf(DisplayValueMessage.FLAG_OFF_BLANK, DisplayValueMessage.FLAG_OFF, DisplayValueMessage.FLAG_ON),
            STAR to listOf(DisplayValueMessage.STAR_OFF_BLANK, DisplayValueMessage.STAR_OFF, DisplayValueMessage.STAR_ON),
        )
    }
}
