/*
 * Assigns the given controller factory to the licenseRequestControllerFactory field of a
 * LicenseRequestActivity.
 */
package com.cytefen.android.activity.send;

public final class LicenseRequestActivity_MembersInjector {
    public static void injectLicenseRequestControllerFactory(LicenseRequestActivity instance, LicenseRequestControllerFactory licenseRequestControllerFactory) {
        instance.licenseRequestControllerFactory = licenseRequestControllerFactory;
    }
}
