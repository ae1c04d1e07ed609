package com.cytefen.mobileshared.sheetengine.data.cards

/** How the numbers of a lane's calculated column are summed up. */
enum class CardCalculationFunction {
    SUM,
    AVERAGE,
    MIN,
    MAX
}
