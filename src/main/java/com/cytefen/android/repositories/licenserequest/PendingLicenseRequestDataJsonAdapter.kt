/*
 * Converts PendingLicenseRequestData to and from a JSON object with seven named members using
 * Moshi. The options table maps each incoming name to an index. fromJson collects the values into
 * nullable locals in whatever order they arrive, and builds the object only after the closing
 * brace, rejecting any required member that is absent. Three shared delegate adapters decode every
 * value: one for longs, one for nullable strings and one for non-null strings. toJson writes the
 * members back in the options order.
 */
package com.cytefen.android.repositories.licenserequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class PendingLicenseRequestDataJsonAdapter(moshi: Moshi) : JsonAdapter<PendingLicenseRequestData>() {
    /**
     * Each name's position is the index selectName returns, so the branch numbers in fromJson must
     * keep this same order.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("licenseRequestId",
            "userId",
            "fullName",
            "emailAddress",
            "requestedDateTime",
            "requestedDate",
            "requestMessage")

    /**
     * Shared by licenseRequestId, userId and requestedDateTime.
     */
    @JvmField
    val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "licenseRequestId")

    /**
     * Only fullName uses this adapter, making it the one member that may be JSON null or absent.
     */
    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "fullName")

    /**
     * Shared by emailAddress, requestedDate and requestMessage, each of which rejects a JSON null.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "emailAddress")

    /**
     * The capacity 47 is the built string's exact length: 21 prefix characters, 25 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("PendingLicenseRequestData").append(')') }

    override fun fromJson(reader: JsonReader): PendingLicenseRequestData {
        // A local that is still null after the loop means that member never appeared; a repeated
        // name simply overwrites the earlier value.
        var licenseRequestId: Long? = null
        var userId: Long? = null
        var fullName: String? = null
        var emailAddress: String? = null
        var requestedDateTime: Long? = null
        var requestedDate: String? = null
        var requestMessage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here at once, while an absent member is caught only when the
                // object is built.
                0 -> licenseRequestId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("licenseRequestId",
                        "licenseRequestId", reader)

                1 -> userId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                // There is no null check, so a JSON null and an absent member both leave fullName
                // null.
                2 -> fullName = nullableStringAdapter.fromJson(reader)
                3 -> emailAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emailAddress",
                        "emailAddress", reader)

                4 -> requestedDateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestedDateTime",
                        "requestedDateTime", reader)

                5 -> requestedDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestedDate",
                        "requestedDate", reader)

                6 -> requestMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestMessage",
                        "requestMessage", reader)

                -1 -> {
                    // An unrecognised name gives -1, and both the name and its value are skipped
                    // so extra members do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any required local still null throws a missing-property error naming it, while fullName
        // passes through as it is.
        return PendingLicenseRequestData(
                licenseRequestId = licenseRequestId ?: throw Util.missingProperty("licenseRequestId",
                        "licenseRequestId", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                fullName = fullName,
                emailAddress = emailAddress ?: throw Util.missingProperty("emailAddress", "emailAddress", reader),
                requestedDateTime = requestedDateTime ?: throw Util.missingProperty("requestedDateTime",
                        "requestedDateTime", reader),
                requestedDate = requestedDate ?: throw Util.missingProperty("requestedDate", "requestedDate",
                        reader),
                requestMessage = requestMessage ?: throw Util.missingProperty("requestMessage", "requestMessage",
                        reader)
        )
    }

    /**
     * A null value is refused rather than written as JSON null; callers who want null output must
     * wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: PendingLicenseRequestData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("licenseRequestId")
        longAdapter.toJson(writer, value_.licenseRequestId)
        writer.name("userId")
        longAdapter.toJson(writer, value_.userId)
        writer.name("fullName")
        nullableStringAdapter.toJson(writer, value_.fullName)
        writer.name("emailAddress")
        stringAdapter.toJson(writer, value_.emailAddress)
        writer.name("requestedDateTime")
        longAdapter.toJson(writer, value_.requestedDateTime)
        writer.name("requestedDate")
        stringAdapter.toJson(writer, value_.requestedDate)
        writer.name("requestMessage")
        stringAdapter.toJson(writer, value_.requestMessage)
        writer.endObject()
    }
}
