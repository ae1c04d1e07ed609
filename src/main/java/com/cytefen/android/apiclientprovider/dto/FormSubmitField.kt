/*
 * Models submitted form fields as a closed set of variants that Moshi can serialize. Each variant
 * fixes its `type` discriminator from a companion constant and carries a typed `value`.
 * AttachmentData, ContactData and HyperlinkData are payload shapes nested here, not
 * FormSubmitField subtypes.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * `type` is set only through subclass constructors, so a variant's discriminator is fixed when it
 * is created; in JSON it uses the name held in TYPE_FIELD.
 */
sealed class FormSubmitField(@Json(name = TYPE_FIELD) val type: String) {
    /**
     * This `type` is the attachment's own property and is unrelated to the discriminator, because
     * this class does not extend FormSubmitField.
     */
    @JsonClass(generateAdapter = true)
    data class AttachmentData(val name: String, val size: Int, val type: String, val uploadKey: String)

    /**
     * Both properties are nullable, so a contact may carry only a name or only an email.
     */
    @JsonClass(generateAdapter = true)
    data class ContactData(val name: String?, val email: String?)

    @JsonClass(generateAdapter = true)
    data class HyperlinkData(val text: String, val url: String)

    @JsonClass(generateAdapter = true)
    data class FormBooleanField(val value: Boolean) : FormSubmitField(BOOLEAN)
    @JsonClass(generateAdapter = true)
    data class FormStringField(val value: String) : FormSubmitField(STRING)
    @JsonClass(generateAdapter = true)
    data class FormMultiPicklistField(val value: List<String>) : FormSubmitField(MULTI_PICKLIST)
    /**
     * The date-time is kept as a raw string, and no format is checked here.
     */
    @JsonClass(generateAdapter = true)
    data class FormDateTimeField(val value: String) : FormSubmitField(DATE_TIME)
    @JsonClass(generateAdapter = true)
    data class FormHyperlinkField(val value: HyperlinkData) : FormSubmitField(HYPERLINK)
    @JsonClass(generateAdapter = true)
    data class FormContactField(val value: ContactData) : FormSubmitField(CONTACT)
    @JsonClass(generateAdapter = true)
    data class FormMultiContactField(val value: List<ContactData>) : FormSubmitField(MULTI_CONTACT)
    @JsonClass(generateAdapter = true)
    data class FormAttachmentsField(val value: List<AttachmentData>) : FormSubmitField(FILES)

    companion object {
        const val TYPE_FIELD = "type"
        const val BOOLEAN = "BOOLEAN"
        const val STRING = "STRING"
        const val MULTI_PICKLIST = "MULTI_PICKLIST"
        const val DATE_TIME = "DATE_TIME"
        const val HYPERLINK = "HYPERLINK"
        const val CONTACT = "CONTACT"
        const val MULTI_CONTACT = "MULTI_CONTACT"
        const val FILES = "FILES"
    }
}
