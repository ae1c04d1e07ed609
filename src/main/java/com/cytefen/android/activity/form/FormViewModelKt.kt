/*
 * Converts a server form description (FormData) into the FormViewModel that the form screen
 * renders. toViewModel registers each visible component's logic with a new RulesEngine and maps
 * every component to a FormField through toFormField. It also derives the header, footer and text
 * colors from the theme, using darkenColor for the footer. toFormField dispatches on the component
 * subtype and then its value type. Radio and select components may name a SymbolType, which
 * toSymbolList expands into an ordered symbol list that is only used when its length equals the
 * option count.
 */
package com.cytefen.android.activity.form

import android.graphics.Color
import com.cytefen.android.R
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.util.ColorUtil
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.SymbolMap
import com.cytefen.android.util.parseColorOrDefault
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions
import com.cytefen.smsheet.DisplayValue

/**
 * Builds the whole view model in one pass over components. Fields are created for hidden
 * components too, each carrying its visible flag, but only visible components feed the rules
 * engine.
 */
fun FormData.toViewModel(viewModelResources: FormViewModelResources): FormViewModel {
    // Only components whose visible flag is true get their key and logic registered, so a hidden
    // component's logic never reaches this engine.
    val rulesEngine = RulesEngine()
    components.filter { it.visible }.forEach { component ->
        rulesEngine.add(component.key, component.logic)
    }

    // mapNotNull keeps the server's component order and drops components whose toFormField result
    // is null, which here is only Captcha.
    val formFields = components.mapNotNull {
        it.toFormField()
    }

    // The safe-call chain yields null when the theme has no style, background or color, and
    // plainHeaderBackgroundColor is passed as the default color.
    val headerColor = parseColorOrDefault(theme.style?.background?.color, viewModelResources.plainHeaderBackgroundColor)
    // The footer keeps the header's hue and saturation and is 10% dimmer, e.g. a white header
    // (value 1.0) gives a footer at value 0.9, roughly 229 per RGB channel.
    val footerColor = darkenColor(headerColor, 0.9f)
    val isFooterColorDark = ColorUtil.isColorDark(footerColor)
    // Footer text is chosen only from the darkened footer color, whether or not the theme is
    // styled, unlike the header font colors below.
    val footerTextColor =  if(isFooterColorDark) { Color.WHITE} else { Color.BLACK}
    val isThemeStyled: Boolean = theme.style != null
    // An unstyled theme always uses the plain font color; a styled one picks the light branded
    // font on a dark header and the dark branded font otherwise.
    val headerFontColor = when {
        theme.style == null -> viewModelResources.plainHeaderFontColor
        ColorUtil.isColorDark(headerColor) -> viewModelResources.brandedHeaderFontColorLight
        else -> viewModelResources.brandedHeaderFontColorDark
    }
    // When styled, the subtitle takes the same branded color as the title; only the unstyled case
    // has its own subtitle color.
    val headerSubtitleFontColor = when {
        theme.style == null -> viewModelResources.plainHeaderSubtitleFontColor
        ColorUtil.isColorDark(headerColor) -> viewModelResources.brandedHeaderFontColorLight
        else -> viewModelResources.brandedHeaderFontColorDark
    }
    // True if any component, visible or hidden, is an EmailReceipt.
    val hasEmailReceipt = components.any { it is FormData.Component.EmailReceipt }

    // The header area stays present if a logo exists even when title and description are hidden;
    // it is absent only when both are hidden and there is no logo.
    val isHeaderAndMessagePresent = !hideTitleAndDescription || viewModelResources.logoImage != null

    // Arguments are positional, so their order must match the FormViewModel constructor;
    // isThemeStyled fills two separate parameters.
    return FormViewModel(
        formFields,
        name,
        description,
        isHeaderAndMessagePresent,
        hideTitleAndDescription,
        headerColor,
        headerFontColor,
        headerSubtitleFontColor,
        footerTextColor,
        footerColor,
        isThemeStyled,
        isFooterColorDark,
        isThemeStyled,
        viewModelResources.logoImage,
        hasEmailReceipt,
        rulesEngine
    )
}

