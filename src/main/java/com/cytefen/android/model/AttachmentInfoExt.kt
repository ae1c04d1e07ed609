/*
 * Turns server attachment payloads into AttachmentInfo values and starts remote calls that check
 * or fetch an attachment. The deprecated parser reads fields through tokens of a StructuredObject,
 * the other reads a decoded map, and both take sheetId from the caller, not from the payload.
 * verify and download build a request through the GridCallFactory with the session's call context
 * and return the future from session.remoteExecute; the plain functions at the end only delegate
 * to these extensions.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.model.remote.requests.GetAttachmentInfoResponseProcessor
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import com.cytefen.smsheet.async.CallbackFuture

import java.io.IOException

@Synchronized
fun AttachmentInfo.verify(session: Session, gridCallFactory: GridCallFactory): CallbackFuture<*> {
    val context = session.callContext
    // The processor ignores the returned data and yields null, so the future reports only whether
    // the info request completed or failed.
    return session.remoteExecute(gridCallFactory.createGetAttachmentInfoCall(context, sheetId, id, object : GetAttachmentInfoResponseProcessor<Void?> {
        @Throws(IOException::class)
        override fun setInfo(data: StructuredObject, token: Long) {}
        override fun getResult(): Void? = null
    }))
}

@Synchronized
fun AttachmentInfo.download(session: Session, cacheDir: String, destPath: String?, gridCallFactory: GridCallFactory): CallbackFuture<*> {
    val context = session.callContext
    // The response goes to a DownloadResponseProcessor built from the cache directory and the
    // nullable destination path.
    return session.remoteExecute(gridCallFactory.createDownloadAttachmentCall(context, sheetId, id, DownloadResponseProcessor(cacheDir, destPath)))
}

@Deprecated("")
@Throws(IOException::class)
fun StructuredObject.toAttachmentInfo(token: Long, forSheetId: Long): AttachmentInfo {
    // A createdBy token of 0 counts as absent and leaves both creator fields null; otherwise email
    // and name are read under that nested token.
    val createdByToken = getMapFieldValueToken(token, "createdBy")
    return AttachmentInfo(
        id = JsonUtil.parseLongValue("id", this, getMapFieldValueToken(token, "id")),
        sheetId = forSheetId,
        name = JsonUtil.parseStringValue("name", this, getMapFieldValueToken(token, "name")),
        attachmentType = JsonUtil.parseStringValue("attachmentType", this, getMapFieldValueToken(token, "attachmentType")),
        attachmentSubType = JsonUtil.parseStringValue("attachmentSubType", this, getMapFieldValueToken(token, "attachmentSubType"), null),
        mimeType = JsonUtil.parseStringValue("mimeType", this, getMapFieldValueToken(token, "mimeType"), null),
        url = JsonUtil.parseStringValue("url", this, getMapFieldValueToken(token, "url"), null),
        sizeInKb = JsonUtil.parseLongValue("sizeInKb", this, getMapFieldValueToken(token, "sizeInKb"), 0L),
        createdByEmail =  if (createdByToken!=0L) JsonUtil.parseStringValue("email", this,
            getMapFieldValueToken(createdByToken, "email"), null) else null,
        createdByName =  if (createdByToken!=0L) JsonUtil.parseStringValue("name", this,
            getMapFieldValueToken(createdByToken, "name"), null) else null
    )
}

fun List<AttachmentInfo>.toAttachment(commentThread: CommentThread): List<Attachment> {
    return map {
        // Every attachment takes the thread's lastCommentedAt as its time and the thread grid's
        // call factory.
        Attachment(commentThread, it, commentThread.lastCommentedAt, commentThread.grid.gridCallFactory)
    }
}

@Throws(IOException::class)
fun Map<String, Any?>.toAttachmentInfo(forSheetId: Long): AttachmentInfo {
    // A missing or non-map createdBy gives null here, and both creator fields then become null.
    val createdBy = this["createdBy"] as? Map<String, Any?>

    return AttachmentInfo(
        id = JsonUtil.parseLongValue("id", this),
        sheetId = forSheetId,
        name = JsonUtil.parseStringValue("name", this),
        attachmentType = JsonUtil.parseStringValue("attachmentType", this),
        attachmentSubType = getOrDefault("attachmentSubType", null) as String?,
        mimeType = getOrDefault("mimeType", null) as String?,
        url = getOrDefault("url", null) as String?,
        sizeInKb = JsonUtil.parseLongValue("sizeInKb", this, 0L),
        createdByEmail = createdBy?.getOrDefault("email", null) as String?,
        createdByName = createdBy?.getOrDefault("name", null) as String?
    )
}

@Deprecated("")
@Throws(IOException::class)
fun createAttachmentInfoFromStructuredObject(structuredObject: StructuredObject, rawDataToken: Long, forSheetId: Long): AttachmentInfo {
    return structuredObject.toAttachmentInfo(rawDataToken, forSheetId)
}

@Throws(IOException::class)
fun createAttachmentInfoFromMap(map: Map<String, Any?>, forSheetId: Long): AttachmentInfo {
    return map.toAttachmentInfo(forSheetId)
}

@Synchronized
fun verifyAttachment(attachmentInfo: AttachmentInfo, session: Session, gridCallFactory: GridCallFactory): CallbackFuture<*> {
    return attachmentInfo.verify(session, gridCallFactory)
}

@Synchronized
fun downloadAttachment(attachmentInfo: AttachmentInfo, session: Session, cacheDir: String, destPath: String?, gridCallFactory: GridCallFactory): CallbackFuture<*> {
    return attachmentInfo.download(session, cacheDir, destPath, gridCallFactory)
}
