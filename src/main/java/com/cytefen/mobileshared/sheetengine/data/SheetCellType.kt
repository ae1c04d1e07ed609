/*
 * Builds a DisplayValue from a cell value according to the cell's kind. createDisplayValue works
 * out the contacts, the message for boolean and symbol cells, the display type, a packed text
 * style, the background colour and, for multi-value types, display and interchange strings from
 * Formatter.shared. The public predicates below are the decision points it consults. The last four
 * methods are hooks for option-bearing subclasses.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color
import com.cytefen.mobileshared.sheetengine.data.format.Formatter
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign

/**
 * cellType is what isMessageType checks, while createDisplayValue also tests the concrete
 * subclass. Both must agree for a message to be produced.
 */
public sealed class SheetCellType(public val cellType: CellType) {

    // Creates the DisplayValue for the given value. The cell type determines the type and value of the
    // DisplayValue, since each cell type has expectations about what the value type is.
    @Suppress("LongMethod")
    public fun createDisplayValue(
        value: CellValue?,
        hyperlink: Hyperlink?,
        cellLinks: CellLinks?,
        format: Format?,
        forceHorizontalAlign: HorizontalAlign,
        aggregationType: String?,
        groupByName: String?,
        groupHeaderCellType: GroupHeaderCellType,
        isGroupHeading: Boolean
    ): DisplayValue {
        // A missing hyperlink becomes Hyperlink.emptyHyperlink, so the DisplayValue never gets a
        // null hyperlink.
        val displayHyperlink = hyperlink ?: Hyperlink.emptyHyperlink

        val contacts =
            if (value is CellValue.ContactValue) {
                // Cells of this kind set to show email only get a Contact rebuilt from the email
                // alone instead of the full contact.
                if (this is ContactListCell && this.shouldDisplayEmailOnly) {
                    listOf(Contact(value.contact.email))
                } else {
                    listOf(value.contact)
                }
            } else if (value is CellValue.MultiContactValue) {
                // Multi-contact lists pass through unchanged; every other value kind leaves
                // contacts null.
                value.contacts
            } else {
                null
            }
        val displayValueMessage =
            if (isMessageType(value)) {
                // A null value reaches here too, because isMessageBoolType accepts null; the safe
                // cast then passes null, so an empty boolean cell can still map to a message.
                if (this is BooleanCell) {
                    this.messageForValue((value as? CellValue.BooleanValue)?.boolean)
                } else if (this is SymbolCell && value is CellValue.StringValue) {
                    this.messageForString(value.string)
                } else {
                    // Reached when cellType says BOOLEAN or SYMBOL but the instance is not the
                    // matching subclass.
                    DisplayValueMessage.NONE
                }
            } else {
                DisplayValueMessage.NONE
            }

        // A message wins over the value's own kind; only when the message is NONE does
        // fallbackType choose IMAGE, CONTACTS, MULTI_STRING or TEXT.
        val displayValueType =
            if (displayValueMessage != DisplayValueMessage.NONE) {
                DisplayValueType.MESSAGE
            } else {
                fallbackType(value)
            }
        val bitmap = value as? CellValue.CellImageValue
        val images = (value as? CellValue.MultiStringValue)?.values
        // Strings in symbol cells are option names rendered as messages, so they are not flagged
        // as text.
        val isTextValue = value is CellValue.StringValue && this !is SymbolCell
        // Only scalar kinds go into objValue; images, contacts and multi-strings travel in their
        // own fields and leave it null.
        var objValue: CellValue? =
            when (value) {
                is CellValue.StringValue,
                is CellValue.DoubleValue,
                is CellValue.DateValue,
                is CellValue.DateTimeValue,
                is CellValue.ProjectDateValue,
                is CellValue.ProjectDurationValue,
                is CellValue.ProjectPredecessorsValue -> {
                    value
                }
                else -> null
            }
        // Booleans are added in a second step, so objValue ends up as the value for the listed
        // kinds or BooleanValue, and null otherwise.
        objValue =
            when (value) {
                is CellValue.BooleanValue -> value
                else -> objValue
            }
        val cellFormat = format ?: Format.blankFormat
        // Group headings are forced bold whatever the format says; alignment comes from
        // horizontalAlign.
        val textStyle =
            TextStyle().apply {
                encode(
                    cellFormat.fontFamily.id,
                    cellFormat.fontFamily.typeface,
                    cellFormat.fontFamily.sansSerif,
                    cellFormat.fontSize.toInt(),
                    isGroupHeading || cellFormat.bold,
                    cellFormat.italic,
                    cellFormat.underline,
                    cellFormat.strikethrough,
                    horizontalAlign(value, cellFormat, forceHorizontalAlign),
                    cellFormat.verticalAlign,
                    cellFormat.wrap
                )
            }
        // A group heading with no background colour set gets a fixed grey; an explicit colour is
        // kept even on headings.
        val backgroundColor =
            if (isGroupHeading && cellFormat.backgroundColor.flag == Color.Flag.UNSPECIFIED) {
                Color.parse("#E5E5E5")
            } else {
                cellFormat.backgroundColor
            }

        // Yields a (display, interchange) pair for multi-value display types, and (null, null)
        // otherwise.
        val displayValue =
            if (needsExternalFormats(value, displayValueType)) {
                if (value is CellValue.ContactValue) {
                    val display = Formatter.shared.toExternalFormatDisplay(value)
                    val interchange = Formatter.shared.toExternalFormatInterchange(value)
                    display to interchange
                } else if (value is CellValue.MultiContactValue) {
                    val display = Formatter.shared.toExternalFormatDisplay(value)
                    val interchange = Formatter.shared.toExternalFormatInterchange(value)
                    display to interchange
                } else if (value is CellValue.MultiStringValue) {
                    val display = Formatter.shared.toExternalFormatDisplay(value)
                    val interchange = Formatter.shared.toExternalFormatInterchange(value)
                    display to interchange
                } else {
                    throw Exception("Unexpected value when creating external formats")
                }
            } else {
                null to null
            }

        // The encoded format stays null when no format was passed, even though styling above fell
        // back to blankFormat.
        return DisplayValue(
            displayValueType,
            objValue,
            null,
            displayValueMessage,
            bitmap,
            contacts,
            images,
            format?.encodeToString(),
            textStyle,
            cellFormat.textColor,
            backgroundColor,
            displayHyperlink,
            cellLinks,
            isTextValue,
            displayValue.first,
            displayValue.second,
            aggregationType,
            groupByName,
            groupHeaderCellType,
        )
    }

