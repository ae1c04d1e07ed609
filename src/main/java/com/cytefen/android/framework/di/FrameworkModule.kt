package com.cytefen.android.framework.di

import android.content.Context

import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.glide.GlideRequests

import dagger.Module
import dagger.Provides

/**
 * A Dagger module which configures the object graph for [FrameworkModule].
 */
@Module
class FrameworkModule {

    /**
     * @return the configured [GlideRequests] instance.
     */
    @Provides
    fun provideGlideRequests(context: Context): GlideRequests {
        // Not scoped, so each injection calls GlideApp.with again using the graph's Context.
        return GlideApp.with(context)
    }

}
