package com.cytefen.mobileshared.sheetengine.data

/**
 * A [ColumnType] for [CellType.PROJECT_DATE] [Cell]s. See [ProjectDateCell].
 */
class ProjectDateColumn : ColumnType(ProjectDateCell)
