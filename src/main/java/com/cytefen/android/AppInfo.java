package com.cytefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.cytefen.android.util.Assume;
import com.cytefen.mobileshared.version.SoftwareVersion;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class AppInfo {
    public static AppInfo sInstance;

    public static synchronized AppInfo init(Context ctxt) {
        if (sInstance == null) {
            sInstance = loadMyPackageInfo(ctxt);
        }
        return sInstance;
    }

    /**
     * Parsed from the package's versionName string.
     */
    public final SoftwareVersion appVersion;

    /**
     * True when the app is signed with the Android debug certificate; such builds register their
     * push tokens outside production.
     */
    public final boolean isDebugSigned;

    public AppInfo(SoftwareVersion appVersion, boolean isDebugSigned) {
        this.appVersion = appVersion;
        this.isDebugSigned = isDebugSigned;
    }

    public static AppInfo loadMyPackageInfo(Context ctxt) {
        PackageManager pm = Assume.notNull(ctxt.getPackageManager());
        try {
            // GET_SIGNATURES asks the package manager to include the signing certificates, which
            // the debug check below needs.
            PackageInfo info = pm.getPackageInfo(ctxt.getPackageName(), PackageManager.GET_SIGNATURES);
            SoftwareVersion version = SoftwareVersion.Companion.fromVersionString(info.versionName);
            boolean debugSigned = false;
            // With no signatures the flag stays false. Otherwise it is OR-ed across all of them,
            // so one debug certificate is enough: for two signatures where only the second is
            // debug, the result is true.
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    debugSigned |= isDebugCertificate(signature);
                }
            }
            return new AppInfo(version, debugSigned);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            return new AppInfo(new SoftwareVersion(0, 0, 0, 0), false);
        }
    }

    /**
     * Parses the raw signature bytes as an X.509 certificate and looks for "CN=Android Debug" in
     * the subject name. A parse failure or runtime error counts as not debug.
     */
    private static boolean isDebugCertificate(Signature signature) {
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            return certificate.getSubjectX500Principal().getName().contains("CN=Android Debug");
        } catch (CertificateException | RuntimeException e) {
            return false;
        }
    }
}
