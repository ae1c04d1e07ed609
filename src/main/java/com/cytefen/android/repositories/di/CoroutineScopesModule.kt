/*
 * Supplies one application-wide coroutine scope on the injected dispatcher; its SupervisorJob
 * stops one failed child coroutine from cancelling its siblings or the scope.
 */
package com.cytefen.android.repositories.di

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

@Module
@Suppress("unused")
class CoroutineScopesModule {
    @Provides
    @Singleton
    @ApplicationCoroutineScope
    fun provideApplicationCoroutineScope(dispatcher: CoroutineDispatcher): CoroutineScope {
        return CoroutineScope(SupervisorJob() + dispatcher)
    }
}
