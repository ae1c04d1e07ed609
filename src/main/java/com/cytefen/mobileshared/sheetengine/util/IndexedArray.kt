package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException

/**
 * Keeps a list plus one key-to-position map per indexer; every mutation must keep the maps
 * matching positions.
 */
class IndexedArray<T, K>(private val indexers: List<Indexer<T, K>>) {
    private var indices: List<MutableMap<K, Int>>
    private var array: MutableList<T>

    init {
        val size = indexers.size
        indices = MutableList(size) { mutableMapOf() }
        array = mutableListOf()
    }

    val size: Int
        get() = array.size

    operator fun get(index: Int): T = array[index]

    fun getList(): List<T> = array

    /** Clears out the array and the index lookups */
    fun clear() {
        array.clear()
        for (index in indices) {
            index.clear()
        }
    }

    /**
     * Moves the [topCount] items starting at [start] behind the [bottomCount] items that follow them.
     * This is done in place by reversing the whole range and then each of its parts.
     */
    fun rotate(start: Int, topCount: Int, bottomCount: Int) {
        val rotating = array.subList(start, start + topCount + bottomCount)
        if (size == 0) return
        // Kotlin's % keeps the sign: for 10 items, start 2, top 1, bottom 2, -1 % 10 is -1, plus 3
        // gives 2, turning [a,b,c] into [b,c,a].
        var rotateAmount = -topCount % size
        if (rotateAmount == 0) return
        if (rotateAmount < 0) rotateAmount += rotating.size

        // Reverse everything
        rotating.reverse()

        // Put both parts back into their original order
        rotating.subList(0, rotateAmount).reverse()
        rotating.subList(rotateAmount, rotating.size).reverse()

        // Update the indices
        rotateIndices(start, topCount, bottomCount)
    }

    /** Adjusts the indices of all the lookup maps for elements inside a rotated subrange. */
    fun rotateIndices(start: Int, topCount: Int, bottomCount: Int) {
        for (indexMap in indices) {
            for (entry in indexMap) {
                // Top items shift by +bottomCount, bottom items by -topCount: with start 2, top 1,
                // bottom 2, position 2 becomes 4 and 3,4 become 2,3.
                if (entry.value in start until (start + topCount + bottomCount)) {
                    if (entry.value < start + topCount) {
                        indexMap[entry.key] = entry.value + bottomCount
                    } else {
                        indexMap[entry.key] = entry.value - topCount
                    }
                }
            }
        }
    }

    /** Adds an item to the end of the array. */
    fun pushBack(value: T) {
        val index = array.size
        array.add(value)
        addToIndex(value, index)
    }

    /** Removes [howMany] items starting at [fromIndex]. */
    fun erase(fromIndex: Int, howMany: Int) {
        array.subList(fromIndex, fromIndex + howMany).clear()
        eraseIndex(fromIndex, howMany)
    }

    /** Inserts an item before the specified index */
    fun insert(beforeIndex: Int, value: T) {
        // Existing positions shift before the new entry is added, so the new entry itself is not
        // bumped.
        for (indexMap in indices) {
            for (entry in indexMap) {
                if (entry.value >= beforeIndex) {
                    indexMap[entry.key] = entry.value + 1
                }
            }
        }
        array.add(beforeIndex, value)
        addToIndex(value, beforeIndex)
    }

    /** Returns the position of the element with the specified key, or null if there is none */
    fun findOffset(indexerId: Int, key: K): Int? = indices[indexerId][key]

    /** Changes the key for an item at a given position, maintaining indexing */
    @Throws(BadStateException::class)
    fun setIndexValue(indexerId: Int, index: Int, newKey: K, isForceful: Boolean = false) {
        val indexLookup = indices[indexerId]
        val indexer = indexers[indexerId]
        val value = array[index]
        val existingKey = indexer.getKey(value)

        if (existingKey == newKey) return // Same anyway

        indexer.updateKey(value, newKey)
        if (!indexer.enabled()) return // If indexing is disabled by this indexer, then we don't care what value indices are used

        // If the value already exists, change the key of the already existing item to the previous value of the key changed here
        // and change the key for the item specified for the new value
        val position = indexLookup[newKey]
        if (position != null) {
            // A forceful change swaps keys: the item holding newKey takes existingKey and the map
            // records both new positions.
            if (isForceful) {
                indexLookup[newKey] = index
                indexer.updateKey(array[position], existingKey)
                indexLookup[existingKey] = position
            } else {
                indexer.updateKey(value, existingKey)
                throw BadStateException("value indices are not unique")
            }
        } else {
            // Otherwise simply add the changed index at the new value, and delete the old
            indexLookup[newKey] = index
            indexLookup.remove(existingKey)
        }
    }

    /** Adds the item with the provided key to the index */
    fun addToIndex(value: T, index: Int) {
        if (!addToIndex(value, index, indices.size - 1)) {
            throw BadStateException("value indices are not unique")
        }
    }

    // Adds the item to the lookups of indexer i and all indexers before it; false if a key is already taken
    fun addToIndex(value: T, offset: Int, i: Int): Boolean {
        if (i < 0) return true
        val index = indices[i]
        val indexer = indexers[i]
        val key = indexer.getKey(value)
        // Disabled indexers skip the duplicate check but still record the key, so a repeated key
        // keeps the latest position.
        if (indexer.enabled() && index.containsKey(key)) {
            return false
        }
        // All checks run before any write on the way back, so a conflict leaves every map
        // unchanged.
        if (!addToIndex(value, offset, i - 1)) {
            return false
        }
        index[indexer.getKey(value)] = offset
        return true
    }

    fun eraseIndex(beginIndex: Int, removedCount: Int) {
        // Remove the positions
        val end = beginIndex + removedCount
        for (indexMap in indices) {
            // Example: erase(2, 3) drops positions 2 to 4 and moves position 5 to 2.
            indexMap.entries.removeAll { (_, offset) -> offset in beginIndex until end }

            // Then adjust the offsets for the items afterwards to the changed position
            for (entry in indexMap) {
                if (entry.value >= end) {
                    indexMap[entry.key] = entry.value - removedCount
                }
            }
        }
    }
}
