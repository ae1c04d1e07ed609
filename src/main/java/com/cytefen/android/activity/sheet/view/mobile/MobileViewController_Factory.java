/*
 * Builds MobileViewController objects from the eleven values a caller passes for each controller
 * plus three shared services (user settings, contacts, contact search) reached through Dagger
 * Providers. get resolves the Providers on every call and passes everything to newInstance, which
 * runs the constructor. create builds the factory itself from the three Providers, and
 * MobileViewControllerFactory_Impl sends its create calls to get. The service set matches the one
 * in the list-action factory, but the caller-supplied arguments differ.
 */
package com.cytefen.android.activity.sheet.view.mobile;

import android.content.Context;

import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.ToolbarAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

import dagger.internal.Provider;

public final class MobileViewController_Factory {
  /**
   * Held as a Provider so each controller build fetches the current binding; whether that yields a
   * new or a shared settings object depends on how the Provider was bound.
   */
  public final Provider<UserSettingsProvider> userSettingsProvider;

  public final Provider<ContactsRepository> contactsRepositoryProvider;

  public final Provider<ContactsSearchRepository> contactsSearchRepositoryProvider;

  public MobileViewController_Factory(Provider<UserSettingsProvider> userSettingsProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactsSearchRepository> contactsSearchRepositoryProvider) {
    this.userSettingsProvider = userSettingsProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.contactsSearchRepositoryProvider = contactsSearchRepositoryProvider;
  }

  public MobileViewController get(Context context, Grid grid, GridViewModel gridViewModel,
      BaseMobileViewController.HostCallback hostCallback, Session session, BitmapCache bitmapCache,
      CommonUiController commonUiController, BaseMobileViewController.AddCardDialogOpener addCardDialogOpener,
      Long initialSelectedCardId, ToolbarAdapter expandedToolbarAdapter,
      BaseMobileViewController.MobileViewConfiguration configuration) {
    // Provider lookups happen here on each call, in the order settings, contacts, contact search;
    // if one throws, no controller is built. expandedToolbarAdapter and the boxed
    // initialSelectedCardId pass through untouched, so null values reach the constructor as given.
    return newInstance(context, grid, gridViewModel, hostCallback, session, bitmapCache, commonUiController, addCardDialogOpener, initialSelectedCardId, expandedToolbarAdapter, configuration, userSettingsProvider.get(), contactsRepositoryProvider.get(), contactsSearchRepositoryProvider.get());
  }

  public static MobileViewController_Factory create(
      Provider<UserSettingsProvider> userSettingsProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactsSearchRepository> contactsSearchRepositoryProvider) {
    // Same as using the constructor; each call returns a separate factory that shares only the
    // Providers it was given.
    return new MobileViewController_Factory(userSettingsProvider, contactsRepositoryProvider, contactsSearchRepositoryProvider);
  }

  public static MobileViewController newInstance(Context context, Grid grid,
      GridViewModel gridViewModel, BaseMobileViewController.HostCallback hostCallback, Session session,
      BitmapCache bitmapCache, CommonUiController commonUiController,
      BaseMobileViewController.AddCardDialogOpener addCardDialogOpener, Long initialSelectedCardId,
      ToolbarAdapter expandedToolbarAdapter, BaseMobileViewController.MobileViewConfiguration configuration,
      UserSettingsProvider userSettingsProvider, ContactsRepository contactsRepository,
      ContactsSearchRepository contactsSearchRepository) {
    // The constructor takes the caller values first and the three services last. Because this
    // method is static and takes the services directly, a controller can be built with chosen
    // services and no Providers.
    return new MobileViewController(context, grid, gridViewModel, hostCallback, session, bitmapCache, commonUiController, addCardDialogOpener, initialSelectedCardId, expandedToolbarAdapter, configuration, userSettingsProvider, contactsRepository, contactsSearchRepository);
  }
}
