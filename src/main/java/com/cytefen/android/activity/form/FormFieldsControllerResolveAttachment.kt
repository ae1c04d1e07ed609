package com.cytefen.android.activity.form

import android.content.ContentResolver
import android.net.Uri
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.content.FileDataProvider
import com.cytefen.android.forms.values.FormAttachment
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.LocalCopyPolicy
import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.UrlUtil
import java.io.File

/**
 * Copy the given [fileUrl] to a local file.
 *
 * @param contentResolver Content resolver for the [fileUrl].
 * @param fileUrl The content Uri of the file to be copied.
 */
internal fun FormFieldsController.resolveAttachmentResult(
    externalFile: ExternalFile,
    contentResolver: ContentResolver,
    fileUrl: Uri
): FormFieldsController.ResolveAttachmentResult {
    var localBitmap: LocalBitmap? = null
    val formAttachment: FormAttachment
    var error: FormError? = null
    try {
        externalFile.resolve(true)

        // Check if a duplicate file exists. If a file with the same name, type and size is already attached then exit with exception.
        for (attachment in _values.attachments) {
            // Files count as duplicates when MIME type, name and size all match. File content is
            // never compared.
            if (attachment.mimeType == externalFile.mimeType && attachment.name == externalFile.fileName && attachment.fileSize == externalFile.size) {
                throw FormFieldsController.DuplicateFileException()
            }
        }

        // A file exactly at the limit is accepted.
        if (externalFile.size > _formDefinition.attachmentsField!!.maxIndividualFileSize) {
            throw FormFieldsController.FileExceedsSizeLimit()
        }

        val formDir = File(AppController.getInstance().nativeFormDir, _formPublishKey)
        val fileName = externalFile.fileName
        val localCopyFile = File(formDir, fileName)
        // This rejects names such as "../x" that resolve outside formDir. The trailing separator
        // stops a sibling directory whose name merely starts with the key from passing the check.
        if (!localCopyFile.canonicalPath.startsWith(formDir.canonicalPath + File.separator)) {
            throw IllegalArgumentException("Invalid attachment file name")
        }
        // This creates the parent directories and an empty target file. It is passed to the copy
        // step rather than run here.
        val createLocalCopy = {
            localCopyFile.parentFile?.mkdirs()
            localCopyFile.createNewFile()
            localCopyFile
        }

        if (FileTypeLookup.isRasterImage(externalFile.mimeType)) {
            // The file is the local copy
            localBitmap = LocalBitmap(externalFile, contentResolver, true, LocalCopyPolicy { createLocalCopy() })
        } else {
            // put the data in a local copy for posting
            externalFile.obtainFile {
                createLocalCopy()
            }
        }

        // When the reported type is unknown, the type is guessed from the extension in fileUrl.
        val resolvedMimeType = if (UrlUtil.isUnknownMimeType(externalFile.mimeType)) UrlUtil.getMimeTypeFromExtension(fileUrl) else externalFile.mimeType
        // If no local copy exists, the original content Uri is posted instead.
        val resolvedFileUrl: Uri = if (localCopyFile.exists()) {
            FileDataProvider.getUriForForms(localCopyFile)
        } else {
            if (accountInfoRepository.getAsyncFormsEnabled()) {
                // only need to report this error if the async forms feature is enabled
                metricsProvider.reportNonFatal(Exception("[FORMS_ATTACHMENTS] Couldn't create a local copy. Falling back to content uri = %s"), fileUrl.toString())
            }
            fileUrl
        }
        val result = FormAttachment(resolvedFileUrl, externalFile.fileName, resolvedMimeType, externalFile.size, null)
        return FormFieldsController.ResolveAttachmentResult(result, localBitmap)
    } catch (fe: FormFieldsController.FileExceedsSizeLimit) {
        error = FormError(R.plurals.native_forms_too_big_single_file_error, _formDefinition.attachmentsField!!.maxIndividualFileSize.toMegabytes())
        // default to avoid null references below (we know an error is returned)
        formAttachment = FormAttachment(fileUrl, externalFile.fileName, externalFile.mimeType, externalFile.size, error)
    } catch (de: FormFieldsController.DuplicateFileException) {
        error = FormError(R.string.attachments_error_duplicate_file)
        // default to avoid null references below (we know an error is returned)
        formAttachment = FormAttachment(fileUrl, externalFile.fileName, externalFile.mimeType, externalFile.size, error)
    } catch (t: Throwable) {
        // Details may not have been resolved on this path, so a placeholder name is used and type
        // and size are left null.
        val fileName = ownerActivity.getString(R.string.attachments_error_file_name)
        error = FormError(R.string.attachments_error_generic)
        // default to avoid null references below (we know an error is returned)
        formAttachment = FormAttachment(fileUrl, fileName, null, null, error)
    }
    // Every failure path returns an attachment carrying its error and no bitmap.
    return FormFieldsController.ResolveAttachmentResult(formAttachment, null)
}
