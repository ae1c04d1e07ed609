/*
 * Moshi adapter that maps MfaOtpVerification to and from a JSON object with one string field, otp.
 * fromJson loops over the object's names, skips unknown ones, and requires otp to be present and
 * non-null. toJson rejects a null value and writes only otp.
 */
package com.cytefen.android.repositories.ssomfa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MfaOtpVerificationJsonAdapter(moshi: Moshi) : JsonAdapter<MfaOtpVerification>() {
    /**
     * selectName returns 0 for "otp" and -1 for any other name.
     */
    private val options = JsonReader.Options.of("otp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "otp")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MfaOtpVerification").append(')')
    }

    override fun fromJson(reader: JsonReader): MfaOtpVerification {
        var otp: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for otp throws here instead of leaving otp unset.
                0 -> otp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otp", "otp", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the object had no otp name, otp is still null here and missingProperty is thrown.
        return MfaOtpVerification(
            otp = otp ?: throw Util.missingProperty("otp", "otp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MfaOtpVerification?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("otp")
        stringAdapter.toJson(writer, value_.otp)
        writer.endObject()
    }
}
