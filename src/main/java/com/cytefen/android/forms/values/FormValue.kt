/*
 * Models the value a user has entered into one form field as a sealed, immutable hierarchy with
 * one data class per kind of value. Each variant carries a visibility flag, turns itself into a
 * draft DTO for saving and into a submit DTO for sending, and writes itself to an Android Parcel
 * by hand. Changing visibility never mutates a value; updateVisibility returns a copy. Every
 * CREATOR must read fields in exactly the order its writeToParcel writes them, so editing one side
 * means editing the other. FormBlank has no draft or submit form, so callers must skip blank
 * values before converting.
 */
package com.cytefen.android.forms.values

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormBooleanDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormContactDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormContactListDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormContactOptionDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormDateDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormHyperlinkDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormStringDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormStringListDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormStringOptionDraftValue
import com.cytefen.android.apiclientprovider.dto.FormDraftValue.FormSymbolDraftValue
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormBooleanField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormContactField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormHyperlinkField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormMultiContactField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormMultiPicklistField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormStringField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.HyperlinkData
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition.Validation
import com.cytefen.android.forms.definition.FormDataFieldDefinition.Validation.PhoneNumber
import com.cytefen.android.forms.definition.TextNumberFieldDefinition
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue.Message
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Being sealed, every subclass is declared here, so a when over a FormValue can be exhaustive
 * without an else branch.
 */
sealed class FormValue : Parcelable {
    /** Signifies whether this form value is currently visible in the form layout */
    abstract val visible: Boolean

    /** Creates a new FormValue with the given visiblity */
    abstract fun updateVisibility(isVisible: Boolean): FormValue

    /**
     * Converts the current FormValue to its draft representation
     */
    abstract fun toFormDraftValue(): FormDraftValue

    /**
     * Converts the current FormValue to a submittable format
     * @param formDataField The definition of the field being submitted
     */
    abstract fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormSubmitField?

    data class FormBlank(
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        // Always the empty text, so code reading string from a blank field gets "" rather than
        // needing a special case.
        val string: String
            get() = ""

        // Both conversions throw IllegalStateException for a blank, so draft and submit builders
        // must filter out FormBlank values before calling them.
        override fun toFormDraftValue(): FormDraftValue = throw IllegalStateException()

        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormSubmitField = throw IllegalStateException()

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Visibility travels as an int; createFromParcel treats any nonzero value as true.
            parcel.writeInt(if (visible) 1 else 0)
        }

