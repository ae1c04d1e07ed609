/*
 * Sends a PUT to the internal cws lastseen endpoint with nothing written to the body. It supplies
 * no response processor and discards any result.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class WelcomeScreenSeenCall(
        context: SessionCallContext) : SimplePutCall<Void>(context) {

    override fun getResponseProcessor(): ResponseProcessor<Void>? {
        return null
    }

    /**
     * The reply is ignored, so the status code is never checked here.
     */
    override fun processResult(result: StructuredObject, statusCode: Long) {
    }

    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
                .appendPath("internal")
                .appendPath("cws")
                .appendPath("lastseen")
                .build()
    }

    @Throws(IOException::class)
    override fun fillInput(generator: JsonGenerator) {
        // The generator is closed with no fields written.
        generator.close()
    }
}
