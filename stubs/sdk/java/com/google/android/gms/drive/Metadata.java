// Stand-in for the Google Drive Android API (play-services-drive, withdrawn by its maker),
// written for this app's calls. No Drive service is reached: every request fails with
// "service disabled", so the app's own error path runs.
package com.google.android.gms.drive;

public abstract class Metadata {

    public abstract String getTitle();

    public abstract String getMimeType();

    public abstract String getAlternateLink();
}
