package com.cytefen.android.framework.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An attachment of a sheet, row or comment: the server's description of it, or, for a comment
 * attachment still on the device, its local uri (in [url]) and upload status. Downloading and
 * verifying are the extensions in model/AttachmentInfoExt.kt.
 */
@Parcelize
data class AttachmentInfo(
    @JvmField val id: Long = 0L,
    @JvmField val sheetId: Long = 0L,
    @JvmField val name: String? = null,
    @JvmField val attachmentType: String? = null,
    @JvmField val attachmentSubType: String? = null,
    @JvmField val mimeType: String? = null,
    @JvmField val url: String? = null,
    @JvmField val sizeInKb: Long = 0L,
    @JvmField val createdByEmail: String? = null,
    @JvmField val createdByName: String? = null,
    @JvmField val attachmentStatus: AttachmentStatus = AttachmentStatus.NONE
) : Parcelable {

    /** A comment attachment stored on the device, at [uri], with its upload status. */
    constructor(
        attachmentId: Long,
        sheetId: Long,
        name: String?,
        type: String? = null,
        mimeType: String?,
        uri: String?,
        attachmentStatus: AttachmentStatus
    ) : this(
        id = attachmentId, sheetId = sheetId, name = name, attachmentType = type, mimeType = mimeType, url = uri,
        attachmentStatus = attachmentStatus
    )

    /** A file that a web page offers for download. */
    constructor(mimeType: String?, url: String?, contentLength: Long) :
        this(mimeType = mimeType, url = url, sizeInKb = contentLength / 1024)

    @JvmField
    val type: String? = attachmentType

    /** Comment attachments from the device carry an upload status; the server's have NONE. */
    val isLocal: Boolean
        get() = attachmentStatus != AttachmentStatus.NONE

    enum class AttachmentStatus { NONE, PENDING, IN_PROGRESS, SUCCESS, FAILED }
}
