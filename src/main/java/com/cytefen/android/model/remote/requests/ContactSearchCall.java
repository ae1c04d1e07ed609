/*
 * Runs an organization search GET for users, optionally also groups, and hands each hit to a
 * response processor. getUri builds the query from the constructor's settings; processResult then
 * reads the orgSearchResultItemList array, calls reserveCapacity once with its size, and passes
 * each element token to addResult in array order.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class ContactSearchCall<T> extends SimpleGetCall<T> {
    private final String m_queryString;
    private final boolean m_includeGroups;
    private final int m_maxResults;
    private final ResponseProcessor<T> m_responseProcessor;

    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T> {
        void addResult(StructuredObject structuredObject, long result) throws IOException;
        /**
         * Called once before the addResult calls, with the number of results that follow.
         */
        void reserveCapacity(int totalAdds);
    }

    public ContactSearchCall(SessionCallContext context, String queryString, boolean includeGroups, int maxResults, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_queryString = queryString;
        m_includeGroups = includeGroups;
        m_maxResults = maxResults;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        Uri.Builder builder = base.buildUpon()
                .appendPath("internal")
                .appendPath("orgsearch")
                .appendQueryParameter("query", m_queryString)
                .appendQueryParameter("scopes", m_includeGroups ? "users,groups" : "users")
                .appendQueryParameter("maximum", Integer.toString(m_maxResults));
        return builder.build();
    }

    @Override
    protected void processResult(StructuredObject structuredObject, long result) throws IOException {
        long resultAryToken = structuredObject.getMapFieldValueToken(result, "orgSearchResultItemList");
        // A zero token means the list field is absent; then neither reserveCapacity nor addResult
        // is called.
        if (resultAryToken != 0) {
            int numResults = structuredObject.getArraySize(resultAryToken);
            m_responseProcessor.reserveCapacity(numResults);
            for (int i = 0; i < numResults; ++i) {
                long contactToken = structuredObject.getArrayElementValueToken(resultAryToken, i);
                m_responseProcessor.addResult(structuredObject, contactToken);
            }
        }
    }
}
