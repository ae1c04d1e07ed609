/*
 * Builds the app's Moshi configuration. newMoshiBuilder chains helper extensions that register
 * three kinds of adapter: polymorphic adapters keyed on a string label inside each object, enum
 * adapters that map unknown names to a fallback, and qualifier-bound adapters for cell values and
 * raw JSON. Moshi consults registrations in the order they were added, so for any type the first
 * matching one wins. An object without its label key fails to read in every family. An unknown
 * label fails in every family except Widget, which has a fallback. The three enum helpers differ
 * only in the fallback value and in whether JSON null is accepted.
 */
package com.cytefen.android.apiclientprovider

import com.cytefen.android.apiclientprovider.adapter.CellValueAdapter
import com.cytefen.android.apiclientprovider.adapter.CellValueJsonAdapter
import com.cytefen.android.apiclientprovider.dto.AbstractDateTimeObjectValue
import com.cytefen.android.apiclientprovider.dto.ContactObjectValue
import com.cytefen.android.apiclientprovider.dto.ContactSearchData
import com.cytefen.android.apiclientprovider.dto.DateObjectValue
import com.cytefen.android.apiclientprovider.dto.DateTimeObjectValue
import com.cytefen.android.apiclientprovider.dto.DurationObjectValue
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import com.cytefen.android.apiclientprovider.dto.LocaleTypeAdapter
import com.cytefen.android.apiclientprovider.dto.MultiContactObjectValue
import com.cytefen.android.apiclientprovider.dto.MultiPicklistObjectValue
import com.cytefen.android.apiclientprovider.dto.ObjectValueObject
import com.cytefen.android.apiclientprovider.dto.ObjectValueTypeAdapter
import com.cytefen.android.apiclientprovider.dto.PredecessorListObjectValue
import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.apiclientprovider.dto.SystemUserType
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.dto.dashboard.CellValue
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.CellLinkWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.ChartWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.DashboardWidgetType
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.ImageWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.ReportWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.RichTextWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.ShortcutWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.TitleWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.UnknownWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.UnknownWidgetJsonAdapter
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.WebContentWidget
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.util.Date

import okio.ByteString

/**
 * Generates a new [Moshi] with app-specific types
 */
fun newMoshi(): Moshi = newMoshiBuilder().build()

/**
 * Returns a [Moshi.Builder] with app-specific types
 */
fun newMoshiBuilder(): Moshi.Builder {
    // Registration order is lookup order. Object value types are registered here first, so the
    // second addObjectValueTypes call inside addDashboardTypes does not change which adapters
    // serve those types. addDashboardTypes also builds a Moshi from this builder mid-chain. The
    // form types added before it are in that inner Moshi, but the locale, color, enum and RawJson
    // adapters added after it are not.
    return Moshi.Builder()
        .addObjectValueTypes()
        .addGetFormTypes()
        .addSubmitFormTypes()
        .addDraftFormTypes()
        .addDashboardTypes()
        .add(LocaleTypeAdapter())
        .add(WorkAppData.ColorAdapter())
        .withEnumFallbackWithNullSafe(ProductCode::class.java, ProductCode.UNKNOWN)
        .withNullEnumFallback(ContactSearchData.Type::class.java)
        .withNullEnumFallback(SystemUserType::class.java)
        .withNullEnumFallback(WorkAppData.ViewMode::class.java)
        .withEnumFallbackWithNullSafe(WorkAppData.ContentType::class.java, WorkAppData.ContentType.UNKNOWN)
        .withEnumFallbackWithNullSafe(WorkAppData.PersonaAccessType::class.java, WorkAppData.PersonaAccessType.READ_ONLY)
        .withEnumFallbackWithNullSafe(WorkAppData.ButtonProperties.ButtonStyle::class.java, WorkAppData.ButtonProperties.ButtonStyle.UNKNOWN)
        .withEnumFallbackWithNullSafe(WorkAppData.AppType::class.java, WorkAppData.AppType.BASIC)
        .add(ByteString::class.java, RawJson::class.java, RawJsonAdapter())
}

