package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * POST sheets/{sheetId}/updaterequests. The response body is ignored and no response processor is
 * offered.
 */
public final class UpdateRequestCall extends SimplePostCall<Void> {
    public final long m_sheetId;
    public final long[] m_rowIds;
    public final String[] m_to;
    public final long[] m_toGroup;
    public final String m_subject;
    public final String m_message;
    public final boolean m_ccMe;
    public final Boolean m_includeAttachments;
    public final Boolean m_includeComments;
    public final long[] m_columnIds;

    /**
     * Create a new update request call.
     *
     * @param context context that will provide session token
     * @param sheetId sheet to send the request from
     * @param rowIds row IDs included in the request
     * @param to array of email address strings to send the request to, or null
     * @param toGroup array of group IDs to send the request to, or null
     * @param subject email subject to use
     * @param message text to use in the request body
     * @param ccMe whether the sender should be CC'd
     * @param includeAttachmentLinks whether links to attachments should be included or not (optional)
     * @param includeCommentLinks whether links to comments should be included or not (optional)
     * @param columnIds columnIds to include in the row details (optional)
     */
    public UpdateRequestCall(SessionCallContext context, long sheetId, long[] rowIds, String[] to, long[] toGroup,
            String subject, String message, boolean ccMe,
            Boolean includeAttachmentLinks, Boolean includeCommentLinks, long[] columnIds) {
        super(context);
        m_sheetId = sheetId;
        m_rowIds = rowIds;
        m_to = to;
        m_toGroup = toGroup;
        m_subject = subject;
        m_message = message;
        m_ccMe = ccMe;
        m_includeAttachments = includeAttachmentLinks;
        m_includeComments = includeCommentLinks;
        m_columnIds = columnIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri getUri(Uri baseUri) {
        return baseUri.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .appendPath("updaterequests")
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillInput(OutputStream stream) throws IOException {
        JsonGenerator json = new JsonGenerator(stream);

        json.writeStartObject();
        // sendTo is always written, as an empty array when both m_to and m_toGroup are null.
        // Emails come first, then groups, each as its own single-key object.
        json.writeArrayFieldStart("sendTo");
        if (m_to != null) {
            for (String email : m_to) {
                json.writeStartObject();
                json.writeStringField("email", email);
                json.writeEnd();
            }
        }
        if (m_toGroup != null) {
            for (long id : m_toGroup){
                json.writeStartObject();
                json.writeNumberField("groupId", id);
                json.writeEnd();
            }
        }
        json.writeEnd();
        json.writeStringField("subject", m_subject);
        json.writeStringField("message", m_message);
        json.writeBooleanField("ccMe", m_ccMe);
        // Optional flags are left out entirely when null rather than sent as false.
        if (m_includeAttachments != null) {
            json.writeBooleanField("includeAttachments", m_includeAttachments);
        }
        if (m_includeComments != null) {
            // The comment flag goes out under the key "includeDiscussions".
            json.writeBooleanField("includeDiscussions", m_includeComments);
        }
        // m_rowIds is iterated without a null check, so it must not be null; an empty array sends
        // an empty list.
        json.writeArrayFieldStart("rowIds");
        for (long rowId : m_rowIds) {
            json.writeNumber(rowId);
        }
        json.writeEnd();
        // columnIds is always present; a null array sends an empty list.
        json.writeArrayFieldStart("columnIds");
        if (m_columnIds != null) {
            for (long columnId : m_columnIds) {
                json.writeNumber(columnId);
            }
        }
        json.writeEnd();
        json.writeEnd();

        json.close();
    }

    @Override
    public void processResult(StructuredObject input, long rootToken) throws IOException {
    }

    @Override
    public ResponseProcessor<Void> getResponseProcessor() {
        // Callers get no response processor from this call.
        return null;
    }
}
