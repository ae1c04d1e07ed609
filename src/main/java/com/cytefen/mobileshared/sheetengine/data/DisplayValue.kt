package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color

/**
 * Represents what should be visually shown for a cell.
 * @property type Indicates how the value should be <b>styled</b> when rendered to the screen
 * @property cellValue the raw cell value.
 * @property text a text representation of the values managed via the cellValue.
 * @property message a message describing errors that occurred while converting the CellValue text to a textValue
 * @property image the CellImageValue
 * @property contacts the contact representations that are associated with the cell
 * @property multiStrings the string values of this MULTI_picklist cell
 * @property combinedFormat the combined format for this cell
 * @property textStyle the text style information.
 * @property textColor the text color that should be used for display.
 * @property backgroundColor the background color that should be used for display.
 * @property hyperlink the hyperlink view href information.
 * @property cellLinks the links associated with the cell
 * @property shouldLinkify whether the text contains something linkifiable that should be linkified
 * @property externalFormatDisplay the display-needed portion of the external format
 * @property externalFormatInterchange the portion of the external format that needs to be stored in files
 * @property aggregationType the type of aggregation calculation performed on this cell
 * @property groupByName the name of the group this cell belongs to
 * @property groupHeaderCellType the group header cell type of this cell
 */

class DisplayValue(
        val type: DisplayValueType,
        val cellValue: CellValue?,
        var text: String?,
        val message: DisplayValueMessage,
        val image: CellValue.CellImageValue?,
        val contacts: List<Contact>?,
        val multiStrings: List<String>?,
        val combinedFormat: String?,
        val textStyle: TextStyle,
        val textColor: Color,
        val backgroundColor: Color,
        val hyperlink: Hyperlink,
        val cellLinks: CellLinks?,
        val shouldLinkify: Boolean,
        val externalFormatDisplay: String?,
        val externalFormatInterchange: String?,
        val aggregationType: String?,
        val groupByName: String?,
        val groupHeaderCellType: GroupHeaderCellType
) {
    /**
     * Every constructor property takes part in equality; keep this, hashCode and toString in step
     * when a property is added.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayValue) return false

        if (type != other.type) return false
        if (cellValue != other.cellValue) return false
        // text is a var, so changing it after the value was put in a hash-based set or map leaves
        // it under the wrong hash.
        if (text != other.text) return false
        if (message != other.message) return false
        if (image != other.image) return false
        // Lists compare element by element in order, so the same contacts in a different order are
        // not equal.
        if (contacts != other.contacts) return false
        if (multiStrings != other.multiStrings) return false
        if (combinedFormat != other.combinedFormat) return false
        if (textStyle != other.textStyle) return false
        if (textColor != other.textColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (hyperlink != other.hyperlink) return false
        if (cellLinks != other.cellLinks) return false
        if (shouldLinkify != other.shouldLinkify) return false
        if (externalFormatDisplay != other.externalFormatDisplay) return false
        if (externalFormatInterchange != other.externalFormatInterchange) return false
        if (aggregationType != other.aggregationType) return false
        if (groupByName != other.groupByName) return false
        if (groupHeaderCellType != other.groupHeaderCellType) return false

        return true
    }

    /**
     * Combines the same properties that equals checks, so equal values always hash alike; a null
     * nullable property contributes 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (cellValue?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + message.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (contacts?.hashCode() ?: 0)
        result = 31 * result + (multiStrings?.hashCode() ?: 0)
        result = 31 * result + (combinedFormat?.hashCode() ?: 0)
        result = 31 * result + textStyle.hashCode()
        result = 31 * result + textColor.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + hyperlink.hashCode()
        result = 31 * result + (cellLinks?.hashCode() ?: 0)
        result = 31 * result + shouldLinkify.hashCode()
        result = 31 * result + (externalFormatDisplay?.hashCode() ?: 0)
        result = 31 * result + (externalFormatInterchange?.hashCode() ?: 0)
        result = 31 * result + (aggregationType?.hashCode() ?: 0)
        result = 31 * result + (groupByName?.hashCode() ?: 0)
        result = 31 * result + groupHeaderCellType.hashCode()
        return result
    }

    override fun toString(): String {
        // Lists every property in declaration order.
        return "DisplayValue(type=$type, cellValue=$cellValue, text=$text, message=$message, image=$image, contacts=$contacts, multiStrings=$multiStrings, combinedFormat=$combinedFormat, textStyle=$textStyle, textColor=$textColor, backgroundColor=$backgroundColor, hyperlink=$hyperlink, cellLinks=$cellLinks, shouldLinkify=$shouldLinkify, externalFormatDisplay=$externalFormatDisplay, externalFormatInterchange=$externalFormatInterchange, aggregationType=$aggregationType, groupByName=$groupByName, groupHeaderCellType=$groupHeaderCellType)"
    }
}
