/*
 * Turns a FormData model and an optional saved draft into a FormDefinition. toFormDefinition
 * drives the work: it registers every component's logic with a RulesEngine, maps components to
 * field definitions through toFormFieldDefinition, picks header colors from the theme, and asks
 * getStartingValues for the initial values. For each component, getStartingValues takes the draft
 * value when a draft exists; getDraftFormValue converts that value and keeps it only if its kind
 * fits the component. Without a draft, each component's own getStartingValue default is used.
 * Symbol lists from toSymbolList are paired with options by position, so the order inside each
 * list matters.
 */
package com.cytefen.android.forms.definition

import com.cytefen.android.activity.form.FormHyperlinkInfo
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.cytefen.android.forms.R
import com.cytefen.android.forms.fields.convertApiDigitTokens
import com.cytefen.android.activity.form.RulesEngine
import com.cytefen.android.forms.values.FormSymbolInfo
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValues
import com.cytefen.android.forms.values.FormsRichTextParser
import com.cytefen.android.forms.values.blankFormValue
import com.cytefen.android.forms.values.toFormDateValue
import com.cytefen.android.forms.values.toFormValue
import com.cytefen.android.forms.values.toFormValueForContactColumn
import com.cytefen.android.forms.values.toNativeFormAttachmentList
import com.cytefen.android.repositories.forms.FormDraftData
import com.cytefen.android.util.ColorUtil
import com.cytefen.android.util.ContactUtil.makeNewContact
import com.cytefen.android.util.parseColorOrDefault
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions
import com.cytefen.smsheet.DisplayValue
import org.joda.time.LocalDate

/**
 * A form as the native form screens show it: its fields, starting values, header colors and the
 * page shown after a submission.
 */
data class FormDefinition(
    val name: String?,
    val fieldDefinitions: List<FormFieldDefinition>,
    val startingValues: FormValues,
    val draftCreatedAt: Long?,
    val draftUpdatedAt: Long?,
    val richTitle: CharSequence?,
    val richDescription: CharSequence?,
    val showHeader: Boolean,
    val hideLogoAndTitle: Boolean,
    val confirmation: Confirmation,
    val primaryColor: Int,
    val titleColor: Int,
    val titleSubtitleColor: Int,
    val headerLinkColor: Int,
    val headerBackgroundColor: Int,
    val isThemed: Boolean,
    val isThemeDark: Boolean,
    val hasHeaderImage: Boolean,
    val logoUrl: String?,
    val emailReceiptEnabled: Boolean,
    val rulesEngine: RulesEngine,
    val themeType: ThemeType
) {
    /**
     * The three things that can happen after a submit; toFormDefinitionConfirmation builds one
     * from the model's confirmation.
     */
    sealed class Confirmation {
        /**
         * hideFooter stays nullable because it is copied straight from the model's
         * hideFooterOnConfirmation.
         */
        data class Message(val text: String?, val hideFooter: Boolean?) : Confirmation() {
            /**
             * Alias for text; it returns the same value.
             */
            val message: String? get() = text
        }

        /**
         * Carries only the message text and has no footer flag, unlike Message.
         */
        data class Reload(val text: String?) : Confirmation() {
            val message: String? get() = text
        }

        /**
         * Unlike the other two cases, the URL is non-null.
         */
        data class Redirect(val url: String) : Confirmation() {
            val redirectUrl: String get() = url
        }
    }

    /**
     * Layout variants; toFormDefinitionThemeType is the only mapping here from the model's theme
     * types.
     */
    enum class ThemeType {
        PLAIN,
        VERTICAL,
        SIDEBYSIDE
    }

    /**
     * The getters from here down give second names to constructor properties. Each one only
     * returns its backing property, so the two names can never disagree.
     */
    val title: CharSequence? get() = richTitle
    val description: CharSequence? get() = richDescription
    val hideTitleAndDescription: Boolean get() = hideLogoAndTitle
    /**
     * Follows showHeader, which toFormDefinition sets when title and description are visible or a
     * logo URL is present.
     */
    val isToolbarExpandable: Boolean get() = showHeader
    val postSubmissionConfirmation: Confirmation get() = confirmation
    val isEmailConfirmationEnabled: Boolean get() = emailReceiptEnabled
    val headerTitleFontColor: Int get() = titleColor
    val headerSubtitleFontColor: Int get() = titleSubtitleColor
    val headerSubtitleLinkColor: Int get() = headerLinkColor

    /**
     * Links in the subtitle take the header's link color only on a themed header; a plain header
     * keeps the theme's link color.
     */
    val changeHeaderSubtitleLinkColor: Boolean get() = isThemed
    /**
     * The header background and the status bar share one color, because toFormDefinition passes
     * the same parsed value as both headerBackgroundColor and primaryColor.
     */
    val background: Int get() = headerBackgroundColor
    val statusBarColor: Int get() = primaryColor
    /**
     * True when the parsed header background counts as dark, so status bar styling follows the
     * header color.
     */
    val statusBarDark: Boolean get() = isThemeDark

    /**
     * The form's one file upload field, if it has one.
     */
    val attachmentsField: AttachmentsFieldDefinition?
        get() = fieldDefinitions.filterIsInstance<AttachmentsFieldDefinition>().firstOrNull()
}

