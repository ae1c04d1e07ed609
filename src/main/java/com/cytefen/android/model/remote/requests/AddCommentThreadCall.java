/*
 * Starts a discussion on a parent object by POSTing a first comment to its discussions endpoint.
 * The URI follows the same rule as attachments: sheets and reports are addressed directly, and any
 * other parent sits under sheets/{sheetId}. fillInput writes the body as a single nested "comment"
 * object holding the text. On success the token of the "result" field goes to the processor's
 * setResult.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public final class AddCommentThreadCall<T> extends SimplePostCall<T> {
    public final long m_sheetId;
    public final long m_parentId;
    public final String m_parentType;
    public final String m_comment;
    public final ResponseProcessor<T> m_responseProcessor;

    public AddCommentThreadCall(SessionCallContext context, long sheetId, long parentId, String parentType,
                         String comment, ResponseProcessor<T> dataSetter) {
        super(context);
        m_sheetId = sheetId;
        m_parentId = parentId;
        // The parent type is mapped to its remote path segment before being stored, and
        // isSheetOrReport compares against this mapped value.
        String pluralParentType = RemotePathLookup.getRemotePath(parentType);
        m_parentType = pluralParentType;
        m_comment = comment;
        m_responseProcessor = dataSetter;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        Uri.Builder uri = serverUri.buildUpon();
        // For example, a sheet parent with id 4 gives sheets/4/discussions, while another parent
        // type is nested under the sheet id.
        if(!isSheetOrReport()) uri.appendPath("sheets").appendPath(Long.toString(m_sheetId));
        uri.appendPath(m_parentType)
                .appendPath(Long.toString(m_parentId))
                .appendPath("discussions");
        uri = CommonCallUtil.addDateFormatQueryParam(uri);
        return uri.build();
    }

    @Override
    public void fillInput(OutputStream stream) throws IOException {
        JsonGenerator jso = new JsonGenerator(stream);
        jso.writeStartObject();
        // Writes {"comment":{"text":...}}; the two writeEnd calls close the inner object and then
        // the outer one, in that order.
        jso.writeObjectFieldStart("comment");
        jso.writeStringField("text", m_comment);
        jso.writeEnd();
        jso.writeEnd();

        jso.close();
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public void processResult(StructuredObject jso, long documentToken)
            throws IOException {
        long jsonToken = jso.getMapFieldValueToken(documentToken, "result");
        // A zero token means the "result" field is absent, so setResult is never called with an
        // invalid token.
        if (jsonToken == 0) {
            throw new IOException("missing result");
        }

        m_responseProcessor.setResult(jso, jsonToken);
    }

    private boolean isSheetOrReport() {
        return "sheets".equalsIgnoreCase(m_parentType) ||
                "reports".equalsIgnoreCase(m_parentType);
    }

    /**
     * Adds setResult to the base post-call processor, receiving the parser and the non-zero
     * "result" token.
     */
    public interface ResponseProcessor<T> extends SimplePostCall.ResponseProcessor<T> {
        void setResult(StructuredObject jso, long result) throws IOException;
    }
}
