package com.cytefen.android.model.remote.requests

import com.cytefen.smsheet.StructuredObject

interface GetAttachmentInfoResponseProcessor<T> : SimpleGetCall.ResponseProcessor<T>,
                                                  SimplePostCall.ResponseProcessor<T> {
    /**
     * Gets the parsed response and the token of the value inside it to read.
     */
    fun setInfo(data: StructuredObject, token: Long)
}
