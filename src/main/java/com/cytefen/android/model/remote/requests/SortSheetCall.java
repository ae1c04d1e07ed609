/*
 * Posts a list of column sort criteria for one sheet and hands the reply to a SheetResponseHandler
 * wrapping the caller's processor, whose getResult becomes the call's result. getUri targets
 * sheets/{gridId}/sort with level=2 and the common sheet cell query parameters, adding ownerInfo
 * to the include set. fillInput writes the criteria in list order, so the first criterion is the
 * primary sort key as sent.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.smsheet.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SortSheetCall<T> extends SimpleCall<T> {
    public interface ResponseProcessor<T> extends SheetResponseHandler.ResponseProcessor<T> {
    }

    /**
     * One sort key: a column id and a direction, where the boolean maps to the string the body
     * carries.
     */
    public static final class SortCriterion {
        public final long m_columnId;
        public final boolean m_ascending;

        public SortCriterion(long columnId, boolean ascending) {
            m_columnId = columnId;
            m_ascending = ascending;
        }

        public long getColumnId() {
            return m_columnId;
        }

        public String getDirection() {
            // true gives "ASCENDING", false gives "DESCENDING".
            return m_ascending ? "ASCENDING" : "DESCENDING";
        }
    }

    public final ResponseProcessor<T> m_responseProcessor;
    public final long m_gridId;
    public final List<SortCriterion> m_sortCriteria;

    public SortSheetCall(SessionCallContext context, long gridId, List<SortCriterion> sortCriteria, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_gridId = gridId;
        m_responseProcessor = responseProcessor;
        m_sortCriteria = sortCriteria;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri serverUri) {
        Uri.Builder builder;

        builder = serverUri.buildUpon()
                    .appendPath("sheets")
                    .appendPath(Long.toString(m_gridId))
                    .appendPath("sort")
                    .appendQueryParameter("level", "2");

        Map<String, Set<String>> paramsMap = CommonCallUtil.commonCellReturnParamMapForSheet();
        // computeIfPresent adds ownerInfo only when the map already has an "include" entry; if it
        // has none, nothing is added. The set is changed in place, so the map from
        // commonCellReturnParamMapForSheet must hold a mutable set.
        paramsMap.computeIfPresent("include", (k, v) -> { v.add("ownerInfo"); return v; });

        return CommonCallUtil.addQueryParams(builder, paramsMap).build();
    }

    @Override
    public Requester makeRequester(URL url, CallContext context, String mimeType) {
        return RequesterFactory.makeApiPostJson(url, context, mimeType,
                this::fillInput, new SheetResponseHandler<>(getResponseProcessor()));
    }

    public T getResult() {
        // Unlike the Simple* bases, the processor is not null-checked here, so the constructor
        // needs a non-null one.
        return m_responseProcessor.getResult();
    }

    /**
     * Example: criteria [(5, true), (7, false)] produce
     * {"sortCriteria":[{"columnId":5,"direction":"ASCENDING"},{"columnId":7,"direction":"DESCENDING"}]};
     * an empty list produces an empty array.
     */
    private void fillInput(OutputStream stream) throws IOException {
        JsonGenerator gen = new JsonGenerator(stream);
        gen.writeStartObject();
        gen.writeArrayFieldStart("sortCriteria");
        for (int i = 0, count = m_sortCriteria.size(); i < count; i++) {
            SortCriterion sortCriterion = m_sortCriteria.get(i);
            gen.writeStartObject();
            gen.writeNumberField("columnId", sortCriterion.getColumnId());
            gen.writeStringField("direction", sortCriterion.getDirection());
            gen.writeEnd();
        }
        // The first writeEnd closes the sortCriteria array, the second the outer object; the order
        // must match the opens at the top.
        gen.writeEnd();
        gen.writeEnd();
        gen.close();
    }
}
