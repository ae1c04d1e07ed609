/*
 * Saves one card lane's name and collapsed state on a sheet column with a PUT, then checks the
 * reply. The result field must be there, and a version, when present, is handed to the
 * ResponseProcessor.
 */
package com.cytefen.android.model.remote.requests

import android.net.Uri
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.io.OutputStream

class UpdateCardLaneCall(
    session: SessionCallContext,
    private val sheetId: Long,
    private val laneSpec: LaneSpec,
    private val responseProcessor: ResponseProcessor
) : SimplePutCall<Void>(session) {

    override fun getResponseProcessor(): ResponseProcessor {
        return responseProcessor
    }

    /**
     * Sheet 5 and a lane whose column id is 9 give base/sheets/5/columns/9.
     */
    override fun getUri(baseUri: Uri): Uri {
        return baseUri.buildUpon()
            .appendPath("sheets")
            .appendPath("$sheetId")
            .appendPath("columns")
            .appendPath("${laneSpec.columnId.asLong}")
            .build()
    }

    @Throws(IOException::class)
    override fun fillInput(stream: OutputStream) {
        // Produces {"cardLanes":[{"name":...,"collapsed":...}]}. The run blocks only group the
        // writes, and each writeEnd must close the most recently opened object or array.
        val jsonGenerator = JsonGenerator(stream)
        jsonGenerator.writeStartObject()
        jsonGenerator.writeArrayFieldStart("cardLanes")
        run {
            jsonGenerator.writeStartObject()
            run {
                jsonGenerator.writeStringField("name", laneSpec.canonicalLaneName)
                jsonGenerator.writeBooleanField("collapsed", laneSpec.isCollapsed)
            }
            jsonGenerator.writeEnd()
        }
        jsonGenerator.writeEnd()
        jsonGenerator.writeEnd() // object
        jsonGenerator.close()
    }

    @Throws(IOException::class)
    override fun processResult(result: StructuredObject, root: Long) {
        val resultFieldToken = result.getMapFieldValueToken(root, "result")
        // A token of 0 is taken as an absent field, so a reply without result makes processResult
        // throw IOException.
        if (resultFieldToken == 0L) {
            throw IOException("Missing result")
        }
        val versionFieldToken = result.getMapFieldValueToken(root, "version")
        // version is optional; when it is missing, setSheetVersion is not called.
        if (versionFieldToken != 0L) {
            val sheetVersion = JsonUtil.parseLongValue("version", result, versionFieldToken)
            responseProcessor.setSheetVersion(sheetVersion)
        }
    }

    /**
     * Extends the PUT processor with a hook for the sheet version taken from the reply.
     */
    interface ResponseProcessor : SimplePutCall.ResponseProcessor<Void> {
        fun setSheetVersion(version: Long)
    }
}
