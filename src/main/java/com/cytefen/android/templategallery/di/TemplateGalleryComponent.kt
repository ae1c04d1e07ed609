/*
 * Declares the dependency-injection graph for the template gallery: it supplies the view-model
 * factory and injects fragments, and its nested Factory builds new instances.
 */
package com.cytefen.android.templategallery.di

import com.cytefen.android.templategallery.TemplateGalleryFragment
import com.cytefen.android.templategallery.TemplateGalleryViewModel

/** TemplateGalleryComponent for dependency injection */

interface TemplateGalleryComponent {
    fun templateGalleryViewModelFactory(): TemplateGalleryViewModel.Factory

    fun inject(fragment: TemplateGalleryFragment)

    interface Factory {
        fun create(): TemplateGalleryComponent
    }
}
