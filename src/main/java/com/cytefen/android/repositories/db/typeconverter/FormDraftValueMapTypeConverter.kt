/*
 * Converts a map of String keys to FormDraftValue entries to and from JSON with Moshi. It reuses
 * one parameterized type for both directions.
 */
package com.cytefen.android.repositories.db.typeconverter

import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.ParameterizedType

class FormDraftValueMapTypeConverter(private val moshi: Moshi) {

    /**
     * This is needed because Map::class.java erases its type arguments, so without it Moshi could
     * not build FormDraftValue entries.
     */
    private val type: ParameterizedType =
        Types.newParameterizedType(Map::class.java, String::class.java, FormDraftValue::class.java)

    @Throws(IOException::class)
    fun fromJson(json: String) = moshi.adapter<Map<String, FormDraftValue>>(type).fromJson(json)

    fun toJson(obj: Map<String, FormDraftValue>) = moshi.adapter<Map<String, FormDraftValue>>(type).toJson(obj)
}
