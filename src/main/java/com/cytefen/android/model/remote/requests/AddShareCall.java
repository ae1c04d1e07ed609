/*
 * Shares one object with a list of email addresses and group ids in a single POST, then passes
 * each share the server returns to a caller-supplied processor. The constructor turns the object
 * type into a URL path segment through RemotePathLookup. getUri puts that segment before the
 * object id and the shares/multi endpoint. fillInput streams the JSON body, and processResult
 * walks the "result" array. These three are overrides of SimplePostCall hooks, so that base class
 * decides when each of them runs.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Add share call.
 */
public final class AddShareCall<T> extends SimplePostCall<T> {
    /**
     * Response processor.
     */
    public interface ResponseProcessor<T> extends SimplePostCall.ResponseProcessor<T> {
        /**
         * Add share.
         */
        void addShare(
                StructuredObject so,
                long sVal) throws IOException;
    }

    public final long m_objectId;
    public final String m_objectType;
    public final String[] m_to;
    public final long[] m_toGroups;
    public final String m_subject;
    public final String m_message;
    public final boolean m_ccMe;
    public final String m_accessLevel;
    public final ResponseProcessor<T> m_responseProcessor;

    public AddShareCall(
            SessionCallContext context,
            long objectId,
            String objectType,
            String[] to,
            long[] toGroups,
            String accessLevel,
            String subject,
            String message,
            boolean ccMe,
            ResponseProcessor<T> responseProcessor) {
        super(context);
        m_objectId = objectId;
        // The translated segment is stored here, not the raw type, so getUri can append it without
        // another lookup.
        m_objectType = RemotePathLookup.getRemotePath(objectType);
        m_to = to;
        m_toGroups = toGroups;
        m_subject = subject;
        m_message = message;
        m_ccMe = ccMe;
        m_accessLevel = accessLevel;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri base) {
        // For example, with a looked-up segment s and object id 42, the path ends in
        // s/42/shares/multi and carries the query sendEmail=true&include=profileImage.
        return base.buildUpon()
                .appendPath(m_objectType)
                .appendPath(Long.toString(m_objectId))
                .appendPath("shares")
                .appendPath("multi")
                .appendQueryParameter("sendEmail", "true")
                .appendQueryParameter("include", "profileImage")
                .build();
    }

    @Override
    public void fillInput(OutputStream outputStream) throws IOException {
        JsonGenerator jg = new JsonGenerator(outputStream);

        jg.writeStartObject();
        {
            // Email entries come first and group entries follow, all in one "shares" array, and
            // each entry holds a single field. For example, one address and toGroups {7} give
            // [{"email":...},{"groupId":7}]. Empty arrays give an empty list, but both arrays must
            // be non-null for the for-each loops.
            jg.writeArrayFieldStart("shares");
            {
                for (String to : m_to) {
                    jg.writeStartObject();
                    {
                        jg.writeStringField("email", to);
                    }
                    jg.writeEnd();
                }

                for (long toGroup : m_toGroups) {
                    jg.writeStartObject();
                    {
                        jg.writeNumberField("groupId", toGroup);
                    }
                    jg.writeEnd();
                }
            }
            jg.writeEnd();

            // Subject, message, ccMe and accessLevel sit beside the "shares" array in the root
            // object. They are written after the array has been closed.
            jg.writeStringField("subject", m_subject);
            jg.writeStringField("message", m_message);
            jg.writeBooleanField("ccMe", m_ccMe);
            jg.writeStringField("accessLevel", m_accessLevel);
        }
        jg.writeEnd();

        // The generator is closed only after the root object has ended, so the body is complete
        // when the stream is released.
        jg.close();
    }

    @Override
    public void processResult(StructuredObject so, long token) throws IOException {
        // A zero token means the field is absent. A missing "result" array fails the whole call,
        // while a missing element inside it does not.
        long tResultList = so.getMapFieldValueToken(token, "result");
        if (tResultList == 0) {
            throw new IOException("missing result");
        }

        int nItems = so.getArraySize(tResultList);
        for (int i = 0; i < nItems; ++i) {
            long tItem = so.getArrayElementValueToken(tResultList, i);
            // Zero element tokens are skipped, so one empty slot does not stop the remaining
            // shares from reaching addShare.
            if (tItem != 0) {
                m_responseProcessor.addShare(so, tItem);
            }
        }
    }
}
