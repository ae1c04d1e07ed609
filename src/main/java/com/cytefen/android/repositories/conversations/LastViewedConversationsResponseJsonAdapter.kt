/*
 * Reads and writes LastViewedConversationsResponse as a JSON object with five required keys.
 * String, integer and nested LastViewedResult values are handed to adapters taken from the
 * supplied Moshi instance. fromJson accepts keys in any order, keeps each in a nullable local, and
 * constructs the response only after endObject. An absent key therefore fails with
 * missingProperty, and an explicit null fails with unexpectedNull. toJson writes all five keys
 * back in a fixed order, under "result" for the nested object.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LastViewedConversationsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LastViewedConversationsResponse>() {
    /**
     * Index order must match the branches in fromJson, where "timestamp" is 0 and "status" is 4.
     * Reordering one side without the other would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "message", "result", "resultCode", "status")

    /**
     * A single string adapter serves both timestamp and message.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "timestamp")

    /**
     * This delegates the whole nested "result" object to the adapter Moshi supplies for
     * LastViewedResult.
     */
    private val lastViewedResultAdapter: JsonAdapter<LastViewedResult> = moshi.adapter(LastViewedResult::class.java, emptySet(),
            "lastViewedResult")

    /**
     * A single int adapter serves both resultCode and status.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "resultCode")

    override fun toString(): String = "GeneratedJsonAdapter(" + "LastViewedConversationsResponse" + ")"

    override fun fromJson(reader: JsonReader): LastViewedConversationsResponse {
        reader.beginObject()
        var timestamp: String? = null
        var message: String? = null
        var lastViewedResult: LastViewedResult? = null
        var resultCode: Int? = null
        var status: Int? = null
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 ->
                    timestamp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                1 ->
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                2 ->
                    lastViewedResult = lastViewedResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastViewedResult", "result", reader)
                3 ->
                    resultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultCode", "resultCode", reader)
                4 ->
                    status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                -1 -> {
                    // Unrecognised keys are consumed with their values so the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each field is checked separately, so the first missing key in constructor order is the
        // one reported. For example, an input with only "timestamp" fails on "message".
        return LastViewedConversationsResponse(
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                lastViewedResult = lastViewedResult ?: throw Util.missingProperty("lastViewedResult", "result", reader),
                resultCode = resultCode ?: throw Util.missingProperty("resultCode", "resultCode", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LastViewedConversationsResponse?) {
        // Null is rejected here; wrap the adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        // The property lastViewedResult is written under its JSON name "result", which mirrors
        // index 2 when reading.
        writer.name("result")
        lastViewedResultAdapter.toJson(writer, value.lastViewedResult)
        writer.name("resultCode")
        intAdapter.toJson(writer, value.resultCode)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
