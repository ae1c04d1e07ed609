/*
 * Holds the current answer for each form field, keyed by field key, together with an ordered
 * attachment list and a dirty flag. Values come in through the map constructor or through set.
 * restore and save move the whole state into and out of an Android Bundle under fixed keys.
 * toFormSubmitFieldMap turns the state into submission fields by pairing each stored value with
 * the matching data field of a FormViewModel.
 */
package com.cytefen.android.activity.form

import android.os.Bundle
import com.cytefen.android.apiclientprovider.dto.FormSubmitField

class FormValues() {
    private val _map = HashMap<String, FormValue>()
    private val _attachments = ArrayList<FormAttachment>()
    /**
     * Only set turns this on; attachment edits leave it unchanged, and restore reads it back from
     * the bundle.
     */
    private var _dirty: Boolean = false
    var attachmentsVisible: Boolean = true

    constructor(map: Map<String, FormValue>) : this() {
        _map.putAll(map)
    }

    val dirty: Boolean get() = _dirty
    /**
     * toList returns a new list, so callers cannot change the internal attachments through it.
     */
    val attachments: List<FormAttachment> get() = _attachments.toList()

    fun restore(bundle: Bundle) {
        _map.clear()
        // Expects a bundle written by save; if the "field_values_map" entry is missing, the !!
        // throws.
        val fieldValuesBundle = bundle.getParcelable<Bundle>("field_values_map")!!
        fieldValuesBundle.keySet().forEach {
            _map[it] = fieldValuesBundle.getParcelable<FormValue>(it)!!
        }
        _attachments.clear()
        // A missing attachment list restores as empty.
        _attachments.addAll(bundle.getParcelableArrayList<FormAttachment>("attachments") ?: listOf())
        _dirty = bundle.getBoolean("dirty")
    }

    fun save(bundle: Bundle) {
        val fieldValuesBundle = Bundle()
        _map.forEach { fieldValuesBundle.putParcelable(it.key, it.value) }
        bundle.putParcelable("field_values_map", fieldValuesBundle)
        bundle.putParcelableArrayList("attachments", _attachments)
        bundle.putBoolean("dirty", _dirty)
    }

    operator fun get(key: String) = _map[key]

    operator fun set(key: String, value: FormValue) {
        _map[key] = value
        _dirty = true
    }

    fun addAttachment(attachment: FormAttachment) {
        _attachments.add(attachment)
    }

    fun renameAttachment(index: Int, newName: String) {
        val attachment = _attachments[index]
        // An out-of-range index throws here, before replaceAttachment's bounds check is reached.
        replaceAttachment(index, FormAttachment(attachment.uri, newName, attachment.mimeType, attachment.fileSize, attachment.error))
    }

    fun removeAttachment(index: Int) {
        _attachments.removeAt(index)
    }

    fun replaceAttachment(index: Int, attachment: FormAttachment) {
        // Indices outside the list are ignored without error.
        if ((index >= 0) && (index < _attachments.size)) {
            _attachments[index] = attachment
        }
    }

    fun toFormSubmitFieldMap(formViewModel: FormViewModel): Map<String, FormSubmitField> {
        val map = HashMap<String, FormSubmitField>()
        val dataFields = formViewModel.fields.filterIsInstance<FormDataField>()
        _map.forEach {
            // Blank or hidden values are skipped, and keys with no matching FormDataField are
            // dropped below.
            if ((it.value is FormValue.FormBlank) || (!it.value.visible)) {
                return@forEach
            }
            dataFields.firstOrNull { f -> f.key == it.key }?.let { field -> map[it.key] = it.value.toFormSubmitField(field) }
        }
        _map["EMAIL_RECEIPT"]?.let {
            // A hidden receipt is sent as false; the cast assumes the stored value is a
            // FormBoolean.
            map["EMAIL_RECEIPT"] = FormSubmitField.FormBooleanField(if (it.visible) (it as FormValue.FormBoolean).value else false)
        }

        // Attachments are sent only when the list is non-empty and attachmentsVisible is true.
        if (_attachments.isNotEmpty() && attachmentsVisible) {
            map["ATTACHMENT"] = _attachments.toFormSubmitValue()
        }
        return map
    }
}
