/*
 * Subcomponent that injects a SearchFragment with the view model from SearchModule.
 */
package com.cytefen.android.home.di

import com.cytefen.android.home.search.SearchFragment

import dagger.Subcomponent

@Subcomponent(
        modules = [SearchModule::class]
)
interface SearchComponent {
    fun inject(fragment: SearchFragment)
}
