/*
 * Requests one page of a report and parses it with a ReportResponseHandler built around the
 * caller's processor. Unlike the plain GET calls, it supplies its own requester through
 * makeRequester, and getResult reads the result back from that same processor. Enabling grouping
 * enlarges the page and asks the server for grouping and summary data.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;

import java.net.URL;
import java.util.Map;
import java.util.Set;

public final class LoadReportCall<T>
    extends SimpleCall<T>
{
    public interface ResponseProcessor<T> extends ReportResponseHandler.ResponseProcessor<T> {}

    public final long m_gridId;
    public final int m_pageIdx;
    public final ResponseProcessor<T> m_responseProcessor;
    public final boolean m_isReportGroupingEnabled;

    public LoadReportCall(SessionCallContext context,
        long gridId,
        int pageIdx,
        ResponseProcessor<T> responseProcessor,
        boolean isReportGroupingEnabled)
    {
        super(context);
        m_gridId = gridId;
        m_pageIdx = pageIdx;
        m_responseProcessor = responseProcessor;
        m_isReportGroupingEnabled = isReportGroupingEnabled;
    }

    public ResponseProcessor<T> getResponseProcessor()
    {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri serverUri)
    {
        Uri.Builder builder = serverUri.buildUpon();
        builder.appendPath("reports").appendPath(Long.toString(m_gridId));
        builder.appendQueryParameter("pageSize", reportPageSize());
        builder.appendQueryParameter("level", "3");
        Map<String, Set<String>> qmap = CommonCallUtil.commonCellReturnParamMapForSheet();
        // Adds to the "include" set of the shared parameter map, so that map must already hold an
        // "include" entry; source sheets are requested on every page.
        qmap.get("include").add("sourceSheets");
        if (m_isReportGroupingEnabled)
        {
            qmap.get("include").add("groupingAndSummaryData");
        }

        CommonCallUtil.addQueryParams(builder, qmap);

        // The page index goes last, after the shared parameters; pageIdx is sent as given, with no
        // range check here.
        builder.appendQueryParameter("page", Integer.toString(m_pageIdx));
        return builder.build();
    }

    @Override
    public Requester makeRequester(URL url, CallContext context, String accessToken)
    {
        return RequesterFactory.makeApiGet(url, context, accessToken, new ReportResponseHandler<>(getResponseProcessor()));
    }

    @Override
    public T getResult()
    {
        return m_responseProcessor.getResult();
    }

    public final String reportPageSize()
    {
        // With grouping on, a page holds up to 2500 rows; without it, 300.
        return String.valueOf(m_isReportGroupingEnabled ? 2500 : 300);
    }
}
