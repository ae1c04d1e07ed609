package com.cytefen.android.apiclientprovider.dto

import com.cytefen.smsheet.DisplayValue
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Form field draft values.
 */
sealed class FormDraftValue(@Json(name = TYPE_FIELD) val type: String) {

    /**
     * Draft value for form strings.
     *
     * @param text Form string value.
     * @param phoneFormat The phone format of the value, if any.
     */
    @JsonClass(generateAdapter = true)
    data class FormStringDraftValue(
        val text: String,
        val phoneFormat: FormData.PhoneFormat? = null) : FormDraftValue(STRING)

    /**
     * Draft value for a string option.
     *
     * @param index The index of the string option item.
     * @param text The display text of the string option item.
     */
    @JsonClass(generateAdapter = true)
    data class FormStringOptionDraftValue(val index: Int, val text: String) : FormDraftValue(STRING_OPTION)

    /**
     * Draft value for multiple strings.
     *
     * @param stringList List of strings.
     */
    @JsonClass(generateAdapter = true)
    data class FormStringListDraftValue(val stringList: List<String>) : FormDraftValue(MULTI_STRING)

    /**
     * Draft value for contacts.
     *
     * @param name The new value for name.
     * @param email The new value for email.
     */
    @JsonClass(generateAdapter = true)
    data class FormContactDraftValue(val name: String?, val email: String) : FormDraftValue(CONTACT)

    /**
     * Draft value for multiple contacts.
     *
     * @param contacts List of contacts.
     */
    @JsonClass(generateAdapter = true)
    data class FormContactListDraftValue(val contacts: List<FormContactDraftValue>) : FormDraftValue(MULTI_CONTACT)

    /**
     * Draft value for a contact option.
     *
     * @param index The index of the contact option item.
     * @param contact The contact of the option item.
     */
    @JsonClass(generateAdapter = true)
    data class FormContactOptionDraftValue(val index: Int, val contact: FormDraftValue.FormContactDraftValue) : FormDraftValue(CONTACT_OPTION)

    /**
     * Draft value for dates.
     *
     * @param dateInMillis The new value for date in milliseconds since the epoch.
     */
    @JsonClass(generateAdapter = true)
    data class FormDateDraftValue(val dateInMillis: Long) : FormDraftValue(DATE)

    /**
     * Draft value for URL.
     *
     * @param text The text to display.
     * @param url The new URL.
     */
    @JsonClass(generateAdapter = true)
    data class FormHyperlinkDraftValue(val text: String, val url: String) : FormDraftValue(HYPERLINK)

    /**
     * Draft value for booleans.
     *
     * @param value True or false.
     */
    @JsonClass(generateAdapter = true)
    data class FormBooleanDraftValue(val value: Boolean) : FormDraftValue(BOOLEAN)

    /**
     * Draft value for fields with symbolic values.
     *
     * @param text The text to display.
     * @param symbol The symbol to display.
     */
    @JsonClass(generateAdapter = true)
    data class FormSymbolDraftValue(val text: String, val symbol: DisplayValue.Message) : FormDraftValue(SYMBOL)

    /**
     * Each constant is the tag one subclass passes as its type. The tag is written under the JSON
     * name TYPE_FIELD, so tags must stay distinct or two draft kinds could not be told apart by
     * type.
     */
    companion object {
        const val TYPE_FIELD = "type"

        /**
         * Plain and phone-formatted text share this tag. They differ only by whether phoneFormat
         * is null or set.
         */
        const val STRING = "STRING"
        const val MULTI_STRING = "MULTI_STRING"
        /**
         * Option tags carry the item's index alongside its display content. Both must describe the
         * same option.
         */
        const val STRING_OPTION = "STRING_OPTION"
        const val CONTACT = "CONTACT"
        const val MULTI_CONTACT = "MULTI_CONTACT"
        const val CONTACT_OPTION = "CONTACT_OPTION"
        /**
         * DATE drafts hold milliseconds since the epoch, not a formatted date.
         */
        const val DATE = "DATE"
        const val HYPERLINK = "HYPERLINK"
        const val BOOLEAN = "BOOLEAN"
        const val SYMBOL = "SYMBOL"
    }
}
