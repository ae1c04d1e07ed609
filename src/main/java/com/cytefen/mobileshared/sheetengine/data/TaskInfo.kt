/*
 * Holds a task's schedule: start and end dates, which can be reassigned, plus milestone, progress,
 * dependencies, critical-path flag and colour.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color

public data class TaskInfo(
    public var startDate: CellValue.ProjectDateValue?,
    public var endDate: CellValue.ProjectDateValue?,
    public val isMilestone: Boolean,
    public val percentComplete: Double,
    public val dependencies: List<ProjectDependency>,
    public val isOnCriticalPath: Boolean,
    public val taskColor: Color,
)
