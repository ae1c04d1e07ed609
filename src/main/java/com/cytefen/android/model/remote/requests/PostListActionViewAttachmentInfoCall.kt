/*
 * Asks an action view for information about one attachment with a POST whose body is a one-element
 * id array. It then passes the answer's first element to the GetAttachmentInfoResponseProcessor.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.model.util.CommonCallUtil
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.OutputStream

class PostListActionViewAttachmentInfoCall<T>(context: SessionCallContext,
                                              private val actionViewId: String,
                                              private val attachmentId: Long,
                                              private val responseProcessor: GetAttachmentInfoResponseProcessor<T>) :
    SimplePostCall<T>(context) {

    override fun getResponseProcessor() = responseProcessor

    override fun getUri(baseUri: Uri): Uri {
        return CommonCallUtil.addDateFormatQueryParam(
            baseUri.buildUpon()
                .appendPath("actionviews")
                .appendPath(actionViewId)
                .appendPath("attachmenturls")
        ).build()
    }

    override fun fillInput(stream: OutputStream) {
        // For attachment 42 the body is [42], and writeEnd closes the array before close.
        JsonGenerator(stream).apply {
            writeStartArray()
            writeNumber(attachmentId)
            writeEnd()
            close()
        }
    }

    /**
     * root is expected to be an array. The token of its element 0 and the whole result are handed
     * to setInfo, which does the reading.
     */
    override fun processResult(result: StructuredObject, root: Long) {
        val idx = result.getArrayElementValueToken(root, 0)
        responseProcessor.setInfo(result, idx)
    }
}
