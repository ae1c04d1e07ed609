/*
 * Converts AuthData to and from JSON with Moshi, using one adapter per property type, each
 * obtained once from the Moshi instance. fromJson records in a bitmask which keys were present.
 * When every key appeared, it calls the primary constructor. Otherwise it calls the Kotlin
 * synthetic defaults constructor through reflection and caches that constructor. toJson writes all
 * six properties in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthData>() {
    /**
     * Order matters: selectName returns the position in this list, and the when branches in
     * fromJson match on that position, from accessToken as 0 to accessTokenCreateTime as 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accessToken",
            "expiresInSeconds", "refreshToken", "emailAddress", "passwordSet",
            "accessTokenCreateTime")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "accessToken")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "expiresInSeconds")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "passwordSet")

    /**
     * A JSON null for accessTokenCreateTime makes this adapter return null, and fromJson then
     * throws.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "accessTokenCreateTime")

    @Volatile
    private var constructorRef: Constructor<AuthData>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("AuthData").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthData {
        var accessToken: String? = null
        var expiresInSeconds: Long? = null
        var refreshToken: String? = null
        var emailAddress: String? = null
        var passwordSet: Boolean? = null
        // Only a placeholder when the key is missing: its bit stays set in mask0, so the defaults
        // constructor uses System.currentTimeMillis() instead.
        var accessTokenCreateTime: Long = 0
        // All bits start set, and each branch clears the bit for its property, from bit 0 for
        // accessToken to bit 5 for accessTokenCreateTime. A bit still set means that key was
        // absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    accessToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    expiresInSeconds = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    refreshToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    emailAddress = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    passwordSet = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // A missing key is allowed, but an explicit JSON null is rejected because the
                    // property is non-nullable.
                    accessTokenCreateTime = longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accessTokenCreateTime", "accessTokenCreateTime",
                                    reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 has exactly the low six bits clear, so this holds only when all six keys
        // appeared. For example, JSON with only accessToken leaves mask0 at 0xfffffffe, which
        // takes the reflective path with bits 1 to 5 selecting defaults.
        if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AuthData(
                accessToken = accessToken,
                expiresInSeconds = expiresInSeconds,
                refreshToken = refreshToken,
                emailAddress = emailAddress,
                passwordSet = passwordSet,
                accessTokenCreateTime = accessTokenCreateTime
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AuthData> = this.constructorRef ?:
                    AuthData::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaObjectType, String::class.java, String::class.java,
                    Boolean::class.javaObjectType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask fills the Int slot and null fills the DefaultConstructorMarker slot.
            return localConstructor.newInstance(
                accessToken,
                expiresInSeconds,
                refreshToken,
                emailAddress,
                passwordSet,
                accessTokenCreateTime,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AuthData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including nulls; the writer's serializeNulls setting decides
        // whether a null pair is emitted or dropped.
        writer.beginObject()
        writer.name("accessToken")
        nullableStringAdapter.toJson(writer, value_.accessToken)
        writer.name("expiresInSeconds")
        nullableLongAdapter.toJson(writer, value_.expiresInSeconds)
        writer.name("refreshToken")
        nullableStringAdapter.toJson(writer, value_.refreshToken)
        writer.name("emailAddress")
        nullableStringAdapter.toJson(writer, value_.emailAddress)
        writer.name("passwordSet")
        nullableBooleanAdapter.toJson(writer, value_.passwordSet)
        writer.name("accessTokenCreateTime")
        longAdapter.toJson(writer, value_.accessTokenCreateTime)
        writer.endObject()
    }
}
