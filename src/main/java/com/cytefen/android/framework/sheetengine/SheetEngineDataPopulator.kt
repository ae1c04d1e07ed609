/*
 * Copies sheet data from the com.cytefen.mobileshared types into com.cytefen.smsheet objects
 * through extension functions that set fields on an existing receiver. populateCPPDisplayValue is
 * the hub. It copies scalars directly, maps enums through the toCPP helpers, and hands cell links,
 * hyperlink and image to the smaller populate functions here. Row and column info are filled the
 * same way, with the access level passed in separately. Nothing is returned, and each function
 * mutates its receiver in place.
 */
package com.cytefen.android.framework.sheetengine

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.HyperlinkType
import com.cytefen.smsheet.CellImage
import com.cytefen.smsheet.CellLinks
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.RowInfo

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

fun DisplayValue.populateCPPDisplayValue(
    kmmDisplayValue: com.cytefen.mobileshared.sheetengine.data.DisplayValue
) {
    type = kmmDisplayValue.type.toCPPDisplayValueType()
    text = kmmDisplayValue.text
    message = kmmDisplayValue.message.toCPPDisplayValueMessage()

    val cellValue = kmmDisplayValue.cellValue
    // Only a DateValue yields a date, and its milliseconds are read in UTC, so 0 ms becomes
    // 1970-01-01 whatever the device time zone. Any other cell value sets date to null.
    date = when (cellValue) {
        is CellValue.DateValue -> LocalDate(cellValue.millisecondsValue, DateTimeZone.UTC)
        else -> null
    }

    contacts = kmmDisplayValue.toCPPContacts()

    // A null multiStrings list leaves multistrings null, not an empty array.
    multistrings = kmmDisplayValue.multiStrings?.toTypedArray()

    // cellLinks, hyperlink, image and textStyle are filled in place on objects the receiver
    // already holds, rather than being replaced.
    cellLinks.populateCPPCellLink(kmmDisplayValue.cellLinks)
    shouldLinkify = kmmDisplayValue.shouldLinkify

    hyperlink.populateCPPHyperlink(kmmDisplayValue.hyperlink)

    // When the source has no image, image is not touched at all.
    kmmDisplayValue.image?.let {
        image.populateCellImage(it)
    }

    val textStyleData = kmmDisplayValue.textStyle
    // The typeface is looked up by id. If none matches, encode falls back to the name "sans-serif"
    // with the sans-serif flag set to true.
    val textStyleDataTypeface = com.cytefen.mobileshared.sheetengine.data.TextStyle.typefaceById(textStyleData.typefaceId)

    // Both alignments are passed as ordinals of the converted enums, so reordering those enum
    // constants changes the encoded values.
    textStyle.encode(
        textStyleData.typefaceId,
        textStyleDataTypeface?.name ?: "sans-serif",
        textStyleDataTypeface?.isSansSerif ?: true,
        textStyleData.fontSize,
        textStyleData.isBold,
        textStyleData.isItalic,
        textStyleData.isUnderline,
        textStyleData.isStrikethrough,
        textStyleData.horizontalAlign.toCPPHorizontalAlign().ordinal,
        textStyleData.verticalAlign.toCPPVerticalAlign().ordinal,
        textStyleData.isWordWrap
    )

    // Channels are narrowed with toByte, which keeps the low 8 bits, so an integer channel of 255
    // is stored as -1 with the same bits.
    kmmDisplayValue.textColor.let {
        textColor.flag = it.flag.toCPPColorFlag()
        textColor.blue = it.blue.toByte()
        textColor.red = it.red.toByte()
        textColor.green = it.green.toByte()
    }
    // Background color follows the same flag conversion and byte narrowing as text color.
    kmmDisplayValue.backgroundColor.let {
        backgroundColor.flag = it.flag.toCPPColorFlag()
        backgroundColor.blue = it.blue.toByte()
        backgroundColor.red = it.red.toByte()
        backgroundColor.green = it.green.toByte()
    }

    groupByName = kmmDisplayValue.groupByName
    groupHeaderCellType = kmmDisplayValue.groupHeaderCellType.toCPPGroupHeaderCellType()
    aggregationType = kmmDisplayValue.aggregationType
    externalFormatDisplay = kmmDisplayValue.externalFormatDisplay
    externalFormatInterchange = kmmDisplayValue.externalFormatInterchange
}