/**
 * Helper method to add any types needed to support Dashboards.
 */
fun Moshi.Builder.addDashboardTypes(): Moshi.Builder {
    // addObjectValueTypes is called here too so the helper works on a bare builder. Widget labels
    // are the toString of DashboardWidgetType constants, matched exactly. Several labels share a
    // class: METRIC, SHEETSUMMARY and CELLLINK all read as CellLinkWidget, and SHORTCUT,
    // SHORTCUTICON and SHORTCUTLIST all read as ShortcutWidget. When writing, Moshi uses the first
    // label registered for the runtime class, so a CellLinkWidget read under the SHEETSUMMARY
    // label is written back under the METRIC label.
    return addObjectValueTypes()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(
                PolymorphicJsonAdapterFactory.of(Widget::class.java, "type")
                    .withSubtype(ChartWidget::class.java, DashboardWidgetType.CHART.toString())
                    .withSubtype(ImageWidget::class.java, DashboardWidgetType.IMAGE.toString())
                    .withSubtype(CellLinkWidget::class.java, DashboardWidgetType.METRIC.toString())
                    .withSubtype(CellLinkWidget::class.java, DashboardWidgetType.SHEETSUMMARY.toString())
                    .withSubtype(CellLinkWidget::class.java, DashboardWidgetType.CELLLINK.toString())
                    .withSubtype(ReportWidget::class.java, DashboardWidgetType.GRIDGANTT.toString())
                    .withSubtype(RichTextWidget::class.java, DashboardWidgetType.RICHTEXT.toString())
                    .withSubtype(ShortcutWidget::class.java, DashboardWidgetType.SHORTCUT.toString())
                    .withSubtype(ShortcutWidget::class.java, DashboardWidgetType.SHORTCUTICON.toString())
                    .withSubtype(ShortcutWidget::class.java, DashboardWidgetType.SHORTCUTLIST.toString())
                    .withSubtype(TitleWidget::class.java, DashboardWidgetType.TITLE.toString())
                    .withSubtype(WebContentWidget::class.java, DashboardWidgetType.WEBCONTENT.toString())
                    .withSubtype(UnknownWidget::class.java, DashboardWidgetType.UNKNOWN.toString())
                .let {
                    // Create a JsonAdapter that Moshi can use to create a Widget object if the switch fails
                    val unknownWidgetJsonAdapter = UnknownWidgetJsonAdapter(this.build())
                    // Used only when an object's type label matches none of the subtypes above.
                    // Moshi passes the reader still at the start of that object, so the whole
                    // object, label included, reaches UnknownWidgetJsonAdapter.
                    // unknownWidgetJsonAdapter was built from this.build(), a copy of the builder
                    // taken before this add runs. It therefore sees the Date and object value
                    // adapters and anything registered earlier, but not the Widget factory itself,
                    // the CellValue adapter or later registrations.
                    it.withFallbackJsonAdapter(object : JsonAdapter<Any>() {
                        // A separate Moshi that maps Widget straight to unknownWidgetJsonAdapter,
                        // created once per fallback adapter. Asking the main Moshi for Widget
                        // would return the polymorphic adapter again.
                        val fallbackMoshi = Moshi
                                .Builder()
                                .add(Widget::class.java, unknownWidgetJsonAdapter)
                                .build()
                        // Reached when writing a Widget whose runtime class is not among the
                        // registered subtypes. UnknownWidget is registered, so it is written
                        // through the labelled path instead.
                        override fun toJson(writer: JsonWriter, value: Any?) {
                            // A null or non-Widget value returns without writing anything.
                            val widget = value as? Widget ?: return
                            fallbackMoshi.adapter(Widget::class.java).toJson(writer, widget)
                        }

                        override fun fromJson(reader: JsonReader): Any? {
                            return fallbackMoshi.adapter(Widget::class.java).fromJson(reader)
                        }
                    })
                })
        .add(CellValue::class.java, CellValueAdapter::class.java, CellValueJsonAdapter())
}

