/*
 * Writes the MetricsProvider into the controller's metricsProvider field;
 * ExternalUrlController_Factory.get calls it right after construction.
 */
package com.cytefen.android.activity.webdoc;

import com.cytefen.android.framework.providers.MetricsProvider;

public final class ExternalUrlController_MembersInjector {
    public static void injectMetricsProvider(ExternalUrlController externalUrlController, MetricsProvider metricsProvider) {
        externalUrlController.metricsProvider = metricsProvider;
    }
}
