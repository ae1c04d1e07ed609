/*
 * Sends a caller-built request body to the server's imageurls endpoint with a POST and hands the
 * whole parsed response to setImageUrlResponse. The payload is serialized exactly as given.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public final class ResolveImageUrlCall<T>
    extends SimplePostCall<T>
{
    public interface ResponseProcessor<T>
        extends SimplePostCall.ResponseProcessor<T>
    {
        void setImageUrlResponse(StructuredObject result);
    }

    public final ResponseProcessor<T> m_responseProcessor;
    public final StructuredObject m_payload;

    public ResolveImageUrlCall(SessionCallContext context, StructuredObject payload, ResponseProcessor<T> responseProcessor)
    {
        super(context);
        m_payload = payload;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor()
    {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri serverUri)
    {
        Uri.Builder builder = serverUri.buildUpon();

        builder.appendPath("imageurls");

        return builder.build();
    }

    @Override
    public void fillInput(OutputStream outputStream)
        throws IOException
    {
        JsonGenerator jsonGenerator = new JsonGenerator(outputStream);
        // The whole payload tree is written starting from its root token, so the caller must have
        // built the complete request in the structured object.
        jsonGenerator.writeStructuredObject(m_payload, m_payload.getRootValueToken());
        jsonGenerator.close();
    }

    @Override
    public void processResult(StructuredObject result, long tok)
        throws IOException
    {
        // The processor receives the entire result object rather than a token into it, so it must
        // find the fields itself.
        m_responseProcessor.setImageUrlResponse(result);
    }
}
