/*
 * Dagger factory for SharedPreferenceHelper. It holds a provider of the application Context, and
 * each get call builds a new helper from whatever context that provider returns.
 */
package com.cytefen.devtools.featureflags;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SharedPreferenceHelper_Factory implements Factory<SharedPreferenceHelper> {
    public final Provider<Context> applicationContextProvider;

    public SharedPreferenceHelper_Factory(Provider<Context> applicationContextProvider) {
        this.applicationContextProvider = applicationContextProvider;
    }

    @Override
    public SharedPreferenceHelper get() {
        // The provider is read on every call and a new helper is constructed each time. Nothing is
        // cached here, so any scoping must come from the component that uses this factory.
        return newInstance(this.applicationContextProvider.get());
    }

    public static SharedPreferenceHelper_Factory create(Provider<Context> applicationContextProvider) {
        return new SharedPreferenceHelper_Factory(applicationContextProvider);
    }

    /**
     * Builds the helper directly from a context, without going through a provider.
     */
    public static SharedPreferenceHelper newInstance(Context applicationContext) {
        return new SharedPreferenceHelper(applicationContext);
    }
}
