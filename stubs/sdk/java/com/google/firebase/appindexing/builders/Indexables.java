// Stand-in for Firebase App Indexing's Indexables (firebase-appindexing), written for this app's
// calls.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public final class Indexables {

    private Indexables() {
    }

    public static DigitalDocumentBuilder digitalDocumentBuilder() {
        return new DigitalDocumentBuilder();
    }

    /** The URL that identifies an indexable built here. */
    public static String urlOf(Indexable indexable) {
        return ((DigitalDocumentBuilder.Document) indexable).m_url;
    }
}
