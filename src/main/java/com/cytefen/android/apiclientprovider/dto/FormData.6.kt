package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FormData {
    /**
     * Constant names must match the JSON strings exactly. By default Moshi rejects an unknown
     * symbol type, and the enclosing form then fails to parse.
     */
    enum class SymbolType {
        PRIORITY, PRIORITY_HML,
        DECISION_SYMBOLS, DECISION_SHAPES,
        VCR, RYG, RYGB, RYGG,
        WEATHER, HARVEY_BALLS, PROGRESS,
        ARROWS_3_WAY, ARROWS_4_WAY, ARROWS_5_WAY,
        DIRECTIONS_3_WAY, DIRECTIONS_4_WAY,
        SKI, SIGNAL, STAR_RATING, HEARTS, MONEY, EFFORT, PAIN
    }

    // Subclasses pass whether the component is visible (not hidden).
    sealed class Component(enabled: Boolean) {
        abstract val key: String
        open val logic: List<Logic>? = null

        /**
         * Empty companion so extension members can be declared on Component.Companion.
         */
        companion object

        /**
         * Moshi fills hidden, required and validateField with false when absent, and nullable
         * fields with null. The options field has no default, so JSON without it fails to parse.
         */
        @JsonClass(generateAdapter = true)
        data class Radio(
                override val key: String,
                val hidden: Boolean = false,
                val defaultValue: DefaultValue?,
                val label: String?,
                val description: String?,
                val richDescription: String?,
                val options: List<RadioOption>,
                val required: Boolean = false,
                val validateField: Boolean = false,
                val symbolType: SymbolType?,
                val valueType: ValueType?,
                override val logic: List<Logic>?
        ) : Component(enabled = !hidden) {
            /**
             * Moshi codegen cannot build an adapter for a sealed class, so this is not annotated.
             * TYPE_FIELD names the JSON field holding STRING or CONTACT.
             */
            sealed class RadioOption() {
                companion object {
                    const val TYPE_FIELD = "type"
                    const val STRING = "STRING"
                    const val CONTACT = "CONTACT"
                }

                @JsonClass(generateAdapter = true)
                class ContactOption(val value: ContactObject) : RadioOption()

                @JsonClass(generateAdapter = true)
                class StringOption(val value: String) : RadioOption()
            }

            enum class ValueType {
                CONTACT, STRING
            }
        }

        /**
         * Unlike Radio, a missing options field parses to null here.
         */
        @JsonClass(generateAdapter = true)
        data class Select(
                override val key: String,
                val hidden: Boolean = false,
                val defaultValue: DefaultValue?,
                val label: String?,
                val description: String?,
                val richDescription: String?,
                val options: List<SelectOption>?,
                val required: Boolean = false,
                val validateField: Boolean = false,
                val symbolType: SymbolType?,
                val valueType: ValueType?,
                val multivalue: Boolean = false,
                val validation: Validation?,
                override val logic: List<Logic>?
        ) : Component(enabled = !hidden) {
            sealed class SelectOption() {
                companion object {
                    const val TYPE_FIELD = "type"
                    const val STRING = "STRING"
                    const val CONTACT = "CONTACT"
                }

                @JsonClass(generateAdapter = true)
                class ContactOption(val value: ContactObject) : SelectOption()

                @JsonClass(generateAdapter = true)
                class StringOption(val value: String) : SelectOption()
            }

            enum class ValueType {
                CONTACT, STRING
            }
        }
    }
}
