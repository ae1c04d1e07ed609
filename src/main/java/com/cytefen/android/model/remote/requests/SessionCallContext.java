package com.cytefen.android.model.remote.requests;

import androidx.annotation.Nullable;

/**
 * Context of a remote session.
 */
public interface SessionCallContext extends CallContext {
    /**
     * @return the current value of the session's access token, may be null
     */
    @Nullable String getToken();
}
