/*
 * Converts WorkAppData.PortfolioDetails to and from a JSON object whose only known key is
 * externalId, using a nullable String adapter from the given Moshi.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WorkAppData_PortfolioDetailsJsonAdapter(moshi: Moshi) :
        JsonAdapter<WorkAppData.PortfolioDetails>() {
    private val options: JsonReader.Options = JsonReader.Options.of("externalId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "externalId")

    override fun toString(): String = StringBuilder(50)
            .append("GeneratedJsonAdapter(").append("WorkAppData.PortfolioDetails")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): WorkAppData.PortfolioDetails {
        // No key is required, so an empty object, or one holding only unknown keys, yields a
        // PortfolioDetails whose externalId is null.
        var externalId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null is accepted and stored as it is, and if the key appears twice
                // the later value wins.
                0 -> externalId = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return WorkAppData.PortfolioDetails(
                externalId = externalId)
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.PortfolioDetails?) {
        // Null input throws here, so the adapter must be wrapped with nullSafe() to write a null
        // PortfolioDetails.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("externalId")
        nullableStringAdapter.toJson(writer, value_.externalId)
        writer.endObject()
    }
}
