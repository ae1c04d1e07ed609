/*
 * Wraps Moshi so that callers pass a KClass and get reads and writes through the adapter for that
 * class.
 */
package com.cytefen.android.repositories.db.typeconverter

import com.squareup.moshi.Moshi
import kotlin.reflect.KClass

open class MoshiSerializationAdapter(private val moshi: Moshi) {
    fun <T : Any> fromJson(json: String, type: KClass<T>) = moshi.adapter(type.java).fromJson(json)

    fun<T : Any>toJson(obj: T, type: KClass<T>) = moshi.adapter(type.java).toJson(obj)
}
