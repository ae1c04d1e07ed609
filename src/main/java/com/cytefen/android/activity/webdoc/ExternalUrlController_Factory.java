/*
 * Builds ExternalUrlController objects from runtime arguments plus a metrics provider held by the
 * factory.
 */
package com.cytefen.android.activity.webdoc;

import com.cytefen.android.framework.providers.MetricsProvider;

import dagger.internal.Provider;

public final class ExternalUrlController_Factory {
    public final Provider<MetricsProvider> metricsProvider;

    public ExternalUrlController_Factory(Provider<MetricsProvider> provider) {
        this.metricsProvider = provider;
    }

    /**
     * Each call constructs a fresh controller and then asks the provider for a MetricsProvider, so
     * the provider is queried once per controller.
     */
    public ExternalUrlController get(String url, Boolean needsIframe, String workAppId) {
        ExternalUrlController newInstance = newInstance(url, needsIframe, workAppId);
        ExternalUrlController_MembersInjector.injectMetricsProvider(newInstance, this.metricsProvider.get());
        return newInstance;
    }

    public static ExternalUrlController_Factory create(Provider<MetricsProvider> provider) {
        return new ExternalUrlController_Factory(provider);
    }

    /**
     * Only runs the constructor; a controller made here has no metricsProvider unless the caller
     * injects one.
     */
    public static ExternalUrlController newInstance(String url, Boolean needsIframe, String workAppId) {
        return new ExternalUrlController(url, needsIframe, workAppId);
    }
}
