/*
 * Value object for one dependency link. It holds a source, a dependency type and a critical-path
 * flag. equals and hashCode both use all three fields, so equal links collapse in sets and maps.
 */
package com.cytefen.mobileshared.sheetengine.data

class ProjectDependency(
    val source: Int,
    val type: ProjectPredecessor.DependencyType,
    val isOnCriticalPath: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectDependency) return false

        if (source != other.source) return false
        if (type != other.type) return false
        if (isOnCriticalPath != other.isOnCriticalPath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + isOnCriticalPath.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProjectDependency(source=$source, type=$type, isOnCriticalPath=$isOnCriticalPath)"
    }
}
