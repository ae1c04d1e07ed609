/*
 * Declares the Dagger component for the home screens. A caller builds it through the no-argument
 * Factory and then uses it in three ways: to inject members into the listed fragments and the
 * activity, to open search subcomponents that share its bindings, and to hand out view-model
 * factories directly. Each inject method fills only the members of the exact class in its
 * parameter type. A subclass passed as its parent type therefore gets only the parent's members.
 */
package com.cytefen.android.home.di

import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.HomeActivityViewModel
import com.cytefen.android.home.StartFragment
import com.cytefen.android.home.browse.BrowseFragment
import com.cytefen.android.home.browse.CollectionFragment
import com.cytefen.android.home.browse.CollectionViewModel
import com.cytefen.android.home.browse.SheetsFragment
import com.cytefen.android.home.browse.SheetsViewModel
import com.cytefen.android.home.browse.SubfolderFragment
import com.cytefen.android.home.browse.SubfolderViewModel
import com.cytefen.android.home.browse.WorkspacesFragment
import com.cytefen.android.home.browse.WorkspacesViewModel
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.common.HomePromoDialogFragment
import com.cytefen.android.home.home.FavoritesFragment
import com.cytefen.android.home.home.FavoritesViewModel
import com.cytefen.android.home.home.HomeFragment
import com.cytefen.android.home.home.HomeViewModel
import com.cytefen.android.home.home.OfflineFragment
import com.cytefen.android.home.home.OfflineViewModel
import com.cytefen.android.home.home.RecentsFragment
import com.cytefen.android.home.home.RecentsViewModel
import com.cytefen.android.home.notifications.NotificationsListFragment
import com.cytefen.android.home.notifications.NotificationsListViewModel
import com.cytefen.android.home.offline.FailedSubmissionRecoveryFragment
import com.cytefen.android.home.pushintro.PushIntroFragment
import com.cytefen.android.home.search.BarcodeSearchFragment
import com.cytefen.android.home.settings.AboutFragment
import com.cytefen.android.home.settings.FeedbackFragment
import com.cytefen.android.home.settings.NotificationsSettingsFragment
import com.cytefen.android.home.settings.ProfileSettingsFragment
import com.cytefen.android.home.settings.SettingsFragment
import com.cytefen.android.home.workapps.WorkAppsGalleryFragment
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel

import dagger.Component

/**
 * Bindings marked HomeScope are created once per HomeComponent instance, so every separately built
 * component holds its own copies.
 */
@HomeScope
@Component(modules = arrayOf())
interface HomeComponent {
    @Component.Factory
    interface Factory {
        fun create(): HomeComponent
    }

    /**
     * SearchComponent and InSheetSearchComponent are returned ready to use. The work-apps search
     * returns a Builder because its manifest, page and persona have to be bound first.
     */
    fun newSearchComponent(): SearchComponent
    fun newInSheetSearchComponent(): InSheetSearchComponent
    fun newWorkAppsSearchComponent(): WorkAppsSearchComponent.Builder

    fun inject(fragment: StartFragment)

    /**
     * Covers the shared base class. A fragment that declares its own injected members needs its
     * own overload below.
     */
    fun inject(fragment: HomeFragmentBase)
    fun inject(fragment: HomePromoDialogFragment)
    fun inject(fragment: HomeFragment)
    fun inject(fragment: FavoritesFragment)
    fun inject(fragment: RecentsFragment)
    fun inject(fragment: OfflineFragment)

    fun inject(fragment: BrowseFragment)
    fun inject(fragment: SheetsFragment)
    fun inject(fragment: WorkspacesFragment)
    fun inject(fragment: SubfolderFragment)
    fun inject(fragment: CollectionFragment)

    fun inject(fragment: FailedSubmissionRecoveryFragment)
    fun inject(fragment: NotificationsListFragment)

    fun inject(fragment: PushIntroFragment)
    fun inject(fragment: BarcodeSearchFragment)
    fun inject(fragment: AboutFragment)
    fun inject(fragment: NotificationsSettingsFragment)
    fun inject(fragment: FeedbackFragment)
    fun inject(fragment: ProfileSettingsFragment)
    fun inject(fragment: SettingsFragment)

    fun inject(fragment: WorkAppsGalleryFragment)
    fun inject(activity: HomeActivity)

    /**
     * Callers can get these view-model factories without field injection. Each one is resolved
     * from this component's graph.
     */
    fun recentsViewModelFactory(): RecentsViewModel.Factory
    fun favoritesViewModelFactory(): FavoritesViewModel.Factory
    fun notificationsListViewModelFactory(): NotificationsListViewModel.Factory
    fun sheetsViewModelFactory(): SheetsViewModel.Factory
    fun workspacesViewModelFactory(): WorkspacesViewModel.Factory
    fun subfolderViewModelFactory(): SubfolderViewModel.Factory
    fun collectionViewModelFactory(): CollectionViewModel.Factory
    fun homeActivityViewModelFactory(): HomeActivityViewModel.Factory
    fun offlineViewModelFactory(): OfflineViewModel.Factory
    fun homeViewModelFactory(): HomeViewModel.Factory
    fun workAppsGalleryViewModelFactory(): WorkAppsGalleryViewModel.Factory
}
