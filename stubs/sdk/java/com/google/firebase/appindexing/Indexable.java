// Stand-in for Firebase App Indexing (firebase-appindexing), written for this app's calls: one
// entry of the on-device index, as built by Indexables.
package com.google.firebase.appindexing;

public interface Indexable {
}
