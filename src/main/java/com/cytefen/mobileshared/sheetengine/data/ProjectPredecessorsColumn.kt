package com.cytefen.mobileshared.sheetengine.data

/**
 * A Column For Project Predecessors
 */
class ProjectPredecessorsColumn : ColumnType(ProjectPredecessorsCell)