/**
 * Converts a form model into a local form definition, applying any saved draft values.
 */
fun FormData.toFormDefinition(
    formDefinitionResources: FormDefinitionResources,
    formDraftData: FormDraftData?
): FormDefinition {
    // Every component is added, including kinds such as Captcha that later get no field
    // definition. The engine therefore knows each key, even keys that never appear as fields.
    val rulesEngine = RulesEngine()
    components.forEach { component ->
        rulesEngine.add(component.key, component.logic)
    }

    // The formats are sorted by display name before conversion, so the picker order does not
    // depend on API order. The result is null when the model has no inputFormats or no
    // phoneFormats, and toFormFieldValidation then yields no phone validation.
    val phoneNumberFormats = inputFormats?.phoneFormats
        ?.sortedBy(FormData.PhoneFormat::displayName)
        ?.map(FormData.PhoneFormat::toFormDefinitionPhoneFormat)

    // mapNotNull drops the components that map to null (Captcha). Unknown component kinds throw
    // inside toFormFieldDefinition instead.
    val fields = components.mapNotNull { it.toFormFieldDefinition(phoneNumberFormats) }

    // When the theme has no style, background or color, the plain header background resource is
    // passed as the default.
    val headerBackgroundColor = parseColorOrDefault(
        theme.style?.background?.color,
        formDefinitionResources.plainHeaderBackgroundColor
    )
    val isHeaderBackgroundDark = ColorUtil.isColorDark(headerBackgroundColor)
    // The link color contrasts with the background: a dark header gets the light link color, and a
    // light header gets the dark one.
    val headerLinkColor =
        if (isHeaderBackgroundDark) formDefinitionResources.headerLinkColorLight else formDefinitionResources.headerLinkColorDark

    // This uses the same test as isThemed below, so the two flags are always equal.
    val hasHeaderImage = theme.style != null

    val titleColor: Int
    val titleSubtitleColor: Int

    // A styled header picks a contrasting title color and uses it for the subtitle too. A plain
    // header takes two separate fixed colors from resources.
    if (hasHeaderImage) {
        titleColor =
            if (isHeaderBackgroundDark) formDefinitionResources.brandedHeaderFontColorLight else formDefinitionResources.brandedHeaderFontColorDark
        titleSubtitleColor = titleColor
    } else {
        titleColor = formDefinitionResources.plainHeaderFontColor
        titleSubtitleColor = formDefinitionResources.plainHeaderSubtitleFontColor
    }

    // Title and description parsers are built with different arguments. toFormFieldDefinition
    // builds its own pair for field labels.
    val richTitleParser = FormsRichTextParser(28f)
    val richDescriptionParser = FormsRichTextParser(16f)

    // showHeader example: if hideTitleAndDescription is true and logoUrl is null, the header is
    // not shown. If a logo URL exists, the header is shown even with title and description hidden.
    return FormDefinition(
        name,
        fields,
        getStartingValues(formDraftData),
        formDraftData?.createdAt,
        formDraftData?.updatedAt,
        richTitle = richTitleParser.parse(richTitle, name),
        richDescription = richDescriptionParser.parse(richDescription, description),
        showHeader = !hideTitleAndDescription || formDefinitionResources.logoUrl != null,
        hideLogoAndTitle = hideTitleAndDescription,
        confirmation = confirmation.toFormDefinitionConfirmation(),
        primaryColor = headerBackgroundColor,
        titleColor = titleColor,
        titleSubtitleColor = titleSubtitleColor,
        headerLinkColor = headerLinkColor,
        headerBackgroundColor = headerBackgroundColor,
        isThemed = theme.style != null,
        isThemeDark = isHeaderBackgroundDark,
        hasHeaderImage = hasHeaderImage,
        logoUrl = formDefinitionResources.logoUrl,
        emailReceiptEnabled = components.any { it is FormData.Component.EmailReceipt },
        rulesEngine = rulesEngine,
        themeType = theme.type.toFormDefinitionThemeType()
    )
}

/**
 * Only the format string is rewritten, by convertApiDigitTokens. getStartingValue later fills the
 * result by replacing '_' characters with digits.
 */
fun FormData.PhoneFormat.toFormDefinitionPhoneFormat(): FormDataFieldDefinition.Validation.PhoneNumber.Format =
    FormDataFieldDefinition.Validation.PhoneNumber.Format(
        region = region,
        displayName = displayName,
        icon = icon,
        format = format.convertApiDigitTokens()
    )

/**
 * Returns null only for Captcha. It throws IllegalStateException for component kinds, value types
 * or checkbox types that have no branch here.
 */
