@file:JvmName("FormAttachmentKt")

package com.cytefen.android.activity.form

import android.content.Context
import com.cytefen.android.apiclientprovider.StreamedHttpRequestBody
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import okhttp3.MultipartBody

/**
 * fileSize and mimeType must be non-null or the !! throws. Sizes above 2,147,483,647 bytes
 * overflow in toInt. indexOf finds the first equal element, so duplicates share a target.
 */
fun List<FormAttachment>.toFormSubmitValue(): FormSubmitField = FormSubmitField.FormAttachmentsField(
  value = map { FormSubmitField.AttachmentData(
    name = it.name,
    size = it.fileSize!!.toInt(),
    type = it.mimeType!!,
    uploadKey = indexOf(it).toString()
  )}
)

/**
 * Part names use the same index strings as target in toFormSubmitValue.
 */
fun List<FormAttachment>.toFormSubmitAttachmentList(context: Context) = map {
  MultipartBody.Part.createFormData(
    name = indexOf(it).toString(),
    filename = it.name,
    body = StreamedHttpRequestBody(context, it.uri, it.mimeType!!)
  )
}