/**
 * Helper method to add any types needed to support Object Value.
 */
fun Moshi.Builder.addObjectValueTypes(): Moshi.Builder {
    // ObjectValueTypeAdapter is added ahead of the polymorphic factory, so for any type both could
    // serve, Moshi uses ObjectValueTypeAdapter. Subtypes are chosen by the objectType string,
    // matched exactly and case-sensitively. For example, DATETIME yields DateTimeObjectValue,
    // while DATE_TIME, the spelling the form families use, is not a label here and makes the read
    // fail.
    return add(ObjectValueTypeAdapter())
        .add(PolymorphicJsonAdapterFactory.of(ObjectValueObject::class.java, "objectType")
            .withSubtype(ContactObjectValue::class.java, "CONTACT")
            .withSubtype(DateObjectValue::class.java, "DATE")
            .withSubtype(DateTimeObjectValue::class.java, "DATETIME")
            .withSubtype(AbstractDateTimeObjectValue::class.java, "ABSTRACT_DATETIME")
            .withSubtype(MultiContactObjectValue::class.java, "MULTI_CONTACT")
            .withSubtype(MultiPicklistObjectValue::class.java, "MULTI_PICKLIST")
            .withSubtype(DurationObjectValue::class.java, "DURATION")
            .withSubtype(PredecessorListObjectValue::class.java, "PREDECESSOR_LIST"))
}

/**
 * Helper method to add the needed converters to handle various Types needed for Form endpoints
 */
