/*
 * Implements AddShareControllerFactory by passing each create call to an
 * AddShareController_Factory. The caller supplies the per-use arguments, and the delegate adds the
 * injected dependencies. createFactoryProvider wraps one new instance in a Dagger InstanceFactory,
 * so every lookup through that provider returns the same object.
 */
package com.cytefen.android.activity.sharing;

import com.cytefen.smsheet.AccessLevel;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class AddShareControllerFactory_Impl implements AddShareControllerFactory {
    public final AddShareController_Factory delegateFactory;

    public AddShareControllerFactory_Impl(AddShareController_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public AddShareController create(String objectName, AccessLevel accessLevel,
            DisplaySharesActivity.ShareType type, AddShareController.Listener listener) {
        return delegateFactory.get(objectName, accessLevel, type, listener);
    }

    public static Provider<AddShareControllerFactory> createFactoryProvider(
            AddShareController_Factory delegateFactory) {
        return InstanceFactory.create(new AddShareControllerFactory_Impl(delegateFactory));
    }
}
