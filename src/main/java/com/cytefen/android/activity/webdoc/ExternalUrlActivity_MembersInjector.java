/*
 * Stores the given ExternalUrlControllerFactory straight into the activity's
 * externalUrlControllerFactory field, with no checks.
 */
package com.cytefen.android.activity.webdoc;

public final class ExternalUrlActivity_MembersInjector {
    public static void injectExternalUrlControllerFactory(ExternalUrlActivity externalUrlActivity, ExternalUrlControllerFactory externalUrlControllerFactory) {
        externalUrlActivity.externalUrlControllerFactory = externalUrlControllerFactory;
    }
}
