package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.Search;
import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

import org.joda.time.Instant;

/**
 * The SearchCall abstracts Cytefen's search endpoint into a Java call
 */
public final class SearchCall<T> extends SimpleGetCall<T> {

    private final String m_query;
    private final Long m_sheetId;
    private final ResponseProcessor<T> m_responseProcessor;
    private final String m_scopes;
    private final Search.Location m_location;
    private final Instant m_modifiedSince;

    /**
     * Create a new search call
     *
     * @param ctx           The call context for this call
     * @param query         The query to search against
     * @param sheetId       The ID of the sheet to search within (optional)
     * @param rsp           The ResponseProcessor used by the call
     * @param scopes        A collection of scopes to limit search to
     */
    public SearchCall(SessionCallContext ctx, String query, Long sheetId, ResponseProcessor<T> rsp, Iterable<Search.Scope> scopes, Search.Location location, Instant modifiedSince) {
        super(ctx);
        m_query = query;
        m_sheetId = sheetId;
        m_responseProcessor = rsp;
        // Scopes are joined once, here. An empty iterable still sends scopes with an empty value.
        // A null iterable throws in joinScopes.
        m_scopes = joinScopes(scopes);
        m_location = location;
        m_modifiedSince = modifiedSince;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri baseUri) {
        final Uri.Builder uri = baseUri.buildUpon()
                .appendPath("search");

        // With no sheet id the search covers everything; otherwise the path becomes
        // search/sheets/{id}.
        if(m_sheetId != null) {
            uri.appendPath("sheets")
                    .appendPath(m_sheetId.toString());
        }

        // Use the most recent date format.
        CommonCallUtil.addDateFormatQueryParam(uri)
                .appendQueryParameter("query", m_query)
                .appendQueryParameter("level", "2")
                .appendQueryParameter("highlight", "true");

        uri.appendQueryParameter("include","favoriteFlag");
        uri.appendQueryParameter("scopes", m_scopes);

        // Only PERSONAL_WORKSPACE is sent; any other location adds no parameter.
        if(m_location != null && m_location == Search.Location.PERSONAL_WORKSPACE) {
            uri.appendQueryParameter("location", m_location.getValue());
        }

        if(m_modifiedSince != null) {
            // Sent as epoch milliseconds.
            uri.appendQueryParameter("modifiedSince", String.valueOf(m_modifiedSince.getMillis()));
        }

        return uri.build();
    }

    @Override
    protected void processResult(StructuredObject structuredObject, long token)
            throws IOException {
        final ResponseProcessor<T> responseProcessor = m_responseProcessor;

        // totalCount is read before results. So setTotalCount has already been called when a
        // missing results field makes the call fail.
        final long totalCountToken = structuredObject.getMapFieldValueToken(token, "totalCount");
        responseProcessor.setTotalCount(JsonUtil.parseIntValue("total count", structuredObject, totalCountToken, 0));

        final long resultsToken = structuredObject.getMapFieldValueToken(token, "results");
        // A zero token means the response has no results field.
        if (resultsToken == 0) {
            throw new IOException("missing data");
        }

        final int resultsCount = structuredObject.getArraySize(resultsToken);
        for (int i = 0; i < resultsCount; ++i) {
            final long resultToken = structuredObject.getArrayElementValueToken(resultsToken, i);
            // Empty array elements are skipped. The number of addResult calls can therefore be
            // lower than resultsCount and than the total count.
            if (resultToken == 0) {
                continue;
            }

            m_responseProcessor.addResult(structuredObject, resultToken);
        }
    }

    /**
     * Joins the scope JSON values with commas and no spaces. Two scopes whose values are "a" and
     * "b" give "a,b".
     */
    private static String joinScopes(Iterable<Search.Scope> scopes) {
        final StringBuilder sb = new StringBuilder();
        for(Search.Scope scope : scopes) {
            if(sb.length() > 0) {
                sb.append(",");
            }

            sb.append(scope.getJsonValue());
        }

        return sb.toString();
    }

    /**
     * setTotalCount is called once, before any addResult.
     */
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T> {
        void setTotalCount(int count);

        /**
         * Add a new result to this response.
         * @param obj the {@link StructuredObject} to read the value from
         * @param token reference to the value
         * @throws IOException if something goes wrong
         */
        void addResult(StructuredObject obj, long token)
            throws IOException;
    }
}
