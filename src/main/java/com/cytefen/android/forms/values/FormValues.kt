/*
 * Holds a form's values in a map keyed by field key, plus a separate attachment list, and tracks
 * whether the form is initialized, dirty and submitted. The initialized and submitted flags can be
 * raised but never lowered. Writes through set and addAttachment mark the form dirty only once it
 * has been initialized. save and restore round-trip the map, the attachments and all three flags
 * through a Bundle. toFormSubmitFieldMap and toFormDraftDataMap convert the stored values into the
 * shapes used for submitting and for draft saving.
 */
package com.cytefen.android.forms.values

import android.os.Bundle
import com.cytefen.android.apiclientprovider.dto.FormDraftValue
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.dto.FormSubmitField.FormBooleanField
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormBoolean

/**
 * A map of FormValue objects, keyed by field key.
 * A list of attachments is also maintained separately.
 */
class FormValues() {
    /**
     * Once set, this flag is never cleared.
     * Value and attachment changes made after it is set mark the form as dirty.
     */
    private var initialized: Boolean = false

    /**
     * This flag is set on a submit attempt. Once set, it is never cleared.
     */
    var submitted: Boolean = false
        set(value) {
            // Never allow "un-submitting" the form
            if (!field) {
                // Assignment only happens while the flag is false, so once it is true, later
                // attempts to set it to false are ignored.
                field = value
            }
        }

    /**
     * This flag controls whether the attachments, which exist outside the map, are included on submit.
     * Map entries each have their own visibility flag.
     */
    var attachmentsVisible = true

    /**
     * Keyed by field key; only set and restore add entries, and restore replaces the whole
     * contents.
     */
    private val map: HashMap<String, FormValue> = HashMap()
    private val _attachments: ArrayList<FormAttachment> = ArrayList()

    /**
     * Exposed read-only through dirty; it is never reset to false once initialized is true.
     */
    private var _dirty = false

    /**
     * This is set when a value is set or an attachment is added after the form is initialized.
     */
    val dirty: Boolean
        get() = _dirty

    /**
     * initDirty drives both flags: true yields a dirty, initialized form. false leaves initialized
     * false, so later writes keep the form clean until setInitialized(true) is called.
     */
    constructor(map: Map<String, FormValue>, initDirty: Boolean) : this() {
        this.map.putAll(map)
        _dirty = initDirty
        setInitialized(initDirty)
    }

    /**
     * Calls with false, or calls after the flag is already true, leave it unchanged.
     */
    fun setInitialized(value: Boolean) {
        // Never allow "un-initializing" the form
        if (!initialized) {
            initialized = value
        }
    }

    /**
     * Returns a new list on each read, so callers cannot change the internal attachment list
     * through it.
     */
    val attachments: List<FormAttachment>
        get() = _attachments.toList()

    fun restore(bundle: Bundle) {
        map.clear()
        // Expects a bundle produced by save; the !! throws if the nested map bundle or any of its
        // entries is missing.
        bundle.getParcelable<Bundle>(FIELD_VALUES_MAP)!!.apply {
            keySet().forEach { key ->
                map[key] = getParcelable(key)!!
            }
        }

        _attachments.clear()
        // A missing attachment list restores as empty rather than failing.
        _attachments.addAll(bundle.getParcelableArrayList(ATTACHMENTS) ?: emptyList())

        // dirty is copied as is, while initialized and submitted pass through their one-way
        // setters, so a flag already true on this instance stays true even if the bundle holds
        // false.
        _dirty = bundle.getBoolean(DIRTY)
        setInitialized(bundle.getBoolean(INITIALIZED))
        submitted = bundle.getBoolean(SUBMITTED)
    }

    fun save(bundle: Bundle) {
        // Field values go into a nested bundle so that field keys cannot collide with the
        // top-level flag and attachment keys.
        Bundle().also { mapBundle ->
            map.forEach {
                mapBundle.putParcelable(it.key, it.value)
            }

            bundle.putParcelable(FIELD_VALUES_MAP, mapBundle)
            bundle.putParcelableArrayList(ATTACHMENTS, _attachments)
            bundle.putBoolean(DIRTY, _dirty)
            bundle.putBoolean(INITIALIZED, initialized)
            bundle.putBoolean(SUBMITTED, submitted)
        }
    }

    operator fun get(key: String): FormValue? {
        return map[key]
    }

    operator fun set(key: String, value: FormValue) {
        map[key] = value
        // dirty takes the value of initialized, so writes made while the form is first being
        // filled leave it clean, and any later write marks it dirty.
        _dirty = initialized
    }

    fun addAttachment(attachment: FormAttachment) {
        _attachments.add(attachment)
        _dirty = initialized
    }