fun FormData.Component.toFormFieldDefinition(
    phoneNumberFormats: List<FormDataFieldDefinition.Validation.PhoneNumber.Format>?
): FormFieldDefinition? {
    // New parsers are made on every call, so no parser state is shared between components.
    val richTitleParser = FormsRichTextParser(20f)
    val richDescriptionParser = FormsRichTextParser(16f)

    return when (this) {
        is FormData.Component.Text ->
            when (valueType) {
                // Plain text fields keep their line count and any validation built from the sorted
                // phone formats.
                FormData.Component.Text.ValueType.STRING ->
                    TextNumberFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        lines,
                        validation?.toFormFieldValidation(phoneNumberFormats)
                    )
                // A contact text field starts with an empty ContactListOptions and false flags, so
                // it has no fixed choices to pick from.
                FormData.Component.Text.ValueType.CONTACT ->
                    ContactFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        false,
                        ContactListOptions(),
                        false,
                        multivalue,
                        validation?.toFormFieldValidation(phoneNumberFormats)
                    )
            }
        is FormData.Component.Radio ->
            when (valueType) {
                FormData.Component.Radio.ValueType.STRING -> {
                    // Each option is cast to StringOption, so every option of a STRING radio must
                    // be a string option or the cast throws.
                    val options = options.map { (it as FormData.Component.Radio.RadioOption.StringOption).value }
                    // Icons are looked up per symbol, in the order toSymbolList gives them.
                    val icons = symbolType?.toSymbolList()?.map { SymbolMap.getInstance().getSymbolInfo(it).drawable }

                    // Images are used only when counts match. Example: PRIORITY gives 2 symbols,
                    // so a radio with 3 options gets no images.
                    RadioGroupFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        options,
                        images = if (icons != null && options.size == icons.size) icons else null
                    )
                }
                FormData.Component.Radio.ValueType.CONTACT -> {
                    // Two parallel lists, matched by index: the shown labels, and the contact
                    // behind each label, or null for an entry known only by name.
                    val options = ArrayList<String>()
                    val contactOptions = ArrayList<Contact?>()
                    this.options.forEach { option ->
                        val contact = (option as FormData.Component.Radio.RadioOption.ContactOption).value
                        // Defer to the display name if contact does not have an email
                        if (contact.email != null) {
                            val c = makeNewContact(contact.name, contact.email!!)
                            // The label comes from the newly made contact, not from the raw name.
                            val contactLabel = c.createExternalFormat(1)
                            options.add(contactLabel)
                            contactOptions.add(c)
                        } else {
                            // This branch requires a name when the email is missing; the !! throws
                            // otherwise.
                            options.add(contact.name!!)
                            // A null keeps the two lists the same length, so index i still pairs
                            // label i with contact i.
                            contactOptions.add(null)
                        }
                    }

                    RadioGroupFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        options,
                        contactOptions
                    )
                }
                else -> throw IllegalStateException()
            }
        is FormData.Component.MultiCheckbox ->
            MultiCheckboxFieldDefinition(
                key,
                label,
                richDescriptionParser.parse(richDescription, description),
                required,
                visible,
                options?.mapNotNull { (it as? FormData.Component.MultiCheckbox.SelectOption.StringOption)?.value }
                    ?: emptyList()
            )
        is FormData.Component.Select ->
            when (valueType) {
                // Every option is cast to StringOption here too. A null options list gives an
                // empty list rather than an error.
                FormData.Component.Select.ValueType.STRING -> {
                    val options = ArrayList<String>()
                    this.options?.forEach { option ->
                        options.add((option as FormData.Component.Select.SelectOption.StringOption).value)
                    }
                    // The symbol list depends only on symbolType, so its length can differ from
                    // the option count.
                    val symbols = symbolType?.toSymbolList()

                    // Only show symbols if there is a 1:1 relationship between symbols and options
                    if (symbols == null || symbols.size != options.size) {
                        // Used when there are no symbols or the counts differ. Example: RYG has 3
                        // symbols, so a select with 4 options falls back to this plain dropdown.
                        StringDropdownFieldDefinition(
                            key,
                            label,
                            richDescriptionParser.parse(richDescription, description),
                            required,
                            visible,
                            options,
                            validateField,
                            multivalue
                        )
                    } else {
                        // The symbol dropdown does not receive validateField or multivalue, so
                        // neither applies when symbols are shown.
                        SymbolDropdownFieldDefinition(
                            key,
                            label,
                            richDescriptionParser.parse(richDescription, description),
                            required,
                            visible,
                            options,
                            symbols
                        )
                    }
                }
                FormData.Component.Select.ValueType.CONTACT -> {
                    // Each entry becomes a full contact when it has an email, or a bare name
                    // otherwise.
                    val contactOptions = ContactListOptions()
                    options?.forEach { option ->
                        val selectOption = (option as FormData.Component.Select.SelectOption.ContactOption)
                        val contact = selectOption.value
                        // Defer to the display name if contact does not have an email
                        if (contact.email != null) {
                            contactOptions.add(makeNewContact(contact.name, contact.email!!))
                        } else {
                            // As in the radio branch, a contact without an email must carry a
                            // name.
                            contactOptions.add(contact.name!!)
                        }
                    }

                    // Unlike the contact text field, the select passes validateField and its
                    // option list.
                    ContactFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        validateField,
                        contactOptions,
                        false,
                        multivalue,
                        validation?.toFormFieldValidation(phoneNumberFormats)
                    )
                }
                else -> throw IllegalStateException()
            }
        is FormData.Component.Checkbox -> {
            // Only RIGHT reverses the layout; any other caption location keeps the default order.
            val useReversedLayout = this.captionLocation == FormData.Component.Checkbox.Location.RIGHT
            when (this.checkboxType) {
                // A plain checkbox passes no drawables, so BooleanFieldDefinition's own defaults
                // apply.
                FormData.Component.Checkbox.Type.CHECKBOX ->
                    BooleanFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        useReversedLayout
                    )
                // The flag and star variants each pass three drawables in the same order: on, off,
                // error.
                FormData.Component.Checkbox.Type.FLAG ->
                    BooleanFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        useReversedLayout,
                        R.drawable.ic_forms_flag_on,
                        R.drawable.ic_forms_flag_off,
                        R.drawable.ic_forms_flag_error
                    )
                FormData.Component.Checkbox.Type.STAR ->
                    BooleanFieldDefinition(
                        key,
                        label,
                        richDescriptionParser.parse(richDescription, description),
                        required,
                        visible,
                        useReversedLayout,
                        R.drawable.ic_forms_star_on,
                        R.drawable.ic_forms_star_off,
                        R.drawable.ic_forms_star_error
                    )
                else -> throw IllegalStateException()
            }
        }
        is FormData.Component.Date ->
            CalendarFieldDefinition(
                key,
                label,
                richDescriptionParser.parse(richDescription, description),
                required,
                visible
            )
        is FormData.Component.Divider ->
            DividerDefinition(key)
        is FormData.Component.EmailReceipt ->
            EmailReceiptDefinition(key)
        is FormData.Component.Captcha -> {
            // Captcha components have no field definition
            null
        }
        is FormData.Component.Heading ->
            HeadingDefinition(
                key,
                richTitleParser.parse(richTitle, title),
                richDescriptionParser.parse(richDescription, description)
            )
        is FormData.Component.FileUpload ->
            AttachmentsFieldDefinition(
                key,
                label,
                richDescriptionParser.parse(richDescription, description),
                required,
                maxFileSize ?: 31457280L,
                31457280L,
                maxFileCount ?: 10
            )
        else -> throw IllegalStateException()
    }
}

