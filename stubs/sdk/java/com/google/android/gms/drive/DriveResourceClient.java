// Stand-in for the Google Drive Android API (play-services-drive, withdrawn by its maker),
// written for this app's calls. No Drive service is reached: every request fails with
// "service disabled", so the app's own error path runs.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;

public final class DriveResourceClient {

    DriveResourceClient() {
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        return Drive.unavailable();
    }
}
