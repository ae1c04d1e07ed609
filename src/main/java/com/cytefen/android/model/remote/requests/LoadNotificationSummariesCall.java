package com.cytefen.android.model.remote.requests;

import com.cytefen.android.framework.network.CallException;
import android.net.Uri;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.Locale;

/** Sends GET /notifications calls to load pages of notification summaries, for as long as more are
 *  available and the response processor needs them. */
public final class LoadNotificationSummariesCall extends AbstractCall<Void> {
    public LoadNotificationSummariesCall(SessionCallContext context, boolean markUnseenAsUnread, boolean isStatusOnly,
            ResponseProcessor responseProcessor) {
        m_context = context;
        m_markUnseenAsUnread = markUnseenAsUnread;
        m_isStatusOnly = isStatusOnly;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public Void call() throws Exception {
        // A Transactional processor gets init before the requests and end only if every page
        // loaded; close always runs, so an exception skips end but still closes.
        if (!(m_responseProcessor instanceof Transactional)) {
            executeRequests();
        } else {
            Transactional transactional = (Transactional) m_responseProcessor;
            transactional.init();
            try {
                // An interrupt before the first request aborts without sending; Thread.interrupted
                // also clears the flag.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
                executeRequests();
                transactional.end();
            } finally {
                transactional.close();
            }
        }
        return null;
    }

    private final class ResponseHandler extends AbstractCall.ResponseHandler {
        @Override
        protected void processResult(StructuredObject obj, long result) throws IOException {
            LoadNotificationSummariesCall.this.processResult(obj, result);
        }
    }

    private URL buildUrl(long startAfter) throws IOException {
        // Status-only loads use pages of 1000, full summaries pages of 50.
        int pageSize = m_isStatusOnly ? 1000 : 50;

        Uri.Builder builder = m_context.getBaseUri().buildUpon().appendPath("notifications")
                .appendQueryParameter("markUnseenAsUnread", Boolean.toString(m_markUnseenAsUnread))
                .appendQueryParameter("count", Integer.toString(pageSize))
                .appendQueryParameter("loc", Locale.getDefault().toString())
                .appendQueryParameter("level", "1");

        // 0 means the first page, so no startAfter is sent.
        if (startAfter != 0L)
            builder.appendQueryParameter("startAfter", Long.toString(startAfter));
        builder.appendQueryParameter("include", "profileImage");

        if (m_isStatusOnly)
            builder.appendQueryParameter("statusesOnly", Boolean.toString(true));

        CommonCallUtil.addDateFormatQueryParam(builder);

        Uri uri = builder.build();
        if (uri == null)
            throw new NullPointerException("uri cannot be null");
        return new URL(uri.toString());
    }

    private void executeRequests() throws IOException, Transactional.AbortedException {
        ResponseHandler handler = new ResponseHandler();
        do {
            // Each page resumes after the last notification the processor has seen.
            long startAfterId = m_responseProcessor.getStartAfterId();
            try {
                executeRequest(handler, startAfterId);
            } catch (CallException e) {
                int errorCode = e.getErrorCode();
                // For 4000 and 4001 the processor is notified first; the error is still rethrown
                // by this check or the next one.
                if ((errorCode == 4001 || errorCode == 4000) && !m_responseProcessor.onServiceUnavailableError(e)) {
                    throw e;
                }
                // Only error 1006 on a later page is retried; any failure on the first page, or
                // any other code, propagates.
                if (startAfterId == 0L || errorCode != 1006) {
                    throw e;
                }
                // This probably means the notification we tried to use as the marker was deleted.
                // We need to restart from the beginning.
                m_responseProcessor.reset();
                // The restart from the beginning is tried once; if it fails, that exception
                // propagates.
                executeRequest(handler, 0L);
            }
            // Interrupts are checked between pages, so a long load can be cancelled.
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
        } while (m_needMore);
    }

    private void executeRequest(ResponseHandler handler, long startAfter) throws IOException, Transactional.AbortedException {
        URL url = buildUrl(startAfter);
        RequesterFactory.makeApiGet(url, m_context, m_context.getToken(), handler).execute();
    }

    private void processResult(StructuredObject obj, long result) throws IOException {
        // Process the notification list.
        long pendingMessageListToken = obj.getMapFieldValueToken(result, "data");
        if (pendingMessageListToken == 0) {
            throw new IOException("missing data");
        }

        // See if there are any more notifications available.
        boolean moreAvailable = JsonUtil.parseBooleanValue("moreAvailable", obj, obj.getMapFieldValueToken(result, "moreAvailable"));
        m_responseProcessor.processPage(obj, pendingMessageListToken, moreAvailable);
        // The loop continues only while the server has more and the processor still wants them; it
        // starts false, so a single page is loaded when nothing sets it.
        m_needMore = moreAvailable && m_responseProcessor.needMore();
    }

    private final SessionCallContext m_context;
    private final boolean m_markUnseenAsUnread;
    private final boolean m_isStatusOnly;
    private final ResponseProcessor m_responseProcessor;
    private boolean m_needMore;

    /** ResponseProcessor to process the result of a LoadNotificationSummariesCall. */
    public interface ResponseProcessor extends AbstractCall.ResponseProcessor {
        /** Resets the response processor to restart loading from the beginning. */
        public void reset();
        /** Returns the id of the last notification processed. */
        public long getStartAfterId();

        /** Returns true if there is more data to load. */
        public boolean needMore();

        /** Process a page of notification summaries. This will be called repeatedly if needed. This will process the
         *  response data into useful information for further processing and display. */
        public void processPage(StructuredObject obj, long notsumArray, boolean moreAvailable) throws IOException;

        /** Called when the server reports the service as unavailable. Returns true if the ResponseProcessor
         *  handled the error. */
        boolean onServiceUnavailableError(CallException exp);
    }
}
