/*
 * Declares decoding of an id string into an ApiId.DecodeResult, which DirectIdToApiIdDecoderImpl
 * implements.
 */
package com.cytefen.mobileshared

interface DirectIdToApiIdDecoder {
    fun decode(data: String): ApiId.DecodeResult
}