    /**
     * Throws for an invalid index, because the lookup happens before replaceAttachment's range
     * check.
     */
    fun renameAttachment(index: Int, newName: String) {
        val attachment = _attachments[index]
        replaceAttachment(index, FormAttachment(attachment.uri, newName, attachment.mimeType, attachment.fileSize, attachment.error))
    }

    /**
     * Throws IndexOutOfBoundsException for an invalid index.
     */
    fun removeAttachment(index: Int) {
        _attachments.removeAt(index)
    }

    /**
     * An index outside 0 until size is silently ignored.
     */
    fun replaceAttachment(index: Int, attachment: FormAttachment) {
        if (index in 0 until _attachments.size) {
            _attachments[index] = attachment
        }
    }

    /**
     * Returns the map in a submission-friendly format
     */
    fun toFormSubmitFieldMap(formDefinition: FormDefinition): Map<String, FormSubmitField> =
        HashMap<String, FormSubmitField>().apply {
            // Only data-field definitions are considered, so a value whose key matches no data
            // field is left out of the result.
            val dataFieldDefinitions = formDefinition.fieldDefinitions.filterIsInstance(FormDataFieldDefinition::class.java)

            // Blank and hidden values are skipped, and a value whose toFormSubmitField returns
            // null is omitted.
            map.forEach { (fieldTag, value) ->
                if (value !is FormBlank && value.visible) {
                    dataFieldDefinitions.find { fieldTag == it.key }?.let { fieldDefinition ->
                        value.toFormSubmitField(fieldDefinition)?.let { this[fieldTag] = it }
                    }
                }
            }

            // Runs after the loop, so it overwrites any EMAIL_RECEIPT entry the loop produced. A
            // hidden receipt is sent as false rather than omitted: visible true gives true, while
            // hidden gives false. The cast throws if the stored value is not a FormBoolean.
            map["EMAIL_RECEIPT"]?.also { emailReceiptFormValue ->
                val value = if (emailReceiptFormValue.visible) (emailReceiptFormValue as FormBoolean).value else false
                this["EMAIL_RECEIPT"] = FormBooleanField(value = value)
            }

            // Attachments are handled slightly differently
            if (_attachments.isNotEmpty() && attachmentsVisible) {
                // All attachments are collapsed into one ATTACHMENT entry, and only when the list
                // is non-empty and attachmentsVisible is true.
                this["ATTACHMENT"] = _attachments.toFormSubmitValue()
            }
        }

    /**
     * Returns the map in a draft-save-friendly format
     */
    fun toFormDraftDataMap(): Map<String, FormDraftValue> = map
        .filterValues { it !is FormBlank }
        .mapValues { (_, value) ->
            value.toFormDraftValue()
        }

    /**
     * Every piece of state is compared, including the three flags, so identical values with a
     * different dirty flag are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FormValues

        if (initialized != other.initialized) return false
        if (submitted != other.submitted) return false
        if (attachmentsVisible != other.attachmentsVisible) return false
        if (map != other.map) return false
        if (_attachments != other._attachments) return false
        if (_dirty != other._dirty) return false

        return true
    }

    /**
     * Combines the same six fields in the same order as equals, keeping equal instances' hashes
     * equal.
     */
    override fun hashCode(): Int {
        var result = initialized.hashCode()
        result = 31 * result + submitted.hashCode()
        result = 31 * result + attachmentsVisible.hashCode()
        result = 31 * result + map.hashCode()
        result = 31 * result + _attachments.hashCode()
        result = 31 * result + _dirty.hashCode()
        return result
    }

    /**
     * Attachments appear twice in the output: once one per line and once as the list's own string
     * form.
     */
    override fun toString(): String {
        val mapStr = StringBuilder().apply {
            map.forEach { entry ->
                append("\t${entry.key}=${entry.value}\n")
            }
        }.toString()
        val attachmentsStr = StringBuilder().apply {
            _attachments.forEach {
                append("\t${it}\n")
            }
        }.toString()

        return "FormValues(\n" +
            "\tinitialized=${initialized},\n" +
            "\tdirty=${dirty},\n" +
            "\tsubmitted=${submitted},\n" +
            "\tattachments=${attachmentsStr},\n" +
            "\tattachmentsVisible=${attachmentsVisible},\n" +
            "\t_map=[\n" +
            "${mapStr}" +
            "],\n" +
            "\t_attachments=${_attachments},\n" +
            "\t_dirty=${_dirty}\n" +
            ")"
    }

    /**
     * Bundle keys shared by save and restore; the two must use the same names.
     */
    companion object {
        private const val FIELD_VALUES_MAP = "field_values_map"
        private const val ATTACHMENTS = "attachments"
        private const val DIRTY = "dirty"
        private const val INITIALIZED = "initialized"
        private const val SUBMITTED = "submitted"
    }
}
