/*
 * Converts CommentData to and from JSON text through MoshiSerializationAdapter. fromJson returns a
 * nullable result, and Moshi throws on malformed input.
 */
package com.cytefen.android.repositories.db.typeconverter

import com.cytefen.android.apiclientprovider.dto.CommentData

class CommentDataSerializationTypeConverter(private val moshiSerializationAdapter: MoshiSerializationAdapter) {

    fun fromJson(json: String) = moshiSerializationAdapter.fromJson(json, CommentData::class)

    fun toJson(obj: CommentData) = moshiSerializationAdapter.toJson(obj, CommentData::class)
}
