// Stand-in for Firebase App Indexing's DigitalDocumentBuilder (firebase-appindexing), written for
// this app's calls: it collects a document's name, URL, image and description.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

/**
 * Collects a name, URL, image and description into a Document. FirebaseAppIndex files the Document
 * under its URL, and toString leaves the image out.
 */
public final class DigitalDocumentBuilder {

    private String m_name;
    private String m_url;
    private String m_image;
    private String m_description;

    DigitalDocumentBuilder() {
    }

    public DigitalDocumentBuilder setName(String name) {
        m_name = name;
        return this;
    }

    public DigitalDocumentBuilder setUrl(String url) {
        m_url = url;
        return this;
    }

    public DigitalDocumentBuilder setImage(String url) {
        m_image = url;
        return this;
    }

    public DigitalDocumentBuilder setDescription(String description) {
        m_description = description;
        return this;
    }

    public Indexable build() {
        return new Document(m_name, m_url, m_image, m_description);
    }

    static final class Document implements Indexable {
        final String m_name;
        final String m_url;
        final String m_image;
        final String m_description;

        Document(String name, String url, String image, String description) {
            m_name = name;
            m_url = url;
            m_image = image;
            m_description = description;
        }

        @Override
        public String toString() {
            return "DigitalDocument(" + m_name + ", " + m_url + ", " + m_description + ")";
        }
    }
}
