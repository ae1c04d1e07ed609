package com.cytefen.mobileshared.sheetengine.data

/**
 * One predecessor of a project row: the row it depends on (by index, and by id once known), the
 * dependency type and the lag. An invalid predecessor points at no row.
 */
data class ProjectPredecessor(
    var rowIndex: Int,
    var rowId: Long,
    val lag: Duration,
    val type: DependencyType,
    val negative: Boolean = false,
    var invalid: Boolean = false,
    val inCriticalPath: Boolean = false,
) {
    enum class DependencyType(val typeString: String) {
        FINISH_TO_START("FS"),
        START_TO_START("SS"),
        FINISH_TO_FINISH("FF"),
        START_TO_FINISH("SF");

        companion object {
            /** The type the server names ("FS", "SS", "FF" or "SF"), or null. */
            fun typeFromString(string: String): DependencyType? = values().firstOrNull { it.typeString == string }
        }
    }

    companion object
}
