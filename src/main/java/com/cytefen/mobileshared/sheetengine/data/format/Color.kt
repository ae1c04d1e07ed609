package com.cytefen.mobileshared.sheetengine.data.format

/**
 * A format color: its flag and its red, green and blue channels (0-255).
 */
data class Color(val flag: Flag, val red: Int, val green: Int, val blue: Int) {

    enum class Flag {
        UNSPECIFIED,
        TRANSPARENT,
        REGULAR
    }

    companion object {
        /**
         * Parses "#RRGGBB" (the leading '#' optional) into a REGULAR color; "transparent" gives
         * TRANSPARENT, and an empty, "none" or unreadable value gives UNSPECIFIED.
         */
        fun parse(value: String): Color {
            val text = value.trim()
            if (text.equals("transparent", ignoreCase = true)) return Color(Flag.TRANSPARENT, 0, 0, 0)
            val rgb = text.removePrefix("#").takeIf { it.length == 6 }?.toIntOrNull(16)
                ?: return Color(Flag.UNSPECIFIED, 255, 255, 255)
            return Color(Flag.REGULAR, (rgb shr 16) and 0xFF, (rgb shr 8) and 0xFF, rgb and 0xFF)
        }
    }
}
