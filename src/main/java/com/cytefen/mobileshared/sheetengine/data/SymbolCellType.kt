/*
 * Names the symbol sets a symbol column can use and gives each set the messages of its options.
 * typeFromString matches the server's text exactly against the constant names, and
 * symbolToDisplayValuesMap turns a set and an option index into a message.
 */
package com.cytefen.mobileshared.sheetengine.data

/** The symbol sets of a symbol (picklist) column, named as the server names them. */
enum class SymbolCellType {
    /**
     * Three options: red, yellow, green. RYGB and RYGG reuse these and add a fourth colour at
     * index 3.
     */
    RYG,
    /**
     * Five options whose messages run 0, 25, 50, 75, 100, so index 2 is the half ball.
     */
    HARVEY_BALLS,
    /**
     * Only two options, high at index 0 and low at index 1; PRIORITY_HML puts medium between them.
     */
    PRIORITY,
    PRIORITY_HML,
    /**
     * Yes, hold, no, in the same order as DECISION_SHAPES.
     */
    DECISION_SYMBOLS,
    DECISION_SHAPES,
    /**
     * Five options listed as stop, rewind, play, fast forward, pause, so index 4 is pause.
     */
    VCR,
    RYGB,
    RYGG,
    /**
     * Five options, from sunny at index 0 to stormy at index 4.
     */
    WEATHER,
    /**
     * Five steps like HARVEY_BALLS and SIGNAL, from 0 to 100 by 25.
     */
    PROGRESS,
    /**
     * North, east, south. ARROWS_4_WAY drops east for north-east and south-east, and ARROWS_5_WAY
     * has all five.
     */
    ARROWS_3_WAY,
    ARROWS_4_WAY,
    ARROWS_5_WAY,
    /**
     * Up, unchanged, down, while DIRECTIONS_4_WAY starts at down and goes right, up, left.
     */
    DIRECTIONS_3_WAY,
    DIRECTIONS_4_WAY,
    /**
     * Four options, from easy to experts only.
     */
    SKI,
    SIGNAL,
    /**
     * This set and the four after it have six options, 0 to 5, so the index equals the count
     * shown.
     */
    STAR_RATING,
    HEARTS,
    MONEY,
    EFFORT,
    PAIN;

