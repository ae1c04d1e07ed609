/*
 * Converts attachment lists into submit-form metadata, multipart upload parts and repository
 * records, and converts repository records back. The metadata and the parts both key each file by
 * its list position, so both must be built from the same list in the same order.
 */
package com.cytefen.android.forms.values

import android.content.Context

import com.cytefen.android.apiclientprovider.StreamedHttpRequestBody
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.repositories.forms.FormsRepository

import okhttp3.MultipartBody

fun List<FormAttachment>.toFormSubmitValue(): FormSubmitField {
    // Each entry's id is its index as a string, so the third file gets "2". fileSize and mimeType
    // are asserted non-null, so every attachment must have both before it is submitted.
    val attachmentList = mapIndexed { index, it ->
        FormSubmitField.AttachmentData(it.name, it.fileSize!!.toInt(), it.mimeType!!, index.toString())
    }
    return FormSubmitField.FormAttachmentsField(attachmentList)
}

fun List<FormAttachment>.toFormSubmitAttachmentList(context: Context): List<MultipartBody.Part> {
    return mapIndexed { index, it ->
        // The part name uses the same list position as the attachment id, so each file part lines
        // up with its AttachmentData entry.
        val partName = index.toString()
        // The body reads from the uri through the context, and mimeType must be non-null here too.
        val body = StreamedHttpRequestBody(context, it.uri, it.mimeType!!)
        MultipartBody.Part.createFormData(partName, it.name, body)
    }
}

fun List<FormAttachment>.toRepositoryAttachmentList(): List<FormsRepository.Attachment> {
    return map {
        FormsRepository.Attachment(it.uri, it.name, it.mimeType, it.fileSize)
    }
}

/**
 * error is not carried in either direction, so after a round trip through the repository it comes
 * back null.
 */
fun List<FormsRepository.Attachment>.toNativeFormAttachmentList(): List<FormAttachment> {
    return map {
        FormAttachment(it.uri, it.name, it.mimeType, it.fileSize)
    }
}
