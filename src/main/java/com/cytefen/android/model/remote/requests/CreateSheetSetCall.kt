/*
 * Builds a POST request that creates a sheet set from a template set and hands the response to a
 * caller-supplied processor. getUri targets an internal template_sets path, and fillInput sends
 * only the template set id. processResult then forwards the token of the response's "result" field
 * to addSheetSet.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class CreateSheetSetCall<T : Any?>(
    context: SessionCallContext,
    private val _templateSetId: Long,
    private val _responseProcessor: ResponseProcessor<T>
) : SimplePostCall<T>(context) {

    interface ResponseProcessor<T : Any?> :
        SimplePostCall.ResponseProcessor<T> {
        @Throws(IOException::class)
        fun addSheetSet(data: StructuredObject?, sheetToken: Long)
    }

    override fun getResponseProcessor(): ResponseProcessor<T> {
        return _responseProcessor
    }

    override fun getUri(baseUri: Uri): Uri {
        val builder = baseUri.buildUpon()
        builder.appendPath("internal").appendPath("template_sets")
        return builder.build()
    }

    override fun fillInput(generator: JsonGenerator) {
        // use closes the generator even if a write throws.
        generator.use { g: JsonGenerator ->
            g.writeStartObject()
            g.writeNumberField("id", _templateSetId)
            g.writeEnd()
        }
    }

    override fun processResult(result: StructuredObject, root: Long) {
        // The token and the full result go to the processor together, because the token only has
        // meaning within that result.
        val sheetToken = result.getMapFieldValueToken(root, "result")
        _responseProcessor.addSheetSet(result, sheetToken)
    }
}
