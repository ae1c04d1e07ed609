/*
 * Lets a coroutine add an attachment by suspending on the result of the holder's addAttachment
 * call through await.
 */
package com.cytefen.android.activity.attachment

import com.cytefen.android.model.AttachmentHolder
import com.cytefen.android.model.UploadStreamProvider
import com.cytefen.android.util.await

suspend fun AwaitAddAttachment(holder: AttachmentHolder, parentName: String, stream: UploadStreamProvider) =
    holder.addAttachment(parentName, stream).await()
