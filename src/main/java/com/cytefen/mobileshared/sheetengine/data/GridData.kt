/*
 * Holds the grid of a sheet or report: a set of sources with their columns, the rows in display
 * order, the cards view, and a project calendar. Edits go through GridData so that cards get told
 * about the change afterwards. Row inserts, moves and deletes also rewrite the row indexes stored
 * in Gantt predecessor cells through remapPredecessors. If an insert or move throws, the grid is
 * cleared and the exception is rethrown. The companion extension functions build a GridData from a
 * parsed response map, in this order: calendar, card settings, source sheets, main columns, then
 * rows. For grouped reports, rows are flattened into group heading rows on negative-id virtual
 * sources, each followed by its result rows.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.cards.Cards
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.editor.InputParserResult
import com.cytefen.mobileshared.sheetengine.editor.RowInsertionData
import com.cytefen.mobileshared.sheetengine.editor.RowInsertionDataCreator
import com.cytefen.mobileshared.sheetengine.exceptions.BadColumnException
import com.cytefen.mobileshared.sheetengine.exceptions.BadRowException
import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext
import com.cytefen.mobileshared.sheetengine.filtering.Filter
import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder
import com.cytefen.mobileshared.util.ErrorReporter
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

/**
 * Grid data of a sheet or report: its sources, columns, rows and cards.
 */
