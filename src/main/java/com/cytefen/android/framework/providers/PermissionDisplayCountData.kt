package com.cytefen.android.framework.providers

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * A permission name to display count hashmap wrapper class to help with serialization.
 */
@JsonClass(generateAdapter = true)
data class PermissionDisplayCountData(
    val permissionMap: Map<String, Int> = emptyMap()
) {

    /**
     * The expected usage pattern is a read followed by an update and a write.  That is,
     * these methods in this domain object are used like this:
     *
     *     myPrefs.permissionDisplayCount = myPrefs.permissionDisplayCount
     *            .permissionDisplayCountDataWithUpdatedCountForPermission(myPrefs.permissionDisplayCount.displayCountForPermissionKey(key)+1, key)
     *
     * @param permissionKey The permission whose display count is being queried
     * @return The display count for permissionKey
     */
    fun displayCountForPermissionKey(permissionKey: String): Int {
        // A key with no recorded count reads as 0.
        return permissionMap[permissionKey] ?: 0
    }

    /**
     * Returns a new PermissionDisplayCountData, derived from this PermissionDisplayCountData, with one field updated
     *
     * @param displayCount Permission key display count in new map
     * @param permissionKey Permission that will have an updated display count
     * @return A new PermissionDisplayCountData, derived from this PermissionDisplayCountData, with one field updated
     */
    fun permissionDisplayCountDataWithUpdatedCountForPermission(displayCount: Int, permissionKey: String): PermissionDisplayCountData {
        // The map is copied, so this instance is left unchanged and the other keys keep their
        // counts.
        val updatedPermissionMap = permissionMap.toMutableMap()
        updatedPermissionMap[permissionKey] = displayCount
        return PermissionDisplayCountData(updatedPermissionMap)
    }

    /**
     * Serializes to JSON with a fresh Moshi on each call, for example
     * {"permissionMap":{"camera":2}}. fromString parses this form back.
     */
    override fun toString(): String {
        val moshi = Moshi.Builder().build()
        val typeDoer = moshi.adapter(PermissionDisplayCountData::class.java)
        return typeDoer.toJson(this)
    }

    companion object {
        /**
         * Returns null when the input is the JSON literal null. Malformed input throws from Moshi.
         */
        fun fromString(string: String): PermissionDisplayCountData? {
            val moshi = Moshi.Builder().build()
            val typeDoer = moshi.adapter(PermissionDisplayCountData::class.java)
            return typeDoer.fromJson(string)
        }
    }
}
