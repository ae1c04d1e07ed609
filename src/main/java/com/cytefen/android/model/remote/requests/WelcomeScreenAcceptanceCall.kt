/*
 * Sends a PUT to the internal cws licenseacceptance endpoint with nothing written to the body. It
 * supplies no response processor and ignores any result returned.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class WelcomeScreenAcceptanceCall(
        context: SessionCallContext) : SimplePutCall<Void>(context) {

    /**
     * Returning null means no caller is notified of the response.
     */
    override fun getResponseProcessor(): ResponseProcessor<Void>? {
        return null
    }

    override fun processResult(result: StructuredObject, statusCode: Long) {
    }

    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
                .appendPath("internal")
                .appendPath("cws")
                .appendPath("licenseacceptance")
                .build()
    }

    @Throws(IOException::class)
    override fun fillInput(generator: JsonGenerator) {
        // Closes the generator without writing any fields first.
        generator.close()
    }
}
