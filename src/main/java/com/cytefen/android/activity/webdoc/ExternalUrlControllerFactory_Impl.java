/*
 * Adapts ExternalUrlController_Factory to the ExternalUrlControllerFactory interface: create
 * passes url, needsIframe and workAppId unchanged to the delegate's get, which builds the
 * controller and supplies its metrics provider.
 */
package com.cytefen.android.activity.webdoc;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class ExternalUrlControllerFactory_Impl implements ExternalUrlControllerFactory {
    public final ExternalUrlController_Factory delegateFactory;

    public ExternalUrlControllerFactory_Impl(ExternalUrlController_Factory externalUrlController_Factory) {
        this.delegateFactory = externalUrlController_Factory;
    }

    @Override
    public ExternalUrlController create(String url, Boolean needsIframe, String workAppId) {
        return this.delegateFactory.get(url, needsIframe, workAppId);
    }

    /**
     * Wraps one new adapter in a Dagger InstanceFactory, so every get on the returned provider
     * yields that same adapter.
     */
    public static Provider<ExternalUrlControllerFactory> createFactoryProvider(ExternalUrlController_Factory externalUrlController_Factory) {
        return InstanceFactory.create(new ExternalUrlControllerFactory_Impl(externalUrlController_Factory));
    }
}
