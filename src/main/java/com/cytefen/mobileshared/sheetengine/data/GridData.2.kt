package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException
import com.cytefen.mobileshared.sheetengine.util.ensureArray
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue

internal fun GridData.Companion.createFromJsonObject(
        sheet: Sheet,
        map: Map<*, *>,
        accessLevelOverride: AccessLevel?
): GridData {

    val id = map.getAndEnsureLongValue("id")
    // A missing or zero totalGroupCount makes this a plain report.
    val hasGroups = map.findAndEnsureIntValue("totalGroupCount")?.let { it > 0 } ?: false
    val gridData = GridData(
            id,
            sheet.hasDuplicateColumnNames(),
            sheet.trackPredecessors(),
            sheet.requiresPrimaryColumn(),
            accessLevelOverride ?: AccessLevel.findByKey(map.findAndEnsureStringValue("accessLevel")),
            map.findAndEnsureBoolValue("dependenciesEnabled") ?: false,
            map.findAndEnsureBoolValue("cellImageUploadEnabled") ?: false,
            hasGroups,
            map.findAndEnsureBoolValue("partialReportGroups") ?: false,
            sheet.getCurrentUserAliases(),
            errorReporter = sheet.errorReporter
    )

    val isMultiSourceSheet = sheet.isMultiSource()

    processGanttConfiguration(map, gridData)
    // Source-sheet columns are added before the main sheet's own columns.
    processSourceSheets(map, gridData, accessLevelOverride, isMultiSourceSheet)

    // Either build data as group report or normal report
    if (hasGroups) {
        // Columns are added before any rows in both branches, since row cells are keyed by column.
        processColumns(map, gridData, id, isMultiSourceSheet)
        // Must run before processReportGroups, because processGroupCoreInfo resolves each result
        // row through this map and throws "row not found" on a miss.
        setGroupRowMap(map, gridData)
        processReportGroups(map, gridData)
    } else {
        processColumns(map, gridData, id, isMultiSourceSheet)
        processRows(map, gridData, sheet.canHaveHierarchy())
    }

    return gridData
}

internal fun GridData.Companion.processGanttConfiguration(
        map: Map<*, *>,
        gridData: GridData
) {
    val ganttConfig = map.findAndEnsureMapValue("ganttConfig")
    // Without ganttConfig the calendar is left unchanged.
    if (ganttConfig != null) {
        val calendar = ProjectCalendar.createFromJsonObject(ganttConfig)
        gridData.calendar = calendar
    }
}

internal fun GridData.Companion.processSourceSheets(
        map: Map<*, *>,
        gridData: GridData,
        accessLevelOverride: AccessLevel?,
        isMultiSourceSheet: Boolean
) {
    map.findAndEnsureArrayValue("sourceSheets")?.let { sourceSheets ->
        sourceSheets.mapNotNull { it?.ensureMap() }.forEach {
            val linkedSheetId = it.getAndEnsureLongValue("id")
            val accessLevel = AccessLevel.findByKey(it.findAndEnsureStringValue("accessLevel"))
            val dependenciesEnabled = it.findAndEnsureBoolValue("dependenciesEnabled") ?: false
            val cellImageUploadEnabled = it.findAndEnsureBoolValue("cellImageUploadEnabled") ?: false

            gridData.addSource(linkedSheetId, dependenciesEnabled, cellImageUploadEnabled, accessLevel, accessLevelOverride)

            processColumns(it, gridData, linkedSheetId, isMultiSourceSheet)
        }
    }
}

internal fun GridData.Companion.processColumns(map: Map<*, *>, gridData: GridData, sheetId: SheetId, isMultiSourceSheet: Boolean) {
    // Columns are marked as main-source only on a multi-source sheet, and only for the main
    // source's id.
    val isMainSource = isMultiSourceSheet && sheetId == gridData.mainSource.id
    map.findAndEnsureArrayValue("columns")?.let { columns ->
        columns.mapNotNull { it?.ensureMap() }.forEach {
            gridData.addColumn(sheetId, Column.createFromJsonObject(it, isMainSource))
        }
    }
}

