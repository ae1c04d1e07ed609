/*
 * Emails a sheet, report or an object inside a sheet to addresses and groups by posting a JSON
 * body to an "emails" path. The constructor maps the object type to its remote path segment once.
 * isSendingSheetOrReport then uses that segment to decide both whether the URI is nested under the
 * sheet and whether column ids are sent. The call reads nothing from the response: processResult
 * is empty and getResponseProcessor returns null.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public final class SendCall extends SimplePostCall<Void> {
    public final long m_sheetId;
    public final long m_objectId;
    public final String m_objectType;
    public final String[] m_to;
    public final long[] m_toGroup;
    public final String m_subject;
    public final String m_message;
    public final boolean m_ccMe;
    public final String m_format;
    public final Boolean m_includeAttachments;
    public final Boolean m_includeComments;
    public final long[] m_columnIds;

    public SendCall(SessionCallContext context,
                    long sheetId,
                    long objectId,
                    String objectType,
                    String[] to,
                    long[] toGroups,
                    String subject,
                    String message,
                    boolean ccMe,
                    String format,
                    Boolean includeAttachments,
                    Boolean includeDiscussions,
                    long[] columnIds) {
        super(context);

        m_sheetId = sheetId;
        m_objectId = objectId;
        // The field holds the mapped path segment, not the type passed in, and
        // isSendingSheetOrReport compares against this mapped value.
        m_objectType = RemotePathLookup.getRemotePath(objectType);
        m_to = to;
        m_toGroup = toGroups;
        m_subject = subject;
        m_message = message;
        m_ccMe = ccMe;
        m_format = format;
        m_includeAttachments = includeAttachments;
        m_includeComments = includeDiscussions;
        m_columnIds = columnIds;
    }

    @Override
    public Uri getUri(@NonNull Uri uri) {
        Uri.Builder uriBuilder = uri.buildUpon();

        // For an object whose segment is "rows", sheet 5 and object 7, the path becomes
        // sheets/5/rows/7/emails; for "sheets" and object 7 it becomes sheets/7/emails, and
        // m_sheetId is not used.
        if (!isSendingSheetOrReport()) {
            uriBuilder = uriBuilder.appendPath("sheets").appendPath(Long.toString(m_sheetId));
        }

        return uriBuilder.appendPath(m_objectType).appendPath(Long.toString(m_objectId)).appendPath("emails").build();
    }

    @Override
    public void fillInput(OutputStream outputStream) throws IOException {
        JsonGenerator gen = new JsonGenerator(outputStream);
        gen.writeStartObject();

        // The sendTo array is always written, and stays empty when both recipient arrays are null;
        // email entries come first, then group entries, each as a one-key object.
        gen.writeArrayFieldStart("sendTo");
        if (m_to != null) {
            for (String email : m_to) {
                gen.writeStartObject();
                gen.writeStringField("email", email);
                gen.writeEnd();
            }
        }
        if (m_toGroup != null){
            for (long group : m_toGroup){
                gen.writeStartObject();
                gen.writeNumberField("groupId", group);
                gen.writeEnd();
            }
        }
        gen.writeEnd();

        // Subject, message and ccMe are always written, while format and the two include flags are
        // omitted whenever they are null.
        gen.writeStringField("subject", m_subject);
        gen.writeStringField("message", m_message);
        gen.writeBooleanField("ccMe", m_ccMe);
        if (m_format != null) {
            gen.writeStringField("format", m_format);
        }
        if (m_includeAttachments != null) {
            gen.writeBooleanField("includeAttachments", m_includeAttachments.booleanValue());
        }
        if (m_includeComments != null) {
            // m_includeComments comes from the includeDiscussions parameter and is sent under that
            // name.
            gen.writeBooleanField("includeDiscussions", m_includeComments.booleanValue());
        }

        // Column ids go only with objects inside a sheet; there the array is always present and is
        // empty when m_columnIds is null.
        if (!isSendingSheetOrReport()) {
            gen.writeArrayFieldStart("columnIds");
                if (m_columnIds != null){
                    for(long columnId : m_columnIds) {
                        gen.writeNumber(columnId);
                    }
                }
            gen.writeEnd();
        }

        gen.writeEnd();
        gen.close();
    }

    public final boolean isSendingSheetOrReport() {
        // The comparison ignores case, so "Sheets" and "REPORTS" also count.
        return "sheets".equalsIgnoreCase(m_objectType) || "reports".equalsIgnoreCase(m_objectType);
    }

    @Override
    public ResponseProcessor<Void> getResponseProcessor() {
        return null;
    }

    @Override
    public void processResult(StructuredObject structuredObject, long object) throws IOException {
    }
}
