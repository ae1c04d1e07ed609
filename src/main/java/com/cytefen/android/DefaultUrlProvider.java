package com.cytefen.android;

import com.cytefen.android.util.SoftwareVersion;

/**
 * Provides the default urls that Cytefen will use during normal execution.
 */
final class DefaultUrlProvider {

    /**
     * API_BASE_URL ends in the same 2.0 as this version, so changing one without the other makes
     * them disagree.
     */
    public static final SoftwareVersion API_VERSION = new SoftwareVersion(2, 0);
    public static final String API_BASE_URL = "https://api.cytefen.com/2.0";
    public static final String API_WORKAPPS_URL = "https://workapps.cytefen.com";
    public static final String APP_BASE_URL = "https://app.cytefen.com/b";
    public static final String WEB_BASE_URL = "https://www.cytefen.com";
}
