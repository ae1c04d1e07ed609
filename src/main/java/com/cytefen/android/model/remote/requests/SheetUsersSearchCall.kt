/*
 * Builds a GET request that searches the users of one sheet by a text query and asks for profile
 * images in the reply. When the reply arrives, it is parsed into ContactInfo items and handed to
 * the caller-supplied processor. That same processor is also returned as the call's response
 * processor.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.google.gson.Gson
import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.model.dto.SheetUserSearchResults
import com.cytefen.smsheet.StructuredObject
import java.io.IOException

class SheetUsersSearchCall<T>(
        context: SessionCallContext,
        private val _query: String,
        private val _sheetId: Long?,
        private val _responseProcessor: ResponseProcessor<T>) : SimpleGetCall<T>(context) {

    override fun getResponseProcessor(): SimpleGetCall.ResponseProcessor<T> = _responseProcessor

    override fun getUri(baseUri: Uri): Uri {
        // _sheetId must be set before getUri runs, because the !! below throws
        // NullPointerException on null.
        val uriBuilder = baseUri.buildUpon()
                .appendPath("internal")
                .appendPath("atmentions")
                .appendPath(_sheetId!!.toString())
                .appendPath("contacts")
                .appendQueryParameter("include", "profileImage")
        // A blank or whitespace-only query sends no filter parameter at all.
        if (!_query.isBlank()) {
            uriBuilder.appendQueryParameter("filter", _query)
        }
        return uriBuilder.build()
    }

    @Throws(IOException::class)
    override fun processResult(result: StructuredObject, statusCode: Long) {
        // The StructuredObject is rendered to a JSON string and parsed again by Gson into the
        // typed results.
        val sheetResults = Gson().fromJson(result.toString(), SheetUserSearchResults::class.java)
        // A null result list becomes an empty list, so setResults is never handed null.
        _responseProcessor.setResults(sheetResults.result?.map { it.asContactInfo() } ?: emptyList())
    }

    interface ResponseProcessor<T> : SimpleGetCall.ResponseProcessor<T> {
        @Throws(IOException::class)
        fun setResults(results: List<ContactInfo>)
    }

}
