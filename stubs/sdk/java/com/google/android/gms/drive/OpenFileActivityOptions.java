// Stand-in for the Google Drive Android API (play-services-drive, withdrawn by its maker),
// written for this app's calls. No Drive service is reached: every request fails with
// "service disabled", so the app's own error path runs.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public final class OpenFileActivityOptions {

    private final List<String> m_mimeTypes;

    private OpenFileActivityOptions(List<String> mimeTypes) {
        m_mimeTypes = mimeTypes;
    }

    public List<String> getMimeTypes() {
        return m_mimeTypes;
    }

    public static final class Builder {
        private List<String> m_mimeTypes = new ArrayList<>();

        public Builder setMimeType(List<String> mimeTypes) {
            m_mimeTypes = new ArrayList<>(mimeTypes);
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(m_mimeTypes);
        }
    }
}
