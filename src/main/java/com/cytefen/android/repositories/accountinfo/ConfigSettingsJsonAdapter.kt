/*
 * Converts ConfigSettings to and from JSON with Moshi. fromJson reads six optional string
 * properties by name and clears one bit of a mask for each property it sees. If all six were
 * present it calls the primary constructor; otherwise it calls a reflective constructor that takes
 * the mask, so the absent properties get their Kotlin defaults. That constructor is looked up once
 * and cached in a volatile field shared by all calls. toJson writes the six property names in a
 * fixed order, passing each value through the nullable string adapter.
 */
package com.cytefen.android.repositories.accountinfo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConfigSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<ConfigSettings>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list without reordering the when branches would store values in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("workAppsConvergenceEnabledVersion",
            "workAppsConvergenceUseSolutionsEnabledVersion", "continuousSaveEnabledVersion",
            "continuousSaveToggleEnabledVersion", "decoupledSearchApiVersion", "mobileTotpLoginEnabledVersion")
    /**
     * This adapter is shared by all six properties because every one is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "workAppsConvergenceEnabledVersion")

    // Cached synthetic constructor used when some properties were absent from the JSON.
    @Volatile
    private var constructorRef: Constructor<ConfigSettings>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ConfigSettings").append(')') }

    override fun fromJson(reader: JsonReader): ConfigSettings {
        reader.beginObject()
        var workAppsConvergenceEnabledVersion: String? = null
        var workAppsConvergenceUseSolutionsEnabledVersion: String? = null
        var continuousSaveEnabledVersion: String? = null
        var continuousSaveToggleEnabledVersion: String? = null
        var decoupledSearchApiVersion: String? = null
        var mobileTotpLoginEnabledVersion: String? = null
        // Every bit starts set, and reading property n clears bit n. For example, if only indexes
        // 0 and 2 appear, the mask becomes -1 and ~1 and ~4, which is 0xfffffffa.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    workAppsConvergenceEnabledVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    workAppsConvergenceUseSolutionsEnabledVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    continuousSaveEnabledVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    continuousSaveToggleEnabledVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    decoupledSearchApiVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    mobileTotpLoginEnabledVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // An unknown name must have both its name and its value consumed, or the next
                    // hasNext and selectName would read from the wrong position.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 means the low six bits are all cleared, so every property was present in the
        // JSON. An explicit JSON null still counts as present.
        if (mask0 == 0xffffffc0.toInt()) {
            return ConfigSettings(
                    workAppsConvergenceEnabledVersion = workAppsConvergenceEnabledVersion,
                    workAppsConvergenceUseSolutionsEnabledVersion = workAppsConvergenceUseSolutionsEnabledVersion,
                    continuousSaveEnabledVersion = continuousSaveEnabledVersion,
                    continuousSaveToggleEnabledVersion = continuousSaveToggleEnabledVersion,
                    decoupledSearchApiVersion = decoupledSearchApiVersion,
                    mobileTotpLoginEnabledVersion = mobileTotpLoginEnabledVersion
                        )
        } else {
            // The constructor takes six Strings, the mask as an int, and the marker type. Any bit
            // still set in the mask tells ConfigSettings to use that parameter's default instead
            // of the null passed in. Two threads arriving here first may both look the constructor
            // up; each simply stores it.
            val localConstructor: Constructor<ConfigSettings> = this.constructorRef
                    ?: ConfigSettings::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(workAppsConvergenceEnabledVersion,
                    workAppsConvergenceUseSolutionsEnabledVersion, continuousSaveEnabledVersion,
                    continuousSaveToggleEnabledVersion, decoupledSearchApiVersion, mobileTotpLoginEnabledVersion,
                        mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ConfigSettings?) {
        // A null value is rejected here rather than written as JSON null, so nullable use needs
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("workAppsConvergenceEnabledVersion")
        nullableStringAdapter.toJson(writer, value_.workAppsConvergenceEnabledVersion)
        writer.name("workAppsConvergenceUseSolutionsEnabledVersion")
        nullableStringAdapter.toJson(writer, value_.workAppsConvergenceUseSolutionsEnabledVersion)
        writer.name("continuousSaveEnabledVersion")
        nullableStringAdapter.toJson(writer, value_.continuousSaveEnabledVersion)
        writer.name("continuousSaveToggleEnabledVersion")
        nullableStringAdapter.toJson(writer, value_.continuousSaveToggleEnabledVersion)
        writer.name("decoupledSearchApiVersion")
        nullableStringAdapter.toJson(writer, value_.decoupledSearchApiVersion)
        writer.name("mobileTotpLoginEnabledVersion")
        nullableStringAdapter.toJson(writer, value_.mobileTotpLoginEnabledVersion)
        writer.endObject()
    }
}
