/*
 * Builds the GET request for one dashboard and walks its response. getUri forms a path of "sights"
 * plus the dashboard id, asks for level 4 and adds the shared date-format parameter. processResult
 * first hands the whole response to the processor through setSelf, then passes each entry of the
 * "widgets" array to createWidget in array order, so the processor sees the dashboard itself
 * before any of its widgets.
 */
package com.cytefen.android.model.remote.requests;

import android.content.Context;
import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class LoadDashboardCall<T>
    extends SimpleGetCall<T>
{
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T>
    {
        void setSelf(StructuredObject self, long selfToken) throws IOException;
        void createWidget(StructuredObject data, long fieldTok);
    }
    /**
     * Id placed as the path segment after "sights"; for id 42 the path ends in /sights/42.
     */
    public final long m_dashboardId;
    public final ResponseProcessor<T> m_responseProcessor;

    public LoadDashboardCall(SessionCallContext context, long dashboardId, ResponseProcessor<T> responseProcessor)
    {
        super(context);
        m_dashboardId = dashboardId;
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

        builder.appendPath("sights");
        builder.appendPath(Long.toString(m_dashboardId));
        builder.appendQueryParameter("level", "4");

        builder = CommonCallUtil.addDateFormatQueryParam(builder);

        return builder.build();
    }

    @Override
    public void processResult(StructuredObject result, long tok)
        throws IOException
    {
        m_responseProcessor.setSelf(result, tok);

        // A zero token means the response has no "widgets" field; the dashboard is then processed
        // with no widgets and no error.
        long widgetsField = result.getMapFieldValueToken(tok, "widgets");
        if (widgetsField != 0)
        {
            final int count = result.getArraySize(widgetsField);
            for (int i = 0; i < count; ++i)
            {
                final long elem = result.getArrayElementValueToken(widgetsField, i);
                // The processor receives the shared result object plus this element's token and
                // reads the widget's fields itself.
                m_responseProcessor.createWidget(result, elem);
            }
        }
    }

    // No generator is available; getInstance always returns null.
    public static class NewWidgetGenerator
    {
        public static NewWidgetGenerator getInstance()
        {
            return null;
        }

        private Context m_context;

        // The dashboard screen hands its context in (null when the load ends).
        public void setContext(Context context)
        {
            m_context = context;
        }
    }
}
