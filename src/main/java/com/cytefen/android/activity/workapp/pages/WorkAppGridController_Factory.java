/*
 * Builds a WorkAppGridController from two sources: sixteen dependencies that the object graph
 * supplies through providers, and nine values the caller passes to get(). The constructor and
 * create() only store the providers. Each get() call resolves every provider and merges the
 * results with the caller's arguments into the controller's 25-parameter constructor, in that
 * constructor's fixed order. newInstance runs the same construction without providers.
 */
package com.cytefen.android.activity.workapp.pages;

import android.content.Intent;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;

import dagger.internal.Provider;

/**
 * Does not implement Factory, because get() needs caller-supplied values such as the Grid and
 * callback that the graph cannot provide on its own.
 */
public final class WorkAppGridController_Factory {
  public final Provider<Session> sessionProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider;

  public final Provider<SearchHistoryRepository> searchHistoryRepositoryProvider;

  /**
   * Read again from its provider on every get(), so each controller receives whatever Intent that
   * provider returns at the moment it is built.
   */
  public final Provider<Intent> intentProvider;

  /**
   * Supplies the IsUnproxiedSheetsApiEnabledUseCase that the controller receives as
   * isWorkAppsConvergenceEnabled, the 14th constructor argument.
   */
  public final Provider<IsUnproxiedSheetsApiEnabledUseCase> isWorkAppsConvergenceEnabledProvider;

  public final Provider<GridControllerFactory> gridControllerFactoryProvider;

  public final Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider;

  public final Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider;

  public final Provider<ListActionViewControllerFactory> listActionViewControllerFactoryProvider;

  public final Provider<RowEditorControllerFactory> rowEditorControllerFactoryProvider;

  public final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<SessionIntentProvider> sessionIntentProvider;

  /**
   * Stores the sixteen providers without resolving any of them; no dependency is looked up until
   * get() runs.
   */
  public WorkAppGridController_Factory(Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider,
      Provider<SearchHistoryRepository> searchHistoryRepositoryProvider,
      Provider<Intent> intentProvider,
      Provider<IsUnproxiedSheetsApiEnabledUseCase> isWorkAppsConvergenceEnabledProvider,
      Provider<GridControllerFactory> gridControllerFactoryProvider,
      Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider,
      Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider,
      Provider<ListActionViewControllerFactory> listActionViewControllerFactoryProvider,
      Provider<RowEditorControllerFactory> rowEditorControllerFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<SessionIntentProvider> sessionIntentProvider) {
    this.sessionProvider = sessionProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.asyncConversationsRepositoryProvider = asyncConversationsRepositoryProvider;
    this.searchHistoryRepositoryProvider = searchHistoryRepositoryProvider;
    this.intentProvider = intentProvider;
    this.isWorkAppsConvergenceEnabledProvider = isWorkAppsConvergenceEnabledProvider;
    this.gridControllerFactoryProvider = gridControllerFactoryProvider;
    this.licenseRequestControllerFactoryProvider = licenseRequestControllerFactoryProvider;
    this.mobileViewControllerFactoryProvider = mobileViewControllerFactoryProvider;
    this.listActionViewControllerFactoryProvider = listActionViewControllerFactoryProvider;
    this.rowEditorControllerFactoryProvider = rowEditorControllerFactoryProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.sessionIntentProvider = sessionIntentProvider;
  }

  /**
   * The nine caller arguments are grid, listActionViewRepository, manifest, isPreview, page,
   * callback, workAppMetricReporter, isFromSsoMfa and authTypeSsoMfa. Everything else comes from
   * the providers, so two calls with different grids share whatever the providers return but not
   * these per-call values.
   */
  public WorkAppGridController get(Grid grid, ListActionViewRepository listActionViewRepository,
      WorkAppData.Manifest manifest, boolean isPreview, WorkAppData.Page page,
      WorkAppGridController.Callback callback,
      WorkAppMetricReporter workAppMetricReporter, boolean isFromSsoMfa, String authTypeSsoMfa) {
    // Caller values are interleaved with resolved ones to match the constructor. For example, grid
    // is 1st, listActionViewRepository is 9th right after the intent, and workAppMetricReporter is
    // 21st between the SharedPreferencesManager and the AccountInfoRepository. The providers are
    // called left to right in this order.
    return newInstance(grid, sessionProvider.get(), localSettingsRepositoryProvider.get(), homeRepositoryProvider.get(), environmentSettingsProvider.get(), asyncConversationsRepositoryProvider.get(), searchHistoryRepositoryProvider.get(), intentProvider.get(), listActionViewRepository, manifest, isPreview, page, callback, isWorkAppsConvergenceEnabledProvider.get(), gridControllerFactoryProvider.get(), licenseRequestControllerFactoryProvider.get(), mobileViewControllerFactoryProvider.get(), listActionViewControllerFactoryProvider.get(), rowEditorControllerFactoryProvider.get(), sharedPreferencesManagerProvider.get(), workAppMetricReporter, accountInfoRepositoryProvider.get(), sessionIntentProvider.get(), isFromSsoMfa, authTypeSsoMfa);
  }