/**
 * Builds the initial value for a text field from its default. A visible field with phone
 * validation takes the phone-mask path; every other field returns its default only when it is
 * hidden or passes hasValidDefaultValue.
 */
fun FormData.Component.Text.getStartingValue(phoneFormats: List<FormData.PhoneFormat>?): FormValue {
    // Any default that is not a StringValue is treated as absent here.
    val defaultValue = this.defaultValue as? FormData.DefaultValue.StringValue
    val validation = this.validation

    // A hidden field skips the mask even when it has phone validation, and falls to the hidden
    // branch below.
    if (!this.hidden && validation is FormData.Component.Validation.Phone) {
        // Formats are matched by region against the validation's country. With no match, the field
        // starts blank even if it has a default.
        val phoneFormat = phoneFormats?.firstOrNull { it.region == validation.country } ?: return blankFormValue()

        // Apply the digits
        var format = phoneFormat.format.convertApiDigitTokens()

        // Non-digit characters are stripped first. Example: if the converted format were
        // "___-____" and the default "555-12a34", the digits "5551234" fill it to "555-1234".
        // Extra digits find no '_' and are dropped; too few digits leave '_' in place.
        defaultValue?.value?.filter { it.isDigit() }?.let { digits ->
            for (char in digits) {
                format = format.replaceFirst('_', char)
            }
        }

        // The chosen format travels with the value, so the field keeps the region it started with.
        return FormValue.FormString(format, phoneFormat.toFormDefinitionPhoneFormat())
    }

    // A hidden field keeps its default unchecked. A visible one needs a default that matches its
    // validation pattern.
    if (this.hidden || this.hasValidDefaultValue()) {
        return when (valueType) {
            FormData.Component.Text.ValueType.STRING -> defaultValue?.value.toFormValue()
            FormData.Component.Text.ValueType.CONTACT -> defaultValue?.value.toFormValueForContactColumn()
        }
    } else {
        // A visible field whose default is missing or fails its pattern starts empty.
        return blankFormValue()
    }
}

/**
 * Picks the default radio option by equality and remembers its index. A default that matches no
 * option gives a blank value.
 */
