/*
 * Converts sheet data in both directions between the Kotlin engine's types and smsheet's native
 * types. Enums go through two helpers: samePosition takes the constant at the same ordinal, and
 * sameName takes the constant whose name matches once underscores and case are dropped. Colors,
 * cell links, task and event info are rebuilt field by field, with millisecond values read as UTC.
 * Column types, values and hyperlinks pick a branch by their concrete kind.
 */
package com.cytefen.android.framework.sheetengine

import com.cytefen.mobileshared.sheetengine.data.AccessLevel
import com.cytefen.mobileshared.sheetengine.data.AutoNumberColumn
import com.cytefen.mobileshared.sheetengine.data.BooleanColumn
import com.cytefen.mobileshared.sheetengine.data.CellEditability
import com.cytefen.mobileshared.sheetengine.data.CellLink
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.ColumnTag
import com.cytefen.mobileshared.sheetengine.data.ColumnType
import com.cytefen.mobileshared.sheetengine.data.ContactListColumn
import com.cytefen.mobileshared.sheetengine.data.CytefenObjectType
import com.cytefen.mobileshared.sheetengine.data.CreatedByColumn
import com.cytefen.mobileshared.sheetengine.data.CreatedDateColumn
import com.cytefen.mobileshared.sheetengine.data.DateColumn
import com.cytefen.mobileshared.sheetengine.data.DateTimeColumn
import com.cytefen.mobileshared.sheetengine.data.DisplayValueMessage
import com.cytefen.mobileshared.sheetengine.data.DisplayValueType
import com.cytefen.mobileshared.sheetengine.data.EventInfo
import com.cytefen.mobileshared.sheetengine.data.FreeListColumn
import com.cytefen.mobileshared.sheetengine.data.GroupHeaderCellType
import com.cytefen.mobileshared.sheetengine.data.ModifiedByColumn
import com.cytefen.mobileshared.sheetengine.data.ModifiedDateColumn
import com.cytefen.mobileshared.sheetengine.data.PickListColumn
import com.cytefen.mobileshared.sheetengine.data.ProjectCalendar
import com.cytefen.mobileshared.sheetengine.data.ProjectDateColumn
import com.cytefen.mobileshared.sheetengine.data.ProjectDurationColumn
import com.cytefen.mobileshared.sheetengine.data.ProjectPredecessorsColumn
import com.cytefen.mobileshared.sheetengine.data.RowType
import com.cytefen.mobileshared.sheetengine.data.SymbolColumn
import com.cytefen.mobileshared.sheetengine.data.TaskInfo
import com.cytefen.mobileshared.sheetengine.data.TextNumberColumn
import com.cytefen.mobileshared.sheetengine.data.Weekday
import com.cytefen.mobileshared.sheetengine.data.format.CellValueFormatter
import com.cytefen.mobileshared.sheetengine.data.format.Color
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.data.format.VerticalAlign
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.RowInfo

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/*
 * The Kotlin engine's types as the native engine's, for the code that reads a sheet through smsheet's types.
 * Enums whose constants stand in the same order map by position.
 */

private inline fun <reified E : Enum<E>> Enum<*>.samePosition(): E = enumValues<E>()[ordinal]

/** Maps by name, ignoring case and underscores (HARVEY_BALLS is HarveyBalls). */
private inline fun <reified E : Enum<E>> Enum<*>.sameName(): E {
    // Both sides are normalised the same way before comparison.
    val key = name.replace("_", "").lowercase()
    // first throws NoSuchElementException when no target constant matches. If two target names
    // normalise to the same key, the one declared first wins.
    return enumValues<E>().first { it.name.replace("_", "").lowercase() == key }
}

/**
 * samePosition needs both enums to list their constants in the same order. A constant inserted on
 * one side shifts every later mapping, and an ordinal past the target's last constant throws
 * ArrayIndexOutOfBoundsException. The mappings down to toCPPRowType share this rule.
 */
fun DisplayValueType.toCPPDisplayValueType(): DisplayValue.Type = samePosition()

fun DisplayValueMessage.toCPPDisplayValueMessage(): DisplayValue.Message = samePosition()

fun GroupHeaderCellType.toCPPGroupHeaderCellType(): DisplayValue.GroupHeaderCellType = samePosition()

fun HorizontalAlign.toCPPHorizontalAlign(): com.cytefen.smsheet.HorizontalAlign = samePosition()

fun VerticalAlign.toCPPVerticalAlign(): com.cytefen.smsheet.VerticalAlign = samePosition()

fun Color.Flag.toCPPColorFlag(): com.cytefen.smsheet.Color.Flag = samePosition()

