/*
 * Sends a PUT that updates a sheet's card-view settings and passes the sheet version from the
 * response to the caller. The call targets sheets/<id> under the base URI. Its body is a JSON
 * object holding one cardSettings object built from the params. The same ResponseProcessor is
 * returned to the base call and receives the version read from the reply.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.model.ColumnId
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.io.OutputStream

class UpdateCardSettingsCall(
    session: SessionCallContext,
    private val _sheetId: Long,
    private val _params: UpdateCardSettingsParams,
    private val _responseProcessor: ResponseProcessor
) : SimplePutCall<Void?>(session) {
    override fun getResponseProcessor(): ResponseProcessor {
        return _responseProcessor
    }

    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
            .appendPath("sheets")
            .appendPath(_sheetId.toString())
            .build()
    }

    /**
     * Writes {"cardSettings":{...}}. displayColumnIds, level and subtaskColumnId are written only
     * when non-null, and viewByColumnId is always written. Each writeEnd closes the most recently
     * opened array or object, so the final two close cardSettings and then the root object.
     */
    override fun fillInput(stream: OutputStream) {
        val jsonWriter = JsonGenerator(stream)
        val viewByColumnId: Long = _params.viewByColumnId
        jsonWriter.writeStartObject()
        jsonWriter.writeObjectFieldStart("cardSettings")
        val displayColumnIds: Collection<Long>? = _params.displayColumnIds
        if (displayColumnIds != null) {
            jsonWriter.writeArrayFieldStart("displayColumnIds")
            for (cid in displayColumnIds) {
                jsonWriter.writeNumber(cid)
            }
            jsonWriter.writeEnd()
        }
        val level: Number? = _params.level
        if (level != null) {
            jsonWriter.writeNumberField("level", level.toInt())
        }
        val subtaskColumnId: Number? = _params.subtaskColumnId
        if (subtaskColumnId != null) {
            val cid: Long = subtaskColumnId.toLong()
            // A non-null id that ColumnId reports as invalid is sent as an explicit JSON null
            // rather than left out.
            if (!ColumnId(cid).isValid) {
                jsonWriter.writeFieldName("subtaskColumnId")
                jsonWriter.writeNull()
            } else {
                jsonWriter.writeNumberField("subtaskColumnId", cid)
            }
        }
        jsonWriter.writeNumberField("viewByColumnId", viewByColumnId)
        jsonWriter.writeEnd()
        jsonWriter.writeEnd()
        jsonWriter.close()
    }

    override fun processResult(result: StructuredObject, tok: Long) {
        // A token of 0 means the field is absent, so a reply without "result" is treated as an I/O
        // failure.
        if (result.getMapFieldValueToken(tok, "result") == 0L) {
            throw IOException("Missing result")
        }
        // The version is optional; when it is absent the processor is not called at all.
        val versionToken: Long = result.getMapFieldValueToken(tok, "version")
        if (versionToken != 0L) {
            val version: Long = JsonUtil.parseLongValue("version", result, versionToken)
            _responseProcessor.setSheetVersion(version)
        }
    }

    interface ResponseProcessor : SimplePutCall.ResponseProcessor<Void?> {
        fun setSheetVersion(version: Long)
    }
}
