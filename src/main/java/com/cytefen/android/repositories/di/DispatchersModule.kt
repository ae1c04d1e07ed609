/*
 * Binds Dispatchers.Default and Dispatchers.IO as CoroutineDispatcher under the @Default and @IO
 * qualifiers, so classes can receive either by injection.
 */
package com.cytefen.android.repositories.di

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
class DispatchersModule {
    @Provides
    @Default
    fun providesDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
    @Provides
    @IO
    fun providesIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
