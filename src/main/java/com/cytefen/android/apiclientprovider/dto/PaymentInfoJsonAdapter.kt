/*
 * Converts PaymentInfo to and from JSON with a single productCode key and keeps the constructor
 * default when the key is missing. fromJson tracks which keys were present in a bitmask. It then
 * picks either the plain constructor or Kotlin's defaults-aware constructor, which is looked up by
 * reflection and cached.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class PaymentInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("productCode")

    private val nullableProductCodeAdapter: JsonAdapter<ProductCode?> = moshi.adapter<ProductCode?>(ProductCode::class.java, emptySet(), "productCode")

    /**
     * Looked up on the first read that needs it and then reused; volatile so a value stored by one
     * thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<PaymentInfo>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PaymentInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): PaymentInfo {
        var productCode: ProductCode? = null
        // Bit 0 stays set while productCode is absent, so the default value is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    productCode = nullableProductCodeAdapter.fromJson(reader)
                    // Clearing bit 0 turns -1 into 0xfffffffe and records that productCode was
                    // present, even when its JSON value was null.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Mask 0xfffffffe means every parameter was supplied, so the ordinary constructor is
        // enough. Otherwise the defaults-aware constructor receives the values, the mask and a
        // null marker argument.
        if (mask0 == 0xfffffffe.toInt()) {
            return PaymentInfo(productCode
            )
        } else {
            val localConstructor: Constructor<PaymentInfo> = this.constructorRef
                    ?: PaymentInfo::class.java.getDeclaredConstructor(ProductCode::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(productCode, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PaymentInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productCode")
        nullableProductCodeAdapter.toJson(writer, value.productCode)
        writer.endObject()
    }
}