/**
 * Converts to HSV, multiplies the value (brightness) component by factor and converts back;
 * Color.HSVToColor with no alpha argument returns a fully opaque color, so any alpha in the input
 * is lost.
 */
private fun darkenColor(color: Int, factor: Float): Int {
    val colorHsv = FloatArray(3)
    Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), colorHsv)
    colorHsv[2] *= factor
    return Color.HSVToColor(colorHsv)
}

/**
 * Returns null only for Captcha; any component subtype not matched below throws
 * IllegalStateException.
 */
fun FormData.Component.toFormField(): FormField? {
    return when (this) {
        is FormData.Component.Text -> {
            when (valueType) {
                FormData.Component.Text.ValueType.STRING -> {
                    TextNumberField(
                        key = key,
                        label = label,
                        description = description,
                        required = required,
                        isFormComponentVisible = visible,
                        lines = lines)
                }
                // A contact text field gets an empty ContactListOptions and literal false in both
                // flag positions, where the select contact path passes validateField instead.
                FormData.Component.Text.ValueType.CONTACT -> {
                    ContactField(key,
                        label,
                        description,
                        required,
                        visible,
                        false,
                        ContactListOptions(),
                        false,
                        multivalue)
                }
            }
        }
        is FormData.Component.Radio -> {
            when (this.valueType) {
                FormData.Component.Radio.ValueType.STRING -> {
                    // Every option is cast to StringOption, so a ContactOption in a STRING radio
                    // throws ClassCastException.
                    val options = this.options.map { it as FormData.Component.Radio.RadioOption.StringOption }.map { it.value }
                    // Each symbol is resolved through the SymbolMap singleton to a drawable id, in
                    // the same order as toSymbolList returns them.
                    val icons = this.symbolType?.toSymbolList()?.map {
                        // Map Symbol MessageTypes to their appropriate drawable id via the SymbolMap
                        SymbolMap.getInstance().getSymbolInfo(it).drawable
                    }
                    // Icons are attached only when counts match, e.g. PRIORITY_HML (3 symbols)
                    // with 3 options shows icons, while the same type with 4 options falls back to
                    // plain buttons.
                    RadioGroupField(key = key,
                        label = this.label,
                        description = this.description,
                        required = this.required,
                        isFormComponentVisible = this.visible,
                        radioButtons = options,
                        icons = if (icons != null && options.size == icons.size) { icons } else { null })
                }
                FormData.Component.Radio.ValueType.CONTACT -> {
                    val options: MutableList<String> = mutableListOf()
                    val contactList: MutableList<Contact?> = mutableListOf()
                    // Builds two parallel lists, so the label at index i and the contact at index
                    // i always describe the same option.
                    this.options.map { it as FormData.Component.Radio.RadioOption.ContactOption }
                        .map { it.value }.forEach {
                            val email = it.email
                            val name = it.name
                            if (email != null) {
                                // With an email present, the button text comes from the contact
                                // rather than from the raw name.
                                val contact = ContactUtil.makeNewContact(name, email)
                                // 1 is the interchange external format
                                options.add(contact.createExternalFormat(1))
                                contactList.add(contact)
                            } else {
                                // An option with neither email nor name throws
                                // NullPointerException here.
                                options.add(name!!)
                                //add a null element as Contact is nullable type in FormRadioGroup
                                contactList.add(null)
                            }
                        }
                    RadioGroupField(key = key,
                        label = this.label,
                        description = this.description,
                        required = this.required,
                        isFormComponentVisible = this.visible,
                        radioButtons = options,
                        radioContacts = contactList)
                }
                else -> throw IllegalStateException()
            }
        }
        is FormData.Component.Select -> {
            when (this.valueType) {
                FormData.Component.Select.ValueType.STRING -> {
                    val options: MutableList<String> = mutableListOf()
                    // A null options list leaves the dropdown empty; each entry is cast to
                    // StringOption as in the radio case.
                    this.options?.map { it as FormData.Component.Select.SelectOption.StringOption }?.map { it.value}
                    ?.forEach {
                        options.add(it)
                    }
                    val symbols = this.symbolType?.toSymbolList()
                    // Counts must match exactly, e.g. RYG (3 symbols) over 3 options yields a
                    // SymbolDropdownField, but over 4 options a StringDropdownField.
                    if (symbols != null && symbols.size == options.size) {
                        // All fields have symbols for their options
                        SymbolDropdownField(key = key,
                            label = label,
                            description = description,
                            required = required,
                            isFormComponentVisible = visible,
                            options = options,
                            symbols = symbols)
                    } else {
                        // Regular field with no symbols
                        StringDropdownField(key = key,
                            label = label,
                            description = description,
                            required = required,
                            isFormComponentVisible = visible,
                            options = options,
                            validate = validateField,
                            multivalue = multivalue)
                    }
                }
                FormData.Component.Select.ValueType.CONTACT -> {
                    // The list mixes entries: options with an email become Contact objects, those
                    // without are added as bare name strings.
                    val contactList: ContactListOptions = ContactListOptions()
                    options?.map { it as FormData.Component.Select.SelectOption.ContactOption }?.map { it.value}?.forEach {
                        val email = it.email
                        val name = it.name
                        if (email != null) {
                            contactList.add(ContactUtil.makeNewContact(name, email))
                        } else {
                            // Throws NullPointerException when an option has neither email nor
                            // name.
                            contactList.add(name!!)
                        }
                    }
                    // Unlike the text contact path, this passes the component's validateField and
                    // the populated contact list.
                    ContactField(key,
                        label,
                        description,
                        required,
                        visible,
                        validateField,
                        contactList,
                        false,
                        multivalue)
                }
                else -> throw IllegalStateException()
            }
        }
        is FormData.Component.Checkbox -> {
            // True only when a location is given and equals RIGHT; a missing location puts the
            // caption on the default side.
            val captionToRight = captionLocation?.let {
                it == FormData.Component.Checkbox.Location.RIGHT
            } ?: false

            when(checkboxType) {
                FormData.Component.Checkbox.Type.CHECKBOX -> {
                    BooleanField(
                        key = key,
                        label = label,
                        description = description,
                        required = required,
                        isFormComponentVisible = visible,
                        isCheckboxOnRight = captionToRight)
                }
                FormData.Component.Checkbox.Type.FLAG -> {
                    // The three drawables map by position to firstState, secondState and
                    // thirdState, so reordering this list changes which image each state shows.
                    val drawablesList = listOf(R.drawable.flag_blank, R.drawable.flag_remote, R.drawable.flag_opaque)
                    BooleanField(
                        key = key,
                        label = label,
                        description = description,
                        required = required,
                        isFormComponentVisible = visible,
                        isCheckboxOnRight = captionToRight,
                        firstState = drawablesList[0],
                        secondState = drawablesList[1],
                        thirdState = drawablesList[2])
                }
                FormData.Component.Checkbox.Type.STAR -> {
                    // Same three-state layout as the flag, with empty, full and half-full star
                    // images in that order.
                    val drawablesList = listOf(R.drawable.holo_star_empty, R.drawable.holo_star, R.drawable.holo_star_half_full)
                    BooleanField(
                        key = key,
                        label = label,
                        description = description,
                        required = required,
                        isFormComponentVisible = visible,
                        isCheckboxOnRight = captionToRight,
                        firstState = drawablesList[0],
                        secondState = drawablesList[1],
                        thirdState = drawablesList[2])
                }
                else -> throw IllegalStateException()
            }
        }
        is FormData.Component.Date -> {
            CalendarField(
                key = key,
                label = label,
                description = description,
                required = required,
                isFormComponentVisible = visible)
        }
        is FormData.Component.FileUpload -> {
            // Arguments are positional; a missing maxFileSize defaults to 30 MiB (30 × 1024 × 1024
            // = 31,457,280 bytes), the next argument is always that same constant, and a missing
            // maxFileCount defaults to 10. No visible flag is passed.
            AttachmentsField(
                key,
                label,
                description,
                required,
                maxFileSize ?: 30L * 1024 * 1024,
                30L * 1024 * 1024,
                maxFileCount ?: 10
            )
        }

        is FormData.Component.Captcha -> {
            // Null makes toViewModel drop this component from the field list, though a visible
            // Captcha's logic is still registered with the rules engine.
            null
        }

        is FormData.Component.Heading -> {
            // Headings use the component's title rather than a label and carry no required or
            // visible flag.
            Heading(
                key = key,
                title = title,
                description = description)
        }
        is FormData.Component.Divider -> {
            Divider(
                key = key
            )
        }
        is FormData.Component.EmailReceipt -> {
            EmailReceipt(
                key = key
            )
        }
        else -> throw IllegalStateException()
    }
}

