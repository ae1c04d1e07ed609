@file:JvmName("FormAttachmentKt")

package com.cytefen.android.activity.form

import android.content.Context
import com.cytefen.android.apiclientprovider.StreamedHttpRequestBody
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import okhttp3.MultipartBody

/**
 * fileSize and mimeType must be non-null or the !! throws. Sizes above 2,147,483,647 bytes
 * overflow in toInt. Each element's target is its position in the list.
 */
fun List<FormAttachment>.toFormSubmitValue(): FormSubmitField = FormSubmitField.FormAttachmentsField(
  value = mapIndexed { index, it -> FormSubmitField.AttachmentData(
    name = it.name,
    size = it.fileSize!!.toInt(),
    type = it.mimeType!!,
    uploadKey = index.toString()
  )}
)

/**
 * Part names use the same index strings as target in toFormSubmitValue.
 */
fun List<FormAttachment>.toFormSubmitAttachmentList(context: Context) = mapIndexed { index, it ->
  MultipartBody.Part.createFormData(
    name = index.toString(),
    filename = it.name,
    body = StreamedHttpRequestBody(context, it.uri, it.mimeType!!)
  )
}
