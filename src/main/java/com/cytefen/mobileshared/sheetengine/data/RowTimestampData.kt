/*
 * Records the row's modifiedAt value from load time along with optional lock, level and format
 * timestamps. It has value equality over all four fields.
 */
package com.cytefen.mobileshared.sheetengine.data

class RowTimestampData(
    val modifiedAtTimestampWhenRowWasLoaded: Long,
    var lockTimeStamp: Long? = null,
    var levelTimestamp: Long? = null,
    var formatTimestamp: Long? = null
) {
    /**
     * Two instances are equal only when all four fields match; a null timestamp equals only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RowTimestampData) return false

        if (modifiedAtTimestampWhenRowWasLoaded != other.modifiedAtTimestampWhenRowWasLoaded) return false
        if (lockTimeStamp != other.lockTimeStamp) return false
        if (levelTimestamp != other.levelTimestamp) return false
        if (formatTimestamp != other.formatTimestamp) return false

        return true
    }

    /**
     * Agrees with equals: each field is folded in with 31, and null adds 0. The three var fields
     * change the hash when they change, which matters if an instance is used as a hash key.
     */
    override fun hashCode(): Int {
        var result = modifiedAtTimestampWhenRowWasLoaded.hashCode()
        result = 31 * result + (lockTimeStamp?.hashCode() ?: 0)
        result = 31 * result + (levelTimestamp?.hashCode() ?: 0)
        result = 31 * result + (formatTimestamp?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RowTimestampData(modifiedAtTimestampWhenRowWasLoaded=$modifiedAtTimestampWhenRowWasLoaded, lockTimeStamp=$lockTimeStamp, levelTimestamp=$levelTimestamp, formatTimestamp=$formatTimestamp)"
    }
}
