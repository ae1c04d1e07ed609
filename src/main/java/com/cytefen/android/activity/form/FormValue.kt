/*
 * Defines the answers a form can hold, as a sealed family of immutable, parcelable values that
 * each pair one kind of content with a visibility flag. Visibility never changes in place:
 * updateVisibility returns a copy with the new flag and the same content. When the form is sent,
 * toFormSubmitField turns each value into the matching FormSubmitField DTO; some subclasses read
 * the FormDataField passed in, others ignore it. Each subclass writes its fields to a Parcel in a
 * fixed order, and its CREATOR must read them back in exactly that order, so adding or reordering
 * a field means changing both sides together.
 */
package com.cytefen.android.activity.form

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Every subclass carries its own CREATOR, so parcelling goes through the concrete type rather than
 * through FormValue.
 */
sealed class FormValue : Parcelable {
    /**
     * If true, the field should appear in the form at the user's current location.
     *
     * This property represents the visibility of a field only during execution of a single form.
     * A field should not be serialized to storage as invisible unless it is also being deleted,
     * since anything else will cause it to be re-initialized when the user next visits the form.
     */
    abstract val visible: Boolean

    /**
     * Returns a new [FormValue] with an updated visibility value.
     */
    abstract fun updateVisibility(isVisible: Boolean): FormValue

    /**
     * Returns a [FormSubmitField] holding the value stored by this [FormValue].
     */
    abstract fun toFormSubmitField(formDataField: FormDataField): FormSubmitField

