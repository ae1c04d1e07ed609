// Stand-in for Firebase Analytics (firebase-analytics), written for this app's calls. It keeps
// its settings in this process and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics s_instance;

    private long m_sessionTimeoutMillis = 30 * 60 * 1000L;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new FirebaseAnalytics();
        }
        return s_instance;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        m_sessionTimeoutMillis = milliseconds;
    }
}
