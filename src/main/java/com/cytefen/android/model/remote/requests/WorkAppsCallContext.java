package com.cytefen.android.model.remote.requests;

/**
 * Extension of the SessionCallContext to support access to the WorkApps API.
 */
public interface WorkAppsCallContext extends SessionCallContext {
    /**
     * @return the current WorkApps API token to authorize SessionCalls to the WorkApps API.
     */
    String getWorkAppsToken();
}
