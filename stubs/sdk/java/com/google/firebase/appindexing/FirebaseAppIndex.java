// Stand-in for Firebase App Indexing (firebase-appindexing), written for this app's calls. The
// index is kept in this process (by URL) and shared with nothing.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appindexing.builders.Indexables;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseAppIndex {

    private static final FirebaseAppIndex s_instance = new FirebaseAppIndex();

    private final Map<String, Indexable> m_index = new LinkedHashMap<>();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return s_instance;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            m_index.put(Indexables.urlOf(indexable), indexable);
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> remove(String... urls) {
        for (String url : urls) {
            m_index.remove(url);
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeAll() {
        m_index.clear();
        return Tasks.forResult(null);
    }
}
