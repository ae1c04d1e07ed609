/*
 * Builds a POST to an internal quick-access email path for one object, identified by id and
 * ObjectType. fillInput sends both values as JSON. processResult hands the response's root token
 * to the caller's setResult.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class QuickAccessCall<T : Any?>(
    context: SessionCallContext,
    private val _id: Long,
    private val _objectType: ObjectType,
    private val _responseProcessor: ResponseProcessor<T>
) : SimplePostCall<T>(context) {


    interface ResponseProcessor<T : Any?> :
        SimplePostCall.ResponseProcessor<T> {
        @Throws(IOException::class)
        fun setResult(data: StructuredObject?, responseToken: Long)
    }

    override fun getResponseProcessor(): ResponseProcessor<T> {
        return _responseProcessor
    }

    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
            .appendPath("internal")
            .appendPath("emailQuickAccessForDesktop")
            .build()
    }

    override fun fillInput(generator: JsonGenerator) {
        generator.use { g: JsonGenerator ->
            g.writeStartObject()
            g.writeNumberField("id", _id)
            // This reads the enum's toString property, which holds the value the server receives.
            g.writeStringField("type", _objectType.toString)
            g.writeEnd()
        }
    }

    override fun processResult(result: StructuredObject, root: Long) {
        // Unlike the other calls here, no "result" field is unwrapped; the processor gets the root
        // token and reads the response itself.
        _responseProcessor.setResult(result, root)
    }
}
