package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FormData(private val name: String) {

    sealed class Component protected constructor() {

        /**
         * An empty companion lets extension functions be declared on Component itself.
         */
        companion object

        /**
         * The condition is read from the JSON field "predicate" and may be null, so a Logic can
         * arrive with a type but no rule.
         */
        @JsonClass(generateAdapter = true)
        data class Logic(
            val type: LogicType,
            @Json(name = "predicate")
            val rule: Rule.OperatorRule?
        ) {
            enum class LogicType {
                @Json(name = "HIDE_COMPONENT")
                Hide,
                @Json(name = "SHOW_COMPONENT")
                Show,
            }

            sealed class Rule {
                abstract val key: String

                /**
                 * This is true only when the rule carries enough data to be evaluated. A key of
                 * only whitespace fails, because isNotBlank treats it as blank.
                 */
                abstract fun isValid(): Boolean

                companion object {
                    const val AND = "AND"
                    const val CONTAINS = "CONTAINS"
                    const val HAS_ALL_OF = "HAS_ALL_OF"
                    const val HAS_ANY_OF = "HAS_ANY_OF"
                    const val HAS_NONE_OF = "HAS_NONE_OF"
                    const val IS = "IS"
                    const val IS_AFTER = "IS_AFTER"
                    const val IS_ANY_OF = "IS_ANY_OF"
                    const val IS_BEFORE = "IS_BEFORE"
                    const val IS_BETWEEN = "IS_BETWEEN"
                    const val IS_BLANK = "IS_BLANK"
                    const val IS_CHECKED = "IS_CHECKED"
                    const val IS_EXACTLY = "IS_EXACTLY"
                    const val IS_NONE_OF = "IS_NONE_OF"
                    const val IS_WITHIN = "IS_WITHIN"
                    const val NOT = "NOT"
                    const val OR = "OR"
                    const val TYPE_FIELD = "type"
                }

                @JsonClass(generateAdapter = true)
                data class CheckedRule(
                    override val key: String,
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank()
                    }
                }

                @JsonClass(generateAdapter = true)
                data class ContainsRule(
                    override val key: String,
                    val value: RuleValue.StringValue
                ) : Rule() {
                    /**
                     * A value made only of spaces is rejected, just like an empty one.
                     */
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.value.isNotBlank()
                    }
                }

                /**
                 * This is not a Rule, so it has no key or isValid.
                 */
                @JsonClass(generateAdapter = true)
                data class DateRange(val start: DefaultValue.DateTimeValue, val end: DefaultValue.DateTimeValue)

                /**
                 * The list is read from the JSON field "values" even though the property is named
                 * value. Each values rule leaves the check of its entries to
                 * RuleValueArray.isValid.
                 */
                @JsonClass(generateAdapter = true)
                data class HasAllOfRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.isValid()
                    }
                }

                @JsonClass(generateAdapter = true)
                data class HasAnyOfRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.isValid()
                    }
                }

                @JsonClass(generateAdapter = true)
                data class HasNoneOfRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.isValid()
                    }
                }

                @JsonClass(generateAdapter = true)
                data class IsAnyOfRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.isValid()
                    }
                }

                @JsonClass(generateAdapter = true)
                data class IsBlankRule(
                    override val key: String,
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank()
                    }
                }

                /**
                 * Unlike the other value rules, this one accepts any RuleValue subtype, and its
                 * validity depends on that subtype's isValid.
                 */
                @JsonClass(generateAdapter = true)
                data class IsDateAfter(
                    override val key: String,
                    val value: RuleValue
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.isValid()
                    }
                }

            }
        }
    }
}
