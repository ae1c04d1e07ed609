/*
 * Defines an attachments field that checks a list of attachments against a required flag, a
 * maximum file count and a total size limit, and builds its label from the name and required flag.
 */
package com.cytefen.android.forms.definition

import android.content.Context
import com.cytefen.android.forms.R
import com.cytefen.android.forms.values.FormAttachment
import com.cytefen.android.forms.values.FormError

class AttachmentsFieldDefinition(
        key: String,
        val name: String?,
        val description: CharSequence?,
        private val required: Boolean,
        val maxIndividualFileSize: Long,
        private val maxCollectiveFileSize: Long,
        private val maxFileCount: Int) : FormFieldDefinition(key, true) {
    /**
     * Returns the first failing check in this order; if none fails, it returns the first error
     * carried by an attachment, or null.
     */
    fun checkValue(attachments: List<FormAttachment>) = when {
        required && attachments.isEmpty() ->
            FormError(R.string.native_forms_error_required_field)
        attachments.size > maxFileCount ->
            FormError(R.plurals.native_forms_too_much_files_selected_error, maxFileCount)
        // Attachments with unknown size count as zero bytes toward the total.
        attachments.map { it.fileSize ?: 0L }.sum() > maxCollectiveFileSize ->
            FormError(R.plurals.native_forms_too_big_files_error, maxCollectiveFileSize.toMegabytes())
        else -> attachments.firstOrNull { it.error != null }?.error
    }

    fun getLabel(context: Context) = createLabel(context, name, required)

    /**
     * Integer division truncates, so a limit of 1572864 bytes is reported as 1 MB.
     */
    private fun Long.toMegabytes() = (this / (1024 * 1024)).toInt()
}
