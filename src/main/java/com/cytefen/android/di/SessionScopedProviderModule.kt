/*
 * Maps four provider interfaces to their implementations. Each @Binds method is abstract, so no
 * body ever runs. Dagger only records that a request for the interface is served by the
 * implementation, which Dagger must be able to construct itself.
 */
package com.cytefen.android.di

import com.cytefen.android.framework.providers.GridCacheProvider
import com.cytefen.android.framework.providers.GridEventsConnectionProvider
import com.cytefen.android.framework.providers.LicenseRequestProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.providers.GridCacheProviderImpl
import com.cytefen.android.providers.GridEventsConnectionProviderImpl
import com.cytefen.android.providers.LicenseRequestProviderImpl
import com.cytefen.android.providers.SessionIntentProviderImpl
import dagger.Binds
import dagger.Module

/**
 * The providers that live as long as one session: one instance each per SessionComponent.
 */
@Module
internal abstract class SessionScopedProviderModule {
    @Binds
    @SessionScope
    abstract fun bindSessionIntentProvider(impl: SessionIntentProviderImpl): SessionIntentProvider

    @Binds
    @SessionScope
    abstract fun bindGridCacheProvider(impl: GridCacheProviderImpl): GridCacheProvider

    @Binds
    @SessionScope
    abstract fun bindGridEventsConnectionProvider(impl: GridEventsConnectionProviderImpl): GridEventsConnectionProvider

    @Binds
    @SessionScope
    abstract fun bindLicenseRequestProvider(impl: LicenseRequestProviderImpl): LicenseRequestProvider
}