fun FormData.Component.Radio.getStartingValue(): FormValue {
    return when (val defaultValue = defaultValue) {
        is FormData.DefaultValue.StringValue -> {
            // The safe cast means options of the other kind never match, so a string default
            // cannot select a contact option.
            val index = options.indexOfFirst {
                (it as? FormData.Component.Radio.RadioOption.StringOption)?.value == defaultValue.value
            }
            return if (index != -1) {
                FormValue.FormStringOption(index, defaultValue.value, true)
            } else {
                blankFormValue()
            }
        }
        is FormData.DefaultValue.ContactValue -> {
            // Contacts are compared with ==, so every compared field of the default contact must
            // equal the option's.
            val index = options.indexOfFirst {
                (it as? FormData.Component.Radio.RadioOption.ContactOption)?.value == defaultValue.value
            }
            return if (index != -1) {
                with(defaultValue.value) {
                    // Defer to the display name if contact does not have valid email
                    if (email.isNullOrBlank()) {
                        // A blank email also counts as missing here, unlike toFormFieldDefinition,
                        // which checks only for null. The name is then required.
                        FormValue.FormStringOption(index, name!!, true)
                    } else {
                        FormValue.FormContactOption(index, Contact(email!!, name), true)
                    }
                }
            } else {
                blankFormValue()
            }
        }
        else -> blankFormValue()
    }
}

/**
 * Builds the initial value for a dropdown. String defaults can become symbol values, and contact
 * defaults become contacts or bare names.
 */
fun FormData.Component.Select.getStartingValue(): FormValue {
    val defaultValue = this.defaultValue
    return when (valueType) {
        FormData.Component.Select.ValueType.STRING -> {
            when (defaultValue) {
                is FormData.DefaultValue.StringValue -> {
                    // Symbols are paired with options by position. Example: options ["High","Low"]
                    // with PRIORITY and default "Low" give index 1, which is PriorityLow.
                    this.symbolType?.toSymbolList()?.let { symbols ->

                        val index = this.options.orEmpty().indexOfFirst {
                            (it as? FormData.Component.Select.SelectOption.StringOption)?.value == defaultValue.value
                        }
                        // An option that is not found (-1), or an index past the end of the symbol
                        // list, falls through to a plain string value.
                        if (index >= 0 && index < symbols.size) {
                            // This return leaves getStartingValue itself, not just the let block.
                            return FormSymbolInfo(defaultValue.value, symbols[index]).toFormValue()
                        }
                    }
                    defaultValue.value.toFormValue()
                }
                is FormData.DefaultValue.MultiPicklistValue -> {
                    // A multi-select default becomes a string list value.
                    defaultValue.options.toFormValue()
                }
                else -> blankFormValue()
            }
        }
        FormData.Component.Select.ValueType.CONTACT -> {
            return when (defaultValue) {
                is FormData.DefaultValue.ContactValue -> defaultValue.value.let {
                    // A contact with an email becomes a full contact value; otherwise only its
                    // name is kept.
                    if (it.email != null) {
                        makeNewContact(it.name, it.email!!).toFormValue()
                    } else {
                        it.name.toFormValue()
                    }
                }
                is FormData.DefaultValue.MultiContactValue -> {
                    // Fall back to the first contact without an email as a plain name
                    defaultValue.options.indexOfFirst { it.email == null }.let {
                        // If any contact lacks an email, the whole default collapses to the first
                        // such contact's name, and the other contacts are dropped.
                        if (it != -1) return defaultValue.options[it].name.toFormValue()
                    }

                    // Handle contact picklist with email address
                    defaultValue.options.map {
                        // Reached only when every contact has an email, so the !! cannot fail
                        // here.
                        makeNewContact(it.name, it.email!!)
                    }.let {
                        return it.toFormValue()
                    }
                }
                else -> blankFormValue()
            }
        }
        else -> throw IllegalStateException()
    }
}

/**
 * Returns the symbols for a symbol type in a fixed order. Callers match entry i to option i, so
 * reordering a list changes which symbol each option shows. Types not listed throw
 * IllegalStateException.
 */
