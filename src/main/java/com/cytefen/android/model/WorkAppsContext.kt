package com.cytefen.android.model

/**
 * Provides helper methods associated with a valid work apps context
 * and URI for a [Session]
 */
interface WorkAppsContext
{

    /**
     * Gets the appropriate persona ID for use in WorkApps API URIs
     * @return the work apps persona ID, else `null`
     */
    val personaIdForUri: String?

    val workAppsContextToken: String?

    val useWorkAppsConvergenceFeatures: Boolean
}
