/*
 * Holds one source's columns and its effective access level. Columns live in an IndexedArray with
 * three indexers: by id, by title, and by total index. The title indexer is turned off when name
 * lookup is suppressed, and the total-index indexer is turned off for the primary source.
 * addColumn gives each column its position as total index and records its tags and system type.
 * For a secondary source, mapColumn rebinds a column's total index, and getMappedColumn resolves
 * through that index. The effective access level is the smaller ordinal of the original level and
 * the optional maximum.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.exceptions.IllegalArgumentException
import com.cytefen.mobileshared.sheetengine.util.IndexedArray
import com.cytefen.mobileshared.sheetengine.util.Indexer

class GridSource(grid: Long, accessLevel: AccessLevel, suppressNameLookup: Boolean, dependenciesEnabled: Boolean = true, images: Boolean = false, primary: Boolean, maximumAccessLevelOverride: AccessLevel? = null) {

    val id: Long = grid
    private val originalAccessLevel: AccessLevel = accessLevel
    private var maximumAccessLevel: AccessLevel? = maximumAccessLevelOverride

    fun setMaximumAccessLevel(maximumAccessLevel: AccessLevel) {
        this.maximumAccessLevel = maximumAccessLevel
        // Recomputes the level from the original one, so tightening and then loosening the cap
        // restores up to the original level.
        accessLevel = calculateAccessLevel(originalAccessLevel, maximumAccessLevel)
    }

    /**
     * This initializer reads originalAccessLevel and maximumAccessLevel, so it must stay after
     * those two fields.
     */
    var accessLevel: AccessLevel = calculateAccessLevel(originalAccessLevel, maximumAccessLevel)

    private val suppressNameLookup: Boolean = suppressNameLookup

    val dependenciesEnabled = dependenciesEnabled

    val cellImageUploadEnabled = images

    private val isPrimary = primary

    /**
     * Indexer order fixes the ordinals below: 0 is id, 1 is title, 2 is total index.
     */
    private val columns = IndexedArray(listOf(ColumnIdIndexer(), ColumnNameIndexer(!suppressNameLookup), ColumnTotalIndexIndexer(!primary)))
    private var columnByIdIndexerOrdinal = 0
    private val columnByNameIndexerOrdinal = 1
    private val columnByTotalIndexIndexerOrdinal = 2
    /**
     * This is 0 until a column with isPrimary is added, and clear resets it to 0.
     */
    var primaryColumnId: Long = 0
        private set
    /**
     * Maps a tag name to a column id; a later column with the same tag overwrites the earlier one.
     */
    private val specialColumnsTagToIdMap = mutableMapOf<String, Long>()
    /**
     * Keyed by SystemColumnType ordinal, so each non-NONE system type can belong to at most one
     * column.
     */
    private val systemColumnsToIdMap = mutableMapOf<Int, Long>()

    fun clear() {
        columns.clear()
        specialColumnsTagToIdMap.clear()
        systemColumnsToIdMap.clear()
        primaryColumnId = 0L
    }

    fun addColumn(column: Column) {
        // Set before pushBack so the column is indexed under its position: the third column added
        // gets total index 2.
        column.totalIndex = columns.size
        columns.pushBack(column)

        column.tags.forEach { columnType ->
            specialColumnsTagToIdMap[columnType.name] = column.id
        }
        if (column.isPrimary) {
            primaryColumnId = column.id
        }
        val systemType = column.type.systemType
        if (systemType != SystemColumnType.NONE) {
            // A second column with the same system type throws, after that column has already been
            // appended.
            if (systemColumnsToIdMap[systemType.ordinal] != null) {
                throw BadStateException("system column type " + systemType.ordinal + " already used")
            }
            systemColumnsToIdMap[systemType.ordinal] = column.id
        }
    }

    val columnCount get() = columns.size

    fun getColumn(columnIndex: Int) = columns[columnIndex]

    fun findColumnByTag(tag: ColumnTag): Long? {
        return specialColumnsTagToIdMap[tag.name]
    }

    @Throws(BadStateException::class, IllegalArgumentException::class)
    fun mapColumn(columnId: Long, totalIndex: Int) {
        // Primary columns keep their positional total index.
        if (isPrimary) {
            throw IllegalArgumentException("primary source columns cannot be mapped")
        }
        // An unknown id throws; otherwise the total-index key of that row is replaced.
        val columnIndex = columns.findOffset(columnByIdIndexerOrdinal, columnId) ?: throw IllegalArgumentException("non existent column id")
        columns.setIndexValue(columnByTotalIndexIndexerOrdinal, columnIndex, totalIndex, true)
    }

    fun getColumnIndex(id: Long): Int? {
        return columns.findOffset(columnByIdIndexerOrdinal, id)
    }

    fun getMappedColumn(totalIndex: Int): Column? {
        // For the primary source, total index equals position, which addColumn guarantees, so the
        // index is used directly.
        if (isPrimary) {
            return columns[totalIndex]
        }

        // Returns null when no column of this secondary source is mapped to totalIndex.
        val columnIndex = columns.findOffset(columnByTotalIndexIndexerOrdinal, totalIndex) ?: return null

        return columns[columnIndex]
    }

    /**
     * Returns only whether a column with this id exists.
     */
    fun findColumnTotalIndexById(columnId: Long): Boolean {
        return columns.findOffset(columnByIdIndexerOrdinal, columnId) != null
    }

    class ColumnIdIndexer : Indexer<Column, Any> {
        override fun enabled() = true

        override fun getKey(value: Column): Any {
            return value.id
        }

        override fun updateKey(element: Column, key: Any) {

        }
    }

    class ColumnNameIndexer(val isEnabled: Boolean) : Indexer<Column, Any> {
        override fun enabled() = isEnabled

        override fun getKey(value: Column): Any {
            return value.title
        }

        override fun updateKey(element: Column, key: Any) {

        }
    }

    class ColumnTotalIndexIndexer(val isEnabled: Boolean) : Indexer<Column, Any> {
        override fun enabled() = isEnabled

        override fun getKey(value: Column): Any {
            return value.totalIndex
        }

        override fun updateKey(element: Column, key: Any) {
            // The key must be an Int; mapColumn passes its Int total index.
            element.totalIndex = key as Int
        }
    }

    companion object {
        fun calculateAccessLevel(originalAccessLevel: AccessLevel, maximumAccessLevel: AccessLevel?): AccessLevel {
            // A null maximum becomes Int.MAX_VALUE, so it never lowers the original. Example:
            // original ordinal 3 and maximum ordinal 1 give values()[1].
            val override = maximumAccessLevel?.ordinal ?: Int.MAX_VALUE
            val original = originalAccessLevel.ordinal
            val adjusted = override.coerceAtMost(original)
            return AccessLevel.values()[adjusted]
        }
    }
}
