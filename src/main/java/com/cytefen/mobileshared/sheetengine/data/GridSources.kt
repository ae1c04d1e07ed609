/*
 * Groups a sheet's primary source with secondary sources keyed by id. Column lookups go to the
 * requested source, and a secondary source falls back to the primary column at the same total
 * index when it has no mapping. Access overrides are set directly on the primary source and act as
 * caps on the secondary sources.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException

class GridSources(primary: Long, accessLevel: AccessLevel, dependenciesEnabled: Boolean, cellImageUploadEnabled: Boolean, hasDuplicateColumnNames: Boolean) {

    /**
     * hasDuplicateColumnNames is passed as suppressNameLookup, so title lookup is disabled when
     * names repeat.
     */
    val primary = GridSource(primary, accessLevel, hasDuplicateColumnNames, dependenciesEnabled, cellImageUploadEnabled, primary = true, maximumAccessLevelOverride = null)
    private var secondarySources = mutableMapOf<Long, GridSource>()
    private val hasDuplicateColumnNames: Boolean = hasDuplicateColumnNames

    fun clear() {
        primary.clear()
        secondarySources.clear()
    }

    /**
     * The primary level is replaced outright, while each secondary source stays capped by its own
     * original level.
     */
    fun setAccessLevelOverride(accessLevelOverride: AccessLevel) {
        primary.accessLevel = accessLevelOverride
        for (source in secondarySources.values) {
            source.setMaximumAccessLevel(accessLevelOverride)
        }
    }

    fun getColumn(totalIndex: Int, sourceId: Long): Column {

        val source = getSource(sourceId)

        // An unmapped total index in a secondary source yields the primary column at that
        // position.
        return source.getMappedColumn(totalIndex) ?: primary.getColumn(totalIndex)
    }

    fun getSource(sourceId: Long) = when (sourceId) {
        primary.id -> primary
        else -> secondarySources.getOrElse(sourceId) { throw IllegalArgumentException("non existent source id") }
    }

    fun addSource(wbId: Long, dependenciesEnabled: Boolean, cellImageUploadEnabled: Boolean, accessLevel: AccessLevel, accessLevelOverride: AccessLevel?) {
        if (wbId == primary.id) {
            throw IllegalArgumentException("Primary source already exists")
        }
        if (secondarySources.containsKey(wbId)) {
            throw IllegalArgumentException("Secondary source already exists")
        }
        // With no override, a new source is capped at the primary source's current level.
        val effectiveAccessLevelOverride = accessLevelOverride ?: primary.accessLevel
        secondarySources[wbId] =
                GridSource(wbId, accessLevel, hasDuplicateColumnNames, dependenciesEnabled = dependenciesEnabled, images = cellImageUploadEnabled, primary = false, maximumAccessLevelOverride = effectiveAccessLevelOverride)
    }

    @Throws(BadStateException::class, com.cytefen.mobileshared.sheetengine.exceptions.IllegalArgumentException::class)
    fun mapColumn(gridId: Long, wbColumnId: Long, totalIndex: Int) {

        if (gridId == primary.id) {
            // Primary columns need no mapping, so the call is a no-op.
            return
        }

        // getValue throws NoSuchElementException for an unknown grid id.
        secondarySources.getValue(gridId).mapColumn(wbColumnId, totalIndex)
    }
}
