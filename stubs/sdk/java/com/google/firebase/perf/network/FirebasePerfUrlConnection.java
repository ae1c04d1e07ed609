// Stand-in for Firebase Performance's URL connection wrapper (firebase-perf), written for this
// app's calls: the stream is opened by the URL itself, and nothing is measured or sent.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