fun FormData.SymbolType.toSymbolList(): List<DisplayValue.Message> = when (this) {
    FormData.SymbolType.PRIORITY -> listOf(
        DisplayValue.Message.PriorityHigh,
        DisplayValue.Message.PriorityLow
    )
    FormData.SymbolType.PRIORITY_HML -> listOf(
        DisplayValue.Message.PriorityHigh,
        DisplayValue.Message.PriorityMedium,
        DisplayValue.Message.PriorityLow
    )
    FormData.SymbolType.DECISION_SYMBOLS -> listOf(
        DisplayValue.Message.DecisionSymbolYes,
        DisplayValue.Message.DecisionSymbolHold,
        DisplayValue.Message.DecisionSymbolNo
    )
    FormData.SymbolType.DECISION_SHAPES -> listOf(
        DisplayValue.Message.DecisionShapeYes,
        DisplayValue.Message.DecisionShapeHold,
        DisplayValue.Message.DecisionShapeNo
    )
    FormData.SymbolType.VCR -> listOf(
        DisplayValue.Message.VcrStop,
        DisplayValue.Message.VcrRewind,
        DisplayValue.Message.VcrPlay,
        DisplayValue.Message.VcrFastForward,
        DisplayValue.Message.VcrPause
    )
    FormData.SymbolType.RYG -> listOf(
        DisplayValue.Message.Red,
        DisplayValue.Message.Yellow,
        DisplayValue.Message.Green
    )
    FormData.SymbolType.RYGB -> listOf(
        DisplayValue.Message.Red,
        DisplayValue.Message.Yellow,
        DisplayValue.Message.Green,
        DisplayValue.Message.Blue
    )
    FormData.SymbolType.RYGG -> listOf(
        DisplayValue.Message.Red,
        DisplayValue.Message.Yellow,
        DisplayValue.Message.Green,
        DisplayValue.Message.Grey
    )
    FormData.SymbolType.WEATHER -> listOf(
        DisplayValue.Message.WeatherSunny,
        DisplayValue.Message.WeatherPartlySunny,
        DisplayValue.Message.WeatherCloudy,
        DisplayValue.Message.WeatherRainy,
        DisplayValue.Message.WeatherStormy
    )
    FormData.SymbolType.HARVEY_BALLS -> listOf(
        DisplayValue.Message.Harvey_0,
        DisplayValue.Message.Harvey_25,
        DisplayValue.Message.Harvey_50,
        DisplayValue.Message.Harvey_75,
        DisplayValue.Message.Harvey_100
    )
    FormData.SymbolType.PROGRESS -> listOf(
        DisplayValue.Message.Progress_0,
        DisplayValue.Message.Progress_25,
        DisplayValue.Message.Progress_50,
        DisplayValue.Message.Progress_75,
        DisplayValue.Message.Progress_100
    )
    FormData.SymbolType.ARROWS_3_WAY -> listOf(
        DisplayValue.Message.ArrowSouth,
        DisplayValue.Message.ArrowEast,
        DisplayValue.Message.ArrowNorth
    )
    FormData.SymbolType.ARROWS_4_WAY -> listOf(
        DisplayValue.Message.ArrowSouth,
        DisplayValue.Message.ArrowSouthEast,
        DisplayValue.Message.ArrowNorthEast,
        DisplayValue.Message.ArrowNorth
    )
    FormData.SymbolType.ARROWS_5_WAY -> listOf(
        DisplayValue.Message.ArrowSouth,
        DisplayValue.Message.ArrowSouthEast,
        DisplayValue.Message.ArrowEast,
        DisplayValue.Message.ArrowNorthEast,
        DisplayValue.Message.ArrowNorth
    )
    FormData.SymbolType.DIRECTIONS_3_WAY -> listOf(
        DisplayValue.Message.Direction3Up,
        DisplayValue.Message.Direction3Unchanged,
        DisplayValue.Message.Direction3Down
    )
    FormData.SymbolType.DIRECTIONS_4_WAY -> listOf(
        DisplayValue.Message.Direction4Up,
        DisplayValue.Message.Direction4Down,
        DisplayValue.Message.Direction4Left,
        DisplayValue.Message.Direction4Right
    )
    FormData.SymbolType.SKI -> listOf(
        DisplayValue.Message.SkiEasy,
        DisplayValue.Message.SkiIntermediate,
        DisplayValue.Message.SkiHard,
        DisplayValue.Message.SkiExpertsOnly
    )
    FormData.SymbolType.SIGNAL -> listOf(
        DisplayValue.Message.Signal_0,
        DisplayValue.Message.Signal_25,
        DisplayValue.Message.Signal_50,
        DisplayValue.Message.Signal_75,
        DisplayValue.Message.Signal_100
    )
    FormData.SymbolType.STAR_RATING -> listOf(
        DisplayValue.Message.Stars_0,
        DisplayValue.Message.Stars_1,
        DisplayValue.Message.Stars_2,
        DisplayValue.Message.Stars_3,
        DisplayValue.Message.Stars_4,
        DisplayValue.Message.Stars_5
    )
    FormData.SymbolType.HEARTS -> listOf(
        DisplayValue.Message.Hearts_0,
        DisplayValue.Message.Hearts_1,
        DisplayValue.Message.Hearts_2,
        DisplayValue.Message.Hearts_3,
        DisplayValue.Message.Hearts_4,
        DisplayValue.Message.Hearts_5
    )
    FormData.SymbolType.MONEY -> listOf(
        DisplayValue.Message.Money_0,
        DisplayValue.Message.Money_1,
        DisplayValue.Message.Money_2,
        DisplayValue.Message.Money_3,
        DisplayValue.Message.Money_4,
        DisplayValue.Message.Money_5
    )
    FormData.SymbolType.EFFORT -> listOf(
        DisplayValue.Message.Effort_0,
        DisplayValue.Message.Effort_1,
        DisplayValue.Message.Effort_2,
        DisplayValue.Message.Effort_3,
        DisplayValue.Message.Effort_4,
        DisplayValue.Message.Effort_5
    )
    FormData.SymbolType.PAIN -> listOf(
        DisplayValue.Message.Pain_0,
        DisplayValue.Message.Pain_1,
        DisplayValue.Message.Pain_2,
        DisplayValue.Message.Pain_3,
        DisplayValue.Message.Pain_4,
        DisplayValue.Message.Pain_5
    )
    else -> throw IllegalStateException()
}

/**
 * Each supported validation compiles the model's format string into a Regex. Other validation
 * kinds give null, which means no validation.
 */
