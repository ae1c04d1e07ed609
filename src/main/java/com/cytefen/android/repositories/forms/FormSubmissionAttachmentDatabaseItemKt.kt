/*
 * Converts repository attachments into database rows, and converts rows back into multipart parts
 * whose file bodies are streamed from their content URIs.
 */
@file:JvmName("FormSubmissionAttachmentDatabaseItemKt")

package com.cytefen.android.repositories.forms

import android.content.Context
import android.net.Uri
import com.cytefen.android.apiclientprovider.StreamedHttpRequestBody
import okhttp3.MultipartBody

/**
 * Keeps the uri in string form so that toFormSubmitAttachmentList can parse it back.
 */
internal fun FormsRepository.Attachment.toSubmissionDatabaseItem(
    submissionUuid: String
) = FormSubmissionAttachmentDatabaseItem(
    submissionUuid = submissionUuid,
    uri = uri.toString(),
    filename = name,
    mimeType = mimeType,
    filesize = fileSize
)

/**
 * Each part is named after its list position, so the first attachment is sent as "0" and the
 * second as "1". Every row must have a non-null mimeType.
 */
internal fun List<FormSubmissionAttachmentDatabaseItem>.toFormSubmitAttachmentList(context: Context) =
    mapIndexed { index, item ->
        MultipartBody.Part.createFormData(
            index.toString(),
            item.filename,
            StreamedHttpRequestBody(context, Uri.parse(item.uri), item.mimeType!!)
        )
    }
