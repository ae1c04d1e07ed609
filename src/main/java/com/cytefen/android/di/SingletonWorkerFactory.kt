/*
 * WorkManager worker factory that finds a registered DelegateWorkerFactory provider by worker
 * class and has it build the worker.
 */
package com.cytefen.android.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.cytefen.android.framework.di.DelegateWorkerFactory
import javax.inject.Inject
import javax.inject.Provider

class SingletonWorkerFactory @Inject constructor(@JvmField val factories: Map<Class<out ListenableWorker>, @JvmSuppressWildcards Provider<DelegateWorkerFactory>>) : WorkerFactory() {
    /**
     * Class.forName runs for each entry checked and throws ClassNotFoundException for a name that
     * does not load; an empty map or no match gives IllegalArgumentException, and among several
     * matches map iteration order decides.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
        // Pick the first registered worker type that the requested class is assignable from
        val factory = factories
            .entries
            .firstOrNull { Class.forName(workerClassName).isAssignableFrom(it.key) }?.value
            ?: throw IllegalArgumentException("Unknown worker class name: $workerClassName")

        return factory.get().create(appContext, workerParameters)
    }
}