fun Moshi.Builder.addGetFormTypes(): Moshi.Builder {
    // Each polymorphic factory matches only its exact base type, so the label is read only where a
    // property is declared as the base (Component, Confirmation, DefaultValue, Rule and so on). A
    // property declared as a subtype uses that subtype's own adapter. Labels are scoped per
    // family: CONTACT builds a ContactOption under Radio.RadioOption but a ContactValue under
    // DefaultValue. AndRule and OrRule are registered under both OperatorRule and Rule, so a Rule
    // property accepts every rule label while an OperatorRule property accepts only AND and OR.
    // Unknown or null SymbolType values read as null.
    return add(PolymorphicJsonAdapterFactory.of(FormData.Component::class.java, "type")
            .withSubtype(FormData.Component.Captcha::class.java, "CAPTCHA")
            .withSubtype(FormData.Component.Checkbox::class.java, "CHECKBOX_INPUT")
            .withSubtype(FormData.Component.Date::class.java, "DATE_INPUT")
            .withSubtype(FormData.Component.Divider::class.java, "DIVIDER")
            .withSubtype(FormData.Component.EmailReceipt::class.java, "EMAIL_RECEIPT_INPUT")
            .withSubtype(FormData.Component.FileUpload::class.java, "FILE_UPLOAD")
            .withSubtype(FormData.Component.Heading::class.java, "HEADING")
            .withSubtype(FormData.Component.MultiCheckbox::class.java, "MULTI_CHECKBOX_INPUT")
            .withSubtype(FormData.Component.Radio::class.java, "RADIO_INPUT")
            .withSubtype(FormData.Component.Select::class.java, "SELECT_INPUT")
            .withSubtype(FormData.Component.Text::class.java, "TEXT_INPUT"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Confirmation::class.java, "type")
            .withSubtype(FormData.Confirmation.MessageConfirmation::class.java, "MESSAGE")
            .withSubtype(FormData.Confirmation.ReloadConfirmation::class.java, "RELOAD")
            .withSubtype(FormData.Confirmation.RedirectConfirmation::class.java, "REDIRECT"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.MultiCheckbox.SelectOption::class.java, "type")
            .withSubtype(FormData.Component.MultiCheckbox.SelectOption.StringOption::class.java, "STRING"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Radio.RadioOption::class.java, "type")
            .withSubtype(FormData.Component.Radio.RadioOption.ContactOption::class.java, "CONTACT")
            .withSubtype(FormData.Component.Radio.RadioOption.StringOption::class.java, "STRING"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Select.SelectOption::class.java, "type")
            .withSubtype(FormData.Component.Select.SelectOption.ContactOption::class.java, "CONTACT")
            .withSubtype(FormData.Component.Select.SelectOption.StringOption::class.java, "STRING"))
        .withEnumFallback(FormData.Component.Checkbox.Location::class.java, FormData.Component.Checkbox.Location.ABOVE)
        .withEnumFallback(FormData.Component.Checkbox.Type::class.java, FormData.Component.Checkbox.Type.CHECKBOX)
        .withEnumFallback(FormData.Component.MultiCheckbox.ValueType::class.java, FormData.Component.MultiCheckbox.ValueType.STRING)
        .withEnumFallback(FormData.Component.Radio.ValueType::class.java, FormData.Component.Radio.ValueType.STRING)
        .withEnumFallback(FormData.Component.Select.ValueType::class.java, FormData.Component.Select.ValueType.STRING)
        .withEnumFallback(FormData.Component.Text.ValueType::class.java, FormData.Component.Text.ValueType.STRING)
        .add(
            PolymorphicJsonAdapterFactory.of(FormData.DefaultValue::class.java, "type")
                .withSubtype(FormData.DefaultValue.BooleanValue::class.java, "BOOLEAN")
                .withSubtype(FormData.DefaultValue.ContactValue::class.java, "CONTACT")
                .withSubtype(FormData.DefaultValue.DateTimeValue::class.java, "DATE_TIME")
                .withSubtype(FormData.DefaultValue.MultiContactValue::class.java, "MULTI_CONTACT")
                .withSubtype(FormData.DefaultValue.MultiPicklistValue::class.java, "MULTI_PICKLIST")
                .withSubtype(FormData.DefaultValue.StringValue::class.java, "STRING")
        )
        .withNullEnumFallback(FormData.SymbolType::class.java)
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Validation::class.java, "type")
            .withSubtype(FormData.Component.Validation.Numeric::class.java, "NUMERIC")
            .withSubtype(FormData.Component.Validation.Percentage::class.java, "PERCENTAGE")
            .withSubtype(FormData.Component.Validation.Email::class.java, "EMAIL")
            .withSubtype(FormData.Component.Validation.Phone::class.java, "PHONE"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Logic.Rule.RuleValue::class.java, "type")
            .withSubtype(FormData.Component.Logic.Rule.RuleValue.StringValue::class.java, "STRING")
            .withSubtype(FormData.Component.Logic.Rule.RuleValue.ContactValue::class.java, "CONTACT")
            .withSubtype(FormData.Component.Logic.Rule.RuleValue.DateValue::class.java, "DATE_TIME")
            .withSubtype(FormData.Component.Logic.Rule.RuleValue.RelativeDateValue::class.java, "RELATIVE_DATE_TIME"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Logic.Rule.RuleValueArray::class.java, "type")
            .withSubtype(FormData.Component.Logic.Rule.RuleValueArray.StringArrayValue::class.java, "STRING")
            .withSubtype(FormData.Component.Logic.Rule.RuleValueArray.ContactArrayValue::class.java, "CONTACT"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Logic.Rule.OperatorRule::class.java, "type")
            .withSubtype(FormData.Component.Logic.Rule.OperatorRule.AndRule::class.java, "AND")
            .withSubtype(FormData.Component.Logic.Rule.OperatorRule.OrRule::class.java, "OR"))
        .add(PolymorphicJsonAdapterFactory.of(FormData.Component.Logic.Rule::class.java, "type")
            .withSubtype(FormData.Component.Logic.Rule.NotRule::class.java, "NOT")
            .withSubtype(FormData.Component.Logic.Rule.OperatorRule.AndRule::class.java, "AND")
            .withSubtype(FormData.Component.Logic.Rule.OperatorRule.OrRule::class.java, "OR")
            .withSubtype(FormData.Component.Logic.Rule.ContainsRule::class.java, "CONTAINS")
            .withSubtype(FormData.Component.Logic.Rule.IsBlankRule::class.java, "IS_BLANK")
            .withSubtype(FormData.Component.Logic.Rule.CheckedRule::class.java, "IS_CHECKED")
            .withSubtype(FormData.Component.Logic.Rule.IsRule::class.java, "IS")
            .withSubtype(FormData.Component.Logic.Rule.IsAnyOfRule::class.java, "IS_ANY_OF")
            .withSubtype(FormData.Component.Logic.Rule.IsNoneOfRule::class.java, "IS_NONE_OF")
            .withSubtype(FormData.Component.Logic.Rule.HasAnyOfRule::class.java, "HAS_ANY_OF")
            .withSubtype(FormData.Component.Logic.Rule.HasAllOfRule::class.java, "HAS_ALL_OF")
            .withSubtype(FormData.Component.Logic.Rule.IsExactlyRule::class.java, "IS_EXACTLY")
            .withSubtype(FormData.Component.Logic.Rule.HasNoneOfRule::class.java, "HAS_NONE_OF")
            .withSubtype(FormData.Component.Logic.Rule.IsDateBefore::class.java, "IS_BEFORE")
            .withSubtype(FormData.Component.Logic.Rule.IsDateAfter::class.java, "IS_AFTER")
            .withSubtype(FormData.Component.Logic.Rule.IsDateBetween::class.java, "IS_BETWEEN")
            .withSubtype(FormData.Component.Logic.Rule.IsDateWithin::class.java, "IS_WITHIN"))
        .withEnumFallback(FormData.ThemeType::class.java, FormData.ThemeType.PLAIN)
}

