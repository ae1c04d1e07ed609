/*
 * Fetches every public template with a GET request and reports each one to a caller-supplied
 * processor. getUri asks for all templates with includeAll=true. processResult reads the "data"
 * array and calls addTemplate once per element, in array order.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class LoadSheetTemplatesCall<T : Any?>(
    context: SessionCallContext,
    private val _responseProcessor: ResponseProcessor<T>
) :
    SimpleGetCall<T>(context) {

    interface ResponseProcessor<T : Any?> :
        SimpleGetCall.ResponseProcessor<T> {
        @Throws(IOException::class)
        fun addTemplate(data: StructuredObject?, templateToken: Long)
    }

    override fun getResponseProcessor(): ResponseProcessor<T> {
        return _responseProcessor
    }

    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
            .appendPath("templates")
            .appendPath("public")
            .appendQueryParameter("includeAll", "true")
            .build()
    }

    @Throws(IOException::class)
    override fun processResult(result: StructuredObject, root: Long) {
        val arrayToken = result.getMapFieldValueToken(root, "data")
        // A zero token means the "data" field is absent, which is reported as an IOException
        // instead of treated as an empty list.
        if (arrayToken == 0L) {
            throw IOException("missing result")
        }
        val count = result.getArraySize(arrayToken)
        // Example: a three-element array gives addTemplate calls for indices 0, 1 and 2; an empty
        // array gives none.
        for (i in 0 until count) {
            val templateToken = result.getArrayElementValueToken(arrayToken, i)
            _responseProcessor.addTemplate(result, templateToken)
        }
    }
}
