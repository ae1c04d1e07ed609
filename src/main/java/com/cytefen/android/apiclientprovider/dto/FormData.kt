package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi fills absent fields from these Kotlin defaults; confirmation, featureLevel and theme have
 * none, so parsing fails without them.
 */
@JsonClass(generateAdapter = true)
data class FormData(
    val components: List<Component> = emptyList(),
    val confirmation: Confirmation,
    val description: String?,
    val hideFooterOnForm: Boolean = false,
    val hideTitleAndDescription: Boolean = false,
    val inputFormats: InputFormats?,
    val name: String?,
    val featureLevel: Int,
    val theme: Theme,
    val richTitle: String?,
    val richDescription: String?,
) {
    /**
     * visible is fixed at construction: Checkbox passes the negation of hidden, Captcha always
     * passes true.
     */
    sealed class Component(val visible: Boolean) {

        abstract val key: String

        /**
         * Stays null unless a subclass overrides it, so Captcha never carries logic.
         */
        open val logic: List<Logic>? = null

        companion object {
            const val TYPE_FIELD = "type"
            const val TEXT_INPUT = "TEXT_INPUT"
            const val CHECKBOX_INPUT = "CHECKBOX_INPUT"
            const val MULTI_CHECKBOX_INPUT = "MULTI_CHECKBOX_INPUT"
            const val RADIO_INPUT = "RADIO_INPUT"
            const val DATE_INPUT = "DATE_INPUT"
            const val SELECT_INPUT = "SELECT_INPUT"
            const val EMAIL_RECEIPT_INPUT = "EMAIL_RECEIPT_INPUT"
            const val HEADING = "HEADING"
            const val CAPTCHA = "CAPTCHA"
            const val FILE_UPLOAD = "FILE_UPLOAD"
            const val DIVIDER = "DIVIDER"
        }

        @JsonClass(generateAdapter = true)
        data class Checkbox(
            override val key: String,
            val hidden: Boolean = false,
            val defaultValue: DefaultValue?,
            val required: Boolean = false,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val captionLocation: Location,
            val checkboxType: Type,
            override val logic: List<Logic>?,
        ) : Component(!hidden) {
            /**
             * An unlisted name fails the whole form parse under Moshi's default enum adapter.
             */
            enum class Location {
                ABOVE,
                RIGHT
            }

            enum class Type {
                CHECKBOX,
                STAR,
                FLAG
            }
        }

        @JsonClass(generateAdapter = true)
        data class Captcha(
            override val key: String,
        ) : Component(true)

    }

    @JsonClass(generateAdapter = true)
    data class Background(
        val color: String?,
        val image: String?
    )

}
