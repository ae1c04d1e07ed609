/*
 * Downloads the server info resource through SimpleDownloadFileCall, whose response handling this
 * call's ResponseProcessor inherits unchanged; getUri only appends "serverinfo" and a fixed
 * authLevel of 5. It takes a plain CallContext, not a session context.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;

public final class ServerInfoCall<T> extends SimpleDownloadFileCall<T> {

    public interface ResponseProcessor<T> extends SimpleDownloadFileCall.ResponseProcessor<T> {}

    public ServerInfoCall(CallContext context, ResponseProcessor<T> responseProcessor) {
        super(context, responseProcessor);
    }

    @NonNull
    @Override
    public Uri getUri(@NonNull Uri uri) throws IOException {
        return uri.buildUpon().appendPath("serverinfo").appendQueryParameter("authLevel", "5").build();
    }
}