fun AccessLevel.toCPPAccessLevel(): com.cytefen.smsheet.AccessLevel = samePosition()

fun RowType.toCPPRowType(): RowInfo.RowType = samePosition()

/** 0 is editable, as the native engine's getCellEditability answers. */
fun CellEditability.toCPPCellEditability(): Int = ordinal

/**
 * Each channel is narrowed with toByte before it is set on a new native color. The flag maps by
 * position.
 */
fun Color.toCppColor(): com.cytefen.smsheet.Color = com.cytefen.smsheet.Color().also {
    it.flag = flag.toCPPColorFlag()
    it.red = red.toByte()
    it.green = green.toByte()
    it.blue = blue.toByte()
}

/**
 * The status type is passed as its ordinal, so the native side must number statuses in the Kotlin
 * enum's order.
 */
fun CellLink.toCPPCellLink(): com.cytefen.smsheet.CellLink = com.cytefen.smsheet.CellLink().also {
    it.setData(statusType.ordinal, sheetId, rowId, colId, sheetName)
}

/** A column tag as the native engine numbers it: one bit at the tag's shift. */
fun Int.toKMMColumnTag(): ColumnTag = ColumnTag.values().first { 1 shl it.getBitShiftValue() == this }

/**
 * Matched by the Kotlin column class, checked top to bottom. Any class not listed,
 * TextNumberColumn included, gets the TextNumber instance. PickListColumn becomes a single-select
 * FreeList, so after a round trip through toKMMColumnType it comes back as a FreeListColumn.
 */
fun ColumnType.toCPPColumnType(): com.cytefen.smsheet.ColumnType = when (this) {
    is DateColumn -> com.cytefen.smsheet.ColumnType.Date.instance()
    is DateTimeColumn -> com.cytefen.smsheet.ColumnType.DateTime.instance()
    is ProjectDateColumn -> com.cytefen.smsheet.ColumnType.ProjectDate.instance()
    is ProjectDurationColumn -> com.cytefen.smsheet.ColumnType.ProjectDuration.instance()
    is ProjectPredecessorsColumn -> com.cytefen.smsheet.ColumnType.ProjectPredecessors.instance()
    is BooleanColumn -> com.cytefen.smsheet.ColumnType.Boolean.instance(booleanType.sameName())
    is SymbolColumn -> com.cytefen.smsheet.ColumnType.Symbol.instance(symbolType.sameName(), *options.toTypedArray())
    is FreeListColumn ->
        if (doesAllowMultiple) com.cytefen.smsheet.ColumnType.FreeList.multiInstance(*options.toTypedArray())
        else com.cytefen.smsheet.ColumnType.FreeList.instance(*options.toTypedArray())
    is PickListColumn -> com.cytefen.smsheet.ColumnType.FreeList.instance(*options.toTypedArray())
    is ContactListColumn -> {
        // Options that are Kotlin Contact objects are rebuilt as native contacts. Any other option
        // is passed through unchanged.
        val cppOptions = com.cytefen.smsheet.ContactListOptions(options.options.map {
            if (it is com.cytefen.mobileshared.sheetengine.data.Contact) com.cytefen.smsheet.Contact(it.email, it.name) else it
        }.toTypedArray())
        if (doesAllowMultiple) com.cytefen.smsheet.ColumnType.ContactList.multiInstance(cppOptions)
        else com.cytefen.smsheet.ColumnType.ContactList.instance(cppOptions)
    }
    is AutoNumberColumn -> com.cytefen.smsheet.ColumnType.AutoNumber.instance(
        autoNumberFormat.prefix, autoNumberFormat.suffix, autoNumberFormat.fill, autoNumberFormat.start)
    is CreatedDateColumn -> com.cytefen.smsheet.ColumnType.CreatedDate.instance()
    is CreatedByColumn -> com.cytefen.smsheet.ColumnType.CreatedBy.instance()
    is ModifiedDateColumn -> com.cytefen.smsheet.ColumnType.ModifiedDate.instance()
    is ModifiedByColumn -> com.cytefen.smsheet.ColumnType.ModifiedBy.instance()
    else -> com.cytefen.smsheet.ColumnType.TextNumber.instance()
}

/**
 * Work days go as a bit mask, Monday the lowest bit (0x1F is Monday to Friday); holidays as UTC dates.
 */
fun ProjectCalendar.toCPPProjectCalendar(): com.cytefen.smsheet.ProjectCalendar = com.cytefen.smsheet.ProjectCalendar(
    startDayOfWeek.ordinal,
    startMonthOfYear,
    workdayDurationMilliseconds.toInt(),
    workdays.fold(0) { mask, day -> mask or (1 shl ((day.ordinal + Weekday.values().size - 1) % Weekday.values().size)) },
    holidays.map { LocalDate(it.millisecondsValue, DateTimeZone.UTC) }.toTypedArray()
)