    /**
     * Anything that is not an image, contact or multi-string, including null, booleans and dates,
     * falls to TEXT.
     */
    public fun fallbackType(value: CellValue?): DisplayValueType {
        return if (isImage(value)) {
            DisplayValueType.IMAGE
        } else if (isContactValue(value)) {
            DisplayValueType.CONTACTS
        } else if (isMultiString(value)) {
            DisplayValueType.MULTI_STRING
        } else {
            DisplayValueType.TEXT
        }
    }

    public fun isImage(value: CellValue?): Boolean {
        return value is CellValue.CellImageValue
    }

    public fun shouldRightAlign(value: CellValue?): Boolean {
        return value is CellValue.DoubleValue || value is CellValue.ProjectDurationValue
    }

    /**
     * A forced alignment beats the format's own. Example: force UNSPECIFIED, format UNSPECIFIED
     * and a DoubleValue gives RIGHT; force LEFT with the same value gives LEFT.
     */
    public fun horizontalAlign(
        value: CellValue?,
        cellFormat: Format,
        forceHorizontalAlign: HorizontalAlign
    ): HorizontalAlign {
        var horizontalAlign: HorizontalAlign = if (forceHorizontalAlign != HorizontalAlign.UNSPECIFIED) {
            forceHorizontalAlign
        } else {
            cellFormat.horizontalAlign
        }

        if (horizontalAlign == HorizontalAlign.UNSPECIFIED && shouldRightAlign(value)) {
            horizontalAlign = HorizontalAlign.RIGHT
        }

        return horizontalAlign
    }

    public fun isContactValue(value: CellValue?): Boolean {
        return value is CellValue.ContactValue || value is CellValue.MultiContactValue
    }

    public fun isMultiString(value: CellValue?): Boolean {
        return value is CellValue.MultiStringValue
    }

    /**
     * && binds tighter than ||, so this reads (BOOLEAN and boolean-or-null) or (SYMBOL and
     * string).
     */
    public fun isMessageType(value: CellValue?): Boolean {
        return cellType == CellType.BOOLEAN && isMessageBoolType(value) ||
            cellType == CellType.SYMBOL && isMessageIndexType(value)
    }

    public fun isMessageBoolType(value: CellValue?): Boolean = value == null || value is CellValue.BooleanValue

    public fun isMessageIndexType(value: CellValue?): Boolean = value is CellValue.StringValue

    /**
     * True only for contact or multi-string display types with a non-null, non-string value;
     * createDisplayValue then asks the Formatter for both external formats.
     */
    public fun needsExternalFormats(value: CellValue?, displayValueType: DisplayValueType): Boolean =
        isMultiValue(displayValueType) && value != null && value !is CellValue.StringValue

    public fun isMultiValue(displayValueType: DisplayValueType): Boolean =
        displayValueType == DisplayValueType.CONTACTS ||
            displayValueType == DisplayValueType.MULTI_STRING

    /**
     * By default there are no lanes and the block is never called.
     */
    public open fun enumerateCardLanes(block: (optionName: String, index: Int) -> Boolean) { }

    /**
     * Throws unless overridden; getCardLaneValue delegates here, so it throws too for types
     * without options.
     */
    public open fun getOption(index: Int): CellValue? {
        throw UnsupportedOperationException("Type doesn't have options")
    }

    public open fun getCardLaneValue(index: Int): CellValue? = getOption(index)

    /**
     * By default filtering uses the cell value unchanged.
     */
    public open fun getFilterValue(cellValue: CellValue?): CellValue? = cellValue
}
