package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FormData {
    private val name: String? = null
    private val description: String? = null
    private val richDescription: String? = null

    /**
     * visible is stored for every subclass so callers need not know how each one hides itself.
     */
    sealed class Component(val visible: Boolean) {
        abstract val key: String
        open val logic: List<Logic>? = null

        @JsonClass(generateAdapter = true)
        data class Logic(
            val rules: List<Rule>,
            val actions: List<Action>
        ) {

            sealed class Rule {
                abstract val field: String
                abstract val condition: Condition

                @JsonClass(generateAdapter = true)
                data class DateRule(override val field: String,
                                    override val condition: Condition,
                                    val value: RuleValue) : Rule()

                @JsonClass(generateAdapter = true)
                data class RelativeDateRule(override val field: String,
                                            override val condition: Condition,
                                            val value: RuleValue) : Rule()

                @JsonClass(generateAdapter = true)
                data class StringRule(override val field: String,
                                      override val condition: Condition,
                                      val value: RuleValue) : Rule()

                @JsonClass(generateAdapter = true)
                data class StringArrayRule(override val field: String,
                                            override val condition: Condition,
                                            val value: RuleValueArray
                ) : Rule()


                @JsonClass(generateAdapter = true)
                data class ContactRule(override val field: String,
                                       override val condition: Condition,
                                       val value: RuleValue) : Rule()

                data class FallbackStringRule(override val field: String,
                                              override val condition: Condition) : Rule()

                sealed class RuleValue {
                    abstract fun isValid(): Boolean

                    @JsonClass(generateAdapter = true)
                    data class RelativeDateValue(
                        val value: Value
                    ) : RuleValue() {

                        /**
                         * Reads the nested offset so callers need not unwrap Value.
                         */
                        val offset: Int
                            get() = value.offset

                        /**
                         * Any integer offset is accepted, including zero and negative values.
                         */
                        override fun isValid(): Boolean =
                            true

                        /**
                         * The JSON nests the day offset as {"value": n}. For example, {"value":
                         * {"value": -3}} gives offset -3.
                         */
                        @JsonClass(generateAdapter = true)
                        data class Value(
                            @Json(name ="value")
                            val offset: Int
                        )
                    }

                    @JsonClass(generateAdapter = true)
                    data class DateValue(
                        val value: String,
                        val epochValue: Long
                    ) : RuleValue() {

                        /**
                         * Accepted without checking that value and epochValue agree.
                         */
                        override fun isValid(): Boolean = true
                    }

                    @JsonClass(generateAdapter = true)
                    data class StringValue(
                        val value: String
                    ) : RuleValue() {

                        /**
                         * Empty and whitespace-only strings fail, so a rule such as " " is
                         * invalid.
                         */
                        override fun isValid(): Boolean = value.isNotBlank()
                    }

                    @JsonClass(generateAdapter = true)
                    data class ContactValue(
                        val value: ContactObject
                    ) : RuleValue() {

                        /**
                         * A contact needs a non-blank email or a non-blank name. Either one alone
                         * is enough.
                         */
                        override fun isValid(): Boolean =
                            value.email.isNullOrBlank().not() || value.name.isNullOrBlank().not()
                    }

                    companion object {
                        const val CONTACT = "CONTACT"
                        const val DATE = "DATE_TIME"
                        const val RELATIVE_DATE = "RELATIVE_DATE_TIME"
                        const val STRING = "STRING"
                        const val TYPE_FIELD = "type"
                    }
                }

                sealed class RuleValueArray {
                    abstract fun isValid(): Boolean

                    @JsonClass(generateAdapter = true)
                    data class StringArrayValue(
                        @Json(name ="values")
                        val value: List<String>
                    ) : RuleValueArray() {

                        /**
                         * An empty list fails, and so does a single blank entry. For example,
                         * ["a", ""] is invalid.
                         */
                        override fun isValid(): Boolean = value.isNotEmpty() && value.all { it.isNotBlank() }
                    }

                    @JsonClass(generateAdapter = true)
                    data class ContactArrayValue(
                        @Json(name ="values")
                        val value: List<ContactObject>
                    ) : RuleValueArray() {

                        /**
                         * The list must be non-empty, and every contact must have a non-blank
                         * email or a non-blank name.
                         */
                        override fun isValid(): Boolean =
                            value.isNotEmpty() && value.all { it.email.isNullOrBlank().not() || it.name.isNullOrBlank().not() }
                    }

                    companion object {
                        const val CONTACT = "CONTACT"
                        const val STRING = "STRING"
                        const val TYPE_FIELD = "type"
                    }
                }

                /**
                 * An empty companion lets extension functions be attached to Rule.
                 */
                companion object
            }
        }

        @JsonClass(generateAdapter = true)
        data class MultiCheckbox(
            override val key: String,
            val hidden: Boolean = false,
            val defaultValue: DefaultValue?,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val options: List<SelectOption>?,
            val required: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden) {

            sealed class SelectOption {

                @JsonClass(generateAdapter = true)
                class StringOption(val value: String) : SelectOption()

                companion object {
                    const val TYPE_FIELD = "type"
                    const val STRING = "STRING"
                }
            }

            enum class ValueType { STRING}
        }

        companion object
    }
}
