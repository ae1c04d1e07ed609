/*
 * A column type that pairs a cell type with a system column type.
 */
package com.cytefen.mobileshared.sheetengine.data

public open class SystemColumn(cellType: SheetCellType, systemType: SystemColumnType) : ColumnType(cellType, systemType)
