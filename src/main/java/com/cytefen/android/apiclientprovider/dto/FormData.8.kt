package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FormData(private val name: String, private val theme: FormData.Theme) {

    @JsonClass(generateAdapter = true)
    data class PhoneFormat(
        val region: String,
        val displayName: String,
        val icon: String,
        val format: String
    )

    @JsonClass(generateAdapter = true)
    data class InputFormats(
        @Json(name = "phone") val phoneFormats: List<PhoneFormat>?
    )

    /**
     * type is non-null, so a theme without it fails to parse, while style may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class Theme(val style: FormData.Style?, val type: FormData.ThemeType)

    /**
     * Moshi's standard enum adapter rejects unknown names, so a new theme type fails parsing.
     */
    enum class ThemeType { MODERN, SHEET_BRANDED, PLAIN }

    /**
     * The subclasses carry no type property of their own, so which one applies is decided outside
     * them, by the label in the TYPE_FIELD key.
     */
    sealed class DefaultValue {
        @JsonClass(generateAdapter = true)
        data class BooleanValue(val value: Boolean) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class StringValue(val value: String) : DefaultValue()

        /**
         * The JSON key stays "value", as in the single-value subclasses, while the Kotlin property
         * is named options.
         */
        @JsonClass(generateAdapter = true)
        data class MultiPicklistValue(@Json(name = "value") val options: List<String>) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class DateTimeValue(val value: String, val epochValue: Long) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class ContactValue(val value: ContactObject) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class MultiContactValue(@Json(name = "value") val options: List<ContactObject>) : DefaultValue()

        /**
         * Each label here names one subclass above; keep them in step when adding a default value
         * kind.
         */
        companion object {
            const val TYPE_FIELD = "type"
            const val MULTI_PICKLIST = "MULTI_PICKLIST"
            const val BOOLEAN = "BOOLEAN"
            const val STRING = "STRING"
            const val DATE_TIME = "DATE_TIME"
            const val CONTACT = "CONTACT"
            const val MULTI_CONTACT = "MULTI_CONTACT"
        }
    }

    @JsonClass(generateAdapter = true)
    data class Logo(val image: String?)

    @JsonClass(generateAdapter = true)
    data class Style(
        val background: FormData.Background?,
        val logo: FormData.Logo?
    )

    enum class SymbolType {
        PRIORITY, PRIORITY_HML, DECISION_SYMBOLS, DECISION_SHAPES, VCR, RYG, RYGB, RYGG, WEATHER,
        HARVEY_BALLS, PROGRESS, ARROWS_3_WAY, ARROWS_4_WAY, ARROWS_5_WAY, DIRECTIONS_3_WAY, DIRECTIONS_4_WAY,
        SKI, SIGNAL, STAR_RATING, HEARTS, MONEY, EFFORT, PAIN
    }
}
