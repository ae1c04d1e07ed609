/*
 * Converts a list of AuthZPermission to and from JSON text with Moshi.
 */
package com.cytefen.android.repositories.db.typeconverter

import com.cytefen.android.framework.model.AuthZPermission
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class PermissionListTypeConverter(private val moshi: Moshi) {

    /**
     * Keeps the element type that List::class.java erases, so each JSON item decodes as an
     * AuthZPermission.
     */
    private val type: ParameterizedType =
        Types.newParameterizedType(List::class.java, AuthZPermission::class.java)

    fun fromJson(json: String) =
        moshi.adapter<List<AuthZPermission>>(type).fromJson(json)

    fun toJson(obj: List<AuthZPermission>) =
        moshi.adapter<List<AuthZPermission>>(type).toJson(obj)
}
