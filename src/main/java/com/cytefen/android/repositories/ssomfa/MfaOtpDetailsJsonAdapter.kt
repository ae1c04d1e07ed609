/*
 * Converts MfaOtpDetails to and from JSON with Moshi. Construction builds a table of the eleven
 * JSON key names and resolves four delegate adapters from the supplied Moshi instance: Int,
 * List<Long>, String and Long. fromJson matches each key against the table, parses the value into
 * a nullable local, and builds the object only after the JSON object closes. toJson writes all
 * eleven fields in declaration order. On read every field is required and non-null, and unknown
 * keys are skipped.
 */
package com.cytefen.android.repositories.ssomfa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MfaOtpDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MfaOtpDetails>() {
    /**
     * Indices 0 to 10 follow this order, and the when branches in fromJson depend on it;
     * reordering names here without updating those branches would put values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("failedAttemptsCount",
            "failedAttemptsTimestamps",
            "otpSentCount",
            "otpSentTimestamps",
            "otpUsedCount",
            "otpUsedTimestamps",
            "status",
            "resendInterval",
            "lockoutInterval",
            "maxFailedAttempts",
            "attemptsRemaining")

    /**
     * One primitive int adapter serves all four Int fields; the trailing name only feeds Moshi's
     * lookup error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "failedAttemptsCount")

    /**
     * The element type is boxed Long because a generic List cannot hold primitives; this one
     * adapter handles all three timestamp lists.
     */
    private val listOfLongAdapter: JsonAdapter<List<Long>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType),
            emptySet(), "failedAttemptsTimestamps")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "status")

    /**
     * Shared by resendInterval and lockoutInterval.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "resendInterval")

    override fun toString(): String {
        // 35 is only an initial capacity hint for the builder.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("MfaOtpDetails").append(')')
        }
    }

    /**
     * Every local starts as null so that, after the loop, a key that never appeared can be told
     * apart from one that was read.
     */
    override fun fromJson(reader: JsonReader): MfaOtpDetails? {
        var failedAttemptsCount: Int? = null
        var failedAttemptsTimestamps: List<Long>? = null
        var otpSentCount: Int? = null
        var otpSentTimestamps: List<Long>? = null
        var otpUsedCount: Int? = null
        var otpUsedTimestamps: List<Long>? = null

        var status: String? = null
        var resendInterval: Long? = null
        var lockoutInterval: Long? = null
        var maxFailedAttempts: Int? = null
        var attemptsRemaining: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index in options, or -1 without consuming the name.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both calls are needed on -1: skipName drops the unmatched key and skipValue
                    // drops its value, so extra server fields are ignored instead of breaking the
                    // read.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull rather than being stored; if a key
                // repeats, the later value overwrites the earlier one.
                0 -> failedAttemptsCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("failedAttemptsCount", "failedAttemptsCount",
                        reader)
                1 -> failedAttemptsTimestamps = listOfLongAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("failedAttemptsTimestamps",
                        "failedAttemptsTimestamps", reader)
                2 -> otpSentCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("otpSentCount", "otpSentCount", reader)
                3 -> otpSentTimestamps = listOfLongAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("otpSentTimestamps", "otpSentTimestamps", reader)
                4 -> otpUsedCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("otpUsedCount", "otpUsedCount", reader)
                5 -> otpUsedTimestamps = listOfLongAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("otpUsedTimestamps", "otpUsedTimestamps", reader)

                6 -> status = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                7 -> resendInterval = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("resendInterval", "resendInterval", reader)
                8 -> lockoutInterval = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lockoutInterval", "lockoutInterval", reader)
                9 -> maxFailedAttempts = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("maxFailedAttempts", "maxFailedAttempts", reader)
                10 -> attemptsRemaining = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("attemptsRemaining", "attemptsRemaining", reader)
            }
        }
        reader.endObject()
        // Any field still null here was absent, and missingProperty throws; for example, a payload
        // with ten keys but no "attemptsRemaining" fails at that argument.
        return MfaOtpDetails(
            failedAttemptsCount = failedAttemptsCount
                ?: throw Util.missingProperty("failedAttemptsCount", "failedAttemptsCount", reader),
            failedAttemptsTimestamps = failedAttemptsTimestamps
                ?: throw Util.missingProperty("failedAttemptsTimestamps",
                    "failedAttemptsTimestamps", reader),
            otpSentCount = otpSentCount
                ?: throw Util.missingProperty("otpSentCount", "otpSentCount", reader),
            otpSentTimestamps = otpSentTimestamps
                ?: throw Util.missingProperty("otpSentTimestamps", "otpSentTimestamps", reader),
            otpUsedCount = otpUsedCount
                ?: throw Util.missingProperty("otpUsedCount", "otpUsedCount", reader),
            otpUsedTimestamps = otpUsedTimestamps
                ?: throw Util.missingProperty("otpUsedTimestamps", "otpUsedTimestamps", reader),
            status = status
                ?: throw Util.missingProperty("status", "status", reader),
            resendInterval = resendInterval
                ?: throw Util.missingProperty("resendInterval", "resendInterval", reader),
            lockoutInterval = lockoutInterval
                ?: throw Util.missingProperty("lockoutInterval", "lockoutInterval", reader),
            maxFailedAttempts = maxFailedAttempts
                ?: throw Util.missingProperty("maxFailedAttempts", "maxFailedAttempts", reader),
            attemptsRemaining = attemptsRemaining
                ?: throw Util.missingProperty("attemptsRemaining", "attemptsRemaining", reader))
    }


    override fun toJson(writer: JsonWriter, value_: MfaOtpDetails?) {
        // A null value is rejected here instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in the same order as the options table; reading back does not depend
        // on that order, because fromJson matches keys by name.
        writer.beginObject()
        writer.name("failedAttemptsCount")
        intAdapter.toJson(writer, value_.failedAttemptsCount)
        writer.name("failedAttemptsTimestamps")
        listOfLongAdapter.toJson(writer, value_.failedAttemptsTimestamps)
        writer.name("otpSentCount")
        intAdapter.toJson(writer, value_.otpSentCount)
        writer.name("otpSentTimestamps")
        listOfLongAdapter.toJson(writer, value_.otpSentTimestamps)
        writer.name("otpUsedCount")
        intAdapter.toJson(writer, value_.otpUsedCount)
        writer.name("otpUsedTimestamps")
        listOfLongAdapter.toJson(writer, value_.otpUsedTimestamps)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("resendInterval")
        longAdapter.toJson(writer, value_.resendInterval)
        writer.name("lockoutInterval")
        longAdapter.toJson(writer, value_.lockoutInterval)
        writer.name("maxFailedAttempts")
        intAdapter.toJson(writer, value_.maxFailedAttempts)
        writer.name("attemptsRemaining")
        intAdapter.toJson(writer, value_.attemptsRemaining)
        writer.endObject()
    }
}
