/*
 * Builds a sheet's grid data from columns, rows and cell settings, then installs it into the sheet
 * while holding its lock. Call start or startWithLock first; it takes an update lock and uses the
 * sheet's current GridData as the working grid. The add and set methods then write into that grid.
 * Last, commit upgrades to a write lock, checks and finishes the grid, and swaps it into the sheet
 * with any stored row counts. After that, the builder releases its lock unless the caller supplied
 * it.
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.AccessLevel
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Column
import com.cytefen.mobileshared.sheetengine.data.ColumnTag
import com.cytefen.mobileshared.sheetengine.data.ColumnType
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.GridData
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.Hyperlink
import com.cytefen.mobileshared.sheetengine.data.Row
import com.cytefen.mobileshared.sheetengine.data.RowType
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.UserData
import com.cytefen.mobileshared.sheetengine.data.createFromJsonObject
import com.cytefen.mobileshared.sheetengine.data.tagsValue
import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.locking.SheetUpdateLockHolder
import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder

class SheetBuilder(val sheet: Sheet) {
	private var builderStarted = false
	private var lockHolder: SheetUpdateLockHolder? = null
	private var isUsingExternalLockHolder = false
	private var accessLevelOverride: AccessLevel? = null
	private val userDataMap = mutableMapOf<Int, UserData>()
	private val rowCountMap = mutableMapOf<Int, Pair<Int, Int>>() // row index to <attachment count, comment thread count>

	private lateinit var gridData: GridData

	fun start() {
		if (builderStarted) throw BadStateException("Builder already started")

		// The builder creates this holder itself, so commit closes it.
		lockHolder = SheetUpdateLockHolder(sheet.sheetLock.lock)
		builderStarted = true

		gridData = sheet.gridData
		// Grouping values are cleared before building starts, and commit clears them again when it
		// finishes.
		gridData.resetGroupingValues()
	}

	fun startWithLock(lock: SheetUpdateLockHolder) {
		if (builderStarted) throw BadStateException("Builder already started")

		lockHolder = lock
		// The caller owns this lock, so commit drops its reference but does not close it.
		isUsingExternalLockHolder = true
		builderStarted = true

		gridData = sheet.gridData
		gridData.resetGroupingValues()
	}

	fun setAccessLevelOverride(accessLevel: AccessLevel) {
		ensureStarted()
		accessLevelOverride = accessLevel
		// The override is kept so that a later setSheetMap can pass it into the new grid.
		gridData.setAccessLevelOverride(accessLevel)
	}

	@Throws(Exception::class)
	fun setSheetMap(map: Map<*, *>) {
		ensureStarted()
		// This swaps in a new GridData object, so columns, rows and cells added earlier are not in
		// the grid that commit installs. Call setAccessLevelOverride first if the override should
		// apply here.
		gridData = GridData.createFromJsonObject(sheet, map, accessLevelOverride)
	}

	fun setRowCounts(index: Int, attachmentCount: Int, commentThreadCount: Int) {
		rowCountMap[index] = Pair(attachmentCount, commentThreadCount)
	}

	fun addColumn(id: Long, sourceId: Long, name: String, description: String?, type: ColumnType,
	              tags: Set<ColumnTag>,
	              isPrimary: Boolean, isHidden: Boolean, isLocked: Boolean, isValidated: Boolean, isFormula: Boolean,
	              width: Int, format: String?) {
		ensureStarted()

		val tagsValue = tags.tagsValue()
		val fmt = if (format != null) Format(format) else null
		val column = Column(id, name, description, type, isPrimary, isHidden, isLocked, isValidated, isFormula, tags,
				tagsValue, width, 0, fmt)

		gridData.addColumn(sourceId, column)
	}

	fun addRow(id: Long, sourceId: Long, name: Int, level: Int, isCollapsed: Boolean, isLocked: Boolean,
	           inCriticalPath: Boolean, isGroupHeading: Boolean, format: String?, condFormat: String?) {
		ensureStarted()

		val fmt = if (format != null) Format(format) else null
		val rowFormatting = if (condFormat != null) Format(condFormat) else null
		val rowType: RowType = RowType.DEFAULT
		val row = Row(id, sourceId, name, 0, level, isCollapsed, isLocked, inCriticalPath,
				false, isGroupHeading, fmt, rowFormatting, rowType, 0, 0, 0L)

		gridData.addRow(row)
	}

	fun setValue(value: CellValue, column: Int, row: Int) {
		ensureStarted()
		// GridPoint takes the row first, while this method takes the column first. For example,
		// setValue(v, 3, 7) writes to row 7, column 3.
		val gp = GridPoint(row, column)
		// Each cell write checks the point first.
		gridData.ensureValidPoint(gp)
		gridData.setValue(gp, value)
	}

	fun setFormat(format: String?, column: Int, row: Int) {
		ensureStarted()
		val gp = GridPoint(row, column)
		gridData.ensureValidPoint(gp)
		val fmt = if (format != null) Format(format) else null
		gridData.setFormat(gp, fmt)
	}

	fun setFormula(text: String, column: Int, row: Int) {
		ensureStarted()
		val gp = GridPoint(row, column)
		gridData.ensureValidPoint(gp)
		gridData.setFormula(gp, text)
	}

	fun setHyperlink(hyperlink: Hyperlink, column: Int, row: Int) {
		ensureStarted()
		val gp = GridPoint(row, column)
		gridData.ensureValidPoint(gp)
		gridData.setHyperlink(gp, hyperlink)
	}

	@Throws(Exception::class)
	fun commit() {
		try {
			ensureStarted()
			executeWithWriteLock {
				// These steps run under the write lock. The grid is checked and its cards are
				// built before it replaces the sheet's grid, and the row counts are applied after
				// that.
				gridData.ensureProperlyBuilt()
				gridData.buildCards()
				sheet.replaceGridData(gridData)
				userDataMap.forEach { (rowId, userData) ->
					sheet.setUserDataForRow(rowId, userData)
				}
				rowCountMap.forEach { (rowId, counts) ->
					sheet.setRowCounts(rowId, counts.first, counts.second)
				}
			}
		} finally {
			// This cleanup runs even if commit fails. The inner finally releases the lock even if
			// the reset throws. Afterwards lockHolder is null, so executeWithWriteLock throws, and
			// builderStarted stays true, so start cannot be called again.
			try {
				gridData.resetGroupingValues()
			} finally {
				if (!isUsingExternalLockHolder) {
					lockHolder?.close()
				}
				lockHolder = null
				isUsingExternalLockHolder = false
			}
		}
	}

	@Throws(BadStateException::class)
	fun executeWithWriteLock(block: (SheetWriteLockHolder) -> Unit) {
		// This needs a lock from start or startWithLock, and it fails after commit.
		val lockHolder = lockHolder ?: throw BadStateException("Lock is not held")
		val holder = lockHolder.upgradeToWrite()
		try {
			block.invoke(holder)
		} finally {
			// The lock is downgraded in a finally block, so it returns to update mode even if the
			// block throws.
			holder.downgradeToUpdate()
		}
	}

	fun ensureStarted() {
		if (!builderStarted) throw BadStateException("Builder not started")
	}
}