/**
 * Returns a fixed, ordered list per type, and the order decides which symbol pairs with which
 * option by index; lengths run from 2 (PRIORITY) to 6 (the zero-to-five scales). Any type not
 * listed throws IllegalStateException.
 */
fun FormData.SymbolType.toSymbolList(): List<DisplayValue.Message> {
    return when (this) {
        // Only two levels, so a three-option field using PRIORITY gets no symbols in either the
        // radio or the select path.
        FormData.SymbolType.PRIORITY -> listOf(
            DisplayValue.Message.PriorityHigh, DisplayValue.Message.PriorityLow
        )
        FormData.SymbolType.PRIORITY_HML -> listOf(
            DisplayValue.Message.PriorityHigh, DisplayValue.Message.PriorityMedium, DisplayValue.Message.PriorityLow
        )
        FormData.SymbolType.DECISION_SYMBOLS -> listOf(
            DisplayValue.Message.DecisionSymbolYes, DisplayValue.Message.DecisionSymbolHold, DisplayValue.Message.DecisionSymbolNo
        )
        FormData.SymbolType.DECISION_SHAPES -> listOf(
            DisplayValue.Message.DecisionShapeYes, DisplayValue.Message.DecisionShapeHold, DisplayValue.Message.DecisionShapeNo
        )
        FormData.SymbolType.VCR -> listOf(
            DisplayValue.Message.VcrStop, DisplayValue.Message.VcrRewind, DisplayValue.Message.VcrPlay, DisplayValue.Message.VcrFastForward, DisplayValue.Message.VcrPause
        )
        FormData.SymbolType.RYG -> listOf(
            DisplayValue.Message.Red, DisplayValue.Message.Yellow, DisplayValue.Message.Green
        )
        FormData.SymbolType.RYGB -> listOf(
            DisplayValue.Message.Red, DisplayValue.Message.Yellow, DisplayValue.Message.Green, DisplayValue.Message.Blue
        )
        FormData.SymbolType.RYGG -> listOf(
            DisplayValue.Message.Red, DisplayValue.Message.Yellow, DisplayValue.Message.Green, DisplayValue.Message.Grey
        )
        FormData.SymbolType.WEATHER -> listOf(
            DisplayValue.Message.WeatherSunny, DisplayValue.Message.WeatherPartlySunny, DisplayValue.Message.WeatherCloudy, DisplayValue.Message.WeatherRainy, DisplayValue.Message.WeatherStormy
        )
        FormData.SymbolType.HARVEY_BALLS -> listOf(
            DisplayValue.Message.Harvey_0, DisplayValue.Message.Harvey_25, DisplayValue.Message.Harvey_50, DisplayValue.Message.Harvey_75, DisplayValue.Message.Harvey_100
        )
        FormData.SymbolType.PROGRESS -> listOf(
            DisplayValue.Message.Progress_0, DisplayValue.Message.Progress_25, DisplayValue.Message.Progress_50, DisplayValue.Message.Progress_75, DisplayValue.Message.Progress_100
        )
        // Ordered from south through east to north; the 4- and 5-way variants keep the same
        // south-to-north sweep with diagonals added.
        FormData.SymbolType.ARROWS_3_WAY -> listOf(
            DisplayValue.Message.ArrowSouth, DisplayValue.Message.ArrowEast, DisplayValue.Message.ArrowNorth
        )
        FormData.SymbolType.ARROWS_4_WAY -> listOf(
            DisplayValue.Message.ArrowSouth, DisplayValue.Message.ArrowSouthEast, DisplayValue.Message.ArrowNorthEast, DisplayValue.Message.ArrowNorth
        )
        FormData.SymbolType.ARROWS_5_WAY -> listOf(
            DisplayValue.Message.ArrowSouth, DisplayValue.Message.ArrowSouthEast, DisplayValue.Message.ArrowEast, DisplayValue.Message.ArrowNorthEast, DisplayValue.Message.ArrowNorth
        )
        FormData.SymbolType.DIRECTIONS_3_WAY -> listOf(
            DisplayValue.Message.Direction3Up, DisplayValue.Message.Direction3Unchanged, DisplayValue.Message.Direction3Down
        )
        // Unlike the arrow sets, this order is up, down, left, right rather than a sweep.
        FormData.SymbolType.DIRECTIONS_4_WAY -> listOf(
            DisplayValue.Message.Direction4Up, DisplayValue.Message.Direction4Down, DisplayValue.Message.Direction4Left, DisplayValue.Message.Direction4Right
        )
        FormData.SymbolType.SKI -> listOf(
            DisplayValue.Message.SkiEasy, DisplayValue.Message.SkiIntermediate, DisplayValue.Message.SkiHard, DisplayValue.Message.SkiExpertsOnly
        )
        FormData.SymbolType.SIGNAL -> listOf(
            DisplayValue.Message.Signal_0, DisplayValue.Message.Signal_25, DisplayValue.Message.Signal_50, DisplayValue.Message.Signal_75, DisplayValue.Message.Signal_100
        )
        // Six entries from zero to five stars, so a field needs exactly six options to show them;
        // the hearts, money, effort and pain scales follow the same rule.
        FormData.SymbolType.STAR_RATING -> listOf(
            DisplayValue.Message.Stars_0, DisplayValue.Message.Stars_1, DisplayValue.Message.Stars_2, DisplayValue.Message.Stars_3, DisplayValue.Message.Stars_4, DisplayValue.Message.Stars_5
        )
        FormData.SymbolType.HEARTS -> listOf(
            DisplayValue.Message.Hearts_0, DisplayValue.Message.Hearts_1, DisplayValue.Message.Hearts_2, DisplayValue.Message.Hearts_3, DisplayValue.Message.Hearts_4, DisplayValue.Message.Hearts_5
        )
        FormData.SymbolType.MONEY -> listOf(
            DisplayValue.Message.Money_0, DisplayValue.Message.Money_1, DisplayValue.Message.Money_2, DisplayValue.Message.Money_3, DisplayValue.Message.Money_4, DisplayValue.Message.Money_5
        )
        FormData.SymbolType.EFFORT -> listOf(
            DisplayValue.Message.Effort_0, DisplayValue.Message.Effort_1, DisplayValue.Message.Effort_2, DisplayValue.Message.Effort_3, DisplayValue.Message.Effort_4, DisplayValue.Message.Effort_5
        )
        FormData.SymbolType.PAIN -> listOf(
            DisplayValue.Message.Pain_0, DisplayValue.Message.Pain_1, DisplayValue.Message.Pain_2, DisplayValue.Message.Pain_3, DisplayValue.Message.Pain_4, DisplayValue.Message.Pain_5
        )
        else -> throw IllegalStateException()
    }
}
