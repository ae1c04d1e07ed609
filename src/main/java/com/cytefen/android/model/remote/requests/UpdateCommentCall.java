/*
 * Changes the text of one comment on a sheet with a PUT to sheets/{sheetId}/comments/{replyId}
 * plus a date format query parameter. The body is {"text": ...}. processResult finds the "result"
 * field of the reply and hands it to the processor's editComment, and getResult asks the same
 * processor through the inherited path.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public final class UpdateCommentCall<T> extends SimplePutCall<T> {
    /**
     * Adds the editComment callback, which receives the parsed reply and the token of its result
     * entry.
     */
    public interface ResponseProcessor<T> extends SimplePutCall.ResponseProcessor<T> {
        void editComment(StructuredObject commentData, long rootToken) throws IOException;
    }

    public final long m_sheetId;
    public final long m_replyId;
    public final String m_text;
    public final ResponseProcessor<T> m_responseProcessor;

    public UpdateCommentCall(SessionCallContext context, long gridId, long replyId, String text, ResponseProcessor<T> responseProcessor) {
        super(context);
        // The grid id parameter is stored as the sheet id used in the path.
        m_sheetId = gridId;
        m_replyId = replyId;
        m_text = text;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        Uri.Builder builder = serverUri.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("comments")
                .appendPath(Long.toString(m_replyId));

        // Adds the date format query param
        builder = CommonCallUtil.addDateFormatQueryParam(builder);
        return builder.build();
    }

    @Override
    public void fillInput(OutputStream stream) throws IOException {
        JsonGenerator gen = new JsonGenerator(stream);
        gen.writeStartObject();
        gen.writeStringField("text", m_text);
        gen.writeEnd();
        gen.close();
    }

    @Override
    public void processResult(StructuredObject object, long rootToken) throws IOException {
        // A token of 0 means the reply has no "result" field; that throws IOException("missing
        // result") so editComment is never called with missing data.
        long commentData = object.getMapFieldValueToken(rootToken, "result");
        if (commentData == 0) {
            throw new IOException("missing result");
        }
        // The processor gets the whole parsed object and the token of the result entry, not the
        // root token.
        m_responseProcessor.editComment(object, commentData);
    }
}
