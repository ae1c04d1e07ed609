/*
 * Builds the FeatureFlagsProvider from an injected SharedPreferenceHelper and Context; the binding
 * is unscoped, so each injection gets a new FeatureFlagsProviderImpl.
 */
package com.cytefen.android.di

import android.content.Context
import com.cytefen.devtools.featureflags.FeatureFlagsProvider
import com.cytefen.devtools.featureflags.FeatureFlagsProviderImpl
import com.cytefen.devtools.featureflags.SharedPreferenceHelper
import dagger.Module
import dagger.Provides

@Module
class DevToolsModule {
    @Provides
    fun provideFeatureFlagsProvider(sharedPreferenceHelper: SharedPreferenceHelper, context: Context): FeatureFlagsProvider {
        return FeatureFlagsProviderImpl(sharedPreferenceHelper, context)
    }
}