/**
 * Helper method to add types used when submitting forms
 */
fun Moshi.Builder.addSubmitFormTypes(): Moshi.Builder {
    // Labels are also written: serialising a FormSubmitField puts the label registered for its
    // runtime class into type, so a FormAttachmentsField goes out as FILES. A class not listed
    // here makes toJson throw, because no fallback is set. FormSubmitResponse.Confirmation reuses
    // the MESSAGE, RELOAD and REDIRECT labels with its own classes, and the declared property type
    // decides which set is built.
    return add(
        PolymorphicJsonAdapterFactory.of(FormSubmitField::class.java, "type")
            .withSubtype(FormSubmitField.FormBooleanField::class.java, "BOOLEAN")
            .withSubtype(FormSubmitField.FormContactField::class.java, "CONTACT")
            .withSubtype(FormSubmitField.FormDateTimeField::class.java, "DATE_TIME")
            .withSubtype(FormSubmitField.FormAttachmentsField::class.java, "FILES")
            .withSubtype(FormSubmitField.FormMultiContactField::class.java, "MULTI_CONTACT")
            .withSubtype(FormSubmitField.FormMultiPicklistField::class.java, "MULTI_PICKLIST")
            .withSubtype(FormSubmitField.FormStringField::class.java, "STRING")
            .withSubtype(FormSubmitField.FormHyperlinkField::class.java, "HYPERLINK")
    ).add(
        PolymorphicJsonAdapterFactory.of(FormSubmitResponse.Confirmation::class.java, "type")
                .withSubtype(FormSubmitResponse.Confirmation.MessageConfirmation::class.java, "MESSAGE")
                .withSubtype(FormSubmitResponse.Confirmation.ReloadConfirmation::class.java, "RELOAD")
                .withSubtype(FormSubmitResponse.Confirmation.RedirectConfirmation::class.java, "REDIRECT")
    )
}

/**
 * Helper method to add types used in the Form draft endpoints
 */