fun FormData.Component.Validation.toFormFieldValidation(
    phoneNumberFormats: List<FormDataFieldDefinition.Validation.PhoneNumber.Format>?
): FormDataFieldDefinition.Validation? = when (this) {
    is FormData.Component.Validation.Numeric ->
        FormDataFieldDefinition.Validation.Numeric(regex = format.toRegex())
    is FormData.Component.Validation.Percentage ->
        FormDataFieldDefinition.Validation.Percentage(regex = format.toRegex())
    is FormData.Component.Validation.Email ->
        FormDataFieldDefinition.Validation.Email(regex = format.toRegex())
    is FormData.Component.Validation.Phone -> if (!phoneNumberFormats.isNullOrEmpty()) {
        // Phone validation is built only when at least one phone format exists; otherwise the
        // field gets none.
        FormDataFieldDefinition.Validation.PhoneNumber(regex = format.toRegex(), defaultRegion = country, phoneNumberFormats = phoneNumberFormats)
    } else {
        null
    }
    else -> null
}

/**
 * The when has no else branch, so it covers every confirmation subtype.
 */
fun FormData.Confirmation.toFormDefinitionConfirmation(): FormDefinition.Confirmation =
    when (this) {
        is FormData.Confirmation.MessageConfirmation -> FormDefinition.Confirmation.Message(
            text = message,
            hideFooter = hideFooterOnConfirmation
        )
        is FormData.Confirmation.ReloadConfirmation -> FormDefinition.Confirmation.Reload(text = message)
        is FormData.Confirmation.RedirectConfirmation -> FormDefinition.Confirmation.Redirect(url = redirectUrl)
    }

/**
 * Model theme names map to layouts: MODERN becomes SIDEBYSIDE, SHEET_BRANDED becomes VERTICAL, and
 * PLAIN stays PLAIN.
 */
fun FormData.ThemeType.toFormDefinitionThemeType(): FormDefinition.ThemeType = when (this) {
    FormData.ThemeType.MODERN -> FormDefinition.ThemeType.SIDEBYSIDE
    FormData.ThemeType.SHEET_BRANDED -> FormDefinition.ThemeType.VERTICAL
    FormData.ThemeType.PLAIN -> FormDefinition.ThemeType.PLAIN
}

/**
 * Turns a stored draft value into the matching live value, kind for kind. The kind is not checked
 * against any component here; getDraftFormValue filters it afterwards.
 */
fun FormDraftValue.toFormValue(): FormValue = when (this) {
    is FormDraftValue.FormBooleanDraftValue -> value.toFormValue()
    is FormDraftValue.FormContactDraftValue -> Contact(email, name).toFormValue()
    is FormDraftValue.FormContactListDraftValue -> contacts.map {
        // The contact is rebuilt from the stored email and name.
        Contact(it.email, it.name)
    }.toFormValue()
    is FormDraftValue.FormContactOptionDraftValue -> FormValue.FormContactOption(
        index,
        Contact(
            contact.email,
            contact.name
        )
    )
    is FormDraftValue.FormDateDraftValue -> FormValue.FormDate(LocalDate(dateInMillis))
    is FormDraftValue.FormHyperlinkDraftValue -> FormHyperlinkInfo(text, url).toFormValue()
    is FormDraftValue.FormStringDraftValue -> FormValue.FormString(text, phoneFormat?.toFormDefinitionPhoneFormat())
    is FormDraftValue.FormStringListDraftValue -> stringList.toFormValue()
    is FormDraftValue.FormStringOptionDraftValue -> FormValue.FormStringOption(index, text, true)
    is FormDraftValue.FormSymbolDraftValue -> FormSymbolInfo(text, symbol).toFormValue()
}

/**
 * Builds the starting form values keyed by component key, preferring saved draft values
 */
fun FormData.getStartingValues(formDraftData: FormDraftData?): FormValues {
    // The map is keyed by component key. When two components share a key, the later one in the
    // list wins.
    val map = HashMap<String, FormValue>()

    components.forEach { component ->
        val draftValue = formDraftData?.getDraftFormValue(component)
        // The default is computed even when a draft value will replace it.
        val startingValue = getStartingFormValue(component)

        // getDraftFormValue never returns null, so whenever a draft exists its value wins, even
        // when it is blank. The component default is used only when formDraftData is null.
        val value = draftValue ?: startingValue

        // A value can be null only without a draft, and only for components that have no value,
        // such as dividers or headings. Those keys stay out of the map.
        if (value != null) {
            map[component.key] = value
        }
    }

    // Always include email receipt field
    map["EMAIL_RECEIPT"] = false.toFormValue()

    // The second argument records whether a draft was supplied.
    val formValues = FormValues(map, formDraftData != null)

    // Store saved attachments
    formDraftData?.attachments?.toNativeFormAttachmentList()?.forEach { formValues.addAttachment(it) }

    // Attachments were added after the map was wrapped, so they are part of the returned values.
    return formValues
}

/**
 * Reads one stored draft value and keeps it only if its kind suits the component. Both a missing
 * key and a kind mismatch give blankFormValue(), never null.
 */