/**
 * A missing date becomes a false presence flag with zero year, month, day and time, so the native
 * side must read the flag first. A present date is split into parts read in UTC, and millisOfDay
 * carries the time of day: a start six hours into a day gives 21600000.
 */
fun TaskInfo.toCppTaskInfo(): com.cytefen.smsheet.TaskInfo {
    val start = startDate?.let { LocalDateTime(it.millisecondsValue, DateTimeZone.UTC) }
    val end = endDate?.let { LocalDateTime(it.millisecondsValue, DateTimeZone.UTC) }
    return com.cytefen.smsheet.TaskInfo(
        start != null, start?.year ?: 0, start?.monthOfYear ?: 0, start?.dayOfMonth ?: 0, start?.millisOfDay ?: 0,
        end != null, end?.year ?: 0, end?.monthOfYear ?: 0, end?.dayOfMonth ?: 0, end?.millisOfDay ?: 0,
        isMilestone,
        percentComplete,
        taskColor.toCppColor(),
        dependencies.map {
            // The dependency type goes through the explicit predecessor mapping and is then sent
            // as the ordinal of the native Type. So Value.Predecessor.Type's declaration order
            // defines the number sent.
            com.cytefen.smsheet.TaskInfo.Dependency(it.type.toCPPPredecessorType().ordinal, it.source, it.isOnCriticalPath)
        }.toTypedArray(),
        isOnCriticalPath
    )
}

/**
 * Follows the task pattern but is date-only: LocalDate drops the time of day, so no millisecond
 * part is sent.
 */
fun EventInfo.toCppEventInfo(): com.cytefen.smsheet.EventInfo {
    val start = startDate?.let { LocalDate(it.millisecondsValue, DateTimeZone.UTC) }
    val end = endDate?.let { LocalDate(it.millisecondsValue, DateTimeZone.UTC) }
    return com.cytefen.smsheet.EventInfo(
        start != null, start?.year ?: 0, start?.monthOfYear ?: 0, start?.dayOfMonth ?: 0,
        end != null, end?.year ?: 0, end?.monthOfYear ?: 0, end?.dayOfMonth ?: 0,
        eventColor.toCppColor()
    )
}

/**
 * The text a cell shows: its value in the cell's format. A cell shown as a symbol (a message) has no text.
 */
fun toFormattedString(cellValue: CellValue, combinedFormat: String?, message: DisplayValueMessage): String = when {
    // The message check comes first, so even a number or date cell carrying a message shows empty
    // text.
    message != DisplayValueMessage.NONE -> ""
    cellValue is CellValue.StringValue -> cellValue.string
    // The formatters are nullable function properties. !! throws NullPointerException if one has
    // not been set before a cell of that kind is formatted.
    cellValue is CellValue.DoubleValue -> CellValueFormatter.formatDouble!!(cellValue.value, combinedFormat)
    cellValue is CellValue.DateValue -> CellValueFormatter.formatDate!!(cellValue.millisecondsValue, combinedFormat)
    cellValue is CellValue.DateTimeValue -> CellValueFormatter.formatDateTime!!(cellValue.millisecondsValue, combinedFormat)
    cellValue is CellValue.ProjectDateValue -> CellValueFormatter.formatProjectDate!!(cellValue.millisecondsValue, combinedFormat)
    else -> CellValueFormatter.asString(cellValue)
}

/*
 * The native engine's types as the Kotlin engine's, for building a Kotlin-engine sheet from what the app parsed.
 */

fun com.cytefen.smsheet.AccessLevel.toKMMAccessLevel(): AccessLevel = samePosition()

/** The tags set in a native tag mask, one bit at each tag's shift. */
fun Int.toKMMColumnTagSet(): Set<ColumnTag> =
    ColumnTag.values().filter { this and (1 shl it.getBitShiftValue()) != 0 }.toSet()

/**
 * type!! throws NullPointerException when the native link has no type. Links to sheets, reports
 * and dashboards keep both the object id and the url.
 */
