/*
 * Subcomponent that injects a SearchFragment with the SearchViewModel built by
 * InSheetSearchModule.
 */
package com.cytefen.android.home.di

import com.cytefen.android.home.search.SearchFragment

import dagger.Subcomponent

@Subcomponent(
        modules = [InSheetSearchModule::class]
)
interface InSheetSearchComponent {
    fun inject(fragment: SearchFragment)
}