internal fun GridData.Companion.processRows(map: Map<*, *>, gridData: GridData, canHaveHierarchy: Boolean) {
    map.findAndEnsureArrayValue("rows")?.let { rows ->
        rows.mapNotNull { it?.ensureMap() }.forEach {
            val row = Row.createFromJsonObject(it, canHaveHierarchy, gridData)
            gridData.addRow(row)
        }
    }
}

internal fun GridData.Companion.setGroupRowMap(map: Map<*, *>, gridData: GridData) {
    map.findAndEnsureArrayValue("rows")?.let { rows ->
        rows.mapNotNull { it?.ensureMap() }.forEach {
            val rowId = it.getAndEnsureLongValue("id")
            gridData.reportGrouping.groupRowMap[rowId] = it
        }
    }
}

internal fun GridData.Companion.processReportGroups(map: Map<*, *>, gridData: GridData) {
    val report = map.findAndEnsureArrayValue("reportGroups")?.ensureArray() ?:
        throw ResponseParsingException.MissingField("reportGroups is missing.")

    // A trailing TOTALGROUP entry is handled before every other group, so its header becomes the
    // first row and its virtual sheet (key -1) exists before any later aggregation needs it. The
    // loop then stops before it. With 3 entries ending in TOTALGROUP, the total is processed first
    // and the loop covers indexes 0..1. An empty array makes last() throw NoSuchElementException.
    val totalStartIndex = report.last()?.ensureMap()?.let {
        if (it.findAndEnsureStringValue("columnKey") == "TOTALGROUP") {
            processReportGroup(map, it, gridData, 0)
            report.size - 2
        } else {
            report.size - 1
        }
    } ?: throw ResponseParsingException.AccessException("report group does not conform to map")

    // Process the remaining report groups
    for (i in 0..totalStartIndex) {
        report[i]?.ensureMap()?.let { processReportGroup(map, it, gridData, 0) } ?:
            throw ResponseParsingException.AccessException("report group does not conform to map")
    }
}

internal fun GridData.Companion.processReportGroup(
        map: Map<*, *>,
        group: Map<*, *>,
        gridData: GridData,
        level: Int
) {
    // Add virtual row, cell and total summary
    processGroupHeader(group, gridData, level)
    // Add real rows and child groups if they exist
    processGroupCoreInfo(map, group, gridData, level +1)
}

internal fun GridData.Companion.processGroupHeader(
        group: Map<*, *>,
        gridData: GridData,
        level: Int
) {
    val isTotalGroup = group.findAndEnsureStringValue("columnKey") == "TOTALGROUP"
    val row = buildVirtualRow(group, gridData, level, isTotalGroup)
    // add a plain titleColumn
    row.columnIdToCellMap[gridData.reportGrouping.nextVirtualColumnId] = Cell()
    gridData.addRow(row)

    // Taken right after addRow, so it points at the header row only while addRow appends at the
    // end.
    val rowIndex = gridData.height - 1

    if (isTotalGroup) {
        buildTotalSummary(gridData, rowIndex)
    } else {
        extractVirtualRowCell(group, gridData, rowIndex)
    }
    processResultAggregations(group, gridData, rowIndex, isTotalGroup)
}

internal fun GridData.Companion.processGroupCoreInfo(
        map: Map<*, *>,
        group: Map<*, *>,
        gridData: GridData,
        level: Int
) {
    group.findAndEnsureArrayValue("resultRows")?.ensureArray()?.forEach {
        // Entries here are cast directly, so a non-map entry throws instead of being skipped as in
        // the other loops.
        val resultRow = it as Map<*, *>
        val rowId = resultRow.findAndEnsureLongValue("rowId")
        val row = gridData.reportGrouping.groupRowMap[rowId]
                ?: throw ResponseParsingException.AccessException("row not found")

        val cachedRow = Row.createFromJsonObject(row, false, gridData, level, true)
        val reportGrouping = gridData.reportGrouping
        // rowNumber counts virtual and real rows, but displayedRowNumber counts only real rows. A
        // header followed by two rows gets names 1, 2, 3 and displayed numbers 1, 2.
        reportGrouping.rowNumber++
        cachedRow.name = reportGrouping.rowNumber

        reportGrouping.displayedRowNumber++
        cachedRow.displayedRowNumber = reportGrouping.displayedRowNumber

        gridData.addRow(cachedRow)
    }

    group.findAndEnsureArrayValue("childGroups")?.ensureArray()?.forEach {
        processReportGroup(map, it as Map<*, *>, gridData, level)
    }
}