class GridData(primaryId: Long,
               val hasDuplicateColumnNames: Boolean = false,
    // Whether to track predecessors when editing & inserting rows. Disabled for reports.
               val trackPredecessors: Boolean,
    // Whether a primary column is required, checked by ensureProperlyBuilt
               val requiresPrimaryColumn: Boolean,
               accessLevel: AccessLevel,
               dependenciesEnabled: Boolean = false,
               cellImageUploadEnabled: Boolean = false,
               val hasReportGroupings: Boolean = false,
               val hasPartialReportGroupings: Boolean = false,
               /**
                * Known aliases of the current user.
                */
               val currentUserAliases: List<Contact>,
               internal var reportGrouping: ReportGrouping = ReportGrouping(),
               errorReporter: ErrorReporter)

    : CalculationContext {

  /**
   * Last modified timestamps of the loaded rows.
   */
  var sheetDataTimestamps: SheetDataTimestamps = DefaultSheetDataTimestamps()

  /**
   * Built from the constructor's primary id, access level and flags; mainSource below always reads
   * this object's primary source.
   */
  val gridSources = GridSources(primaryId,
      accessLevel,
      dependenciesEnabled,
      cellImageUploadEnabled,
      hasDuplicateColumnNames)

  /**
   * Row positions in this list are the row indexes used by every method here, by predecessor cells
   * and by cards.
   */
  val rows: GridRows = GridRows()

  /**
   * Told after cell edits, row inserts, deletes and id changes so it can keep its lanes in step
   * with the rows.
   */
  var cards = Cards(errorReporter)

  /**
   * Locally inserted rows take ids counting down from -1. For example, the first insertRow gets -1
   * and the second gets -2. clear() restarts the count at -1.
   */
  var nextBlankRowId: Long = -1

  /**
   * Replaced by processGanttConfiguration when the response carries a ganttConfig; otherwise the
   * default calendar stays.
   */
  override var calendar = ProjectCalendar()

  /**
   * Maps a report group level, or -1 for the total group, to the virtual source built for it. All
   * group headings at one level share a single virtual source.
   */
  internal var virtualSheetIdMap: MutableMap<Int, SheetId> = mutableMapOf()

  /**
   * Counts only the main source's columns; height counts every row, including report group
   * headings.
   */
  val width: Int get() = mainSource.columnCount

  val height: Int get() = rows.size

  val primaryColumnId: Long get() = mainSource.primaryColumnId

  /**
   * Reads a map held on Contact, not on this grid, so it is shared by all grids.
   */
  val emailToImageIdMap: Map<String, String?> get() = Contact.emailToImageIdMap

  val mainSource: GridSource get() = gridSources.primary

  /**
   * The current user aliases.
   */
  val currentUser: List<Contact> get() = currentUserAliases

  //////// ------------------------------------- construction & maintenance  ------------------------------------

  open fun clear() {
    // Only the id counter, sources and rows are reset. Cards, calendar, timestamps, reportGrouping
    // and virtualSheetIdMap keep their values.
    nextBlankRowId = -1
    gridSources.clear()
    rows.clear()
  }

  open fun ensureProperlyBuilt() {
    // An empty grid (width 0) passes even when a primary column is required; a primaryColumnId of
    // 0 means none was set.
    if (requiresPrimaryColumn && width != 0 && mainSource.primaryColumnId == 0L) {
      throw BadStateException("No primary column")
    }
  }

  fun imagesEnabled(sourceId: Long): Boolean =
      getSource(sourceId).cellImageUploadEnabled

  fun addSource(id: Long,
          dependenciesEnabled: Boolean,
          imagesEnabled: Boolean,
          accessLevel: AccessLevel,
          accessLevelOverride: AccessLevel? = null) {
    gridSources.addSource(id, dependenciesEnabled, imagesEnabled, accessLevel, accessLevelOverride)
  }

  fun addColumn(sourceId: Long, column: Column) {
    getSource(sourceId).addColumn(column)
  }

  fun addRow(row: Row) {
    // Records the row's modifiedAt under its id. Report heading rows pass through here too,
    // carrying a modifiedAt of 0.
    rows.addRow(row)
    sheetDataTimestamps.updateModifiedAtTimestampWhenRowWasLoaded(row.id,row.modifiedAt)
  }

  @Throws(BadStateException::class, com.cytefen.mobileshared.sheetengine.exceptions.IllegalArgumentException::class)
  fun mapSourceColumn(columnIndex: Int, sourceId: SheetId, sourceColumnId: Long) {
    // Note the argument order changes: the source id and source column id come first, and the grid
    // column index comes last.
    gridSources.mapColumn(sourceId, sourceColumnId, columnIndex)
  }

  fun updateRow(rowIndex: Int, isCollapsed: Boolean, isLocked: Boolean, inCriticalPath: Boolean, isHiddenByFilter: Boolean,
      isGroupHeading: Boolean, format: Format?, conditionalFormat: Format?, modifiedAt:Long) {
    rows[rowIndex].update(isCollapsed, isLocked, inCriticalPath, isHiddenByFilter, isGroupHeading, format, conditionalFormat, modifiedAt)
  }

  fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int) {
    rows[index].let {
        it.attachmentCount = attachmentCount
        it.commentThreadCount = commentThreadCount
    }
  }

  fun buildCards(force: Boolean = false)
  {
    cards.build(this, force)
  }

  /**
   * Sets the cards config to the given [config].
   */
  fun setCardsConfig(config: Cards.Config): Cards.Config {
    return cards.setConfig(config)
  }

  @Throws(BadStateException::class, InvalidDataException::class)
  fun assignRowId(rowIndex: Int, rowId: RemoteId) {
    // rows swaps the row's local id for the remote id and returns the old local id, so cards can
    // rekey the card from old to new.
    val localId = rows.assignRowId(rowIndex, rowId)
    cards.afterChangeRowId(this, localId, rowId)
  }

  fun getCell(columnIndex: Int, rowIndex: Int): Cell = getCell(GridPoint(rowIndex, columnIndex))

  /**
   * Reading a cell has a side effect: when none is stored, an empty Cell is created and kept in
   * the row's map.
   */
  fun getCell(gridPoint: GridPoint): Cell {
    val row = rows[gridPoint.row]
    // columnId is the main source's column at this index. sourceColumnId is the row's own source
    // column, falling back to the main column when the source maps none.
    val columnId = getColumn(gridPoint.column).id
    val sourceColumnId = getColumn(gridPoint.column, row.sourceId).id
    // The map key is chosen here. If the main source recognises the source column id, the cell is
    // stored under the main column id; otherwise it is stored under the source column id.
    return if (mainSource.findColumnTotalIndexById(sourceColumnId)) {
      row.columnIdToCellMap[columnId] ?: createCell(row, columnId)
    } else {
        row.columnIdToCellMap[sourceColumnId] ?: createCell(row, sourceColumnId)
    }
  }

  fun createCell(row: Row, columnId: Long) = Cell().also {
    // Stored before it is returned, so callers get the live cell object that later reads also see.
    row.columnIdToCellMap[columnId] = it
  }

  fun findRowById(rowId: RemoteId): Int? {
    return rows.getRowIndex(rowId)
  }

  fun getSource(sourceId: Long): GridSource = gridSources.getSource(sourceId)

  /**
   * A flat grid has every row at level 0.
   */
  open fun hasRowHierarchy(): Boolean = rows.list.any { it.level > 0 }

  /**
   * The last row is never a parent. Otherwise a row is a parent when the next row is deeper; for
   * levels [0, 1], row 0 is a parent.
   */
  open fun isParentRow(index: Int) =
      if (index == height - 1) false else rows[index].level < rows[index + 1].level

  fun insertRow(insertionDataCreator: RowInsertionDataCreator): RowInsertionData {
    // The creator chooses the position and level. The id is then taken from nextBlankRowId, which
    // also moves down by one, before the row is inserted.
    return insertionDataCreator.createInsertionData(this).also {
        it.id = nextBlankRowId.also { nextBlankRowId -= 1 }
        insertRowUnsafe(it)
    }
  }

  /**
   * rows.moveRow returns how many rows moved together as a block. The remap below shifts stored
   * predecessor indexes to match, and that count is also the return value.
   */
  fun moveRow(oldRowIndex: Int, newRowIndex: Int): Int = try {
    val affected = rows.moveRow(oldRowIndex, newRowIndex)
    remapPredecessors {
      if (it.invalid) return@remapPredecessors
      // Moving up, e.g. old=5, new=2, affected=2: block rows 5 and 6 become 2 and 3, and rows 2 to
      // 4 become 4 to 6.
      if (oldRowIndex >= newRowIndex) {
        when {
          newRowIndex <= it.rowIndex && it.rowIndex < oldRowIndex -> it.rowIndex += affected
          it.rowIndex in oldRowIndex until oldRowIndex + affected -> it.rowIndex -= (oldRowIndex - newRowIndex)
        }
      } else {
          // Moving down, e.g. old=1, new=5, affected=2: block rows 1 and 2 become 3 and 4, and
          // rows 3 and 4 become 1 and 2.
          when {
            it.rowIndex in oldRowIndex until oldRowIndex + affected -> it.rowIndex += (newRowIndex - oldRowIndex - affected)
            it.rowIndex in oldRowIndex + affected until newRowIndex -> it.rowIndex -= affected
          }
      }
    }
    affected
  } catch (e: Exception) {
    // Any failure leaves the caller with an empty grid rather than rows and predecessor indexes
    // that disagree.
    clear()
    throw e
  }

    // Calls [operation] on each descendant of the row at [index] until it returns false.
    open fun forEachChild(index: Int, operation: (row: Row) -> Boolean): (row: Row) -> Boolean {
        // The walk stops at the first row at or above the parent's level, or when operation
        // returns false. The same lambda is then returned to the caller.
        val parentLevel = rows[index].level
        for (i in index + 1 until rows.size) {
            val child = rows[i]
            if (child.level <= parentLevel || !operation(child))
                break
        }
        return operation
    }

  fun deleteRow(index: Int) {
    // Cards are told first, while the row is still at index.
    cards.beforeDeleteRow(this, index)
    // deleted counts every row removed; the remap below uses it.
    val deleted = rows.deleteRow(index)
    remapPredecessors {
      if (it.invalid) return@remapPredecessors
      when {
        // Predecessors pointing into the removed range become invalid, and later ones shift up.
        // For example, deleting 2 rows at 3 invalidates references to 3 and 4 and turns 7 into 5.
        it.rowIndex in index until index + deleted -> it.invalid = true
        it.rowIndex >= index + deleted -> it.rowIndex -= deleted
      }
    }
  }

  open fun setExpandRow(rowIndex: Int, expanded: Boolean) {
      // Stored inverted: the row keeps a collapsed flag.
      getRow(rowIndex).isCollapsed = !expanded
  }

  fun setLockRow(rowIndex: Int, value: Boolean) {
      getRow(rowIndex).isLocked = value
  }

  fun setLockColumn(columnIndex: Int, isLocked: Boolean) {
      getColumn(columnIndex).isLocked = isLocked
  }

  fun setHideColumn(columnIndex: Int, isHidden: Boolean) {
      getColumn(columnIndex).isHidden = isHidden
  }

  fun setColumnWidth(columnIndex: Int, width: Int) {
      getColumn(columnIndex).width = width
  }

  /**
   * Builds a row on the main source from the creator's id, level and position, inserts it, and
   * returns that same position.
   */
  fun insertRowUnsafe(insertionData: RowInsertionData): RowPosition =
      Row(insertionData.id,
            mainSource.id,
            insertionData.level,
            insertionData.position + 1).let {
          insertRowUnsafe(insertionData.position, it)
          insertionData.position
      }


  fun insertRowUnsafe(position: RowPosition, row: Row) {
    try {
      // Row order changes first, because the invalid-predecessor branch below looks rows up by id
      // in the new order.
      rows.insertRows(position, row)

      remapPredecessors {
        if (it.invalid) {
          // A rowId of 0 means no row was recorded. Otherwise, a predecessor whose row is back in
          // the grid becomes valid again at the row's new index, and it skips the shift below
          // because that index already counts the insert.
          if (it.rowId.let { it != 0L }) {
            findRowById(it.rowId)?.let { rowIndex->
              it.rowIndex = rowIndex
              it.invalid = false
            }
          }
          return@remapPredecessors
        }
        // Every valid reference at or after the insert point moves down one. For example,
        // inserting at 4 turns 4 into 5 and leaves 3 as it is.
        if (it.rowIndex >= position) {
          it.rowIndex += 1
        }
      }

      cards.afterAddRow(this, position)
    } catch (e: Exception) {
      clear()
      throw e
    }
  }

  fun remapPredecessors(mapper: (predecessor: ProjectPredecessor) -> Unit) {
    // Does nothing for grids that don't track predecessors, for main sources without dependencies,
    // or when there is no GANTT_PREDECESSOR column.
    if (!trackPredecessors) {
      return
    }
    if (!mainSource.dependenciesEnabled) {
      return
    }
    val predecessors = mainSource.findColumnByTag(ColumnTag.GANTT_PREDECESSOR)
    predecessors?.let {
      rows.list.forEach { row ->
        row.columnIdToCellMap[predecessors]?.value?.let { cellValue ->
            if (cellValue is CellValue.ProjectPredecessorsValue) {
              // mapper changes each predecessor in place; there is no return value to store.
              cellValue.projectPredecessors.predecessors.forEach(mapper)
            }
        }
      }
    }
  }

    /**
     * Walks upward from index and returns the nearest row with a smaller level. For example, with
     * levels [0, 1, 2, 1], row 3 returns 0. A level-0 row gets null, and a deeper row with no such
     * ancestor throws.
     */
    open fun getParentRow(index: Int): Int? {
        val node = rows[index]
        if (node.level == 0) return null
        repeat(index) {
            val parentIdx = index - 1 - it
            val parent = rows[parentIdx]
            if (parent.level < node.level) {
                return parentIdx
            }
        }
        throw InvalidDataException("row without parent")
    }

    fun getChildCount(index: Int) = rows.childCount(index)

    fun rowHasChildren(index: Int) = rows.rowHasChildren(index)

    /**
     * Throws BadRowException when rowIndex is not below height. Because every cell is read through
     * getCell, missing cells get created as a side effect.
     */
    fun isBlankRow(rowIndex: Int): Boolean {
        ensureValidRow(rowIndex)
        if (getRow(rowIndex).isGroupHeading) {
            // group headings are never blank
            return false
        }
        (0 until width).forEach {
            val value = getCell(it, rowIndex).value
            if (value != null) {
                // A cell holding only a whitespace string counts as blank; any other non-null
                // value makes the row non-blank.
                if ((value !is CellValue.StringValue) || !value.string.isBlank())
                    return false
            }
        }
        return true
    }

    fun ensureValidRow(index: Int) {
        // The exception message is the index as text.
        if (index >= height) {
            throw BadRowException(index.toString())
        }
    }

    fun ensureValidPoint(gridPoint: GridPoint) {
        // Throws BadRowException for a column out of range as well; the message is the point as
        // text.
        if (gridPoint.row >= height || gridPoint.column >= width) {
            throw BadRowException(gridPoint.toString())
        }
    }

    fun ensureValidColumn(index: Int) {
        // Compared against the main source's column count.
        if (index >= width) {
            throw BadColumnException(index.toString())
        }
    }

    fun findColumnByTag(tag: ColumnTag): Long? =
        mainSource.findColumnByTag(tag)

    /**
     * Looks the id up in the given source, then returns that column's totalIndex, not its index
     * within the source. The result is null when the source lacks the id.
     */
    fun findColumnById(id: Long, sourceId: SheetId): Int? =
            getSource(sourceId).let {
                it.getColumnIndex(id)?.let { index -> it.getColumn(index).totalIndex}
            }

    fun setAccessLevelOverride(accessLevelOverride: AccessLevel){
        gridSources.setAccessLevelOverride(accessLevelOverride)
    }

  //////// ------------------------------------- cell editing & writing  ------------------------------------

  open fun setFormula(gridPoint: GridPoint, formula: String?): Cell = getCell(gridPoint).also {
      // A formula that parses as a cell image becomes the value; see doSetFormula. Cards are told
      // afterwards.
      doSetFormula(it, formula)
      cards.notifyChange(this, gridPoint)
  }

  open fun setPseudoFormula(gridPoint: GridPoint, cellValue: CellValue?, formula: String?): Cell = getCell(gridPoint).also {
      doSetPseudoFormula(it, cellValue, formula)
      cards.notifyChange(this, gridPoint)
  }

  /**
   * Unlike the other setters here, it does not notify cards.
   */
  open fun setFormat(gridPoint: GridPoint, format: Format?) =
      getCell(gridPoint).also { it.format = format }

  open fun setHyperlink(gridPoint: GridPoint, hyperlink: Hyperlink): Cell = getCell(gridPoint).also {
      it.hyperlink = hyperlink
      cards.notifyChange(this, gridPoint)
  }

  /**
   * This overload only writes the value. It keeps the formula and does not notify cards, and the
   * report builders below use it.
   */
  open fun setValue(columnIndex: Int, rowIndex: Int, value: CellValue?) =
      getCell(columnIndex, rowIndex).also { it.value = value }

  open fun setValue(gridPoint: GridPoint, value: CellValue?, formula: String? = null): Cell = getCell(gridPoint).also {
      // The formula defaults to null, so a plain value write clears any formula that was there.
      it.value = value
      it.formula = formula
      cards.notifyChange(this, gridPoint)
  }

    /**
     * Move the card at [rowIndex] to before [insertBeforeIndex] in [newLaneIndex].
     *
     * @return The column index of the card column, the previous cell and the updated cell as a [Triple].
     */
    @Throws(InvalidDataException::class)
    fun moveCard(rowIndex: Int, newLaneIndex: Int, insertBeforeIndex: Int): Triple<Int, Cell, Cell> {
      // The cards' column must be in the main source; otherwise it throws InvalidDataException.
      val columnId = cards.columnId
      val columnIndex = mainSource.getColumnIndex(columnId) ?: throw InvalidDataException("cards misconfigured.")
      // Copied before the move so the returned pair holds the old state. The third element is the
      // live cell after the move.
      val prevCellValue = getCell(columnIndex, rowIndex).copy()
      cards.moveCard(this, rowIndex, newLaneIndex, insertBeforeIndex)
      val newCellValue = getCell(columnIndex, rowIndex)
      return Triple(columnIndex, prevCellValue, newCellValue)
    }

  //////// ------------------------------------- cards operations ------------------------------------

  open fun editCell(gridPoint: GridPoint, newCell: Cell?) {
    val row = rows[gridPoint.row]
    // The key is always the row source's column id, found through gridSources. Passing null
    // removes the cell so later reads recreate an empty one.
    val columnId = gridSources.getColumn(gridPoint.column, row.sourceId).id
    if (newCell == null)
      row.columnIdToCellMap.remove(columnId)
    else
      row.columnIdToCellMap[columnId] = newCell

    cards.afterCellEdit(this, gridPoint)
  }

  /**
   * @return A pair of old value and new value of the cell
   */
  open fun editValue(gridPoint: GridPoint, inputParserResult: InputParserResult): Pair<Cell, Cell> {
    val row = rows[gridPoint.row]
    val column = gridSources.getColumn(gridPoint.column, row.sourceId)
    val cell = getCell(gridPoint)
    // Snapshot returned as the old half of the pair. The format is also worked out before the
    // value changes, because effectiveCellFormat depends on whether the cell is blank.
    val oldCell = cell.copy()
    val format = effectiveCellFormat(cell, row, column)
    when (val cellValue = inputParserResult.cellValue) {
      is CellValue.CellImageValue -> {
          // For an image value, only the value is replaced; the formula and format are kept.
          cell.value = cellValue
      }
      is CellValue.ProjectPredecessorsValue -> {
        if (!trackPredecessors) {
          throw BadStateException("editing predecessors on a report")
        }
        // Stores each valid predecessor's current row id so later remaps can find the row again
        // after it moves. An index beyond the last row marks the predecessor invalid instead.
        cellValue.projectPredecessors.predecessors.forEach {
          if (it.invalid) {
            return@forEach
          }
          if (it.rowIndex < rows.size) {
            val rowId = rows[it.rowIndex].id
            it.rowId = rowId
          } else {
              it.invalid = true
          }
        }
          cell.value = cellValue
          cell.formula = null
          // The input's format is merged with the effective format only when the cell has content,
          // so clearing a cell does not stamp a format on it.
          if (!cell.isBlank()) {
              cell.format = Format.combine(inputParserResult.updatedFormat, format)
          }
      }
      else -> {
          cell.value = cellValue
          cell.formula = null
          if (!cell.isBlank()) {
              cell.format = Format.combine(inputParserResult.updatedFormat, format)
          }
      }
    }
    // Always overwritten, including with null. The card lane ordering link is also dropped.
    cell.hyperlink = inputParserResult.hyperlink
    cell.prevRowIdInLane = null
    cards.afterCellEdit(this, gridPoint)
    return Pair(oldCell, cell)
  }

  open fun getValue(columnIndex: Int, rowIndex: Int): DisplayValue {
    val cell = getCell(columnIndex, rowIndex)
    val rowObj = getRow(rowIndex)
    val virtSource = getSource(rowObj.sourceId)
    // Group heading rows pick their column by cell type. For summary cells, the main column id is
    // looked up in the row's virtual source, where buildVirtualAggregationColumn adds columns
    // under the same ids; when that misses, index 0 is used.
    val mappedColumn = if (rowObj.isGroupHeading) {
      when (cell.groupHeaderCellType) {
        GroupHeaderCellType.SUMMARY,
        GroupHeaderCellType.SUMMARY_BLANK -> {
          val columnId = mainSource.getColumn(columnIndex).id
          val sourceColumnIndex =  virtSource.getColumnIndex(columnId)
          virtSource.getMappedColumn(sourceColumnIndex ?: 0)
        }
        // Heading cells with NONE get no mapped column and fall back to the main column. The other
        // types use the virtual source's single group column at index 0.
        GroupHeaderCellType.NONE -> null
        else -> virtSource.getMappedColumn(0)
      }
    }
    else {
        virtSource.getMappedColumn(columnIndex)
    }
    val column = mappedColumn ?: mainSource.getColumn(columnIndex)
    // In a report sheet link column, default rows link to their own source sheet and all other row
    // types get no link. In other columns, the cell's own hyperlink is used.
    val hyperlink = if (!column.tags.contains(ColumnTag.REPORT_SHEET_LINK)) {
      cell.hyperlink
    }
    else if (rowObj.rowType == RowType.DEFAULT) {
      Hyperlink(CytefenObjectType.SHEET, rowObj.sourceId, "")
    }
    else {
        null
    }
    val format = getFullFormat(cell, rowObj, column)
    // Left alignment for the primary column applies only when a mapped column exists; otherwise
    // the value is shown as text or number with no alignment set.
    val displayValue = if (mappedColumn != null) {
      mappedColumn.type.sheetCellType.createDisplayValue(cell.value,
          hyperlink,
          cell.links,
          format,
          if (column.isPrimary) HorizontalAlign.LEFT else HorizontalAlign.UNSPECIFIED,
          cell.aggregationType,
          cell.groupByName,
          cell.groupHeaderCellType,
          rowObj.isGroupHeading)
    } else {
        TextNumberCell.createDisplayValue(
            cell.value,
            hyperlink,
            cell.links,
            format,
            HorizontalAlign.UNSPECIFIED,
            cell.aggregationType,
            cell.groupByName,
            cell.groupHeaderCellType,
            rowObj.isGroupHeading)
    }
    return displayValue
  }

  open fun isEditableRow(index: Int): Boolean = isActionableRow(index, AccessLevel.EDITOR)

    /**
     * Rules, in order: out of range, a group heading, or below EDITOR gives false, and ADMIN or
     * above gives true, skipping the lock checks. Otherwise a locked row, or any locked
     * descendant, makes it false.
     */
    open fun isDeletableRow(index: Int): Boolean {
        if (index >= height) {
            return false
        }
        val row = rows[index]
        val virtSource = getSource(row.sourceId)
        if (row.isGroupHeading) {
            return false
        }
        val accessLevel = virtSource.accessLevel
        if (accessLevel >= AccessLevel.ADMIN) {
            return true
        }
        if (accessLevel < AccessLevel.EDITOR) {
            return false
        }
        if (row.isLocked) {
            return false
        }
        var allChildLocked = true
        // The first locked descendant sets the result to false and stops the walk.
        onEachChild(index) {
            if (it.isLocked) {
                allChildLocked = false
                false
            }
            else {
                true
            }
        }
        return allChildLocked
    }


    /**
     * Same access and lock rules as isDeletableRow, except that descendants are not checked.
     */
    open fun isMovableRow(index: Int): Boolean {
        if (index >= height) {
            return false
        }
        val row = rows[index]
        val virtSource = getSource(row.sourceId)
        if (row.isGroupHeading) {
            return false
        }
        val accessLevel = virtSource.accessLevel
        if (accessLevel >= AccessLevel.ADMIN) {
            return true
        }
        if (accessLevel < AccessLevel.EDITOR) {
            return false
        }
        if (row.isLocked) {
            return false
        }

        return true
    }

  open fun isCommentableRow(index: Int): Boolean = isActionableRow(index, AccessLevel.COMMENTER)

  open fun evalFilter(filter: Filter?, lock: SheetWriteLockHolder) {
      // No filter means every row is shown.
      if (filter == null) {
          rows.list.forEach { it.isHiddenByFilter = false }
          return
      }
      val rowCount = height
      // Resolved once against this grid before any row is evaluated.
      filter.resolve(this)
      val showParents = filter.showParents
      val parentStack = mutableListOf<Int>()
      for (rowIndex in 0 until rowCount) {
          if (showParents) {
              // Pops earlier rows at the same or a deeper level, so the stack holds exactly the
              // current row's ancestors.
              while (!parentStack.isEmpty() && rows[rowIndex].level <= rows[parentStack.last()].level) {
                  parentStack.removeLast()
              }
          }
          val passes = filter.eval(this, rowIndex)
          rows[rowIndex].isHiddenByFilter = !passes
          if (showParents) {
              if (passes) {
                  // A passing row reveals its whole ancestor chain. For example, with levels [0,
                  // 1, 2] and only row 2 passing, rows 0 and 1 are shown too.
                  parentStack.forEach {
                      val row = rows[it]
                      if (row.isHiddenByFilter) {
                          row.isHiddenByFilter = false
                      }
                  }
              }
              parentStack.add(rowIndex)
          }
      }
  }

    fun getFullFormat(columnIndex: Int, rowIndex: Int): String {
        val cell = getCell(columnIndex, rowIndex)
        val rowObj = getRow(rowIndex)
        val virtSource = getSource(rowObj.sourceId)
        val column = virtSource.getMappedColumn(columnIndex) ?: mainSource.getColumn(columnIndex)
        val format = getFullFormat(cell, rowObj, column)
        // When there is no format at all, the blank format is encoded.
        return (format ?: Format.blankFormat).encodeToString()
    }

  open fun effectiveCellFormat(cell: Cell?, row: Row, column: Column): Format {
      val cellFormat = cell?.format
      // Report sheet link columns ignore the cell's own format and use column and row formats
      // only.
      if (column.tags.contains(ColumnTag.REPORT_SHEET_LINK)) {
          val columnFormat = Format.combine(column.format, row.format)
          return columnFormat ?: Format()
      }
      else {
          // Uses the cell's own format when it has one. A blank cell without one gets the column
          // and row formats; a non-blank or missing cell gets an empty Format.
          return cellFormat
                  ?: if (cell?.isBlank() == true) {
                      Format.combine(column.format, row.format) ?: Format()
                  }
                  else {
                      Format()
                  }
      }
  }

  open fun indentRow(index: Int, distance: Int) = rows.indentRow(index, distance)

  open fun indentRowUnsafe(index: Int, rowCount: Int, distance: Int) {
      rows.indentRowUnsafe(index, rowCount, distance)
  }

    //////// ------------------------------------- internal stuff  ------------------------------------

    open fun getColumn(index: Int): Column = mainSource.getColumn(index)

    /**
     * Uses the source's mapped column and falls back to the main column at the same index.
     */
    open fun getColumn(index: Int, sourceId: Long): Column =
        getSource(sourceId).getMappedColumn(index) ?: mainSource.getColumn(index)

  override open fun getRow(index: Int) = rows[index]

  override open fun dependenciesEnabled(sourceId: Long) = getSource(sourceId).dependenciesEnabled

  override fun findColumnById(id: Long): Int? = mainSource.getColumnIndex(id)

  override fun getFilterValue(gridPoint: GridPoint): CellValue? =
      getCell(gridPoint.column, gridPoint.row).let {
          // The raw value is converted with the main column's type, whatever source the row
          // belongs to.
          mainSource.getColumn(gridPoint.column).type.sheetCellType.getFilterValue(it.value)
      }

  override fun getContactDisplayName(value: Contact): String {
      return if (value.isCurrentUser()) {
          // The current user is shown with the first alias's display name. currentUserAliases must
          // not be empty, or first() throws.
          currentUserAliases.first().displayName
      }
      else {
          value.displayName
      }
  }

  override fun isCurrentUser(value: Contact): Boolean {
      // getContactEmail maps a current-user contact to the first alias's email, so such a contact
      // always matches here. Other contacts match if their email equals any alias's email.
      if (currentUser.first().email == getContactEmail(value)) {
          return true
      }
      currentUserAliases.forEach { u ->
          if (u.email == value.email) {
              return true
          }
      }
      return false
  }

    fun getContactEmail(contact: Contact): String? {
        if (contact.isCurrentUser()) {
            return currentUser.first().email
        }
        else {
            return contact.email
        }
    }

  fun doSetFormula(cell: Cell, formula: String?) {
      // When the formula parses as a cell image, only the value is set and any earlier formula
      // stays. Otherwise the formula is stored and the value is cleared.
      val imageValue = formula?.let { CellValue.CellImageValue.createFromFormula(it) }
      if (imageValue != null) {
          cell.value = imageValue
      }
      else {
          cell.formula = formula
          cell.value = null
      }
  }

  fun doSetPseudoFormula(cell: Cell, cellValue: CellValue?, formula: String?) {
      cell.formula = formula
      cell.value = cellValue
  }

  /**
   * The conditional format is merged over the base format. In report sheet link columns, only the
   * row's conditional format counts and the cell's is ignored.
   */
  fun getFullFormat(cell: Cell?, row: Row, column: Column): Format? {
      val format: Format?
      val conditionalFormat: Format?
      if (column.tags.contains(ColumnTag.REPORT_SHEET_LINK)) {
        val columnFormat = Format.combine(column.format, row.format)
        format = columnFormat
        conditionalFormat = row.conditionalFormat
      }
      else {
          if (cell == null) {
            format = Format.combine(column.format, row.format)
          }
          else {
              // A cell without its own format gets the defaults, or the column and row formats when blank.
              format = cell.format ?: if (!cell.isBlank()) Format.defaults() else Format.combine(column.format, row.format)
          }
          // Cell and row conditional formats are merged, so each can supply one.
          conditionalFormat = Format.combine(cell?.conditionalFormat, row.conditionalFormat)
      }
      return Format.combine(conditionalFormat, format)
  }

    /**
     * The same walk as forEachChild, with nothing returned; isDeletableRow uses it.
     */
    fun onEachChild(index: Int, operation: (row: Row) -> Boolean) {
        val parentLevel = rows[index].level
        for (i in index + 1 until rows.size) {
            val child = rows[i]
            if (child.level <= parentLevel || !operation(child))
                break
        }
    }

  /**
   * A locked row needs ADMIN; an unlocked row needs at least the threshold. For example, a
   * commenter can act on an unlocked row but not on a locked one, and neither works on group
   * headings or rows out of range.
   */
  fun isActionableRow(index: Int, accessLevelThreshold: AccessLevel): Boolean {
    if (index >= height) {
        return false
    }
    val row = rows[index]
    val virtSource = getSource(row.sourceId)
    if (row.isGroupHeading) {
        return false
    }
    if (row.isLocked) {
        if (virtSource.accessLevel < AccessLevel.ADMIN) {
          return false
        }
    }
    else if (virtSource.accessLevel < accessLevelThreshold) {
      return false
    }

    return true
  }

  // Resets the report grouping to its defaults.
  fun resetGroupingValues() {
    this.reportGrouping = ReportGrouping()
  }

  /**
   * Holds the parsing extension functions below.
   */
  companion object
}

