/*
 * Configures the app-wide Glide instance: it sends ImageMapResultModel loads through
 * ImageMapResultModelLoader, limits logging to errors, keeps a size-capped disk cache in the app's
 * internal files directory, and lets Glide choose what to cache on disk by default.
 */
package com.cytefen.android.framework.glide

import android.content.Context
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.cytefen.android.framework.glide.model.ImageMapResultModel
import com.cytefen.android.framework.glide.modelloader.ImageMapResultModelLoader

import java.io.File
import java.io.InputStream

@GlideModule
class CytefenGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Prepending puts this factory ahead of any loader already registered for
        // ImageMapResultModel to InputStream, so these models reach it first.
        registry.prepend(ImageMapResultModel::class.java, InputStream::class.java, ImageMapResultModelLoader.Factory())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(Log.ERROR)

        builder.setDiskCache(DiskCache.Factory {
            // The directory lambda is handed to the factory rather than a File, and the cap is 250
            // * 1024 * 1024 = 262,144,000 bytes.
            DiskLruCacheFactory(
                { File("${context.filesDir}/glide_images") },
                250L * 1024 * 1024
            ).build()
        })
        builder.setDefaultRequestOptions(Glide.RequestOptionsFactory {
            // AUTOMATIC applies to every request that doesn't set its own disk cache strategy.
            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
        })
    }
}