fun FormDraftData.getDraftFormValue(component: FormData.Component): FormValue {
    val draftValue = dataMap[component.key] ?: return blankFormValue()

    val draftComponentValue = draftValue.toFormValue()

    // Each branch yields the converted value when it fits, or null; the trailing elvis turns null
    // into a blank value.
    return when (component) {
        is FormData.Component.Text -> {
            when (component.valueType) {
                FormData.Component.Text.ValueType.STRING -> draftComponentValue as? FormValue.FormString
                // A contact text field accepts a contact or plain text, and accepts a contact list
                // only when the field is multivalue.
                FormData.Component.Text.ValueType.CONTACT -> if ((component.multivalue && draftComponentValue is FormValue.FormContactList) ||
                    draftComponentValue is FormValue.FormContact ||
                    draftComponentValue is FormValue.FormString
                ) {
                    draftComponentValue
                } else {
                    null
                }
            }
        }
        is FormData.Component.Radio -> {
            when (component.valueType) {
                FormData.Component.Radio.ValueType.CONTACT -> draftComponentValue as? FormValue.FormContactOption
                FormData.Component.Radio.ValueType.STRING -> draftComponentValue as? FormValue.FormStringOption
                null -> null
            }
        }
        is FormData.Component.Checkbox -> draftComponentValue as? FormValue.FormBoolean
        is FormData.Component.Date -> draftComponentValue as? FormValue.FormDate
        is FormData.Component.Select -> when (component.valueType) {
            FormData.Component.Select.ValueType.STRING -> {
                // The checks run in order: symbolType comes first, so a symbol select accepts only
                // symbol values even if it is multivalue.
                if (component.symbolType != null) {
                    draftComponentValue as? FormValue.FormSymbol
                } else if (component.multivalue) {
                    // A multivalue select takes a single stored string as a list of one. Example:
                    // "A" becomes ["A"].
                    when (draftComponentValue) {
                        is FormValue.FormStringList -> draftComponentValue
                        is FormValue.FormString -> FormValue.FormStringList(listOf(draftComponentValue.string))
                        else -> null
                    }
                } else {
                    draftComponentValue as? FormValue.FormString
                }
            }
            FormData.Component.Select.ValueType.CONTACT -> {
                // A multivalue contact select accepts a list, a single contact or a name.
                val multivalue = component.multivalue &&
                    (
                    draftComponentValue is FormValue.FormContactList ||
                        draftComponentValue is FormValue.FormContact ||
                        draftComponentValue is FormValue.FormString
                    )
                // A single-value contact select rejects a stored contact list.
                val singleValue = !component.multivalue &&
                    (draftComponentValue is FormValue.FormString || draftComponentValue is FormValue.FormContact)

                if (multivalue || singleValue) draftComponentValue else null
            }
            null -> null
        }
        is FormData.Component.MultiCheckbox -> draftComponentValue as? FormValue.FormStringList
        else -> null
    } ?: blankFormValue()
}

/**
 * Component kinds without a value (dividers, headings, email receipt, uploads, captcha) give null.
 */
fun FormData.getStartingFormValue(component: FormData.Component): FormValue? = when (component) {
    is FormData.Component.Text -> component.getStartingValue(inputFormats?.phoneFormats)
    is FormData.Component.Radio -> component.getStartingValue()
    is FormData.Component.Checkbox -> component.getStartingValue()
    is FormData.Component.Date -> component.getStartingValue()
    is FormData.Component.Select -> component.getStartingValue()
    is FormData.Component.MultiCheckbox -> component.getStartingValue()
    else -> null
}

/**
 * Decides whether a text field's default may be shown: false with no default, and true when there
 * is a default but no validation.
 */
fun FormData.Component.Text.hasValidDefaultValue(): Boolean {
    val defaultValue = defaultValue ?: return false

    val validation = validation ?: return true

    // matches needs the whole string to fit the pattern. Example: a pattern "[0-9]+" with default
    // "12a" gives false.
    if (defaultValue is FormData.DefaultValue.StringValue) {
        val regex = validation.format.toRegex()
        return regex.matches(defaultValue.value)
    }

    // A non-string default on a validated field is never accepted.
    return false
}

fun FormData.Component.Checkbox.getStartingValue(): FormValue {
    // A null default becomes false. A default of any other type fails this cast and throws.
    val defaultValue = defaultValue as FormData.DefaultValue.BooleanValue?
    return (defaultValue?.value ?: false).toFormValue()
}

/**
 * A date default may be a date-time or a plain string; any other kind starts blank.
 */
fun FormData.Component.Date.getStartingValue(): FormValue {
    return when (val defaultValue = defaultValue) {
        is FormData.DefaultValue.DateTimeValue -> defaultValue.value.toFormDateValue()
        is FormData.DefaultValue.StringValue -> defaultValue.value.toFormValue()
        else -> blankFormValue()
    }
}

fun FormData.Component.MultiCheckbox.getStartingValue(): FormValue {
    // Only a multi-picklist default fills the checkboxes; anything else starts blank.
    return when (val defaultValue = defaultValue) {
        is FormData.DefaultValue.MultiPicklistValue -> defaultValue.options.toFormValue()
        else -> blankFormValue()
    }
}
