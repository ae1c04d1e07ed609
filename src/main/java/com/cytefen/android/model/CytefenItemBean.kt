/*
 * Holds a name and a favorite flag. They can be filled from a token inside a StructuredObject or
 * from a plain map. recycle resets them so the bean can be reused, and clone gives a shallow copy
 * of the fields.
 */
package com.cytefen.android.model

import com.cytefen.android.util.JsonUtil
import com.cytefen.android.util.Recyclable
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

/**
 * Typed data bean base for common [CytefenItem] properties.
 */
open class CytefenItemBean : Recyclable, Cloneable {

    var isFavorite: Boolean = false
    var name: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Load common [CytefenItem] properties from the specified [StructuredObject]
     */
    @Deprecated("")
    @Throws(IOException::class)

    fun load(data: StructuredObject, token: Long) {
        name = data.getString(data.getMapFieldValueToken(token, "name"))
        isFavorite = JsonUtil.parseBooleanValue("favorite", data, data.getMapFieldValueToken(token, "favorite"), false)
    }

    @Throws(IOException::class)
    fun load(data: Map<String, Any>) {
        // If the key is missing, the name becomes an empty string and the favorite flag becomes
        // false.
        name = data.getOrDefault("name", "") as String
        isFavorite = data.getOrDefault("favorite", false) as Boolean
    }

    override fun recycle() {
        // Restores the same defaults a newly built bean starts with.
        name = null
        isFavorite = false
    }
}