    /**
     * The map holds an entry for each of the 23 constants. typeFromString returns null for any
     * other text, including a different case such as "ryg".
     */
    companion object {
        /** The set the server names, or null for an unknown one. */
        fun typeFromString(string: String): SymbolCellType? = values().firstOrNull { it.name == string }

        /** For each set: the message of each of its options, in option order. */
        val symbolToDisplayValuesMap: Map<SymbolCellType, List<DisplayValueMessage>> = mapOf(
            RYG to listOf(DisplayValueMessage.RED, DisplayValueMessage.YELLOW, DisplayValueMessage.GREEN),
            HARVEY_BALLS to listOf(DisplayValueMessage.HARVEY_0, DisplayValueMessage.HARVEY_25, DisplayValueMessage.HARVEY_50, DisplayValueMessage.HARVEY_75, DisplayValueMessage.HARVEY_100),
            PRIORITY to listOf(DisplayValueMessage.PRIORITY_HIGH, DisplayValueMessage.PRIORITY_LOW),
            PRIORITY_HML to listOf(DisplayValueMessage.PRIORITY_HIGH, DisplayValueMessage.PRIORITY_MEDIUM, DisplayValueMessage.PRIORITY_LOW),
            DECISION_SYMBOLS to listOf(DisplayValueMessage.DECISION_SYMBOL_YES, DisplayValueMessage.DECISION_SYMBOL_HOLD, DisplayValueMessage.DECISION_SYMBOL_NO),
            DECISION_SHAPES to listOf(DisplayValueMessage.DECISION_SHAPE_YES, DisplayValueMessage.DECISION_SHAPE_HOLD, DisplayValueMessage.DECISION_SHAPE_NO),
            VCR to listOf(DisplayValueMessage.VCR_STOP, DisplayValueMessage.VCR_REWIND, DisplayValueMessage.VCR_PLAY, DisplayValueMessage.VCR_FAST_FORWARD, DisplayValueMessage.VCR_PAUSE),
            RYGB to listOf(DisplayValueMessage.RED, DisplayValueMessage.YELLOW, DisplayValueMessage.GREEN, DisplayValueMessage.BLUE),
            RYGG to listOf(DisplayValueMessage.RED, DisplayValueMessage.YELLOW, DisplayValueMessage.GREEN, DisplayValueMessage.GREY),
            WEATHER to listOf(DisplayValueMessage.WEATHER_SUNNY, DisplayValueMessage.WEATHER_PARTLY_SUNNY, DisplayValueMessage.WEATHER_CLOUDY, DisplayValueMessage.WEATHER_RAINY, DisplayValueMessage.WEATHER_STORMY),
            PROGRESS to listOf(DisplayValueMessage.PROGRESS_0, DisplayValueMessage.PROGRESS_25, DisplayValueMessage.PROGRESS_50, DisplayValueMessage.PROGRESS_75, DisplayValueMessage.PROGRESS_100),
            ARROWS_3_WAY to listOf(DisplayValueMessage.ARROW_NORTH, DisplayValueMessage.ARROW_EAST, DisplayValueMessage.ARROW_SOUTH),
            ARROWS_4_WAY to listOf(DisplayValueMessage.ARROW_NORTH, DisplayValueMessage.ARROW_NORTH_EAST, DisplayValueMessage.ARROW_SOUTH_EAST, DisplayValueMessage.ARROW_SOUTH),
            ARROWS_5_WAY to listOf(DisplayValueMessage.ARROW_NORTH, DisplayValueMessage.ARROW_NORTH_EAST, DisplayValueMessage.ARROW_EAST, DisplayValueMessage.ARROW_SOUTH_EAST, DisplayValueMessage.ARROW_SOUTH),
            DIRECTIONS_3_WAY to listOf(DisplayValueMessage.DIRECTION3_UP, DisplayValueMessage.DIRECTION3_UNCHANGED, DisplayValueMessage.DIRECTION3_DOWN),
            DIRECTIONS_4_WAY to listOf(DisplayValueMessage.DIRECTION4_DOWN, DisplayValueMessage.DIRECTION4_RIGHT, DisplayValueMessage.DIRECTION4_UP, DisplayValueMessage.DIRECTION4_LEFT),
            SKI to listOf(DisplayValueMessage.SKI_EASY, DisplayValueMessage.SKI_INTERMEDIATE, DisplayValueMessage.SKI_HARD, DisplayValueMessage.SKI_EXPERTS_ONLY),
            SIGNAL to listOf(DisplayValueMessage.SIGNAL_0, DisplayValueMessage.SIGNAL_25, DisplayValueMessage.SIGNAL_50, DisplayValueMessage.SIGNAL_75, DisplayValueMessage.SIGNAL_100),
            STAR_RATING to listOf(DisplayValueMessage.STARS_0, DisplayValueMessage.STARS_1, DisplayValueMessage.STARS_2, DisplayValueMessage.STARS_3, DisplayValueMessage.STARS_4, DisplayValueMessage.STARS_5),
            HEARTS to listOf(DisplayValueMessage.HEARTS_0, DisplayValueMessage.HEARTS_1, DisplayValueMessage.HEARTS_2, DisplayValueMessage.HEARTS_3, DisplayValueMessage.HEARTS_4, DisplayValueMessage.HEARTS_5),
            MONEY to listOf(DisplayValueMessage.MONEY_0, DisplayValueMessage.MONEY_1, DisplayValueMessage.MONEY_2, DisplayValueMessage.MONEY_3, DisplayValueMessage.MONEY_4, DisplayValueMessage.MONEY_5),
            EFFORT to listOf(DisplayValueMessage.EFFORT_0, DisplayValueMessage.EFFORT_1, DisplayValueMessage.EFFORT_2, DisplayValueMessage.EFFORT_3, DisplayValueMessage.EFFORT_4, DisplayValueMessage.EFFORT_5),
            PAIN to listOf(DisplayValueMessage.PAIN_0, DisplayValueMessage.PAIN_1, DisplayValueMessage.PAIN_2, DisplayValueMessage.PAIN_3, DisplayValueMessage.PAIN_4, DisplayValueMessage.PAIN_5)
        )
    }
}
