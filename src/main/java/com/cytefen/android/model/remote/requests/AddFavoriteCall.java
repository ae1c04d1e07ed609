/*
 * Builds a POST to the favorites path under the base URI whose JSON body is an array holding one
 * object with the item's type and numeric id. When the response arrives, it reads the integer
 * resultCode from the result map and tells the response processor whether the item is now a
 * favorite. The processor passed to the constructor is both returned to the superclass and given
 * the favorite flag.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/** Sends a POST /favorites call to add a favorite. */
public final class AddFavoriteCall<T> extends SimplePostCall<T> {
    public AddFavoriteCall(SessionCallContext context, String type, long id, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_type = type;
        m_id = id;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        return base.buildUpon().appendPath("favorites").build();
    }

    @Override
    protected void fillInput(JsonGenerator gen) throws IOException {
        // For type "sheet" and id 42 the body is [{"type":"sheet","objectId":42}]; the array wraps
        // a single object.
        gen.writeStartArray();
        gen.writeStartObject();
        gen.writeStringField("type", m_type);
        gen.writeNumberField("objectId", m_id);
        gen.writeEnd();
        gen.writeEnd();
        gen.close();
    }

    @Override
    protected void processResult(StructuredObject obj, long result) throws IOException {
        int resultCode = JsonUtil.parseIntValue("result code", obj, obj.getMapFieldValueToken(result, "resultCode"));
        // Any nonzero code is reported as not a favorite rather than raised as an error.
        m_responseProcessor.setIsFavorite(resultCode == 0);
    }

    private final String m_type;
    private final long m_id;
    private final ResponseProcessor<T> m_responseProcessor;

    /** Response processor for AddFavoriteCall. */
    public interface ResponseProcessor<T> extends SimplePostCall.ResponseProcessor<T> {
        void setIsFavorite(boolean isFav);
    }
}
