/*
 * Builds ListActionViewController objects from two sources: the thirteen values a caller passes
 * for each controller, and three shared services (user settings, contacts, contact search) held as
 * Dagger Providers. get resolves each Provider at call time and hands everything to newInstance,
 * which calls the controller's constructor. create is a static way to build this factory from the
 * three Providers. ListActionViewControllerFactory_Impl sends its create calls here.
 */
package com.cytefen.android.activity.sheet.view.listaction;

import android.content.Context;

import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

import dagger.internal.Provider;

public final class ListActionViewController_Factory {
  /**
   * Providers are stored instead of instances so that each service is looked up on every get, not
   * when the factory is built; whether a lookup returns a shared or a fresh object depends on how
   * that Provider was bound.
   */
  public final Provider<UserSettingsProvider> userSettingsProvider;

  public final Provider<ContactsRepository> contactsRepositoryProvider;

  public final Provider<ContactsSearchRepository> contactsSearchRepositoryProvider;

  public ListActionViewController_Factory(Provider<UserSettingsProvider> userSettingsProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactsSearchRepository> contactsSearchRepositoryProvider) {
    this.userSettingsProvider = userSettingsProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.contactsSearchRepositoryProvider = contactsSearchRepositoryProvider;
  }

  public ListActionViewController get(Context context, Grid grid, GridViewModel gridViewModel,
      Session session, BitmapCache bitmapCache, BaseMobileViewController.HostCallback hostCallback,
      CommonUiController commonUiController, BaseMobileViewController.AddCardDialogOpener addCardDialogOpener,
      Long initialSelectedCardId, BaseMobileViewController.MobileViewConfiguration configuration,
      WorkAppMetricReporter workAppMetricReporter, WorkAppData.Manifest manifest, boolean isPreview) {
    // The three Provider.get calls run in this order on every build, after the caller's arguments
    // are gathered; an exception from any lookup stops the build before the constructor runs.
    // initialSelectedCardId is a boxed Long and passes through as is, so a null reaches the
    // constructor unchanged.
    return newInstance(context, grid, gridViewModel, session, bitmapCache, hostCallback, commonUiController, addCardDialogOpener, initialSelectedCardId, configuration, workAppMetricReporter, manifest, isPreview, userSettingsProvider.get(), contactsRepositoryProvider.get(), contactsSearchRepositoryProvider.get());
  }

  public static ListActionViewController_Factory create(
      Provider<UserSettingsProvider> userSettingsProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactsSearchRepository> contactsSearchRepositoryProvider) {
    // Does exactly what the constructor does and keeps no state of its own, so two calls give two
    // independent factories.
    return new ListActionViewController_Factory(userSettingsProvider, contactsRepositoryProvider, contactsSearchRepositoryProvider);
  }

  public static ListActionViewController newInstance(Context context, Grid grid,
      GridViewModel gridViewModel, Session session, BitmapCache bitmapCache,
      BaseMobileViewController.HostCallback hostCallback, CommonUiController commonUiController,
      BaseMobileViewController.AddCardDialogOpener addCardDialogOpener, Long initialSelectedCardId,
      BaseMobileViewController.MobileViewConfiguration configuration,
      WorkAppMetricReporter workAppMetricReporter, WorkAppData.Manifest manifest, boolean isPreview,
      UserSettingsProvider userSettingsProvider, ContactsRepository contactsRepository,
      ContactsSearchRepository contactsSearchRepository) {
    // Arguments follow the constructor's order: the thirteen caller values first, then the three
    // services. Because newInstance is static and takes the services directly, it can build a
    // controller without any Providers.
    return new ListActionViewController(context, grid, gridViewModel, session, bitmapCache, hostCallback, commonUiController, addCardDialogOpener, initialSelectedCardId, configuration, workAppMetricReporter, manifest, isPreview, userSettingsProvider, contactsRepository, contactsSearchRepository);
  }
}