internal fun GridData.Companion.buildVirtualRow(
    group: Map<*, *>,
    gridData: GridData,
    level: Int,
    isTotalGroup: Boolean
): Row {
    val grouping = gridData.reportGrouping

    grouping.rowNumber++
    val name = grouping.rowNumber

    // The counter is decremented before it is read, so each virtual row gets an id this counter
    // has not handed out before.
    grouping.nextVirtualRowId--
    val id = grouping.nextVirtualRowId

    // A missing isExpanded makes the group start collapsed.
    val expanded = group.findAndEnsureBoolValue("isExpanded") ?: false
    val collapsed = !expanded

    // the following call builds the virtual sheet and column for this level
    val rowType = if (isTotalGroup) RowType.TOTAL else RowType.GROUP_BY
    val sheetId = buildVirtualSheet(group, gridData, level, isTotalGroup)

    return Row(
        id = id,
        sourceId = sheetId,
        name = 0,
        displayedRowNumber = 0,
        level = level,
        isCollapsed = collapsed,
        isLocked = false,
        inCriticalPath = false,
        isHiddenByFilter = false,
        isGroupHeading = true,
        format = null,
        conditionalFormat = null,
        rowType = rowType,
        modifiedAt = 0L
    )
}

internal fun GridData.Companion.buildVirtualSheet(
    group: Map<*, *>,
    gridData: GridData,
    level: Int,
    isTotalGroup: Boolean
): SheetId {
    // There is one virtual sheet and column per group level, shared by every group at that level.
    // The total group always uses key -1.
    val key = if (isTotalGroup) -1 else level
    val existingSheetId = gridData.virtualSheetIdMap[key]
    if (existingSheetId == null) {
        val name = group.findAndEnsureStringValue("columnName") ?: ""
        val grouping = gridData.reportGrouping

        grouping.nextVirtualSheetId--
        val id = grouping.nextVirtualSheetId

        grouping.nextVirtualColumnId--
        val columnId = grouping.nextVirtualColumnId
        val type =
            if (isTotalGroup) TextNumberColumn()
            else ColumnType.createFromJsonObject(group, isReportColumn = true)

        val column = Column(
            id = columnId,
            title = name,
            description = null,
            type = type,
            isPrimary = false,
            isHidden = false,
            isLocked = false,
            isValidated = false,
            isFormula = false,
            tags = setOf(),
            tagsValue = 0,
            width = 0,
            totalIndex = 0,
            format = null
        )
        gridData.addSource(id, dependenciesEnabled = false, imagesEnabled = false, accessLevel = AccessLevel.OWNER)
        gridData.addColumn(id, column)
        gridData.virtualSheetIdMap[key] = id
        return id
    }
    return existingSheetId
}

internal fun GridData.Companion.buildTotalSummary(gridData: GridData, rowIndex: Int) {
    // Group header values always go in the primary column. A report without one fails here.
    val columnIndex = gridData.findColumnById(gridData.primaryColumnId)
        ?: throw ResponseParsingException.AccessException("Report column not found.")
    gridData.getCell(rowIndex, columnIndex).groupHeaderCellType = GroupHeaderCellType.TOTAL
}

internal fun GridData.Companion.buildVirtualRowCell(group: Map<*, *>): GroupHeader {
    // Extract cell values
    val groupByName = group.findAndEnsureStringValue("columnName") ?: ""  // i.e. the name of the column
    val objectValue = group["objectValue"]?.run { CellValue.createFromJsonObject(this) }

    // The cell's objectValue can be null
    if (objectValue == null) {
        return GroupHeader(groupByName, null, GroupHeaderCellType.GROUP_BY_BLANK)
    }

    val format = group.findAndEnsureStringValue("format")
    val type = group.getAndEnsureStringValue("type")
    val cellType =  when (type) {
        "CHECKBOX" -> GroupHeaderCellType.GROUP_BY_SYMBOL
        "PICKLIST" -> {
            // A picklist is shown as a symbol when one is set, otherwise by name.
            val symbol = group.findAndEnsureStringValue("symbol")
            if (symbol != null) {
                GroupHeaderCellType.GROUP_BY_SYMBOL
            } else {
                GroupHeaderCellType.GROUP_BY_NAME
            }
        }
        "MULTI_CONTACT_LIST" -> GroupHeaderCellType.MULTI_CONTACT
        else -> GroupHeaderCellType.GROUP_BY_NAME
    }

    return GroupHeader(groupByName, objectValue, cellType, format?.run { Format(this) })
}

