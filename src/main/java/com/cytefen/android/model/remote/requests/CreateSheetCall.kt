/*
 * Builds a POST request that creates a sheet from a template and hands the response to a
 * caller-supplied processor. The constructor maps the parent type to a path segment once. getUri
 * nests "sheets" under that parent and chooses which related data the response includes. fillInput
 * writes the name and template id as the body, and processResult passes the "result" field's token
 * to addSheet.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class CreateSheetCall<T : Any?>(
    context: SessionCallContext,
    parentType: String?,
    private val _parentId: Long,
    private val _templateId: Long,
    private val _name: String,
    private val _includeData: Boolean,
    private val _responseProcessor: CreateSheetCall.ResponseProcessor<T>
) : SimplePostCall<T>(context) {
    private val _parentType: String?

    interface ResponseProcessor<T : Any?> :
        SimplePostCall.ResponseProcessor<T> {
        @Throws(IOException::class)
        fun addSheet(data: StructuredObject?, sheetToken: Long)
    }

    init {
        // If the lookup yields null, getUri leaves out both the parent segment and the parent id.
        _parentType = RemotePathLookup.getRemotePath(parentType)
    }

    override fun getResponseProcessor(): ResponseProcessor<T> {
        return _responseProcessor
    }

    override fun getUri(baseUri: Uri): Uri {
        val builder = baseUri.buildUpon()
        if (_parentType != null) {
            // Example: with parent segment P and id 42, the path ends in P/42/sheets.
            builder.appendPath(_parentType).appendPath(_parentId.toString())
        }
        builder.appendPath("sheets")
        // With data included the response carries the sheet's contents as well, not only its
        // filters and forms.
        if (_includeData) {
            builder.appendQueryParameter("include", "data,attachments,discussions,cellLinks,filters,forms,rules")

        } else {
            builder.appendQueryParameter("include", "filters,forms")
        }
        return builder.build()
    }

    override fun fillInput(generator: JsonGenerator) {
        generator.writeStartObject()
        generator.writeStringField("name", _name)
        generator.writeNumberField("fromId", _templateId)
        generator.writeEnd()
        generator.close()
    }

    override fun processResult(result: StructuredObject, root: Long) {
        // The whole result is passed along with the token so the processor can read the sheet's
        // fields from it.
        val sheetToken = result.getMapFieldValueToken(root, "result")
        _responseProcessor.addSheet(result, sheetToken)
    }
}
