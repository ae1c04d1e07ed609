package com.cytefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cytefen.android.util.Assume;
import com.cytefen.mobileshared.version.SoftwareVersion;

public final class AppInfo {
    public static AppInfo sInstance;

    /**
     * The first result is cached; later calls ignore their context.
     */
    public static synchronized AppInfo init(Context ctxt) {
        if (sInstance == null) {
            sInstance = loadMyPackageInfo(ctxt);
        }
        return sInstance;
    }

    public final SoftwareVersion appVersion;

    public AppInfo(SoftwareVersion appVersion) {
        this.appVersion = appVersion;
    }

    public static AppInfo loadMyPackageInfo(Context ctxt) {
        // Any failure to resolve this app's own package falls back to version 0 instead of
        // throwing.
        PackageManager pm = Assume.notNull(ctxt.getPackageManager());
        try {
            PackageInfo info = pm.getPackageInfo(ctxt.getPackageName(), PackageManager.GET_SIGNATURES);
            // The version comes from the manifest versionName string.
            SoftwareVersion version = SoftwareVersion.Companion.fromVersionString(info.versionName);
            return new AppInfo(version);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            return new AppInfo(new SoftwareVersion(0, 0, 0, 0));
        }
    }
}
