package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color
import com.cytefen.mobileshared.sheetengine.data.format.FontFamily
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.data.format.NumberFormat
import com.cytefen.mobileshared.sheetengine.data.format.VerticalAlign

/**
 * A cell, row or column format: one byte per [Field], 0 when the field is not set and otherwise
 * the index into the matching [FormatDefinitions] table plus one. The string form is the server's:
 * the indices separated by commas, an unset field left empty.
 */
class Format() {

    enum class Field {
        FONT_FAMILY,
        FONT_SIZE,
        BOLD,
        ITALIC,
        UNDERLINE,
        STRIKETHROUGH,
        HORIZONTAL_ALIGN,
        VERTICAL_ALIGN,
        TEXT_COLOR,
        BACKGROUND_COLOR,
        TASK_COLOR,
        CURRENCY,
        DECIMAL_COUNT,
        THOUSANDS_SEPARATOR,
        NUMBER_FORMAT,
        TEXT_WRAP,
        DATE_FORMAT;

        companion object {
            val fieldCount = values().size
        }
    }

    private val data = ByteArray(Field.fieldCount)

    /** Parses the server's string form, e.g. ",,1,,,,,,,22,,,,,,,". */
    constructor(formatString: String) : this() {
        formatString.split(",").forEachIndexed { i, value ->
            val index = value.trim().toIntOrNull()
            if (i < data.size && index != null) data[i] = (index + 1).toByte()
        }
    }

    /**
     * The two packed halves that grid events carry: the stored bytes of the first eight fields in
     * [format1], lowest byte first, and of the next eight in [format2].
     */
    constructor(format1: Long, format2: Long) : this() {
        for (i in data.indices) {
            val packed = if (i < 8) format1 else if (i < 16) format2 else 0L
            data[i] = (packed shr ((i % 8) * 8)).toByte()
        }
    }

    fun encodeToString(): String = data.joinToString(",", transform = EncodeToStringByteMapper)

    fun isSet(field: Field) = data[field.ordinal] != 0.toByte()

    /** The table index of [field]: its own when set, else the one of the default format. */
    fun index(field: Field): Int {
        val stored = data[field.ordinal].toInt() and 0xFF
        return if (stored != 0) stored - 1 else definitions.format.getOrElse(field.ordinal) { 0 }
    }

    private fun set(field: Field, index: Int) {
        data[field.ordinal] = if (index < 0) 0 else (index + 1).toByte()
    }

    private val definitions get() = FormatDefinitions.defaultDefinitions

    val fontFamily: FontFamily
        get() = definitions.fontFamilies.getOrElse(index(Field.FONT_FAMILY)) { definitions.fontFamilies.firstOrNull() ?: FontFamily(0, "Arial", true) }

    val fontSize: Int get() = definitions.fontSizes.getOrElse(index(Field.FONT_SIZE)) { 10 }
    val bold: Boolean get() = definitions.bold.getOrElse(index(Field.BOLD)) { false }
    val italic: Boolean get() = definitions.italic.getOrElse(index(Field.ITALIC)) { false }
    val underline: Boolean get() = definitions.underline.getOrElse(index(Field.UNDERLINE)) { false }
    val strikethrough: Boolean get() = definitions.strikethrough.getOrElse(index(Field.STRIKETHROUGH)) { false }
    val wrap: Boolean get() = definitions.wrap.getOrElse(index(Field.TEXT_WRAP)) { false }

    val horizontalAlign: HorizontalAlign
        get() = definitions.horizontalAligns.getOrElse(index(Field.HORIZONTAL_ALIGN)) { HorizontalAlign.UNSPECIFIED }

    val verticalAlign: VerticalAlign
        get() = definitions.verticalAligns.getOrElse(index(Field.VERTICAL_ALIGN)) { VerticalAlign.UNSPECIFIED }

    val textColor: Color get() = color(Field.TEXT_COLOR)
    val backgroundColor: Color get() = color(Field.BACKGROUND_COLOR)
    val taskColor: Color get() = color(Field.TASK_COLOR)

    private fun color(field: Field): Color =
        definitions.colors.getOrElse(index(field)) { Color(Color.Flag.UNSPECIFIED, 255, 255, 255) }

    val decimalCount: Int get() = definitions.precisions.getOrElse(index(Field.DECIMAL_COUNT)) { 0 }

    var numberFormat: NumberFormat
        get() = definitions.numberFormats.getOrElse(index(Field.NUMBER_FORMAT)) { NumberFormat.UNSPECIFIED }
        set(value) = set(Field.NUMBER_FORMAT, definitions.numberFormats.indexOf(value))

    /** The currency code, null for none. */
    var currency: String?
        get() = definitions.currencies.getOrNull(index(Field.CURRENCY))?.code?.takeIf { it != "none" }
        set(value) = set(Field.CURRENCY, definitions.currencies.indexOfFirst { it.code == value })

    var showGrouping: Boolean
        get() = definitions.showGrouping.getOrElse(index(Field.THOUSANDS_SEPARATOR)) { false }
        set(value) = set(Field.THOUSANDS_SEPARATOR, definitions.showGrouping.indexOf(value))

    override fun equals(other: Any?) = other is Format && data.contentEquals(other.data)

    override fun hashCode() = data.contentHashCode()

    override fun toString() = encodeToString()

    companion object {
        /** No field set: every property reads the default format. */
        val blankFormat = Format()

        /** Every field set to the default format's value. */
        fun defaults(): Format = Format().also { format ->
            Field.values().forEach { format.set(it, FormatDefinitions.defaultDefinitions.format.getOrElse(it.ordinal) { 0 }) }
        }

        /**
         * [top]'s set fields over [bottom]'s; null only when both are null.
         */
        fun combine(top: Format?, bottom: Format?): Format? {
            if (top == null) return bottom
            if (bottom == null) return top
            return Format().also { result ->
                for (i in result.data.indices) {
                    result.data[i] = if (top.data[i] != 0.toByte()) top.data[i] else bottom.data[i]
                }
            }
        }

        /**
         * Called when new default definitions are installed. Formats resolve their fields against
         * the current definitions on each read, so there is nothing to refresh.
         */
        fun notifyFormatDefinitionsChange() {
        }
    }
}
