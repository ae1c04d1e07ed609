/*
 * Lets callers obtain a RepositoriesComponent without knowing the parent Dagger component.
 */
package com.cytefen.android.repositories.di

interface RepositoriesComponentFactory {
    fun createRepositoriesComponent(): RepositoriesComponent
}
