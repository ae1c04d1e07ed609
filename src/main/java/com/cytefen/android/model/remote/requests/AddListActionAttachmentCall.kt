/*
 * Builds the upload address for attaching a file to a row of an action view. The rest of the
 * upload is inherited from AddAttachmentCall, which receives the same parent id, type, file name
 * and stream provider.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.model.UploadStreamProvider
import com.cytefen.android.model.util.CommonCallUtil

class AddListActionAttachmentCall<T>(context: SessionCallContext, sheetId: Long, private val m_lavId: String,
                                     private val m_parentId: Long, private val m_parentType: String,
                                     fileName: String, streamProvider: UploadStreamProvider,
                                     responseProcessor: AddAttachmentCall.ResponseProcessor<T>) :
    AddAttachmentCall<T>(context, sheetId, m_parentId, m_parentType, fileName, streamProvider, responseProcessor) {
    /**
     * For lavId "abc" and parent 42 this gives base/actionviews/abc/rows/42/attachments, with
     * CommonCallUtil.addDateFormatQueryParam applied to the builder before build.
     */
    override fun getUri(baseUri: Uri): Uri {
        val builder = baseUri.buildUpon()
            .appendPath("actionviews")
            .appendPath(m_lavId)
            .appendPath("rows")
            .appendPath("$m_parentId")
            .appendPath("attachments")
        return CommonCallUtil.addDateFormatQueryParam(builder)
            .build()
    }
}
