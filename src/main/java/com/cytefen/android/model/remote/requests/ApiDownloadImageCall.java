/*
 * Downloads an image from a full URL given by the caller. It ignores the server base that
 * ApiSimpleDownloadFileCall passes to getUri, and the base class runs the request and returns the
 * processor's result.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import java.io.IOException;

public class ApiDownloadImageCall<T> extends ApiSimpleDownloadFileCall<T> {

    public interface ResponseProcessor<T> extends ApiSimpleDownloadFileCall.ResponseProcessor<T> {
    }

    public final String m_url;

    public ApiDownloadImageCall(SessionCallContext context, String url,
            ResponseProcessor<T> responseProcessor) {
        super(context, responseProcessor);
        m_url = url;
    }

    @Override
    public Uri getUri(Uri base) throws IOException {
        // The stored URL is used as it is. The base class turns it into a java.net.URL, so it has
        // to be absolute.
        Uri uri = Uri.parse(m_url);
        if (uri == null) {
            throw new IOException("invalid URL " + m_url);
        }
        return uri;
    }
}
