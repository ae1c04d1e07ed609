/*
 * Coroutine wrapper for adding a link attachment: passes the four values unchanged to
 * addAttachmentLink and suspends on the returned result.
 */
package com.cytefen.android.activity.attachment

import com.cytefen.android.model.AttachmentHolder
import com.cytefen.android.util.await

suspend fun AwaitAddAttachmentLink(holder: AttachmentHolder, parentName: String,
                                   displayName: String, contentLink: String,
                                   contentTypeUrl: String) =
    holder.addAttachmentLink(parentName, displayName, contentLink, contentTypeUrl).await()