  /**
   * Equivalent to the constructor; it keeps the providers in the same order as the fields.
   */
  public static WorkAppGridController_Factory create(Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider,
      Provider<SearchHistoryRepository> searchHistoryRepositoryProvider,
      Provider<Intent> intentProvider,
      Provider<IsUnproxiedSheetsApiEnabledUseCase> isWorkAppsConvergenceEnabledProvider,
      Provider<GridControllerFactory> gridControllerFactoryProvider,
      Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider,
      Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider,
      Provider<ListActionViewControllerFactory> listActionViewControllerFactoryProvider,
      Provider<RowEditorControllerFactory> rowEditorControllerFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<SessionIntentProvider> sessionIntentProvider) {
    return new WorkAppGridController_Factory(sessionProvider, localSettingsRepositoryProvider, homeRepositoryProvider, environmentSettingsProvider, asyncConversationsRepositoryProvider, searchHistoryRepositoryProvider, intentProvider, isWorkAppsConvergenceEnabledProvider, gridControllerFactoryProvider, licenseRequestControllerFactoryProvider, mobileViewControllerFactoryProvider, listActionViewControllerFactoryProvider, rowEditorControllerFactoryProvider, sharedPreferencesManagerProvider, accountInfoRepositoryProvider, sessionIntentProvider);
  }

  /**
   * Builds the controller from values already in hand, with no provider lookups. It is the single
   * place where the 25 arguments are passed to the constructor.
   */
  public static WorkAppGridController newInstance(Grid grid, Session session,
      LocalSettingsRepository localSettingsRepository, HomeRepository homeRepository,
      EnvironmentSettingsProvider environmentSettingsProvider,
      AsyncConversationsRepository asyncConversationsRepository,
      SearchHistoryRepository searchHistoryRepository, Intent intent,
      ListActionViewRepository listActionViewRepository, WorkAppData.Manifest manifest,
      boolean isPreview, WorkAppData.Page page, WorkAppGridController.Callback callback,
      IsUnproxiedSheetsApiEnabledUseCase isWorkAppsConvergenceEnabled,
      GridControllerFactory gridControllerFactory,
      LicenseRequestControllerFactory licenseRequestControllerFactory,
      MobileViewControllerFactory mobileViewControllerFactory,
      ListActionViewControllerFactory listActionViewControllerFactory,
      RowEditorControllerFactory rowEditorControllerFactory,
      SharedPreferencesManager sharedPreferencesManager,
      WorkAppMetricReporter workAppMetricReporter, AccountInfoRepository accountInfoRepository,
      SessionIntentProvider sessionIntentProvider, boolean isFromSsoMfa, String authTypeSsoMfa) {
    // isPreview (11th) and isFromSsoMfa (24th) are both boolean, so the compiler would not catch
    // the two being exchanged. The order here must stay aligned with WorkAppGridController's
    // constructor.
    return new WorkAppGridController(grid, session, localSettingsRepository, homeRepository, environmentSettingsProvider, asyncConversationsRepository, searchHistoryRepository, intent, listActionViewRepository, manifest, isPreview, page, callback, isWorkAppsConvergenceEnabled, gridControllerFactory, licenseRequestControllerFactory, mobileViewControllerFactory, listActionViewControllerFactory, rowEditorControllerFactory, sharedPreferencesManager, workAppMetricReporter, accountInfoRepository, sessionIntentProvider, isFromSsoMfa, authTypeSsoMfa);
  }
}
