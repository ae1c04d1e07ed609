// Stand-in for Firebase Performance (firebase-perf), written for this app's calls. Traces are
// kept in this process only.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {

    private static final FirebasePerformance s_instance = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return s_instance;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
