/*
 * Requests one notification by id with a GET and passes the response unchanged to the processor's
 * processNotification. The URI carries the notification id as a path segment, an optional read
 * flag, the device's default locale, the caller's detail level and the common cell-return
 * parameters shared with sheet loads.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LoadNotificationCall<T>
    extends SimpleGetCall<T>
{
    public final long m_notificationId;
    public final ResponseProcessor<T> m_responseProcessor;
    public final boolean m_markAsRead;
    public final int m_level;

    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T>
    {
        void processNotification(StructuredObject result, long tok) throws IOException;
    }

    public LoadNotificationCall(SessionCallContext scc,
        long notificationId,
        boolean markAsRead,
        int level,
        ResponseProcessor<T> responseProcessor)
    {
        super(scc);
        m_notificationId = notificationId;
        m_markAsRead = markAsRead;
        m_level = level;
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

        builder.appendPath("notifications");
        builder.appendPath(Long.toString(m_notificationId));
        // The flag is sent only when true; with markAsRead false the parameter is left out rather
        // than sent as "false".
        if (m_markAsRead)
        {
            builder.appendQueryParameter("markAsRead", "true");
        }
        // Locale.toString gives forms such as "en_US", so the server sees language and country
        // together.
        builder.appendQueryParameter("loc", Locale.getDefault().toString());
        builder.appendQueryParameter("level", Integer.toString(m_level));

        Map<String, Set<String>> qmap = CommonCallUtil.commonCellReturnParamMapForSheet();

        // The common parameters are appended after level, so they follow all call-specific ones in
        // the query.
        return CommonCallUtil.addQueryParams(builder, qmap).build();
    }

    @Override
    public void processResult(StructuredObject result, long tok)
        throws IOException
    {
        m_responseProcessor.processNotification(result, tok);
    }
}
