package com.cytefen.android.framework.di

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * A factory interface for creating workers.
 */
interface DelegateWorkerFactory {

    /**
     * Creates a worker with the provided parameters.
     *
     * @param appContext The application context.
     * @param params Worker parameters.
     * @return The created [ListenableWorker] instance.
     */
    fun create(appContext: Context, params: WorkerParameters): ListenableWorker
}
