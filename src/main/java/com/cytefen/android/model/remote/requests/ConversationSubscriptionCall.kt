/*
 * Sends a PUT that sets the subscription flag of one discussion in a sheet, using a one-field JSON
 * body and no response processor.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.OutputStream

class ConversationSubscriptionCall<T>(context: SessionCallContext, private val sheetId: Long,
                                      private val discussionId: Long, private val isSubscribed: Boolean) :
    SimplePutCall<T>(context) {
    override fun getUri(baseUri: Uri): Uri {
        // Sheet 7 and discussion 3 give base/internal/sheets/7/discussions/3/subscription.
        return baseUri.buildUpon()
            .appendPath("internal")
            .appendPath("sheets")
            .appendPath("${sheetId}")
            .appendPath("discussions")
            .appendPath("$discussionId")
            .appendPath("subscription")
            .build()
    }

    override fun fillInput(stream: OutputStream) {
        val jsonGenerator = JsonGenerator(stream)
        jsonGenerator.writeStartObject()
        // The flag goes out through a string field, so the body is {"isSubscribed":"true"} or
        // "false" as text, not a JSON boolean.
        jsonGenerator.writeStringField("isSubscribed", "$isSubscribed")
        jsonGenerator.writeEnd()
        jsonGenerator.close()
    }

    /**
     * Nothing is taken from the response here.
     */
    override fun processResult(result: StructuredObject, root: Long) {
    }

    override fun getResponseProcessor(): ResponseProcessor<T>? {
        return null
    }
}