fun com.cytefen.smsheet.Hyperlink.toKMMHyperlink(): com.cytefen.mobileshared.sheetengine.data.Hyperlink = when (type!!) {
    com.cytefen.smsheet.Hyperlink.Type.None -> com.cytefen.mobileshared.sheetengine.data.Hyperlink.emptyHyperlink
    com.cytefen.smsheet.Hyperlink.Type.PendingDelete -> com.cytefen.mobileshared.sheetengine.data.Hyperlink.pendingDeleteHyperlink
    com.cytefen.smsheet.Hyperlink.Type.Url -> com.cytefen.mobileshared.sheetengine.data.Hyperlink(url)
    com.cytefen.smsheet.Hyperlink.Type.Sheet ->
        com.cytefen.mobileshared.sheetengine.data.Hyperlink(CytefenObjectType.SHEET, cytefenObjectId, url)
    com.cytefen.smsheet.Hyperlink.Type.Report ->
        com.cytefen.mobileshared.sheetengine.data.Hyperlink(CytefenObjectType.REPORT, cytefenObjectId, url)
    com.cytefen.smsheet.Hyperlink.Type.Dashboard ->
        com.cytefen.mobileshared.sheetengine.data.Hyperlink(CytefenObjectType.DASHBOARD, cytefenObjectId, url)
}

/**
 * The reverse of toCPPColumnType, matched by native class; anything unlisted becomes
 * TextNumberColumn. A null contact option array is read as empty, and a null auto-number prefix or
 * suffix becomes an empty string.
 */
fun com.cytefen.smsheet.ColumnType.toKMMColumnType(): ColumnType = when (this) {
    is com.cytefen.smsheet.ColumnType.Date -> DateColumn()
    is com.cytefen.smsheet.ColumnType.DateTime -> DateTimeColumn()
    is com.cytefen.smsheet.ColumnType.ProjectDate -> ProjectDateColumn()
    is com.cytefen.smsheet.ColumnType.ProjectDuration -> ProjectDurationColumn()
    is com.cytefen.smsheet.ColumnType.ProjectPredecessors -> ProjectPredecessorsColumn()
    is com.cytefen.smsheet.ColumnType.Boolean -> BooleanColumn(type.sameName())
    is com.cytefen.smsheet.ColumnType.Symbol -> SymbolColumn(type.sameName(), options.toList())
    is com.cytefen.smsheet.ColumnType.FreeList -> FreeListColumn(options.toList(), doesAllowMultiple())
    is com.cytefen.smsheet.ColumnType.ContactList -> ContactListColumn(
        com.cytefen.mobileshared.sheetengine.data.ContactListOptions((options?.options ?: emptyArray()).map {
            // Native Contact options become Kotlin contacts; other options pass through unchanged.
            if (it is com.cytefen.smsheet.Contact) com.cytefen.mobileshared.sheetengine.data.Contact(it.email, it.name) else it
        }),
        doesAllowMultiple()
    )
    is com.cytefen.smsheet.ColumnType.AutoNumber -> autoNumber.let {
        // The argument order differs from the native side: here it is prefix, fill length, suffix,
        // start, while toCPPColumnType passes prefix, suffix, fill, start.
        AutoNumberColumn(com.cytefen.mobileshared.sheetengine.data.AutoNumber(it.prefix ?: "", it.fillLength, it.suffix ?: "", it.startNumber))
    }
    is com.cytefen.smsheet.ColumnType.CreatedDate -> CreatedDateColumn()
    is com.cytefen.smsheet.ColumnType.CreatedBy -> CreatedByColumn()
    is com.cytefen.smsheet.ColumnType.ModifiedDate -> ModifiedDateColumn()
    is com.cytefen.smsheet.ColumnType.ModifiedBy -> ModifiedByColumn()
    else -> TextNumberColumn()
}

/** The value a native Value holds; any other kind is read as its text. */
fun com.cytefen.smsheet.Value.toKMMCellValue(): CellValue {
    // The fields are tried in a fixed order and the first non-null one is returned, so a Value
    // with both a boolean and a number comes back as a BooleanValue. With none of them set, the
    // text is used, and null text becomes an empty string.
    booleanValue?.let { return CellValue.BooleanValue(it) }
    doubleValue?.let { return CellValue.DoubleValue(it) }
    date?.let { return CellValue.DateValue(it) }
    dateTime?.let { return CellValue.DateTimeValue(it) }
    projectDate?.let { return CellValue.ProjectDateValue(it) }
    return CellValue.StringValue(getString() ?: "")
}

fun com.cytefen.smsheet.Contact.toKMMContact(): com.cytefen.mobileshared.sheetengine.data.Contact =
    com.cytefen.mobileshared.sheetengine.data.Contact(email, name)

/**
 * Maps by position, so both RowInsertPolicy enums must list their constants in the same order.
 */
fun com.cytefen.smsheet.SheetEditor.RowInsertPolicy.toKMMRowInsertPolicy(): com.cytefen.mobileshared.sheetengine.editor.SheetEditor.RowInsertPolicy =
    samePosition()
