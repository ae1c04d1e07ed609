/*
 * Sends a body-less POST to an internal service-license path keyed by the license id. It ignores
 * any response, so nothing is reported back to the caller.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject

class GrantLicenseCall<T>(
    context: SessionCallContext,
    private val licenseId: Long
) : SimplePostCall<T>(context) {

    /**
     * Returning null means no processor is given a response.
     */
    override fun getResponseProcessor(): ResponseProcessor<T>? {
        return null
    }

    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
            .appendPath("internal")
            .appendPath("serviceLicenseRequest")
            .appendPath(licenseId.toString())
            .build()
    }

    override fun fillInput(generator: JsonGenerator) {
        // Nothing is written, so the request goes out with an empty body.
        generator.close()
    }

    override fun processResult(result: StructuredObject, root: Long) {}
}