    internal class FormString(
        val string: String,
        override val visible: Boolean = true
    ) : FormValue() {
        /**
         * The FormDataField argument is ignored here; the raw string is submitted unchanged.
         */
        override fun toFormSubmitField(formDataField: FormDataField) = FormSubmitField.FormStringField(string)

        override fun updateVisibility(isVisible: Boolean): FormValue = FormString(string, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(string)
            // Visibility is stored as an int 1 or 0 and read back with != 0, so any nonzero int
            // restores as visible.
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormString> {
            /**
             * Arguments are evaluated left to right, so the string is read before the visibility
             * int, matching writeToParcel.
             */
            override fun createFromParcel(source: Parcel) = FormString(source.readString(), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormString>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormString> = Creator()
        }
    }

    /**
     * Unlike FormString, visible has no default here, so every caller must state it.
     */
    internal class FormStringOption(
        val index: Int,
        val text: String,
        override val visible: Boolean
    ) : FormValue() {
        /**
         * Only text reaches the submitted field; index is kept in memory and in the parcel but is
         * never sent.
         */
        override fun toFormSubmitField(formDataField: FormDataField) = FormSubmitField.FormStringField(text)

        override fun updateVisibility(isVisible: Boolean) = FormStringOption(index, text, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Written as index, text, then visibility; the Creator below reads the same three
            // values in that order.
            dest.writeInt(index)
            dest.writeString(text)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormStringOption> {
            override fun createFromParcel(source: Parcel): FormStringOption {
                return FormStringOption(source.readInt(), source.readString(), source.readInt() != 0)
            }

            override fun newArray(size: Int) = arrayOfNulls<FormStringOption>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormStringOption> = Creator()
        }
    }

    internal class FormStringList(
        val stringList: List<String>,
        override val visible: Boolean = true
    ) : FormValue() {
        /**
         * The whole list is sent as a multi-picklist answer, in the list's order, even when it is
         * empty.
         */
        override fun toFormSubmitField(formDataField: FormDataField) = FormSubmitField.FormMultiPicklistField(stringList)

        override fun updateVisibility(isVisible: Boolean): FormValue = FormStringList(stringList, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeStringList pairs with createStringArrayList in the Creator, which rebuilds the
            // list as an ArrayList.
            dest.writeStringList(stringList)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormStringList> {
            override fun createFromParcel(source: Parcel) =
                    FormStringList(source.createStringArrayList(), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormStringList>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormStringList> = Creator()
        }
    }

    internal class FormSymbol(
        val submitText: String,
        val symbol: DisplayValue.Message,
        override val visible: Boolean = true
    ) : FormValue() {
        /**
         * Only submitText is sent; symbol is used for restoring the value and is not part of the
         * submission.
         */
        override fun toFormSubmitField(formDataField: FormDataField) = FormSubmitField.FormStringField(submitText)

        override fun updateVisibility(isVisible: Boolean): FormValue = FormSymbol(submitText, symbol, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(submitText)
            // The symbol is parcelled by its enum constant name, so renaming a
            // DisplayValue.Message constant would make valueOf throw IllegalArgumentException when
            // an older parcel is read.
            dest.writeString(symbol.name)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormSymbol> {
            override fun createFromParcel(source: Parcel): FormSymbol {
                return FormSymbol(source.readString(), DisplayValue.Message.valueOf(source.readString()),
                        source.readInt() != 0)
            }

            override fun newArray(size: Int) = arrayOfNulls<FormSymbol>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormSymbol> = Creator()
        }
    }

    /**
     * A value with no content.
     */
    internal class FormBlank(override val visible: Boolean = true) : FormValue() {
        /**
         * Always returns the empty string, whatever the visibility.
         */
        fun getString() = ""

        /**
         * A blank has no submit form, so callers must filter out FormBlank values before building
         * a submission, or this throws IllegalStateException.
         */
        override fun toFormSubmitField(formDataField: FormDataField): FormSubmitField {
            throw IllegalStateException()
        }

        override fun updateVisibility(isVisible: Boolean): FormValue = FormBlank(isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the visibility flag is written, because a blank has no content to store.
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormBlank> {
            override fun createFromParcel(source: Parcel) = FormBlank(source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormBlank>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormBlank> = Creator()
        }
    }

    internal class FormBoolean(
        val value: Boolean,
        override val visible: Boolean = true
    ) : FormValue() {
        override fun toFormSubmitField(formDataField: FormDataField) = FormSubmitField.FormBooleanField(value)

        override fun updateVisibility(isVisible: Boolean): FormValue = FormBoolean(value, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (value) 1 else 0)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormBoolean> {
            override fun createFromParcel(source: Parcel) = FormBoolean(source.readInt() != 0, source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormBoolean>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormBoolean> = Creator()
        }
    }

    internal class FormHyperlink(
        val text: String,
        val url: String,
        override val visible: Boolean = true
    ) : FormValue() {
        /**
         * Text and URL travel together as one HyperlinkData inside the hyperlink field.
         */
        override fun toFormSubmitField(formDataField: FormDataField) =
                FormSubmitField.FormHyperlinkField(FormSubmitField.HyperlinkData(text, url))

        override fun updateVisibility(isVisible: Boolean): FormValue = FormHyperlink(text, url, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
            dest.writeString(url)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormHyperlink> {
            override fun createFromParcel(source: Parcel) =
                    FormHyperlink(source.readString(), source.readString(), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormHyperlink>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormHyperlink> = Creator()
        }
    }

    internal class FormContact(
        val contact: Contact,
        override val visible: Boolean = true
    ) : FormValue() {
        override fun toFormSubmitField(formDataField: FormDataField) =
                FormSubmitField.FormContactField(contact.toFormContactData())

        override fun updateVisibility(isVisible: Boolean): FormValue = FormContact(contact, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable records the contact's class along with its data, so readParcelable
            // needs a class loader that can load Contact; the Creator uses this class's own
            // loader.
            dest.writeParcelable(contact, flags)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormContact> {
            override fun createFromParcel(source: Parcel) =
                    FormContact(source.readParcelable(FormContact::class.java.classLoader), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormContact>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormContact> = Creator()
        }
    }

    /**
     * Same shape as FormStringOption: index is parcelled but not submitted, and visible must be
     * passed explicitly.
     */
    internal class FormContactOption(
        val index: Int,
        val contact: Contact,
        override val visible: Boolean
    ) : FormValue() {
        /**
         * Converts only the one chosen contact, through the file-private toFormContactData helper.
         */
        override fun toFormSubmitField(formDataField: FormDataField) =
                FormSubmitField.FormContactField(contact.toFormContactData())

        override fun updateVisibility(isVisible: Boolean) = FormContactOption(index, contact, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(index)
            dest.writeParcelable(contact, flags)
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormContactOption> {
            override fun createFromParcel(source: Parcel) =
                    FormContactOption(source.readInt(), source.readParcelable(FormContactOption::class.java
                            .classLoader), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<FormContactOption>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormContactOption> = Creator()
        }
    }

    internal class FormContactList(
        val contactList: List<Contact>,
        override val visible: Boolean = true
    ) : FormValue() {
        /**
         * The cast assumes the field definition is a ContactField; any other FormDataField type
         * throws ClassCastException.
         */
        override fun toFormSubmitField(formDataField: FormDataField): FormSubmitField {
            if ((formDataField as ContactField).allowMultipleSelections) {
                // With multiple selections allowed, every contact is converted and submitted in
                // list order, and an empty list becomes an empty multi-contact field.
                val formContacts = contactList.map {
                    it.toFormContactData()
                }
                return FormSubmitField.FormMultiContactField(formContacts)
            } else {
                // With single selection, only the first contact is sent. A list of three contacts
                // submits just the first one, and an empty list throws IndexOutOfBoundsException.
                return FormSubmitField.FormContactField(contactList[0].toFormContactData())
            }
        }

        override fun updateVisibility(isVisible: Boolean): FormValue = FormContactList(contactList, isVisible)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The count is written first so the reader knows how many parcelables follow. Two
            // visible contacts are written as 2, contact, contact, 1.
            dest.writeInt(contactList.size)
            contactList.forEach { dest.writeParcelable(it, flags) }
            dest.writeInt(if (visible) 1 else 0)
        }

        internal class Creator : Parcelable.Creator<FormContactList> {
            override fun createFromParcel(source: Parcel): FormContactList {
                val contactArraySize = source.readInt()
                // The capacity comes straight from the parcel's count, so the list is sized once
                // for every contact that follows.
                val contactArray = ArrayList<Contact>(contactArraySize)

                (0 until contactArraySize).map {
                    contactArray.add(source.readParcelable<Contact>(FormContactList::class.java.classLoader))
                }

                // The visibility int is read last, after every contact, mirroring writeToParcel.
                return FormContactList(contactArray, source.readInt() != 0)
            }

            override fun newArray(size: Int) = arrayOfNulls<FormContactList>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormContactList> = Creator()
        }
    }

    internal class FormDate(
        val date: LocalDate,
        override val visible: Boolean = true
    ) : FormValue() {

        /**
         * Reads year, month and day in the order writeToParcel wrote them. Visibility here is a
         * byte rather than the int used by the other subclasses, so both sides must stay
         * byte-based.
         */
        constructor(parcel: Parcel) :
                this(LocalDate(parcel.readInt(), parcel.readInt(), parcel.readInt()), parcel.readByte() != 0.toByte())

        /**
         * A Joda LocalDate prints in ISO year-month-day form, so the submitted value does not
         * depend on the device locale, unlike getDisplayText.
         */
        override fun toFormSubmitField(formDataField: FormDataField) =
                FormSubmitField.FormStringField(date.toString())

        override fun updateVisibility(isVisible: Boolean): FormValue = FormDate(date, isVisible)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(date.year)
            dest.writeInt(date.monthOfYear)
            dest.writeInt(date.dayOfMonth)
            // Must remain a single byte to match the readByte in the parcel constructor above.
            dest.writeByte(if (visible) 1 else 0)
        }

        public override fun describeContents(): Int {
            return 0
        }

        /**
         * User-visible date string
         */
        fun getDisplayText(): String = DateTimeFormat.shortDate().print(date)

        companion object CREATOR : Parcelable.Creator<FormDate> {
            override fun createFromParcel(parcel: Parcel): FormDate {
                return FormDate(parcel)
            }

            override fun newArray(size: Int): Array<FormDate?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/**
 * Falls back to the email as the display name when name is null, and always sends the email as the
 * contact's address; it is shared by FormContact, FormContactOption and FormContactList.
 */
private fun Contact.toFormContactData(): FormSubmitField.ContactData {
    return FormSubmitField.ContactData(name ?: email, email)
}
