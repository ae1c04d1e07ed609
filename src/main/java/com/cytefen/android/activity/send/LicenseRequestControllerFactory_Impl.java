/*
 * Adapts LicenseRequestController_Factory to the LicenseRequestControllerFactory interface by
 * passing the arguments of each create call unchanged to the delegate's get method.
 */
package com.cytefen.android.activity.send;

import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.Session;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LicenseRequestControllerFactory_Impl implements LicenseRequestControllerFactory {
    public final LicenseRequestController_Factory delegateFactory;

    public LicenseRequestControllerFactory_Impl(LicenseRequestController_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public LicenseRequestController create(Session session, Label entryPointLabel, Function0<Unit> closeHandler, boolean showToolbar) {
        return this.delegateFactory.get(session, entryPointLabel, closeHandler, showToolbar);
    }

    /**
     * Wraps a single Impl in a Dagger InstanceFactory, so every lookup of the returned Provider
     * yields that same factory object.
     */
    public static Provider<LicenseRequestControllerFactory> createFactoryProvider(LicenseRequestController_Factory delegateFactory) {
        return InstanceFactory.create(new LicenseRequestControllerFactory_Impl(delegateFactory));
    }
}
