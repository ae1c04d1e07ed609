package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Remote call to load sheet comment thread.
 *
 * @param <T> the type of the result object from the call
 */
public final class LoadCommentThreadCall<T> extends SimpleGetCall<T> {
    /**
     * Response processor interface.
     *
     * @param <T> the type of the result object from the call
     */
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T> {
        /**
         * Add a comment description to database and adds it to the comment thread.
         * Optional column values are NULL.
         *
         * @param object data stream holding json data
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        void addComment(StructuredObject object, long token) throws IOException;

        /**
         * Add a comment attachment to the database and adds it to a comment.
         * Optional column values are NULL.
         *
         * @param object data stream holding json data
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        void addAttachment(StructuredObject object, long token) throws IOException;

        /**
         * Set title of the discussion thread.
         *
         * @param title to set
         */
        void setTitle(String title);

        /**
         * Set number of comments in thread.
         *
         * @param count number of comments
         */
        void setCommentCount(int count);
    }

    public final LoadCommentThreadCall.ResponseProcessor<T> m_responseProcessor;
    public final long m_sheetId;
    public final long m_commentThreadId;

    /**
     * Remote call to load sheet comment thread.
     *
     * @param context context to use for the call
     * @param sheetId sheet ID
     * @param commentThreadId comment thread ID
     * @param responseProcessor the response processor to handle the call
     */
    public LoadCommentThreadCall(SessionCallContext context, long sheetId, long commentThreadId,
                                 LoadCommentThreadCall.ResponseProcessor<T> responseProcessor) {
        super(context);

        m_sheetId = sheetId;
        m_commentThreadId = commentThreadId;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public LoadCommentThreadCall.ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri partialUri) {
        // For sheet 12 and thread 34 this gives
        // <partial>/sheets/12/discussions/34?include=attachments,discussions,profileImage, plus
        // the date format parameter added next.
        Uri.Builder builder = partialUri.buildUpon()
            .appendPath("sheets")
            .appendPath(Long.toString(m_sheetId))
            .appendPath("discussions")
            .appendPath(Long.toString(m_commentThreadId))
            .appendQueryParameter("include", "attachments,discussions,profileImage");
        // The builder is reassigned from the helper's return value, so its result is what gets
        // built.
        builder = CommonCallUtil.addDateFormatQueryParam(builder);
        return builder.build();
    }

    @Override
    public void processResult(StructuredObject object, long objectToken) throws IOException {
        // null is passed as the final argument here, and the title is set before any comment is
        // delivered.
        String title = JsonUtil.parseStringValue("title",
            object, object.getMapFieldValueToken(objectToken, "title"), null);
        m_responseProcessor.setTitle(title);

        // read comments
        long commentsToken = object.getMapFieldValueToken(objectToken, "comments");
        // With no comments array, setCommentCount is never called and no comments are added.
        if (commentsToken != 0) {
            int commentCount = object.getArraySize(commentsToken);

            // The count is reported before the first addComment.
            m_responseProcessor.setCommentCount(commentCount);

            // Zero element tokens are not filtered, and unlike GridResponseHandler there is no
            // interrupt check in these loops.
            for (int i = 0; i < commentCount; ++i) {
                long valueToken = object.getArrayElementValueToken(commentsToken, i);
                processComment(object, valueToken);
            }
        }
    }

    /**
     * The comment is delivered first, then its own attachments, so each addAttachment belongs to
     * the comment just added.
     */
    public final void processComment(StructuredObject object, long commentToken) throws IOException {
        m_responseProcessor.addComment(object, commentToken);

        // read comment attachments
        long attachmentsToken = object.getMapFieldValueToken(commentToken, "attachments");
        if (attachmentsToken != 0) {
            int attachmentCount = object.getArraySize(attachmentsToken);
            for (int i = 0; i < attachmentCount; ++i) {
                long valueToken = object.getArrayElementValueToken(attachmentsToken, i);
                m_responseProcessor.addAttachment(object, valueToken);
            }
        }
    }
}
