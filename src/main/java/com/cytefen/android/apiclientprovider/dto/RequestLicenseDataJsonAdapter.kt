/*
 * Converts RequestLicenseData to and from a JSON object with the keys orgId and customMessage,
 * both nullable. While reading, a bit mask records which keys appeared. When both appear, the
 * primary constructor is called directly. Otherwise a Kotlin defaults constructor is found by
 * reflection once, cached in constructorRef, and given the mask so that absent properties take
 * their declared defaults.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RequestLicenseDataJsonAdapter(moshi: Moshi) : JsonAdapter<RequestLicenseData>() {

    /**
     * selectName returns positions in this list, so index 0 must stay orgId and 1 customMessage to
     * match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "orgId",
        "customMessage"
    )
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "orgId"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "customMessage"
    )

    /**
     * Kept across calls and volatile so a constructor found on one thread is seen by others,
     * though two first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RequestLicenseData>? = null

    override fun toString(): String {
        return StringBuilder(40)
            .append("GeneratedJsonAdapter(").append("RequestLicenseData").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): RequestLicenseData {
        var result0: Long? = null
        var result1: String? = null
        // All bits start set, and each key found clears its bit (orgId bit 0, customMessage bit
        // 1). A JSON null still clears the bit, so that property gets null rather than its
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    result0 = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    result1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                else -> {}
            }
        }
        reader.endObject()
        // Seeing both keys leaves -4 (0xfffffffc). With only orgId present the mask is -2, bit 1
        // is still set, and the defaults constructor fills customMessage from its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return RequestLicenseData(
                result0,
                result1,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<RequestLicenseData> = this.constructorRef ?:
            RequestLicenseData::class.java.getDeclaredConstructor(
                Long::class.javaObjectType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                result0,
                result1,
                mask0,
                null
            )
        }
    }

    /**
     * Both names are always written, and null property values go through the nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value: RequestLicenseData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orgId")
        nullableLongAdapter.toJson(writer, value.orgId)
        writer.name("customMessage")
        nullableStringAdapter.toJson(writer, value.customMessage)
        writer.endObject()
    }
}