fun Moshi.Builder.addDraftFormTypes(): Moshi.Builder {
    // The label alone picks the class, and similar labels are kept apart: STRING and STRING_OPTION
    // build different classes, as do CONTACT and CONTACT_OPTION. Dates are labelled DATE here,
    // whereas form default values and submit fields use DATE_TIME, so labels cannot be copied
    // between families.
    return add(
        PolymorphicJsonAdapterFactory.of(FormDraftValue::class.java, "type")
            .withSubtype(FormDraftValue.FormStringDraftValue::class.java, "STRING")
            .withSubtype(FormDraftValue.FormBooleanDraftValue::class.java, "BOOLEAN")
            .withSubtype(FormDraftValue.FormContactDraftValue::class.java, "CONTACT")
            .withSubtype(FormDraftValue.FormContactListDraftValue::class.java, "MULTI_CONTACT")
            .withSubtype(FormDraftValue.FormDateDraftValue::class.java, "DATE")
            .withSubtype(FormDraftValue.FormHyperlinkDraftValue::class.java, "HYPERLINK")
            .withSubtype(FormDraftValue.FormStringOptionDraftValue::class.java, "STRING_OPTION")
            .withSubtype(FormDraftValue.FormContactOptionDraftValue::class.java, "CONTACT_OPTION")
            .withSubtype(FormDraftValue.FormStringListDraftValue::class.java, "MULTI_STRING")
            .withSubtype(FormDraftValue.FormSymbolDraftValue::class.java, "SYMBOL")
    )
}

/**
 * Helper method for use with [EnumJsonAdapter]
 *
 * Example use for a Moshi builder:
 *
 * moshiBuilder.withNullEnumFallback(ExampleEnum::class.java)
 *
 * This will result in an attempt to parse what is in the json payload, just as normal.
 * If what is in the payload fails to parse as ExampleEnum instead of an exception, null
 * will be put into that object field instead.
 */
fun <T : Enum<T>> Moshi.Builder.withNullEnumFallback(enumClass: Class<T>): Moshi.Builder {
    // Unknown names read as null. nullSafe reads and writes JSON null as null.
    return add(enumClass, EnumJsonAdapter.create(enumClass).withUnknownFallback(null).nullSafe())
}

/**
 * Helper method for use with [EnumJsonAdapter]
 *
 * Example use for a Moshi builder:
 *
 * moshiBuilder.withEnumFallback(ExampleEnum::class.java, ExampleEnum.UNKNOWN)
 *
 * This will result in an attempt to parse what is in the json payload, just as normal.
 * If what is in the payload fails to parse as ExampleEnum instead of an exception, the
 * selected fallback value set [ExampleEnum.UNKNOWN] will be put into that object field
 * instead.
 */
fun <T : Enum<T>> Moshi.Builder.withEnumFallback(enumClass: Class<T>, fallbackValue: T): Moshi.Builder {
    // Without nullSafe this adapter fails on null in both directions. A JSON null is not a string,
    // so reading it throws JsonDataException, and writing a Kotlin null throws as well. Only
    // string values that match no constant get the fallback. For example, FormData.ThemeType reads
    // an unrecognised theme string as PLAIN, while a number in that position still throws.
    return add(enumClass, EnumJsonAdapter.create(enumClass).withUnknownFallback(fallbackValue))
}

/**
 * Helper method for use with [EnumJsonAdapter]
 *
 * Example use for a Moshi builder:
 *
 * moshiBuilder.withEnumFallbackWithNullSafe(ExampleEnum::class.java, ExampleEnum.UNKNOWN)
 *
 * This will result in an attempt to parse what is in the json payload, just as normal.
 * If what is in the payload fails to parse as ExampleEnum instead of an exception, the
 * selected fallback value set [ExampleEnum.UNKNOWN] will be put into that object field
 * instead.
 *
 * Finally, json null values are read and written as null.
 */
fun <T : Enum<T>> Moshi.Builder.withEnumFallbackWithNullSafe(enumClass: Class<T>, fallbackValue: T): Moshi.Builder {
    // The fallback covers unrecognised names and nullSafe covers JSON null. For
    // WorkAppData.AppType, an unknown string reads as BASIC and a null reads as null rather than
    // BASIC. Matching uses the constant names or their @Json names, compared exactly.
    return add(enumClass, EnumJsonAdapter.create(enumClass).withUnknownFallback(fallbackValue).nullSafe())
}
