package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormData(
    val name: String
) {
    sealed class Component {
        /**
         * The top-level predicate is typed as an AND or OR group, so a single leaf condition has
         * to sit inside one.
         */
        @JsonClass(generateAdapter = true)
        data class Logic(
            val type: LogicType,
            @Json(name = "predicate")
            val rule: Rule.OperatorRule
        ) {
            // Rule types of a component's logic: date and value comparisons, exact and none-of
            // matches, and negated or grouped rules.
            sealed class Rule {
                abstract val key: String

                abstract fun isValid(): Boolean

                @JsonClass(generateAdapter = true)
                data class IsRule(
                    override val key: String,
                    @Json(name = "value")
                    val value: RuleValue
                ) : Rule() {
                    /**
                     * A key of only whitespace counts as blank and fails.
                     */
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                @JsonClass(generateAdapter = true)
                data class IsExactlyRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                @JsonClass(generateAdapter = true)
                data class IsNoneOfRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                @JsonClass(generateAdapter = true)
                data class IsDateBefore(
                    override val key: String,
                    @Json(name = "value")
                    val value: RuleValue
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                @JsonClass(generateAdapter = true)
                data class IsDateBetween(
                    override val key: String,
                    @Json(name = "start")
                    val start: RuleValue.DateValue,
                    @Json(name = "end")
                    val end: RuleValue.DateValue,
                ) : Rule() {
                    override fun isValid() = key.isNotBlank()
                }

                @JsonClass(generateAdapter = true)
                data class IsDateWithin(
                    override val key: String,
                    @Json(name = "value")
                    val value: RuleValue.RelativeDateValue
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                @JsonClass(generateAdapter = true)
                data class NotRule(
                    @Json(name = "predicate")
                    val rule: Rule
                ) : Rule() {
                    /**
                     * A negation has no key of its own; both key and validity come from the
                     * wrapped rule.
                     */
                    override val key: String get() = rule.key

                    override fun isValid() = rule.isValid()
                }

                sealed class OperatorRule : Rule() {
                    abstract val rules: List<Rule>
                    abstract val keySet: Set<String>
                    abstract fun isEmpty(): Boolean

                    @JsonClass(generateAdapter = true)
                    data class AndRule(
                        @Json(name = "predicates")
                        override val rules: List<Rule>
                    ) : OperatorRule() {
                        override val key = ""
                        /**
                         * Counts direct children only: a group holding one empty group is not
                         * empty, though isValid rejects it.
                         */
                        override fun isEmpty() = rules.isEmpty()

                        /**
                         * Recomputed on every read. LinkedHashSet keeps first-seen order and drops
                         * repeats, so child keys a, b, a give {a, b}.
                         */
                        override val keySet: Set<String> get() = rules.mapTo(LinkedHashSet()) { it.key }
                        /**
                         * An empty group is invalid, and validity recurses through nested groups,
                         * so one invalid leaf anywhere invalidates the whole tree.
                         */
                        override fun isValid() = rules.isNotEmpty() && rules.all { it.isValid() }
                    }

                    @JsonClass(generateAdapter = true)
                    data class OrRule(
                        @Json(name = "predicates")
                        override val rules: List<Rule>
                    ) : OperatorRule() {
                        override val key = ""
                        override fun isEmpty() = rules.isEmpty()
                        override val keySet: Set<String> get() = rules.mapTo(LinkedHashSet()) { it.key }
                        /**
                         * Same rules as AndRule: an empty group is invalid and every nested rule
                         * must be valid.
                         */
                        override fun isValid() = rules.isNotEmpty() && rules.all { it.isValid() }
                    }
                }
            }
        }
    }
}
