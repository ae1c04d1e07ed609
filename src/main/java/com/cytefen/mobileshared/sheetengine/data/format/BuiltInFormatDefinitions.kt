/*
 * Holds fixed lookup tables of formatting choices: font families, font sizes, boolean values,
 * alignments, colors, currencies, precisions and number formats. Each table is a list or array, so
 * a choice is found by its position, and most tables put an unspecified or "none" entry first, at
 * index 0.
 */
package com.cytefen.mobileshared.sheetengine.data.format

internal object BuiltInFormatDefinitions {
    /**
     * Seventeen entries, all zero except the second, which is 2.
     */
    internal val format = intArrayOf(0, 2, 0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0)
    /**
     * Each family's first argument equals its position in the list, 0 to 3, so an index and that
     * number pick the same family; the third argument is true for all but Times New Roman.
     */
    internal val fontFamily = listOf(
        FontFamily(0, "Arial", true),
        FontFamily(1, "Tahoma", true),
        FontFamily(2, "Times New Roman" , false),
        FontFamily(3, "Verdana", true)
    )
    /**
     * Twelve sizes in ascending order, so index 0 is 8 and index 11 is 36.
     */
    internal val fontSizes = listOf(8, 9, 10, 12, 14, 16, 18, 20, 24, 28, 32, 36)
    /**
     * Index 0 gives false and index 1 gives true, so a stored 0 or 1 maps straight to a boolean.
     */
    internal val booleanArray = booleanArrayOf(false,true)
    /**
     * UNSPECIFIED sits at index 0, the same position it has in the vertical and number-format
     * tables.
     */
    internal val horizontalAligns = arrayOf(HorizontalAlign.UNSPECIFIED, HorizontalAlign.LEFT, HorizontalAlign.CENTER, HorizontalAlign.RIGHT)
    internal val verticalAligns = arrayOf(VerticalAlign.UNSPECIFIED, VerticalAlign.TOP, VerticalAlign.MIDDLE, VerticalAlign.BOTTOM)
    /**
     * Forty-two entries, each three channel values in 0 to 255; only index 0 (UNSPECIFIED) and
     * index 3 (TRANSPARENT) differ from REGULAR, so equal channel values alone do not tell entries
     * apart.
     */
    internal val colors = listOf(
        Color(Color.Flag.UNSPECIFIED, 255,255,255),
        Color(Color.Flag.REGULAR,0,0,0),
        Color(Color.Flag.REGULAR,255,255,255),
        Color(Color.Flag.TRANSPARENT,0,0,0),
        Color(Color.Flag.REGULAR,254,238,240),
        Color(Color.Flag.REGULAR,255,244,230),
        Color(Color.Flag.REGULAR,252,250,211),
        Color(Color.Flag.REGULAR,236,254,239),
        Color(Color.Flag.REGULAR,230,245,254),
        Color(Color.Flag.REGULAR,243,229,250),
        Color(Color.Flag.REGULAR,242,232,222),
        Color(Color.Flag.REGULAR,253,218,219),
        Color(Color.Flag.REGULAR,254,230,201),
        Color(Color.Flag.REGULAR,252,249,155),
        Color(Color.Flag.REGULAR,217,249,221),
        Color(Color.Flag.REGULAR,211,232,246),
        Color(Color.Flag.REGULAR,233,201,250),
        Color(Color.Flag.REGULAR,238,220,202),
        Color(Color.Flag.REGULAR,229,229,229),
        Color(Color.Flag.REGULAR,252,171,174),
        Color(Color.Flag.REGULAR,253,208,156),
        Color(Color.Flag.REGULAR,255,255,0),
        Color(Color.Flag.REGULAR,169,238,174),
        Color(Color.Flag.REGULAR,149, 185, 240),
        Color(Color.Flag.REGULAR,211, 158, 240),
        Color(Color.Flag.REGULAR, 215,185,156),
        Color(Color.Flag.REGULAR, 205,204,204),
        Color(Color.Flag.REGULAR, 255,0,0),
        Color(Color.Flag.REGULAR,255,129,0),
        Color(Color.Flag.REGULAR, 253,233,0),
        Color(Color.Flag.REGULAR,0, 202, 14),
        Color(Color.Flag.REGULAR,22,93,239),
        Color(Color.Flag.REGULAR,166, 1, 214),
        Color(Color.Flag.REGULAR, 151,76,2),
        Color(Color.Flag.REGULAR,128,128,128),
        Color(Color.Flag.REGULAR,119, 14, 18),
        Color(Color.Flag.REGULAR, 208,88,0),
        Color(Color.Flag.REGULAR,255,200,0),
        Color(Color.Flag.REGULAR,0,117,13),
        Color(Color.Flag.REGULAR,0,57,94),
        Color(Color.Flag.REGULAR,108,1,139),
        Color(Color.Flag.REGULAR, 90, 45, 1)
    )
    /**
     * Twenty-four entries with "none" first; several codes share "$" or "kr", so only the code
     * tells currencies apart.
     */
    internal val currencies = listOf(
        Currency("none", "none"),
        Currency("ARS", "$"),
        Currency("AUD", "$"),
        Currency("BRL", "R$"),
        Currency("CAD", "$"),
        Currency("CLP", "$"),
        Currency("EUR", "€"),
        Currency("GBP", "£"),
        Currency("ILS", "₪"),
        Currency("INR", "₨"),
        Currency("JPY", "¥"),
        Currency("MXN", "$"),
        Currency("RUB", "руб"),
        Currency("USD", "$"),
        Currency("ZAR", "R"),
        Currency("CHF", "CHF"),
        Currency("CNY", "元"),
        Currency("DKK", "kr"),
        Currency("HKD", "HK$"),
        Currency("KRW", "₩"),
        Currency("NOK", "kr"),
        Currency("NZD", "$"),
        Currency("SEK", "kr"),
        Currency("SGD", "$")
    )
    /**
     * Unlike the other tables this list is mutable, and the object is shared, so any change is
     * seen by every reader.
     */
    internal val precisions = mutableListOf(0,1,2,3,4,5)
    internal val numberFormats = arrayOf(NumberFormat.UNSPECIFIED, NumberFormat.NUMBER, NumberFormat.CURRENCY, NumberFormat.PERCENT)

}
