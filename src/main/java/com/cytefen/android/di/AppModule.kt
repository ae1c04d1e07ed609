/*
 * Holds no bindings of its own. Including it pulls the nine listed modules into whatever component
 * installs it, so all their bindings share that component's graph. Dagger resolves bindings by
 * type and qualifier, so two of these modules binding the same key is a compile-time
 * duplicate-binding error.
 */
package com.cytefen.android.di

import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule
import com.cytefen.android.framework.di.FrameworkModule
import com.cytefen.android.repositories.di.CoroutineScopesModule
import com.cytefen.android.repositories.di.DispatchersModule
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule
import com.cytefen.android.repositories.di.SingletonDatabaseModule
import dagger.Module

/**
 * The root component's modules, in the order DaggerAppComponent.Factory builds them.
 */
@Module(
    includes = [
        ApiClientProviderModule::class,
        SingletonDatabaseModule::class,
        SingletonProviderModule::class,
        RepositoriesProvisionsModule::class,
        AndroidWorkModule::class,
        DispatchersModule::class,
        CoroutineScopesModule::class,
        FrameworkModule::class,
        DevToolsModule::class
    ]
)
class AppModule
