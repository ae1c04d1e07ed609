package com.cytefen.mobileshared.sheetengine.data

/**
 * A Column For A Project Duration
 */
class ProjectDurationColumn : ColumnType(ProjectDurationCell)
