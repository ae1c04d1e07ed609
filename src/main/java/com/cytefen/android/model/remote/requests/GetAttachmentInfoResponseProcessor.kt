/*
 * Response processor that serves both GET and POST calls, where setInfo receives the parsed
 * response and the token to read from.
 */
package com.cytefen.android.model.remote.requests

import com.cytefen.smsheet.StructuredObject
import java.io.IOException

interface GetAttachmentInfoResponseProcessor<T> : SimpleGetCall.ResponseProcessor<T>,
                                                  SimplePostCall.ResponseProcessor<T> {
    @Throws(IOException::class)
    fun setInfo(data: StructuredObject, token: Long)
}
