/*
 * Describes an attachments entry in a form and checks a chosen attachment list against its
 * required flag, file-count limit and total-size limit. The checks run in a fixed order, and only
 * the first failure is returned.
 */
package com.cytefen.android.activity.form

import android.content.Context
import com.cytefen.android.R

class AttachmentsField(
  key: String,
  val name: String?,
  val description: String?,
  private val required: Boolean,
  val maxIndividualFileSize: Long,
  private val maxCollectiveFileSize: Long,
  private val maxFileCount: Int
): FormField(key, true) {

  fun getLabel(context: Context) =
    createLabel(context, name, required)

  // returns null if valid, error otherwise
  fun checkValue(attachments: List<FormAttachment>): FormError? {
    return when {
      required && attachments.isEmpty() -> FormError(R.string.native_forms_value_is_required_error)
      attachments.size > maxFileCount ->
        FormError(R.plurals.native_forms_too_much_files_selected_error, maxFileCount)
      // A file with an unknown size counts as 0 bytes, so 3 MB plus an unknown file plus 2 MB sums
      // to 5 MB.
      attachments.map{ it.fileSize ?: 0L }.sum() > maxCollectiveFileSize ->
        FormError(R.plurals.native_forms_too_big_files_error, maxCollectiveFileSize.toMegabytes())
      else -> attachments.firstOrNull{ it.error != null }?.error
    }
  }

  /**
   * Integer division truncates, so 1,572,864 bytes becomes 1.
   */
  private fun Long.toMegabytes() = (this / (1024 * 1024)).toInt()
}
