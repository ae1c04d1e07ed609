/*
 * Subcomponent that injects a SearchFragment for searching inside one work app, identified by
 * instances bound through its Builder.
 */
package com.cytefen.android.home.di

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.home.search.SearchFragment

import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent(modules = [WorkAppsSearchModule::class])
interface WorkAppsSearchComponent {

    fun inject(fragment: SearchFragment)

    /**
     * Each bind call must come before build, because WorkAppsSearchModule needs the manifest, page
     * and persona, and Dagger's build fails when a required bound instance is missing.
     */
    @Subcomponent.Builder
    abstract class Builder {
        @BindsInstance
        abstract fun bindManifest(manifest: WorkAppData.Manifest): Builder
        @BindsInstance
        abstract fun bindPage(page: WorkAppData.Page): Builder
        @BindsInstance
        abstract fun bindPersona(persona: WorkAppData.Persona): Builder
        abstract fun build(): WorkAppsSearchComponent
    }
}
