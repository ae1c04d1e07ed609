package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Initiate an API call to add a new comment to an existing comment thread.
 */
public final class AddCommentCall<T> extends SimplePostCall<T> {
    /**
     * The ID of the sheet containing the target comment thread.
     */
    private final long m_sheetId;

    /**
     * The ID of the comment thread.
     */
    private final long m_commentThreadId;

    /**
     * The comment content to send.
     */
    private final String m_commentText;

    /**
     * The response processor to handle the response.
     */
    private final ResponseProcessor<T> m_responseProcessor;

    /**
     * The response processor to handle the response.
     */
    public interface ResponseProcessor<T> extends SimplePostCall.ResponseProcessor<T> {
        /**
         * Handle the data returned by the specified token.
         *
         * @param structuredObject the structured object to process
         * @param comment the comment token to process
         */
        public void addComment(StructuredObject structuredObject, long comment) throws IOException;
    }

    public AddCommentCall(SessionCallContext context, long sheetId, long commentThreadId, String commentText, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_sheetId = sheetId;
        m_commentThreadId = commentThreadId;
        m_commentText = commentText;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        // Uri.Builder keeps the path and the query separately. Appending "comments" after the
        // query parameters still gives a path like sheets/12/discussions/34/comments, carrying
        // include=profileImage and the date-format parameter.
        return CommonCallUtil.addDateFormatQueryParam(base.buildUpon().appendPath("sheets").appendPath(Long.toString(m_sheetId)).appendPath("discussions").appendPath
                (Long.toString(m_commentThreadId))
                .appendQueryParameter("include", "profileImage"))
                .appendPath("comments").build();
    }

    @Override
    protected void fillInput(JsonGenerator g) throws IOException {
        // The body is {"text": <comment>}. The generator is closed here once the object is
        // complete.
        g.writeStartObject();
        g.writeStringField("text", m_commentText);
        g.writeEnd();
        g.close();
    }

    @Override
    protected void processResult(StructuredObject structuredObject, long result) throws IOException {
        // A token of 0 means the response has no "result" field. That is treated as a failed call,
        // and the processor is not invoked.
        final long resultObjToken = structuredObject.getMapFieldValueToken(result, "result");
        if (resultObjToken == 0) {
            throw new IOException("missing result");
        }

        m_responseProcessor.addComment(structuredObject, resultObjToken);
    }
}