internal fun GridData.Companion.extractVirtualRowCell(group: Map<*, *>, gridData: GridData, rowIndex: Int) {
    val columnIndex = gridData.findColumnById(gridData.primaryColumnId)
        ?: throw ResponseParsingException.AccessException("Report column not found")
    val groupHeader = buildVirtualRowCell(group)
    val cell = gridData.setValue(columnIndex, rowIndex, groupHeader.cellValue)
    cell.groupHeaderCellType = groupHeader.groupHeaderCellType
    cell.groupByName = groupHeader.groupByName
    cell.format = groupHeader.format
}

internal fun GridData.Companion.processResultAggregations(
        group: Map<*, *>,
        gridData: GridData,
        rowIndex: Int,
        isTotalGroupRow: Boolean
) {
    group.findAndEnsureArrayValue("resultAggregations")
            ?.forEach {
                it?.ensureMap()?.let { aggregation ->
                    processResultAggregation(aggregation, gridData, rowIndex, isTotalGroupRow)
                }
            }
}

internal fun GridData.Companion.processResultAggregation(
        map: Map<*, *>,
        gridData: GridData,
        rowIndex: Int,
        isTotalGroup: Boolean
){
    val aggregationType = map.findAndEnsureStringValue("aggregationType")
            ?: throw ResponseParsingException.MissingField("AggregationType should always exist.")
    val virtualColumnId = map.findAndEnsureLongValue("virtualColumnId")
            ?: throw ResponseParsingException.MissingField("virtualColumnId should always exist.")
    val format = map.findAndEnsureStringValue("format")
    val objectValue = map["objectValue"]?.run { CellValue.createFromJsonObject(this) }

    // The virtual column id must already resolve to a column. Its title is reused for the copy
    // added to the total sheet.
    val columnIndex = gridData.findColumnById(virtualColumnId)
            ?: throw ResponseParsingException.AccessException("Report column not found")

    val row = gridData.getRow(rowIndex)
    row.columnIdToCellMap[virtualColumnId] = Cell()
    val cell = gridData.setValue(columnIndex, rowIndex, objectValue)
    cell.value = objectValue
    cell.aggregationType = aggregationType
    // A missing objectValue marks the cell SUMMARY_BLANK rather than leaving it unset.
    cell.groupHeaderCellType = if (objectValue == null)
                         GroupHeaderCellType.SUMMARY_BLANK else GroupHeaderCellType.SUMMARY

    cell.format = format?.run { Format(this) }

    // Only total-group aggregations register their column on the total virtual sheet. That sheet
    // exists because buildVirtualRow runs before the aggregations in processGroupHeader.
    if (isTotalGroup) {
        buildVirtualAggregationColumn(gridData, virtualColumnId, columnIndex, aggregationType)
    }
}

internal fun GridData.Companion.buildVirtualAggregationColumn(
        gridData: GridData,
        virtualColumnId: Long,
        columnIndex: Int,
        aggregationType: String
) {
    val sheetTotalGroup = gridData.virtualSheetIdMap[-1]
            ?: throw ResponseParsingException.AccessException("No total group row found for result aggregation")
    // FIRST and LAST aggregations are typed as dates, and every other aggregation as text/number.
    val type = when (aggregationType) {
        "FIRST", "LAST" -> DateColumn()
        else -> TextNumberColumn()
    }
    val name = gridData.getColumn(columnIndex).title
    val column = Column(
            id = virtualColumnId,
            title = name,
            description = null,
            type = type,
            isPrimary = false,
            isHidden = false,
            isLocked = false,
            isValidated = false,
            isFormula = false,
            tags = setOf(),
            tagsValue = 0,
            width = 0,
            totalIndex = 0,
            format = null
    )

    gridData.addColumn(sheetTotalGroup, column)
}
