// Stand-in for Firebase App Indexing's Action (firebase-appindexing), written for this app's
// calls: a user action on an object (name and URL).
package com.google.firebase.appindexing;

/**
 * Holds an action's type, object name, URL and an upload flag that starts true. setMetadata copies
 * only that flag, and nothing is sent anywhere.
 */
public final class Action {

    private final String m_type;
    private final String m_name;
    private final String m_url;
    private final boolean m_upload;

    private Action(String type, String name, String url, boolean upload) {
        m_type = type;
        m_name = name;
        m_url = url;
        m_upload = upload;
    }

    @Override
    public String toString() {
        return m_type + "(" + m_name + ", " + m_url + (m_upload ? ", upload" : "") + ")";
    }

    public static final class Builder {
        private final String m_type;
        private String m_name;
        private String m_url;
        private boolean m_upload = true;

        public Builder(String actionType) {
            m_type = actionType;
        }

        public Builder setObject(String name, String url) {
            m_name = name;
            m_url = url;
            return this;
        }

        public Builder setMetadata(Metadata.Builder metadataBuilder) {
            m_upload = metadataBuilder.m_upload;
            return this;
        }

        public Action build() {
            return new Action(m_type, m_name, m_url, m_upload);
        }
    }

    public interface Metadata {
        final class Builder {
            private boolean m_upload = true;

            public Builder() {
            }

            public Builder setUpload(boolean upload) {
                m_upload = upload;
                return this;
            }
        }
    }
}
