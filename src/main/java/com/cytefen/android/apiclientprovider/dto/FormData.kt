/*
 * Describes a form definition decoded from JSON with Moshi. FormData carries the form's text,
 * theme, confirmation behaviour and an ordered list of components, each a subclass of the sealed
 * Component. Components expose a key, a visibility fixed from their hidden flag, and optional
 * Logic entries whose predicate trees are built from Rule subclasses: And and Or nodes hold lists
 * of rules, and NotRule wraps one. Validity is checked bottom-up, so each leaf needs a non-blank
 * key and, where it has one, a valid value, and an operator node is valid only when it has
 * children and all of them are valid. Shared shapes such as DefaultValue, ContactObject,
 * Validation and SymbolType are reused across component kinds.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Decoded with a generated Moshi adapter. Parameters with Kotlin defaults (components and the two
 * hide flags) take those defaults when the JSON omits them. confirmation, featureLevel and theme
 * are non-null with no default, so they must be present for decoding to succeed.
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
     * visible is fixed from the constructor argument and is not a primary-constructor property of
     * any subclass, so it takes no part in their equals, hashCode, toString or copy. It still
     * tracks hidden because copy re-runs the subclass constructor, e.g. Checkbox(hidden =
     * false).copy(hidden = true).visible is false.
     */
    sealed class Component(val visible: Boolean) {

        /**
         * Heading, EmailReceipt and Divider default this to an empty string, so several components
         * can share the same empty key.
         */
        abstract val key: String

        /**
         * Defaults to null here. Every subclass except Captcha overrides it with a nullable
         * constructor parameter, so readers must handle both null and an empty list.
         */
        open val logic: List<Logic>? = null

        /**
         * Label strings for the component kinds, paired with the field name held in TYPE_FIELD.
         */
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

        /**
         * captionLocation and checkboxType are non-null and have no default, so every checkbox
         * must carry both.
         */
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

        /**
         * Passes true to Component, so a captcha is always visible. It has no hidden flag and no
         * logic override, so its logic stays the base-class null.
         */
        @JsonClass(generateAdapter = true)
        data class Captcha(
            override val key: String,
        ) : Component(true)

        /**
         * The key defaults to an empty string when absent, unlike input components, which must
         * supply one.
         */
        @JsonClass(generateAdapter = true)
        data class Heading(
            override val key: String = "",
            val hidden: Boolean = false,
            val title: String?,
            val description: String?,
            val richTitle: String?,
            val richDescription: String?,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        /**
         * validateField defaults to false, and defaultValue may be null when no starting date is
         * given.
         */
        @JsonClass(generateAdapter = true)
        data class Date(
            override val key: String,
            val hidden: Boolean = false,
            val defaultValue: DefaultValue?,
            val required: Boolean = false,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val validateField: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        /**
         * Always visible because it passes true instead of a hidden flag, though its logic can
         * still be read. maxFileSize and maxFileCount are null when the JSON omits them, so no
         * limit can be assumed.
         */
        @JsonClass(generateAdapter = true)
        data class FileUpload(
            override val key: String,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val required: Boolean = false,
            val maxFileSize: Long?,
            val maxFileCount: Int?,
            override val logic: List<Logic>?
        ) : Component(true)

        /**
         * Carries only a key, which defaults to empty, a hidden flag and logic.
         */
        @JsonClass(generateAdapter = true)
        data class EmailReceipt(
            override val key: String = "",
            val hidden: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        @JsonClass(generateAdapter = true)
        data class Divider(
            override val key: String = "",
            val hidden: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        /**
         * Pairs an action with the predicate tree read from the JSON field "predicate". The root
         * is typed as OperatorRule, so a single leaf rule has to sit inside an And or Or.
         */
        @JsonClass(generateAdapter = true)
        data class Logic(
            val type: LogicType,
            @Json(name = "predicate")
            val rule: Rule.OperatorRule?
        ) {
            // The Kotlin names differ from the JSON strings; the @Json names are the ones that
            // appear in the data.
            enum class LogicType {
                @Json(name = "HIDE_COMPONENT")
                Hide,

                @Json(name = "SHOW_COMPONENT")
                Show
            }

            // A null rule gives false, because null == true is false. Otherwise it defers to the
            // operator's isValid, which walks the whole tree.
            fun isValid(): Boolean {
                return rule?.isValid() == true
            }

            // A null rule gives true, because null != false. Emptiness and validity are
            // independent: an And holding one IsBlankRule with a blank key is neither empty nor
            // valid.
            fun isEmpty(): Boolean {
                return rule?.isEmpty() != false
            }

            // Each rule exposes a key naming the component it tests. Leaves hold it directly,
            // NotRule borrows its child's key, and And and Or report an empty string.
            sealed class Rule {
                abstract val key: String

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

                /**
                 * Valid when the key has any non-whitespace character; a key of " " fails.
                 */
                @JsonClass(generateAdapter = true)
                data class CheckedRule(
                    override val key: String,
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank()
                    }
                }

                /**
                 * Typed to StringValue rather than RuleValue, so its check repeats
                 * StringValue.isValid inline. Both the key and the text must be non-blank.
                 */
                @JsonClass(generateAdapter = true)
                data class ContainsRule(
                    override val key: String,
                    val value: RuleValue.StringValue
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank() && value.value.isNotBlank()
                    }
                }

                /**
                 * Both ends reuse DefaultValue.DateTimeValue, a text form plus epochValue. It has
                 * no isValid of its own.
                 */
                @JsonClass(generateAdapter = true)
                data class DateRange(val start: DefaultValue.DateTimeValue, val end: DefaultValue.DateTimeValue)

                /**
                 * The JSON field "values" carries a RuleValueArray, which is valid only when it
                 * has at least one entry and every entry is usable. An empty list makes the rule
                 * invalid even with a good key.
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

                /**
                 * Same shape and same check as HasAllOfRule; only the class tells the two apart.
                 */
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

                /**
                 * Validated like the other array rules: a non-blank key plus a non-empty array of
                 * usable entries.
                 */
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

                /**
                 * Same array-based check as HasAllOfRule.
                 */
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

                /**
                 * Needs nothing but a non-blank key, since the test takes no operand.
                 */
                @JsonClass(generateAdapter = true)
                data class IsBlankRule(
                    override val key: String,
                ) : Rule() {
                    override fun isValid(): Boolean {
                        return key.isNotBlank()
                    }
                }

                /**
                 * Accepts any RuleValue, not only dates, so validity depends on the variant that
                 * arrives. DateValue and RelativeDateValue always pass, while a StringValue needs
                 * non-blank text.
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

                /**
                 * Works with any RuleValue. For example, a ContactValue with name null and email
                 * "" fails, but a name of "A" alone passes.
                 */
                @JsonClass(generateAdapter = true)
                data class IsRule(
                    override val key: String,
                    @Json(name = "value")
                    val value: RuleValue
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                /**
                 * Uses the same array validation as the other "values" rules.
                 */
                @JsonClass(generateAdapter = true)
                data class IsExactlyRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                /**
                 * Uses the same array validation as the other "values" rules.
                 */
                @JsonClass(generateAdapter = true)
                data class IsNoneOfRule(
                    override val key: String,
                    @Json(name = "values")
                    val value: RuleValueArray
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                /**
                 * Same check as IsDateAfter: the key plus the value's own isValid.
                 */
                @JsonClass(generateAdapter = true)
                data class IsDateBefore(
                    override val key: String,
                    @Json(name = "value")
                    val value: RuleValue
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                /**
                 * start and end are typed as DateValue, whose isValid is always true, so only the
                 * key decides validity.
                 */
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

                /**
                 * RelativeDateValue always reports valid, so in practice only the key decides
                 * validity here.
                 */
                @JsonClass(generateAdapter = true)
                data class IsDateWithin(
                    override val key: String,
                    @Json(name = "value")
                    val value: RuleValue.RelativeDateValue
                ) : Rule() {
                    override fun isValid() = key.isNotBlank() && value.isValid()
                }

                /**
                 * Wraps one rule under the JSON field "predicate" and adds no checks of its own.
                 * It is valid exactly when the wrapped rule is valid, and its key is empty when it
                 * wraps an And or Or.
                 */
                @JsonClass(generateAdapter = true)
                data class NotRule(
                    @Json(name = "predicate")
                    val rule: Rule
                ) : Rule() {
                    override val key: String get() = rule.key

                    override fun isValid() = rule.isValid()
                }

                /**
                 * Interior nodes of the predicate tree. Children may be leaves, NotRule or further
                 * operators, so keys and validity are gathered from each child in turn.
                 */
                sealed class OperatorRule : Rule() {
                    abstract val rules: List<Rule>
                    abstract val keySet: Set<String>
                    abstract fun isEmpty(): Boolean

                    @JsonClass(generateAdapter = true)
                    data class AndRule(
                        @Json(name = "predicates")
                        override val rules: List<Rule>
                    ) : OperatorRule() {
                        /**
                         * An operator tests no component of its own, so its key is the empty
                         * string. That value appears in a parent's keySet when an And holds an Or,
                         * or holds a NotRule wrapping one.
                         */
                        override val key = ""
                        override fun isEmpty() = rules.isEmpty()

                        /**
                         * Collects each child's key once, in first-seen order, without descending
                         * into nested operators. For [IsBlankRule("a"), NotRule(CheckedRule("b")),
                         * IsBlankRule("a"), OrRule(...)] it yields {"a", "b", ""}. The set is
                         * rebuilt on every read.
                         */
                        override val keySet: Set<String> get() = rules.mapTo(LinkedHashSet()) { it.key }
                        /**
                         * An empty And is invalid. Because all calls each child's isValid, one
                         * invalid descendant at any depth makes the whole node invalid.
                         */
                        override fun isValid() = rules.isNotEmpty() && rules.all { it.isValid() }
                    }

                    /**
                     * Same key, keySet and validity rules as AndRule; only the class tells them
                     * apart.
                     */
                    @JsonClass(generateAdapter = true)
                    data class OrRule(
                        @Json(name = "predicates")
                        override val rules: List<Rule>
                    ) : OperatorRule() {
                        override val key = ""
                        override fun isEmpty() = rules.isEmpty()
                        override val keySet: Set<String> get() = rules.mapTo(LinkedHashSet()) { it.key }
                        override fun isValid() = rules.isNotEmpty() && rules.all { it.isValid() }
                    }
                }

                /**
                 * The single operand used by leaf rules. Each variant decides its own validity.
                 */
                sealed class RuleValue {
                    abstract fun isValid(): Boolean

                    /**
                     * Reads two nested levels: the JSON {"value": {"value": 3}} gives value.offset
                     * and offset both equal to 3. isValid accepts any offset, including zero and
                     * negative values.
                     */
                    @JsonClass(generateAdapter = true)
                    data class RelativeDateValue(
                        val value: Value
                    ) : RuleValue() {

                        val offset: Int
                            get() = value.offset

                        override fun isValid(): Boolean =
                            true

                        @JsonClass(generateAdapter = true)
                        data class Value(
                            @Json(name ="value")
                            val offset: Int
                        )
                    }

                    /**
                     * Holds a text form and epochValue exactly as given. The two are not compared
                     * with each other, and isValid is always true.
                     */
                    @JsonClass(generateAdapter = true)
                    data class DateValue(
                        val value: String,
                        val epochValue: Long
                    ) : RuleValue() {

                        override fun isValid(): Boolean = true
                    }

                    /**
                     * Valid only when the text has a non-whitespace character.
                     */
                    @JsonClass(generateAdapter = true)
                    data class StringValue(
                        val value: String
                    ) : RuleValue() {

                        override fun isValid(): Boolean = value.isNotBlank()
                    }

                    /**
                     * At least one of email or name must contain a non-whitespace character. If
                     * both are null, empty or blank, the value fails.
                     */
                    @JsonClass(generateAdapter = true)
                    data class ContactValue(
                        val value: ContactObject
                    ) : RuleValue() {

                        override fun isValid(): Boolean =
                            value.email.isNullOrBlank().not() || value.name.isNullOrBlank().not()
                    }

                    /**
                     * Label strings for the value variants, paired with the field name held in
                     * TYPE_FIELD.
                     */
                    companion object {
                        const val CONTACT = "CONTACT"
                        const val DATE = "DATE_TIME"
                        const val RELATIVE_DATE = "RELATIVE_DATE_TIME"
                        const val STRING = "STRING"
                        const val TYPE_FIELD = "type"
                    }
                }

                /**
                 * The multi-item operand used by the set-style rules. Each variant reads its list
                 * from the JSON field "values".
                 */
                sealed class RuleValueArray {
                    abstract fun isValid(): Boolean

                    @JsonClass(generateAdapter = true)
                    data class StringArrayValue(
                        @Json(name ="values")
                        val value: List<String>
                    ) : RuleValueArray() {

                        /**
                         * For example, ["x"] passes and [] fails. ["x", "  "] also fails, because
                         * every entry must be non-blank.
                         */
                        override fun isValid(): Boolean = value.isNotEmpty() && value.all { it.isNotBlank() }
                    }

                    @JsonClass(generateAdapter = true)
                    data class ContactArrayValue(
                        @Json(name ="values")
                        val value: List<ContactObject>
                    ) : RuleValueArray() {

                        /**
                         * Applies ContactValue's per-contact test to every entry and also requires
                         * the list to be non-empty.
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
            }
        }

        /**
         * options may be null, and its only variant holds a string, matching ValueType's single
         * STRING entry.
         */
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

        /**
         * options is non-null, unlike Select and MultiCheckbox, so a radio must arrive with a
         * list, though that list may be empty. Each option holds either a string or a
         * ContactObject.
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
        ) : Component(visible = !hidden) {
            /**
             * Label strings for the two option variants, paired with the field name held in
             * TYPE_FIELD.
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
         * multivalue defaults to false, and validation may be null. Options mirror Radio's string
         * and contact variants, but here the list itself may be null.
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
        ) : Component(visible = !hidden) {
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

        /**
         * lines defaults to 1 when absent. valueType is required, while defaultValue and
         * validation may be null.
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

        /**
         * Every variant carries a non-null format string, and Phone also requires a country.
         */
        sealed class Validation {

            abstract val format: String

            /**
             * Label strings for the validation variants, paired with the field name held in
             * TYPE_FIELD.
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
     * Both the color and the image are optional.
     */
    @JsonClass(generateAdapter = true)
    data class Background(
        val color: String?,
        val image: String?
    )

    /**
     * All four fields are non-null with no defaults, so each phone format entry must supply every
     * one of them.
     */
    @JsonClass(generateAdapter = true)
    data class PhoneFormat(
        val region: String,
        val displayName: String,
        val icon: String,
        val format: String
    )

    /**
     * The JSON field "phone" fills phoneFormats, which is null when absent.
     */
    @JsonClass(generateAdapter = true)
    data class InputFormats(
        @Json(name = "phone") val phoneFormats: List<PhoneFormat>?
    )

    /**
     * type is required, while style may be null.
     */
    @JsonClass(generateAdapter = true)
    data class Theme(val style: FormData.Style?, val type: FormData.ThemeType)

    enum class ThemeType { MODERN, SHEET_BRANDED, PLAIN }

    /**
     * The starting value shared by several components. Each variant wraps a JSON "value" field;
     * the two multi variants expose it under the name options.
     */
    sealed class DefaultValue {
        @JsonClass(generateAdapter = true)
        data class BooleanValue(val value: Boolean) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class StringValue(val value: String) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class MultiPicklistValue(@Json(name = "value") val options: List<String>) : DefaultValue()

        /**
         * Same shape as RuleValue.DateValue, but a separate type, so one cannot be passed where
         * the other is expected.
         */
        @JsonClass(generateAdapter = true)
        data class DateTimeValue(val value: String, val epochValue: Long) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class ContactValue(val value: ContactObject) : DefaultValue()

        @JsonClass(generateAdapter = true)
        data class MultiContactValue(@Json(name = "value") val options: List<ContactObject>) : DefaultValue()

        /**
         * Label strings for the default-value variants, paired with the field name held in
         * TYPE_FIELD.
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

    /**
     * The symbol set referenced by Radio and Select through their nullable symbolType.
     */
    enum class SymbolType {
        PRIORITY, PRIORITY_HML, DECISION_SYMBOLS, DECISION_SHAPES, VCR, RYG, RYGB, RYGG, WEATHER,
        HARVEY_BALLS, PROGRESS, ARROWS_3_WAY, ARROWS_4_WAY, ARROWS_5_WAY, DIRECTIONS_3_WAY, DIRECTIONS_4_WAY,
        SKI, SIGNAL, STAR_RATING, HEARTS, MONEY, EFFORT, PAIN
    }

    /**
     * Each subclass passes its own companion constant, so MessageConfirmation always reports
     * MESSAGE, RedirectConfirmation REDIRECT and ReloadConfirmation RELOAD. type is not a
     * data-class constructor property, so it is outside their equals and copy.
     */
    sealed class Confirmation(@Json(name = TYPE_FIELD) val type: String) {
        companion object {
            const val TYPE_FIELD = "type"

            const val MESSAGE = "MESSAGE"
            const val REDIRECT = "REDIRECT"
            const val RELOAD = "RELOAD"
        }

        /**
         * hideFooterOnConfirmation defaults to null, which keeps "absent" distinct from an
         * explicit false.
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
         * redirectUrl is non-null with no default, so a redirect confirmation must supply it.
         */
        @JsonClass(generateAdapter = true)
        data class RedirectConfirmation(
            /**
             * The url to redirect to.
             */
            val redirectUrl: String
        ) : Confirmation(REDIRECT)

        /**
         * Unlike a redirect, a reload may carry no message at all.
         */
        @JsonClass(generateAdapter = true)
        data class ReloadConfirmation(
            /**
             * The confirmation message.
             */
            val message: String?
        ) : Confirmation(RELOAD)
    }

    /**
     * Both fields are nullable. The rule-value checks treat a contact as usable when either field
     * holds non-blank text.
     */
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
