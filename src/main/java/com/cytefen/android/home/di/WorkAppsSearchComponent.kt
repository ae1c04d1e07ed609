package com.cytefen.android.home.di

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.home.search.SearchFragment

import dagger.Subcomponent

@Subcomponent(modules = [WorkAppsSearchModule::class])
interface WorkAppsSearchComponent {

    fun inject(fragment: SearchFragment)

    /**
     * The manifest, page and persona given here are the values WorkAppsSearchModule uses to build
     * its proxy Retrofit.
     */
    @Subcomponent.Builder
    abstract class Builder {
        abstract fun bindManifest(manifest: WorkAppData.Manifest): Builder
        abstract fun bindPage(page: WorkAppData.Page): Builder
        abstract fun bindPersona(persona: WorkAppData.Persona): Builder
        abstract fun build(): WorkAppsSearchComponent
    }
}
