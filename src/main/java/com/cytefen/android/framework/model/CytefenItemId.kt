/*
 * Identifies an item by a string id paired with a type string. Numeric ids are stored as decimal
 * strings, and an empty id marks a built-in section such as HOME or RECENTS. Equality, hashing and
 * ordering all use both fields, so the same id under two types gives two distinct keys. Parcels
 * carry the id and then the type, and CREATOR reads them back in that order.
 */
package com.cytefen.android.framework.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class CytefenItemId : Comparable<CytefenItemId>, Parcelable, Serializable {
    val stringId: String
    val type: String

    /**
     * An empty id yields 0, which covers the section constants. Any other id is parsed, so "123"
     * gives 123, while an id such as "abc" throws an IllegalStateException that names the type.
     */
    val numericId: Long
        get() {
            if (stringId.length == 0) {
                return 0
            } else {
                try {
                    return java.lang.Long.parseLong(stringId)
                } catch (e: NumberFormatException) {
                    throw IllegalStateException("id is not numeric for $type")
                }
            }
        }

    val itemType: CytefenItemType
        get() = CytefenItemType.fromDbType(type)

    //cell type is intended for home navigation sections
    val homeNavigationItemType: String
        get() = when (type) {
            "report" -> "reports"
            "sheet" -> "sheets"
            "template" -> "templates"
            "folder" -> "folders"
            "sight" -> "sights"
            else -> type
        }

    /**
     * A zero id is rejected because numericId already returns 0 for the empty-id section
     * constants, and both could not be told apart.
     */
    constructor(id: Long, type: String) {
        if (id == 0L) {
            throw IllegalArgumentException("0 ID is illegal, use HOME, CONTENT etc. constants")
        }
        stringId = id.toString()
        this.type = type
    }

    constructor(id: Long, type: CytefenItemType) {
        if (id == 0L) {
            throw IllegalArgumentException("0 ID is illegal, use HOME, CONTENT etc. constants")
        }
        stringId = id.toString()
        this.type = type.dbType
    }

    /**
     * Unlike the Long constructors, this one does no checks, so an empty or non-numeric id is
     * accepted as given.
     */
    constructor(stringId: String, type: String) {
        this.stringId = stringId
        this.type = type
    }

    constructor(id: String, type: CytefenItemType) {
        stringId = id
        this.type = type.dbType
    }

    /**
     * Ids are compared as strings, not numbers, so "10" sorts before "9". The type breaks ties,
     * which keeps ordering consistent with equals.
     */
    override fun compareTo(other: CytefenItemId): Int {
        val idDiff = stringId.compareTo(other.stringId)
        return if (idDiff == 0) type.compareTo(other.type) else idDiff
    }

    /**
     * For example, a sheet with id 42 prints as sheet{42} and HOME prints as home{}.
     */
    override fun toString(): String = "$type{$stringId}"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(stringId)
        out.writeString(type)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CytefenItemId) {
            return false
        }
        if (stringId != other.stringId) {
            return false
        }
        if (type != other.type) {
            return false
        }

        return true
    }

    /**
     * Combines both fields, matching equals, so equal ids land in the same hash bucket.
     */
    override fun hashCode(): Int = stringId.hashCode() * 31 + type.hashCode()

    companion object {
        @JvmField val HOME = CytefenItemId("", "home")
        @JvmField val CONTENT = CytefenItemId("", "content")
        @JvmField val SHARING = CytefenItemId("", "sharing")
        @JvmField val NOTIFICATIONS = CytefenItemId("", "notifications")
        @JvmField val RECENTS = CytefenItemId("", "recents")
        @JvmField val FAVORITES = CytefenItemId("", "favorites")
        @JvmField val ERRORS = CytefenItemId("", "errors")
        @JvmField val OFFLINE = CytefenItemId("", "offline")
        @JvmField val SEARCH = CytefenItemId("", "search") // Full text search of my stuff

        @JvmField val HOME_ALL_ITEMS = CytefenItemId("", "all_items")
        @JvmField val HOME_UNPARENTED_ITEM = CytefenItemId("", "unparented_item")

        @JvmField val SHEETS = CytefenItemId("", "sheets")
        @JvmField val REPORTS = CytefenItemId("", "reports")
        @JvmField val DASHBOARDS = CytefenItemId("", "dashboards")

        @JvmField val WORKSPACES = CytefenItemId("", "workspaces")
        @JvmField val NEW_ITEM = CytefenItemId("", "new_item")
        @JvmField val WORKAPPS = CytefenItemId("", "workapps")
        @JvmField val UNSUPPORTED_FILTER = CytefenItemId("", "unsupported_filter")
        // must be one of the above
        @JvmField val HOME_DEFAULT_START = RECENTS

        @JvmField val CREATOR: Parcelable.Creator<CytefenItemId> = object : Parcelable.Creator<CytefenItemId> {
            override fun createFromParcel(source: Parcel): CytefenItemId  {
                // The read order must match writeToParcel. The !! throws if either string was
                // written as null.
                val stringId = source.readString()!!
                val type = source.readString()!!
                // For these four empty-id types the shared constant is returned, so identity
                // checks such as === HOME still hold after parceling. Other empty-id types, such
                // as "favorites", get a new instance that is still equal to the constant.
                if (stringId.length == 0) {
                    when (type) {
                        "home" -> return HOME
                        "content" -> return CONTENT
                        "recents" -> return RECENTS
                        "notifications" -> return NOTIFICATIONS
                    }
                }

                return CytefenItemId(stringId, type)
            }

            override fun newArray(size: Int): Array<CytefenItemId?> = arrayOfNulls(size)
        }
    }
}
