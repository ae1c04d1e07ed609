/*
 * Converts ServiceLicenseRequestResult to and from a three-member JSON object using Moshi.
 * fromJson matches names through the options table and decodes the list by handing each element to
 * the adapter Moshi resolves for PendingLicenseRequestData. It reads both counts as doubles and
 * builds the result only once all three members have been seen. toJson writes the same names in
 * the same order.
 */
package com.cytefen.android.repositories.licenserequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class ServiceLicenseRequestResultJsonAdapter(moshi: Moshi) : JsonAdapter<ServiceLicenseRequestResult>() {
    /**
     * Each name's index is the branch number used in fromJson, so the two must change together.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("pendingLicenseRequests",
            "licensesAvailable",
            "licenseLimit")

    /**
     * Requested as the parameterized type List<PendingLicenseRequestData>, so each element is
     * decoded by the element adapter.
     */
    @JvmField
    val listOfPendingLicenseRequestDataAdapter: JsonAdapter<List<PendingLicenseRequestData>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PendingLicenseRequestData::class.java),
            emptySet(), "pendingLicenseRequests")

    /**
     * This one primitive double adapter serves both licensesAvailable and licenseLimit.
     */
    @JvmField
    val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "licensesAvailable")

    /**
     * The capacity 49 is the result's exact length: 21 prefix characters, 27 for the class name
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(49) { append("GeneratedJsonAdapter(").append("ServiceLicenseRequestResult").append(')')
        }

    override fun fromJson(reader: JsonReader): ServiceLicenseRequestResult {
        var pendingLicenseRequests: List<PendingLicenseRequestData>? = null
        var licensesAvailable: Double? = null
        var licenseLimit: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty JSON array gives an empty list, but a JSON null throws at once.
                0 -> pendingLicenseRequests =
                        listOfPendingLicenseRequestDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("pendingLicenseRequests", "pendingLicenseRequests", reader)

                1 -> licensesAvailable = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("licensesAvailable", "licensesAvailable", reader)

                2 -> licenseLimit = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("licenseLimit", "licenseLimit", reader)

                -1 -> {
                    // Unknown members are skipped, name then value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A member that never appeared leaves its local null and throws a missing-property error
        // here.
        return ServiceLicenseRequestResult(
                pendingLicenseRequests = pendingLicenseRequests ?: throw Util.missingProperty("pendingLicenseRequests",
                        "pendingLicenseRequests", reader),
                licensesAvailable = licensesAvailable ?: throw Util.missingProperty("licensesAvailable",
                        "licensesAvailable", reader),
                licenseLimit = licenseLimit ?: throw Util.missingProperty("licenseLimit", "licenseLimit", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ServiceLicenseRequestResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pendingLicenseRequests")
        listOfPendingLicenseRequestDataAdapter.toJson(writer, value_.pendingLicenseRequests)
        writer.name("licensesAvailable")
        doubleAdapter.toJson(writer, value_.licensesAvailable)
        writer.name("licenseLimit")
        doubleAdapter.toJson(writer, value_.licenseLimit)
        writer.endObject()
    }
}