        // Naming the companion CREATOR is how the Parcelable framework finds the factory for this
        // class.
        companion object CREATOR : Parcelable.Creator<FormBlank> {
            override fun createFromParcel(parcel: Parcel): FormBlank {
                return FormBlank(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormBlank?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormString(
        val string: String,
        val phoneFormat: FormDataFieldDefinition.Validation.PhoneNumber.Format? = null,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        /**
         * The optional phone format is carried into the draft as a FormData.PhoneFormat via the
         * member extension below; a null format stays null.
         */
        override fun toFormDraftValue(): FormStringDraftValue = FormStringDraftValue(string, phoneFormat?.toPhoneFormat())

        /**
         * The checks run in order, and both need a TextNumberFieldDefinition. With Percentage
         * validation a percent sign is appended, so "12.5" is submitted as "12.5%". With
         * PhoneNumber validation, when the text equals the format's own format string, null is
         * returned and no field is submitted for this value. With a null phoneFormat that
         * comparison is false, so the text is submitted. Any other definition submits the text
         * unchanged.
         */
        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormStringField? {
            return when {
                formDataField is TextNumberFieldDefinition && formDataField.validation is Validation.Percentage -> FormStringField("$string%")
                formDataField is TextNumberFieldDefinition && formDataField.validation is Validation.PhoneNumber && phoneFormat?.format == string -> null
                else -> FormStringField(string)
            }
        }

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(string)
            // A 0/1 marker precedes the optional nested Format so the reader knows whether a
            // Format follows.
            if (phoneFormat == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // The nested Format writes its own fields inline; createFromParcel reads it back
                // with the parcelize-generated creator for PhoneNumber.Format.
                phoneFormat.writeToParcel(parcel, flags)
            }

            parcel.writeInt(if (visible) 1 else 0)
        }

        /**
         * Declared as a member extension, so it is only callable inside FormString's scope. It
         * copies region, displayName, icon and format one to one.
         */
        fun PhoneNumber.Format.toPhoneFormat(): FormData.PhoneFormat = FormData.PhoneFormat(region, displayName, icon, format)

        companion object CREATOR : Parcelable.Creator<FormString> {
            override fun createFromParcel(parcel: Parcel): FormString {
                // Kotlin evaluates arguments left to right, so the reads happen in write order:
                // text, presence marker, optional Format, visibility.
                return FormString(
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcelableCreator<PhoneNumber.Format>().createFromParcel(parcel),
                        parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<FormString?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormBoolean(
        val value: Boolean,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        override fun toFormDraftValue(): FormDraftValue = FormBooleanDraftValue(value)

        /**
         * The field definition is ignored; the boolean is submitted as is.
         */
        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormBooleanField = FormBooleanField(value)

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Value first, then visibility; createFromParcel reads the two ints in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (value) 1 else 0)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormBoolean> {
            override fun createFromParcel(parcel: Parcel): FormBoolean {
                return FormBoolean(parcel.readInt() != 0, parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormBoolean?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormDate(
        val date: LocalDate,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        /**
         * Uses Joda's locale-dependent short date style for the default locale, so the shown text
         * varies by device locale while the stored date does not.
         */
        val displayText: String
            get() = DateTimeFormat.shortDate().print(date)

        /**
         * LocalDate.toDate() takes the start of that day in the JVM default time zone, so the
         * draft stores epoch milliseconds that depend on the device's zone.
         */
        override fun toFormDraftValue(): FormDraftValue = FormDateDraftValue(date.toDate().time)

        /**
         * LocalDate.toString() gives the ISO yyyy-MM-dd form, so submission is independent of
         * locale and zone, unlike the draft.
         */
        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormStringField = FormStringField(date.toString())

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        /**
         * Reads year, month and day as ints in the order writeToParcel writes them. Visibility is
         * read as a byte here, unlike the int used by the other variants, and must stay paired
         * with writeByte below.
         */
        constructor(parcel: Parcel) : this(
                LocalDate(parcel.readInt(), parcel.readInt(), parcel.readInt()),
                parcel.readByte() != 0.toByte()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(date.year)
            parcel.writeInt(date.monthOfYear)
            parcel.writeInt(date.dayOfMonth)
            // A byte, not an int, matching the secondary constructor's readByte.
            parcel.writeByte(if (visible) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FormDate> {
            override fun createFromParcel(parcel: Parcel): FormDate {
                return FormDate(parcel)
            }

            override fun newArray(size: Int): Array<FormDate?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormHyperlink(
        val text: String,
        val url: String,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        override fun toFormDraftValue(): FormDraftValue = FormHyperlinkDraftValue(text, url)

        /**
         * Text and URL are submitted together as one HyperlinkData.
         */
        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormHyperlinkField = FormHyperlinkField(HyperlinkData(text, url))

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            parcel.writeString(url)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormHyperlink> {
            override fun createFromParcel(parcel: Parcel): FormHyperlink {
                return FormHyperlink(parcel.readString(), parcel.readString(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormHyperlink?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike most variants, visible has no default and must be passed. The index is kept only for
     * the draft; submission sends the text alone.
     */
    data class FormStringOption(val index: Int, val text: String, override val visible: Boolean) : FormValue(), Parcelable {
        override fun toFormDraftValue(): FormDraftValue = FormStringOptionDraftValue(index, text)

        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormStringField = FormStringField(text)

        /**
         * Returns the narrower FormStringOption type, so callers keep the option's index and text
         * without a cast.
         */
        override fun updateVisibility(isVisible: Boolean): FormStringOption = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeString(text)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormStringOption> {
            override fun createFromParcel(parcel: Parcel): FormStringOption {
                return FormStringOption(parcel.readInt(), parcel.readString(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormStringOption?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormStringList(
        val stringList: List<String>,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        override fun toFormDraftValue(): FormDraftValue = FormStringListDraftValue(stringList)

        /**
         * The whole list is submitted as a multi-picklist, in its current order; an empty list is
         * passed through unchanged.
         */
        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormMultiPicklistField = FormMultiPicklistField(stringList)

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Paired with createStringArrayList on read, which rebuilds the list with the same
            // elements and order.
            parcel.writeStringList(stringList)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormStringList> {
            override fun createFromParcel(parcel: Parcel): FormStringList {
                return FormStringList(parcel.createStringArrayList(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormStringList?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormSymbol(
        val submitText: String,
        val symbol: Message,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        /**
         * The draft keeps both the submit text and the symbol, while submission below sends only
         * submitText.
         */
        override fun toFormDraftValue(): FormDraftValue = FormSymbolDraftValue(submitText, symbol)

        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormStringField = FormStringField(submitText)

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(submitText)
            // The enum is stored by constant name. Message.valueOf on read throws
            // IllegalArgumentException if the stored name no longer matches a constant.
            parcel.writeString(symbol.name)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormSymbol> {
            override fun createFromParcel(parcel: Parcel): FormSymbol {
                return FormSymbol(parcel.readString(), Message.valueOf(parcel.readString()), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormSymbol?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormContact(
        val contact: Contact,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        /**
         * Only name and email go into the draft; any other contact data is dropped there but kept
         * in the submit form via toFormContactData.
         */
        override fun toFormDraftValue(): FormDraftValue = FormContactDraftValue(contact.name, contact.email)

        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormContactField = FormContactField(contact.toFormContactData())

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable records the contact's class with its data, which is why the reader
            // must supply a class loader.
            parcel.writeParcelable(contact, flags)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormContact> {
            override fun createFromParcel(parcel: Parcel): FormContact {
                return FormContact(parcel.readParcelable(FormContact::class.java.classLoader), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormContact?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FormContactOption(
        val index: Int,
        val contact: Contact,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        /**
         * Wraps the same name/email contact draft used by FormContact together with the option
         * index.
         */
        override fun toFormDraftValue(): FormDraftValue {
            return FormContactOptionDraftValue(index, FormContactDraftValue(contact.name, contact.email))
        }

        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormContactField = FormContactField(contact.toFormContactData())

        /**
         * Returns the narrower FormContactOption type, like FormStringOption.
         */
        override fun updateVisibility(isVisible: Boolean): FormContactOption = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            // Index, contact, visibility: createFromParcel reads them in this order.
            parcel.writeParcelable(contact, flags)
            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormContactOption> {
            override fun createFromParcel(parcel: Parcel): FormContactOption {
                return FormContactOption(parcel.readInt(), parcel.readParcelable(FormContactOption::class.java.classLoader), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<FormContactOption?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class FormContactList(
        val contactList: List<Contact>,
        override val visible: Boolean = true
    ) : FormValue(), Parcelable {
        override fun toFormDraftValue(): FormDraftValue = FormContactListDraftValue(contactList.map { FormContactDraftValue(it.name, it.email) })

        /**
         * The definition is cast to ContactFieldDefinition, so any other definition type throws
         * ClassCastException. When multiple selections are allowed, every contact is submitted.
         * Otherwise only the first is sent and the rest are ignored, which requires a non-empty
         * list, since contactList[0] throws on an empty one.
         */
        override fun toFormSubmitField(formDataField: FormDataFieldDefinition): FormSubmitField {
            return if ((formDataField as ContactFieldDefinition).allowMultipleSelections)
                FormMultiContactField(contactList.map { it.toFormContactData() })
            else
                FormContactField(contactList[0].toFormContactData())
        }

        override fun updateVisibility(isVisible: Boolean): FormValue = copy(visible = isVisible)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count is written first so the reader knows how many contacts to read before the
            // visibility int.
            parcel.writeInt(contactList.size)
            contactList.forEach {
                parcel.writeParcelable(it, flags)
            }

            parcel.writeInt(if (visible) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FormContactList> {
            override fun createFromParcel(parcel: Parcel): FormContactList {
                return FormContactList(
                        List(parcel.readInt()) { parcel.readParcelable<Contact>(FormContactList::class.java.classLoader) },
                        parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<FormContactList?> {
                return arrayOfNulls(size)
            }
        }
    }

}