fun CellImage.populateCellImage(kmmCellImage: CellValue.CellImageValue) {
    imageId = kmmCellImage.imageId
    altText = kmmCellImage.altText
    height = kmmCellImage.height
    width = kmmCellImage.width
    filename = kmmCellImage.filename
}

fun CellLinks.populateCPPCellLink(kmmCellLinks: com.cytefen.mobileshared.sheetengine.data.CellLinks?) {
    // A null source, or a missing inbound or outbounds, sets nothing. Each outbound link is
    // converted and passed to addOutbound in list order.
    kmmCellLinks?.inbound?.let { setInbound(it.toCPPCellLink()) }
    kmmCellLinks?.outbounds?.forEach { addOutbound(it.toCPPCellLink()) }
}

fun Hyperlink.populateCPPHyperlink(kmmHyperlink: com.cytefen.mobileshared.sheetengine.data.Hyperlink) {
    val type = kmmHyperlink.hyperlinkType
    val url = kmmHyperlink.url
    // For URL, SHEET, REPORT and DASHBOARD, a null url makes the branch do nothing and leaves the
    // receiver unchanged. Any other type throws UnsupportedOperationException.
    when (type) {
        HyperlinkType.NONE -> setToNone()
        HyperlinkType.URL -> url?.let { setToUrl(it) }
        HyperlinkType.PENDING_DELETE -> setToPendingDelete()
        HyperlinkType.SHEET -> url?.let { setToSheet(kmmHyperlink.cyteFenObjectId, it) }
        HyperlinkType.REPORT -> url?.let { setToReport(kmmHyperlink.cyteFenObjectId, it) }
        HyperlinkType.DASHBOARD -> url?.let { setToDashboard(kmmHyperlink.cyteFenObjectId, it) }
        else -> throw UnsupportedOperationException()
    }
}

fun com.cytefen.mobileshared.sheetengine.data.DisplayValue.toCPPContacts(): Array<Contact>? {
    // Null contacts gives null, not an empty array. Each entry becomes Contact(email, name) in the
    // same order.
    return contacts?.map { Contact(it.email, it.name) }?.toTypedArray()
}

fun RowInfo.populateCPPRowInfo(
    row: com.cytefen.mobileshared.sheetengine.data.Row,
    kmmAccessLevel: com.cytefen.mobileshared.sheetengine.data.AccessLevel
) {
    rowId = row.id
    sourceId = row.sourceId
    name = row.name
    displayedRowNumber = row.displayedRowNumber
    // toShort keeps only the low 16 bits of an integer level.
    level = row.level.toShort()
    isCollapsed = row.isCollapsed
    isLocked = row.isLocked
    isGroupHeading = row.isGroupHeading
    isHiddenByFilter = row.isHiddenByFilter
    // The access level comes from the separate parameter, not from the row, and the same holds in
    // populateCPPColumnInfo.
    accessLevel = kmmAccessLevel.toCPPAccessLevel()
    rowType = row.rowType.toCPPRowType()
    taskColor = row.taskColor.toCppColor()
}

fun ColumnInfo.populateCPPColumnInfo(
    column: com.cytefen.mobileshared.sheetengine.data.Column,
    kmmAccessLevel: com.cytefen.mobileshared.sheetengine.data.AccessLevel
) {
    columnId = column.id
    title = column.title
    description = column.description
    isPrimary = column.isPrimary
    isHidden = column.isHidden
    isLocked = column.isLocked
    isValidated = column.isValidated
    isFormula = column.isFormula
    tags = column.tagsValue
    width = column.width
    type = column.type.toCPPColumnType()
    accessLevel = kmmAccessLevel.toCPPAccessLevel()
}