internal fun GridData.Companion.createFromJsonObject(
        sheet: Sheet,
        map: Map<*, *>,
        accessLevelOverride: AccessLevel?
): GridData {

    val id = map.getAndEnsureLongValue("id")
    // Any totalGroupCount above 0 switches parsing to the grouped report path; when it is missing
    // or 0, the rows are read as a flat list.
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
    processCardSettings(map, gridData)
    // Source sheets and their columns are added before the main columns.
    processSourceSheets(map, gridData, accessLevelOverride, isMultiSourceSheet)

    // Either build data as group report or normal report
    if (hasGroups) {
        processColumns(map, gridData, id, isMultiSourceSheet)
        // The raw rows must be indexed by id before the groups are read, since
        // processGroupCoreInfo finds each result row there.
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
    // Without a ganttConfig, the default calendar stays.
    if (ganttConfig != null) {
        val calendar = ProjectCalendar.createFromJsonObject(ganttConfig)
        gridData.calendar = calendar
    }
}

/** The sheet's saved card settings: the lanes' view-by column and the card level (every level without one). */
internal fun GridData.Companion.processCardSettings(map: Map<*, *>, gridData: GridData) {
    // With no cardSettings, the config is left as it was. Missing fields default to 0 for the
    // column and -1 for the level.
    val cardSettings = map.findAndEnsureMapValue("cardSettings") ?: return
    gridData.setCardsConfig(Cards.Config(cardSettings.findAndEnsureLongValue("viewByColumnId") ?: 0L,
            level = cardSettings.findAndEnsureIntValue("level") ?: -1))
}

internal fun GridData.Companion.processSourceSheets(
        map: Map<*, *>,
        gridData: GridData,
        accessLevelOverride: AccessLevel?,
        isMultiSourceSheet: Boolean
) {
    // Entries that aren't maps are skipped. Each source is added before its columns so addColumn
    // can find it, and the override applies to every source.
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
    // True only on multi-source sheets, and only when the columns belong to the main source.
    val isMainSource = isMultiSourceSheet && sheetId == gridData.mainSource.id
    map.findAndEnsureArrayValue("columns")?.let { columns ->
        columns.mapNotNull { it?.ensureMap() }.forEach {
            gridData.addColumn(sheetId, Column.createFromJsonObject(it, isMainSource))
        }
    }
}

internal fun GridData.Companion.processRows(map: Map<*, *>, gridData: GridData, canHaveHierarchy: Boolean) {
    // Rows are appended in response order, and entries that aren't maps are skipped.
    map.findAndEnsureArrayValue("rows")?.let { rows ->
        rows.mapNotNull { it?.ensureMap() }.forEach {
            val row = Row.createFromJsonObject(it, canHaveHierarchy, gridData)
            gridData.addRow(row)
        }
    }
}

/**
 * Stores the raw row maps by id for processGroupCoreInfo; if an id repeats, the later entry wins.
 */
internal fun GridData.Companion.setGroupRowMap(map: Map<*, *>, gridData: GridData) {
    map.findAndEnsureArrayValue("rows")?.let { rows ->
        rows.mapNotNull { it?.ensureMap() }.forEach {
            val rowId = it.getAndEnsureLongValue("id")
            gridData.reportGrouping.groupRowMap[rowId] = it
        }
    }
}

internal fun GridData.Companion.processReportGroups(map: Map<*, *>, gridData: GridData) {
    // A missing reportGroups throws. An empty array makes last() throw NoSuchElementException.
    val report = map.findAndEnsureArrayValue("reportGroups")?.ensureArray() ?:
        throw ResponseParsingException.MissingField("reportGroups is missing.")

    // When the last group is the total group, it is processed first so its row comes first, and
    // the loop stops before it. For example, with 4 groups and a total last, rows come from the
    // total, then groups 0, 1 and 2.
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

/**
 * The heading goes at level, and its result rows and child groups go at level + 1, recursing
 * through child groups.
 */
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
    // Building the row also creates or reuses the virtual source for this level.
    val row = buildVirtualRow(group, gridData, level, isTotalGroup)
    // add a plain titleColumn
    row.columnIdToCellMap[gridData.getSource(row.sourceId).getColumn(0).id] = Cell()
    gridData.addRow(row)

    // The heading just appended is the last row.
    val rowIndex = gridData.height - 1

    // The total row only has its primary cell marked TOTAL; other headings get the group's value
    // there. Both then get their aggregation cells.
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
    // Each result row must be in the row map, or parsing throws. It is built without hierarchy at
    // the group's depth.
    group.findAndEnsureArrayValue("resultRows")?.ensureArray()?.forEach {
        val resultRow = it as Map<*, *>
        val rowId = resultRow.findAndEnsureLongValue("rowId")
        val row = gridData.reportGrouping.groupRowMap[rowId]
                ?: throw ResponseParsingException.AccessException("row not found")

        val cachedRow = Row.createFromJsonObject(row, false, gridData, level, true)
        val reportGrouping = gridData.reportGrouping
        // rowNumber is shared with heading rows, so names count headings too. displayedRowNumber
        // counts only result rows.
        reportGrouping.rowNumber++
        cachedRow.name = reportGrouping.rowNumber

        reportGrouping.displayedRowNumber++
        cachedRow.displayedRowNumber = reportGrouping.displayedRowNumber

        gridData.addRow(cachedRow)
    }

    group.findAndEnsureArrayValue("childGroups")?.ensureArray()?.forEach {
        // A non-map child throws ClassCastException from the cast.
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

    // Virtual row ids come from a counter that goes down by one for each heading.
    grouping.nextVirtualRowId--
    val id = grouping.nextVirtualRowId

    // A heading is collapsed unless the response says isExpanded is true.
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
    // Keyed by level, with -1 for the total group. Only the first group met at a level creates the
    // source, so the column title and type come from that group.
    val key = if (isTotalGroup) -1 else level
    val existingSheetId = gridData.virtualSheetIdMap[key]
    if (existingSheetId == null) {
        val name = group.findAndEnsureStringValue("columnName") ?: ""
        val grouping = gridData.reportGrouping

        // Virtual source and column ids come from their own counters, which go down by one for
        // each new source.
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
        // A virtual source gets OWNER access, no dependencies and no images; its single column
        // sits at index 0.
        gridData.addSource(id, dependenciesEnabled = false, imagesEnabled = false, accessLevel = AccessLevel.OWNER)
        gridData.addColumn(id, column)
        gridData.virtualSheetIdMap[key] = id
        return id
    }
    return existingSheetId
}

internal fun GridData.Companion.buildTotalSummary(gridData: GridData, rowIndex: Int) {
    // Uses the main source's index of the primary column; it throws when that column is missing.
    val columnIndex = gridData.findColumnById(gridData.primaryColumnId)
        ?: throw ResponseParsingException.AccessException("Report column not found.")
    gridData.getCell(columnIndex, rowIndex).groupHeaderCellType = GroupHeaderCellType.TOTAL
}

internal fun GridData.Companion.buildVirtualRowCell(group: Map<*, *>): GroupHeader {
    // Extract cell values
    val groupByName = group.findAndEnsureStringValue("columnName") ?: ""  // i.e. the name of the column
    // The group's objectValue may be missing, so null is handled below.
    val objectValue = group["objectValue"]?.run { CellValue.createFromJsonObject(this) }

    // The cell's objectValue can be null
    if (objectValue == null) {
        // A group without a value gets the BLANK type and no format.
        return GroupHeader(groupByName, null, GroupHeaderCellType.GROUP_BY_BLANK)
    }

    val format = group.findAndEnsureStringValue("format")
    // type is required only when a value exists.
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
    // Goes through the plain setValue overload, so cards are not notified and the formula is kept.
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
    // Aggregation entries that aren't maps are skipped.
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
    // Both fields are required. virtualColumnId must also be a main source column, or the lookup
    // below throws.
    val virtualColumnId = map.findAndEnsureLongValue("virtualColumnId")
            ?: throw ResponseParsingException.MissingField("virtualColumnId should always exist.")
    val format = map.findAndEnsureStringValue("format")
    val objectValue = map["objectValue"]?.run { CellValue.createFromJsonObject(this) }

    val columnIndex = gridData.findColumnById(virtualColumnId)
            ?: throw ResponseParsingException.AccessException("Report column not found")

    val row = gridData.getRow(rowIndex)
    // Puts a fresh cell under the virtual column id before the value is written.
    row.columnIdToCellMap[virtualColumnId] = Cell()
    val cell = gridData.setValue(columnIndex, rowIndex, objectValue)
    cell.value = objectValue
    cell.aggregationType = aggregationType
    // A missing aggregate value is shown as SUMMARY_BLANK.
    cell.groupHeaderCellType = if (objectValue == null)
                         GroupHeaderCellType.SUMMARY_BLANK else GroupHeaderCellType.SUMMARY

    cell.format = format?.run { Format(this) }

    // Only the total row gets matching columns on its virtual source; other headings resolve
    // summaries through index 0 in getValue.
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
    // The total heading's virtual source must already exist. processGroupHeader builds it before
    // the aggregations are read.
    val sheetTotalGroup = gridData.virtualSheetIdMap[-1]
            ?: throw ResponseParsingException.AccessException("No total group row found for result aggregation")
    // FIRST and LAST get a date column; every other aggregation gets a text/number column.
    val type = when (aggregationType) {
        "FIRST", "LAST" -> DateColumn()
        else -> TextNumberColumn()
    }
    val name = gridData.getColumn(columnIndex).title
    // The column takes the main column's id and title, so getValue's summary lookup by main column
    // id finds it in the total source.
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
