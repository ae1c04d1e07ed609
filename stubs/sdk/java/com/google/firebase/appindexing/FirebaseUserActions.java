// Stand-in for Firebase App Indexing's user actions (firebase-appindexing), written for this
// app's calls. Actions are not uploaded or kept.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseUserActions {

    private static final FirebaseUserActions s_instance = new FirebaseUserActions();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return s_instance;
    }

    public Task<Void> end(Action action) {
        return Tasks.forResult(null);
    }
}
