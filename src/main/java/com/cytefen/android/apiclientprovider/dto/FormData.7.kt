package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormData(
    /**
     * The [confirmation] type that is applied when the user submit the form.
     */
    val confirmation: Confirmation?,
    /**
     * The description of the form.
     */
    val description: String?,
    /**
     * The name of the form.
     */
    val name: String?,
    /**
     * The rich-text description of the form.
     */
    val richDescription: String?
) {
    /**
     * visible is set by each subclass constructor, not read as its own field. Text passes !hidden,
     * so hidden = true gives visible = false.
     */
    sealed class Component(val visible: Boolean) {
        abstract val key: String

        abstract val logic: List<Logic>?

        companion object

        /**
         * When hidden, required, multivalue or lines are absent from the JSON, they take these
         * defaults. valueType has no default, so it must be present.
         */
        @JsonClass(generateAdapter = true)
        data class Text(
            override val key: String,
            val hidden: Boolean = false,
            val defaultValue: DefaultValue?,
            val required: Boolean = false,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val valueType: ValueType,
            val multivalue: Boolean = false,
            val lines: Int = 1,
            val validation: Validation?,
            override val logic: List<Logic>?
        ) : Component(!hidden) {
            enum class ValueType {
                STRING,
                CONTACT
            }
        }

        sealed class Validation {

            abstract val format: String

            /**
             * No Validation subclass stores a type value. These names exist only as constants.
             */
            companion object {
                const val TYPE_FIELD = "type"

                const val EMAIL = "EMAIL"
                const val PHONE = "PHONE"
                const val NUMERIC = "NUMERIC"
                const val PERCENTAGE = "PERCENTAGE"
            }

            @JsonClass(generateAdapter = true)
            data class Email(override val format: String) : Validation()

            @JsonClass(generateAdapter = true)
            data class Phone(override val format: String, val country: String) : Validation()

            @JsonClass(generateAdapter = true)
            data class Numeric(override val format: String) : Validation()

            @JsonClass(generateAdapter = true)
            data class Percentage(override val format: String) : Validation()
        }
    }

    /**
     * Each subclass passes its own constant, so type always matches the concrete class and is
     * written under the "type" key.
     */
    sealed class Confirmation(@Json(name = TYPE_FIELD) val type: String) {
        companion object {
            const val TYPE_FIELD = "type"

            const val MESSAGE = "MESSAGE"
            const val REDIRECT = "REDIRECT"
            const val RELOAD = "RELOAD"
        }

        /**
         * hideFooterOnConfirmation defaults to null, so an absent value stays distinct from false.
         */
        @JsonClass(generateAdapter = true)
        data class MessageConfirmation(
            /**
             * The confirmation message.
             */
            val message: String?,

            /**
             * Whether or not to hide the footer on the confirmation screen.
             */
            val hideFooterOnConfirmation: Boolean? = null
        ) : Confirmation(MESSAGE)

        /**
         * redirectUrl is non-null with no default, so the generated adapter rejects a payload
         * without it.
         */
        @JsonClass(generateAdapter = true)
        data class RedirectConfirmation(
            /**
             * The url to redirect to.
             */
            val redirectUrl: String
        ) : Confirmation(REDIRECT)

        @JsonClass(generateAdapter = true)
        data class ReloadConfirmation(
            /**
             * The confirmation message.
             */
            val message: String?
        ) : Confirmation(RELOAD)
    }

    @JsonClass(generateAdapter = true)
    data class ContactObject(
        /**
         * The contact's name.
         */
        val name: String?,
        /**
         * The contact's email address.
         */
        val email: String?
    )
}
