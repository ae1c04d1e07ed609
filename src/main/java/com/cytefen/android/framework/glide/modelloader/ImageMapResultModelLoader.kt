/*
 * Adapts ImageMapResultModel to Glide's loader for GlideUrl to InputStream. The factory asks Glide
 * for that loader, and this class hands each model to it unchanged, since the model is a GlideUrl.
 * It only adds a check that the URL looks like a web URL.
 */
package com.cytefen.android.framework.glide.modelloader

import android.util.Patterns

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.cytefen.android.framework.glide.model.ImageMapResultModel

import java.io.InputStream

class ImageMapResultModelLoader(private val concreteLoader: ModelLoader<GlideUrl, InputStream>) :
        ModelLoader<ImageMapResultModel, InputStream> {

    override fun buildLoadData(
        model: ImageMapResultModel,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // Returning null means this loader supplies no data for the model, so nothing is fetched
        // for a malformed URL.
        return if (!Patterns.WEB_URL.matcher(model.url).matches()) {
            null
        }
        else {
            concreteLoader.buildLoadData(model, width, height, options)
        }
    }

    /**
     * Every model is accepted here; the URL check happens later in buildLoadData.
     */
    override fun handles(model: ImageMapResultModel): Boolean {
        return true
    }

    class Factory : ModelLoaderFactory<ImageMapResultModel, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageMapResultModel, InputStream> {
            // The delegate is whatever loader Glide has registered for GlideUrl to InputStream at
            // build time.
            val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
            return ImageMapResultModelLoader(loader)
        }

        override fun teardown() {}
    }
}
