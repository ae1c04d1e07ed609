// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), written for this
// app's calls: a message is built from a Bundle and hands its string values back as its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle m_bundle;
    private Map<String, String> m_data;

    public RemoteMessage(Bundle bundle) {
        m_bundle = new Bundle(bundle);
    }

    /** The message's payload: every string value of the bundle except the transport's own keys. */
    public Map<String, String> getData() {
        if (m_data == null) {
            Map<String, String> data = new HashMap<>();
            for (String key : m_bundle.keySet()) {
                Object value = m_bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
            m_data = Collections.unmodifiableMap(data);
        }
        return m_data;
    }
}
