/*
 * Single-method interface through which callers obtain a new TemplateGalleryComponent.
 */
package com.cytefen.android.templategallery.di

interface TemplateGalleryComponentFactory {

    fun createTemplateGalleryComponent(): TemplateGalleryComponent
}
