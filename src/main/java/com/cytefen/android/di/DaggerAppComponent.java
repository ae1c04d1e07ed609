/*
 * Builds the app's dependency graph as a tree of nested Dagger component classes. Factory.create
 * makes the root AppComponentImpl; its factories make session, auth, web-view, framework and
 * repository components, and the session makes home, work-app, search and other feature components
 * below it. Each component fills Provider fields in its initialize methods, in dependency order,
 * and its inject methods then push values into activities, fragments, services and receivers
 * through the MembersInjector setters. Providers wrapped in DoubleCheck yield one shared object
 * per owning component, while plain factories and helper methods build a new object per request.
 * Children read their ancestors' provider fields, so each parent must be fully built first.
 */
package com.cytefen.android.di;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import com.cytefen.android.AppController;
import com.cytefen.android.Cytefen;
import com.cytefen.android.Cytefen_MembersInjector;
import com.cytefen.android.LoginStateController;
import com.cytefen.android.LoginStateController_MembersInjector;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity;
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity_MembersInjector;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.attachment.AttachmentListActivity_MembersInjector;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity_MembersInjector;
import com.cytefen.android.activity.base.ObjectInfoActivity_MembersInjector;
import com.cytefen.android.activity.column.ColumnListActivity;
import com.cytefen.android.activity.dashboard.DashboardActivity;
import com.cytefen.android.activity.dashboard.DashboardActivity_MembersInjector;
import com.cytefen.android.activity.dashboard.DashboardControllerFactory;
import com.cytefen.android.activity.dashboard.DashboardControllerFactory_Impl;
import com.cytefen.android.activity.dashboard.DashboardController_Factory;
import com.cytefen.android.activity.discussion.CommentActivityCommon_MembersInjector;
import com.cytefen.android.activity.discussion.CommentThreadActivity;
import com.cytefen.android.activity.discussion.CommentThreadActivity_MembersInjector;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity_MembersInjector;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.form.FormActivity;
import com.cytefen.android.activity.form.FormActivity_MembersInjector;
import com.cytefen.android.activity.form.FormControllerFactory;
import com.cytefen.android.activity.form.FormControllerFactory_Impl;
import com.cytefen.android.activity.form.FormController_Factory;
import com.cytefen.android.activity.form.FormFieldsControllerFactory;
import com.cytefen.android.activity.form.FormFieldsControllerFactory_Impl;
import com.cytefen.android.activity.form.FormFieldsController_Factory;
import com.cytefen.android.activity.form.WebFormControllerFactory;
import com.cytefen.android.activity.form.WebFormControllerFactory_Impl;
import com.cytefen.android.activity.form.WebFormController_Factory;
import com.cytefen.android.activity.launcher.LauncherActivity;
import com.cytefen.android.activity.launcher.LauncherActivity_MembersInjector;
import com.cytefen.android.activity.launcher.LoginActivity;
import com.cytefen.android.activity.launcher.LoginActivity_MembersInjector;
import com.cytefen.android.activity.launcher.SetPasswordActivity;
import com.cytefen.android.activity.launcher.SetPasswordActivity_MembersInjector;
import com.cytefen.android.activity.notifications.NotificationDetailsActivity;
import com.cytefen.android.activity.notifications.NotificationDetailsActivity_MembersInjector;
import com.cytefen.android.activity.notifications.NotificationDetailsFragment;
import com.cytefen.android.activity.notifications.NotificationDetailsFragment_MembersInjector;
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController;
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController_MembersInjector;
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController;
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController_MembersInjector;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.row.RowEditorControllerFactory_Factory;
import com.cytefen.android.activity.send.ColumnPickerActivity;
import com.cytefen.android.activity.send.LicenseRequestActivity;
import com.cytefen.android.activity.send.LicenseRequestActivity_MembersInjector;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory_Impl;
import com.cytefen.android.activity.send.LicenseRequestController_Factory;
import com.cytefen.android.activity.send.SendActivity;
import com.cytefen.android.activity.send.SendActivity_MembersInjector;
import com.cytefen.android.activity.send.UpdateRequestActivity;
import com.cytefen.android.activity.send.UpdateRequestActivity_MembersInjector;
import com.cytefen.android.activity.sharing.AddShareControllerFactory;
import com.cytefen.android.activity.sharing.AddShareControllerFactory_Impl;
import com.cytefen.android.activity.sharing.AddShareController_Factory;
import com.cytefen.android.activity.sharing.DisplaySharesActivity;
import com.cytefen.android.activity.sharing.DisplaySharesActivity_MembersInjector;
import com.cytefen.android.activity.sharing.ShareActivity;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridActivity_MembersInjector;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory_Impl;
import com.cytefen.android.activity.sheet.view.grid.GridController_Factory;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewControllerFactory;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewControllerFactory_Impl;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewController_Factory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory_Impl;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewController_Factory;
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity;
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity_MembersInjector;
import com.cytefen.android.activity.webdoc.ExternalUrlActivity;
import com.cytefen.android.activity.webdoc.ExternalUrlActivity_MembersInjector;
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory;
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory_Impl;
import com.cytefen.android.activity.webdoc.ExternalUrlController_Factory;
import com.cytefen.android.activity.webdoc.WebFormActivity;
import com.cytefen.android.activity.webdoc.WebFormActivity_MembersInjector;
import com.cytefen.android.activity.workapp.AppSwitcherControllerFactory;
import com.cytefen.android.activity.workapp.AppSwitcherControllerFactory_Impl;
import com.cytefen.android.activity.workapp.AppSwitcherController_Factory;
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity;
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity_MembersInjector;
import com.cytefen.android.activity.workapp.WorkAppActivity;
import com.cytefen.android.activity.workapp.WorkAppActivity_MembersInjector;
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl;
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl_Factory;
import com.cytefen.android.activity.workapp.di.WorkAppComponent;
import com.cytefen.android.activity.workapp.di.WorkAppPageComponent;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_DashboardCallFactoryFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_DashboardObjectFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_FormPublishKeyFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_FormQueryStringFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_ListActionViewConfigRepositoryFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_MetricReporterFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_MetricServiceFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_ReportObjectFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_SheetObjectFactory;
import com.cytefen.android.activity.workapp.di.WorkAppPageModule_SheetObjectForListActionViewFactory;
import com.cytefen.android.activity.workapp.pages.EmptyStateControllerFactory;
import com.cytefen.android.activity.workapp.pages.EmptyStateControllerFactory_Impl;
import com.cytefen.android.activity.workapp.pages.EmptyStateController_Factory;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageControllerFactory;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageControllerFactory_Impl;
import com.cytefen.android.activity.workapp.pages.UnsupportedPageController_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppDashboardPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppEmptyPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppGridController_WorkAppGridControllerFactory_Impl;
import com.cytefen.android.activity.workapp.pages.WorkAppGridPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppListActionViewPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage;
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppNativeFormPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage;
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppPortfolioProjectsPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppReportPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppSheetPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage;
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppUnsupportedPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage;
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppWebContentPage_MembersInjector;
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage;
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage_Factory;
import com.cytefen.android.activity.workapp.pages.WorkAppWebFormPage_MembersInjector;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory_Impl;
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsController_Factory;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.captcha.GoogleReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.GoogleReCaptchaExecutable_Factory;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule_ProvideMoshiFactory;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule_ProvideRecaptchaClientProviderFactory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.apiclientprovider.service.CollaborationApiService;
import com.cytefen.android.apiclientprovider.service.SolutionsApiService;
import com.cytefen.android.apiclientprovider.service.WorkAppApiService;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;
import com.cytefen.android.auth.AuthComponent;
import com.cytefen.android.auth.AuthViewModel;
import com.cytefen.android.auth.AuthViewModel_Factory;
import com.cytefen.android.auth.AuthenticatorService;
import com.cytefen.android.auth.AuthenticatorService_MembersInjector;
import com.cytefen.android.auth.ValidateAccountActivityViewModel;
import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.android.auth.ui.AddAccountActivity_MembersInjector;
import com.cytefen.android.auth.ui.AuthenticatorActivityBase_MembersInjector;
import com.cytefen.android.auth.ui.ValidateAccountActivity;
import com.cytefen.android.auth.ui.ValidateAccountActivity_MembersInjector;
import com.cytefen.android.auth.ui2.LoginStartFragment;
import com.cytefen.android.auth.ui2.LoginStartFragment_MembersInjector;
import com.cytefen.android.auth.ui2.PasswordFragment;
import com.cytefen.android.auth.ui2.PasswordFragment_MembersInjector;
import com.cytefen.android.auth.ui2.SignupAndLoginFragment;
import com.cytefen.android.auth.ui2.SignupAndLoginFragment_MembersInjector;
import com.cytefen.android.auth.ui2.ThankYouFragment;
import com.cytefen.android.auth.ui2.ThankYouFragment_MembersInjector;
import com.cytefen.android.cancelaccount.CancelAccountFragment;
import com.cytefen.android.cancelaccount.CancelAccountFragment_MembersInjector;
import com.cytefen.android.cancelaccount.di.CancelAccountComponent;
import com.cytefen.android.domain.cancelaccount.IsAccountCancellableUseCase;
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase;
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase_Factory;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase_Factory;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCase_Factory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory_Impl;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCase_Factory;
import com.cytefen.android.domain.featureflag.SyncSettingsIfStaleUseCase;
import com.cytefen.android.domain.featureflag.SyncSettingsIfStaleUseCase_Factory;
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase;
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase_Factory;
import com.cytefen.android.domain.form.GetFormDataUseCase;
import com.cytefen.android.domain.form.GetFormDataUseCase_Factory;
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase;
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase_Factory;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase_Factory;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase_Factory_Impl;
import com.cytefen.android.domain.home.HasPendingItemsUseCase;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase_Factory;
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase;
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase_Factory;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase_Factory;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase_Factory;
import com.cytefen.android.forcedupgrade.ForcedUpgradeActivity;
import com.cytefen.android.forcedupgrade.ForcedUpgradeActivity_MembersInjector;
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponent;
import com.cytefen.android.forms.NativeFormFactory;
import com.cytefen.android.forms.NativeFormFactory_Impl;
import com.cytefen.android.forms.NativeForm_Factory;
import com.cytefen.android.framework.activity.BasicActivity;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.framework.di.DelegateWorkerFactory;
import com.cytefen.android.framework.di.FrameworkComponent;
import com.cytefen.android.framework.di.FrameworkModule;
import com.cytefen.android.framework.di.FrameworkModule_ProvideGlideRequestsFactory;
import com.cytefen.android.framework.glide.GlideRequests;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.LocalDataInfoProvider;
import com.cytefen.android.framework.providers.NetworkStatusProviderImpl;
import com.cytefen.android.framework.providers.NetworkStatusProviderImpl_Factory;
import com.cytefen.android.framework.providers.PermissionsDataProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl;
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl_Factory;
import com.cytefen.android.home.HomeActivity;
import com.cytefen.android.home.HomeActivityViewModel;
import com.cytefen.android.home.HomeActivityViewModel_Factory;
import com.cytefen.android.home.HomeActivityViewModel_Factory_Impl;
import com.cytefen.android.home.HomeActivity_MembersInjector;
import com.cytefen.android.home.StartFragment;
import com.cytefen.android.home.StartFragment_MembersInjector;
import com.cytefen.android.home.browse.BrowseFragment;
import com.cytefen.android.home.browse.BrowseFragment_MembersInjector;
import com.cytefen.android.home.browse.CollectionFragment;
import com.cytefen.android.home.browse.CollectionFragment_MembersInjector;
import com.cytefen.android.home.browse.CollectionViewModel;
import com.cytefen.android.home.browse.CollectionViewModel_Factory;
import com.cytefen.android.home.browse.CollectionViewModel_Factory_Impl;
import com.cytefen.android.home.browse.SheetsFragment;
import com.cytefen.android.home.browse.SheetsViewModel;
import com.cytefen.android.home.browse.SheetsViewModel_Factory;
import com.cytefen.android.home.browse.SheetsViewModel_Factory_Impl;
import com.cytefen.android.home.browse.SubfolderFragment;
import com.cytefen.android.home.browse.SubfolderViewModel;
import com.cytefen.android.home.browse.SubfolderViewModel_Factory;
import com.cytefen.android.home.browse.SubfolderViewModel_Factory_Impl;
import com.cytefen.android.home.browse.WorkspacesFragment;
import com.cytefen.android.home.browse.WorkspacesViewModel;
import com.cytefen.android.home.browse.WorkspacesViewModel_Factory;
import com.cytefen.android.home.browse.WorkspacesViewModel_Factory_Impl;
import com.cytefen.android.home.common.HomeFragmentBase;
import com.cytefen.android.home.common.HomeFragmentBase_MembersInjector;
import com.cytefen.android.home.common.HomePromoDialogFragment;
import com.cytefen.android.home.common.HomePromoDialogFragment_MembersInjector;
import com.cytefen.android.home.di.HomeApiModule;
import com.cytefen.android.home.di.HomeApiModule_ProvideLicenseApiServiceFactory;
import com.cytefen.android.home.di.HomeComponent;
import com.cytefen.android.home.di.InSheetSearchComponent;
import com.cytefen.android.home.di.InSheetSearchModule;
import com.cytefen.android.home.di.InSheetSearchModule_ProvideFactory;
import com.cytefen.android.home.di.SearchComponent;
import com.cytefen.android.home.di.SearchModule;
import com.cytefen.android.home.di.SearchModule_ProvideFactory;
import com.cytefen.android.home.di.WorkAppsSearchComponent;
import com.cytefen.android.home.di.WorkAppsSearchModule;
import com.cytefen.android.home.di.WorkAppsSearchModule_ProvideFactory;
import com.cytefen.android.home.home.FavoritesFragment;
import com.cytefen.android.home.home.FavoritesFragment_MembersInjector;
import com.cytefen.android.home.home.FavoritesViewModel;
import com.cytefen.android.home.home.FavoritesViewModel_Factory;
import com.cytefen.android.home.home.FavoritesViewModel_Factory_Impl;
import com.cytefen.android.home.home.HomeFragment;
import com.cytefen.android.home.home.HomeFragment_MembersInjector;
import com.cytefen.android.home.home.HomeViewModel;
import com.cytefen.android.home.home.HomeViewModel_Factory;
import com.cytefen.android.home.home.HomeViewModel_Factory_Impl;
import com.cytefen.android.home.home.OfflineFragment;
import com.cytefen.android.home.home.OfflineFragment_MembersInjector;
import com.cytefen.android.home.home.OfflineViewModel;
import com.cytefen.android.home.home.OfflineViewModel_Factory;
import com.cytefen.android.home.home.OfflineViewModel_Factory_Impl;
import com.cytefen.android.home.home.RecentsFragment;
import com.cytefen.android.home.home.RecentsViewModel;
import com.cytefen.android.home.home.RecentsViewModel_Factory;
import com.cytefen.android.home.home.RecentsViewModel_Factory_Impl;
import com.cytefen.android.home.network.LicenseApiService;
import com.cytefen.android.home.notifications.NotificationsListFragment;
import com.cytefen.android.home.notifications.NotificationsListFragment_MembersInjector;
import com.cytefen.android.home.notifications.NotificationsListViewModel;
import com.cytefen.android.home.notifications.NotificationsListViewModel_Factory;
import com.cytefen.android.home.notifications.NotificationsListViewModel_Factory_Impl;
import com.cytefen.android.home.offline.FailedSubmissionRecoveryFragment;
import com.cytefen.android.home.offline.FailedSubmissionRecoveryFragment_MembersInjector;
import com.cytefen.android.home.pushintro.PushIntroFragment;
import com.cytefen.android.home.search.BarcodeSearchFragment;
import com.cytefen.android.home.search.BarcodeSearchFragment_MembersInjector;
import com.cytefen.android.home.search.SearchFragment;
import com.cytefen.android.home.search.SearchFragment_MembersInjector;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.home.settings.AboutFragment;
import com.cytefen.android.home.settings.AboutFragment_MembersInjector;
import com.cytefen.android.home.settings.FeedbackFragment;
import com.cytefen.android.home.settings.FeedbackFragment_MembersInjector;
import com.cytefen.android.home.settings.NotificationsSettingsFragment;
import com.cytefen.android.home.settings.NotificationsSettingsFragment_MembersInjector;
import com.cytefen.android.home.settings.ProfileSettingsFragment;
import com.cytefen.android.home.settings.ProfileSettingsFragment_MembersInjector;
import com.cytefen.android.home.settings.SettingsFragment;
import com.cytefen.android.home.settings.SettingsFragment_MembersInjector;
import com.cytefen.android.home.workapps.WorkAppsGalleryFragment;
import com.cytefen.android.home.workapps.WorkAppsGalleryFragment_MembersInjector;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel_Factory;
import com.cytefen.android.home.workapps.WorkAppsGalleryViewModel_Factory_Impl;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.DashboardCallFactory;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.onboarding.OnboardingIntroFragment;
import com.cytefen.android.onboarding.OnboardingIntroFragment_MembersInjector;
import com.cytefen.android.onboarding.OnboardingTemplateDetailsFragment;
import com.cytefen.android.onboarding.OnboardingTemplateDetailsFragment_MembersInjector;
import com.cytefen.android.onboarding.OnboardingTemplateListFragment;
import com.cytefen.android.onboarding.OnboardingTemplateListFragment_MembersInjector;
import com.cytefen.android.onboarding.di.OnboardingComponent;
import com.cytefen.android.providers.ActionableNotificationProviderImpl;
import com.cytefen.android.providers.ActionableNotificationProviderImpl_Factory;
import com.cytefen.android.providers.AppIntentProviderImpl;
import com.cytefen.android.providers.AppIntentProviderImpl_Factory;
import com.cytefen.android.providers.AppSettingsProviderImpl;
import com.cytefen.android.providers.AppSettingsProviderImpl_Factory;
import com.cytefen.android.providers.AuthProviderImpl;
import com.cytefen.android.providers.AuthProviderImpl_Factory;
import com.cytefen.android.providers.GridCacheProviderImpl;
import com.cytefen.android.providers.GridCacheProviderImpl_Factory;
import com.cytefen.android.providers.GridEventsConnectionProviderImpl;
import com.cytefen.android.providers.GridEventsConnectionProviderImpl_Factory;
import com.cytefen.android.providers.LicenseRequestProviderImpl;
import com.cytefen.android.providers.LicenseRequestProviderImpl_Factory;
import com.cytefen.android.providers.MetricsProviderImpl;
import com.cytefen.android.providers.MetricsProviderImpl_Factory;
import com.cytefen.android.providers.OverrideProviderImpl;
import com.cytefen.android.providers.OverrideProviderImpl_Factory;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.SessionIntentProviderImpl_Factory;
import com.cytefen.android.providers.SharedPreferencesProviderImpl;
import com.cytefen.android.providers.SharedPreferencesProviderImpl_Factory;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl_Factory;
import com.cytefen.android.pushnotifications.GoogleNotifications;
import com.cytefen.android.pushnotifications.GoogleNotifications_GoogleNotificationListener_MembersInjector;
import com.cytefen.android.pushnotifications.PushNotificationWorker;
import com.cytefen.android.pushnotifications.PushNotificationWorker_Factory_Factory;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.pushnotifications.PushNotificationsManager_Factory;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepositoryImpl;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepositoryImpl_Factory;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepositoryImpl;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepositoryImpl_Factory;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapApiService;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepositoryImpl;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepositoryImpl_Factory;
import com.cytefen.android.repositories.contacts.ContactsRefreshWorker;
import com.cytefen.android.repositories.contacts.ContactsRefreshWorker_Factory_Factory;
import com.cytefen.android.repositories.contacts.ContactsRepositoryImpl;
import com.cytefen.android.repositories.contacts.ContactsRepositoryImpl_Factory;
import com.cytefen.android.repositories.contactsearch.ContactsSearchApiService;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepositoryImpl;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepositoryImpl;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.ConversationsApiService;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.data.AsyncCommentAttachmentTaskDataSourceImpl;
import com.cytefen.android.repositories.conversations.data.AsyncCommentAttachmentTaskDataSourceImpl_Factory;
import com.cytefen.android.repositories.conversations.data.AsyncConversationTaskDataSourceImpl;
import com.cytefen.android.repositories.conversations.data.AsyncConversationTaskDataSourceImpl_Factory;
import com.cytefen.android.repositories.conversations.work.CommentAttachmentSubmitWorker;
import com.cytefen.android.repositories.conversations.work.CommentAttachmentSubmitWorker_Factory_Factory;
import com.cytefen.android.repositories.conversations.work.ConversationSubmitWorker;
import com.cytefen.android.repositories.conversations.work.ConversationSubmitWorker_Factory_Factory;
import com.cytefen.android.repositories.conversations.work.DeleteAsyncCommentAndAttachmentsWorker;
import com.cytefen.android.repositories.conversations.work.DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory;
import com.cytefen.android.repositories.dashboards.DashboardRepositoryImpl;
import com.cytefen.android.repositories.dashboards.DashboardRepositoryImpl_Factory;
import com.cytefen.android.repositories.dashboards.DashboardsApiService;
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSourceImpl;
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSourceImpl_Factory;
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSourceImpl;
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSourceImpl_Factory;
import com.cytefen.android.repositories.di.CoroutineScopesModule;
import com.cytefen.android.repositories.di.CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory;
import com.cytefen.android.repositories.di.DispatchersModule;
import com.cytefen.android.repositories.di.DispatchersModule_ProvidesDefaultDispatcherFactory;
import com.cytefen.android.repositories.di.DispatchersModule_ProvidesIoDispatcherFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideAccessRequestApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideCollaborationServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideContactsSearchApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideConversationsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideDashboardApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideHomeApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideImageMapApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideRecentsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideSearchApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideSolutionsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideSsoMfaApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideTemplatesApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideWorkAppsApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesComponent;
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule;
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory;
import com.cytefen.android.repositories.di.SingletonDatabaseModule;
import com.cytefen.android.repositories.di.SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory;
import com.cytefen.android.repositories.forms.FormsRepositoryImpl;
import com.cytefen.android.repositories.forms.FormsRepositoryImpl_Factory;
import com.cytefen.android.repositories.forms.recovery.FailedSubmissionReceiver;
import com.cytefen.android.repositories.forms.recovery.FailedSubmissionReceiver_MembersInjector;
import com.cytefen.android.repositories.forms.work.FormSubmitWorker;
import com.cytefen.android.repositories.forms.work.FormSubmitWorker_Factory_Factory;
import com.cytefen.android.repositories.home.HomeApiService;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.home.HomeRepositoryImpl_Factory;
import com.cytefen.android.repositories.imagemap.ImageMapApiService;
import com.cytefen.android.repositories.imagemap.ImageMapRepositoryImpl;
import com.cytefen.android.repositories.imagemap.ImageMapRepositoryImpl_Factory;
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSourceImpl;
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSourceImpl_Factory;
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepositoryImpl;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepositoryImpl;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepositoryImpl_Factory;
import com.cytefen.android.repositories.manager.UserDataProviderImpl;
import com.cytefen.android.repositories.manager.UserDataProviderImpl_Factory;
import com.cytefen.android.repositories.notifications.NotificationsRepositoryImpl;
import com.cytefen.android.repositories.notifications.NotificationsRepositoryImpl_Factory;
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSourceImpl;
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSourceImpl_Factory;
import com.cytefen.android.repositories.notifications.work.DeleteNotificationWorker;
import com.cytefen.android.repositories.notifications.work.DeleteNotificationWorker_Factory_Factory;
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver;
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver_MembersInjector;
import com.cytefen.android.repositories.pushnotifications.PushNotificationsRepositoryImpl;
import com.cytefen.android.repositories.pushnotifications.PushNotificationsRepositoryImpl_Factory;
import com.cytefen.android.repositories.pushnotifications.PushReplyWorker;
import com.cytefen.android.repositories.pushnotifications.PushReplyWorker_Factory_Factory;
import com.cytefen.android.repositories.recents.RecentsApiService;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl_Factory;
import com.cytefen.android.repositories.search.SearchApiService;
import com.cytefen.android.repositories.search.SearchRepositoryImpl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl_Factory;
import com.cytefen.android.repositories.solutions.SolutionsRepositoryImpl;
import com.cytefen.android.repositories.solutions.SolutionsRepositoryImpl_Factory;
import com.cytefen.android.repositories.ssomfa.SsoMfaApiService;
import com.cytefen.android.repositories.ssomfa.SsoMfaRepositoryImpl;
import com.cytefen.android.repositories.ssomfa.SsoMfaRepositoryImpl_Factory;
import com.cytefen.android.repositories.templates.TemplatesApiService;
import com.cytefen.android.repositories.templates.TemplatesRepositoryImpl;
import com.cytefen.android.repositories.templates.TemplatesRepositoryImpl_Factory;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl_Factory;
import com.cytefen.android.requestaccess.RequestAccessActivity;
import com.cytefen.android.requestaccess.RequestAccessActivity_MembersInjector;
import com.cytefen.android.requestaccess.RequestAccessViewModel;
import com.cytefen.android.requestaccess.RequestAccessViewModel_Factory;
import com.cytefen.android.requestaccess.RequestAccessViewModel_Factory_Impl;
import com.cytefen.android.requestaccess.di.RequestAccessComponent;
import com.cytefen.android.ssomfa.MfaOtpFragment;
import com.cytefen.android.ssomfa.MfaOtpFragment_MembersInjector;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.ssomfa.SsoMfaActivity_MembersInjector;
import com.cytefen.android.ssomfa.SsoMfaViewModel;
import com.cytefen.android.ssomfa.SsoMfaViewModel_Factory;
import com.cytefen.android.ssomfa.SsoMfaViewModel_Factory_Impl;
import com.cytefen.android.ssomfa.SsoRoadBlockFragment;
import com.cytefen.android.ssomfa.SsoRoadBlockFragment_MembersInjector;
import com.cytefen.android.ssomfa.di.SsoMfaComponent;
import com.cytefen.android.templategallery.TemplateGalleryFragment;
import com.cytefen.android.templategallery.TemplateGalleryFragment_MembersInjector;
import com.cytefen.android.templategallery.TemplateGalleryViewModel;
import com.cytefen.android.templategallery.TemplateGalleryViewModel_Factory;
import com.cytefen.android.templategallery.TemplateGalleryViewModel_Factory_Impl;
import com.cytefen.android.templategallery.di.TemplateGalleryComponent;
import com.cytefen.android.webview.di.WebViewComponent;
import com.cytefen.android.webview.view.CytefenWebView;
import com.cytefen.android.webview.view.CytefenWebView_MembersInjector;
import com.cytefen.devtools.featureflags.FeatureFlagsProvider;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper_Factory;
import com.google.common.collect.ImmutableMap;
import com.squareup.moshi.Moshi;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import java.util.Map;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import retrofit2.Retrofit;

/**
 * Holds no state of its own: only the static factory() entry point, with every component, factory
 * and builder class nested as a static class. Callers start at factory().create(...) and reach
 * every other component through the factory methods each level exposes. Each nested constructor
 * takes the parent impls it reads from, so a child can only be built once its parents exist.
 */
public final class DaggerAppComponent {
    /**
     * Returns a new stateless Factory on each call. What matters is create(): every create() makes
     * a separate AppComponentImpl with its own set of app-wide single instances, so two graphs
     * built this way share nothing.
     */
    public static AppComponent.Factory factory() {
        return new Factory();
    }

    /**
     * Collects the three runtime values a work-app search needs before a
     * WorkAppsSearchComponentImpl can exist. HomeComponentImpl.newWorkAppsSearchComponent returns
     * a fresh builder each time, so bound values never carry over from one search to the next. The
     * caller must call all three bind methods and then build().
     */
    public static final class WorkAppsSearchComponentBuilder extends WorkAppsSearchComponent.Builder {
        /**
         * The ancestor impls are passed unchanged into the built component, which reads app,
         * session and home level providers through them.
         */
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final HomeComponentImpl homeComponentImpl;

        /**
         * Stays null until bindManifest runs, and build() refuses to go on while it is null.
         */
        public WorkAppData.Manifest bindManifest;

        /**
         * Page and persona follow the same rule as the manifest: they are null until bound and are
         * checked in build().
         */
        public WorkAppData.Page bindPage;

        public WorkAppData.Persona bindPersona;

        /**
         * Captures the three ancestor impls so the built component can read providers scoped at
         * app, session and home level.
         */
        public WorkAppsSearchComponentBuilder(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, HomeComponentImpl homeComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.homeComponentImpl = homeComponentImpl;
        }

        @Override
        public WorkAppsSearchComponentBuilder bindManifest(WorkAppData.Manifest manifest) {
            // checkNotNull throws NullPointerException here, so a null argument fails at bind time
            // rather than later in build(). Binding twice keeps the last value.
            this.bindManifest = Preconditions.<WorkAppData.Manifest>checkNotNull(manifest);
            // Returns the same builder so the three bind calls can be chained before build().
            return this;
        }

        @Override
        public WorkAppsSearchComponentBuilder bindPage(WorkAppData.Page page) {
            this.bindPage = Preconditions.<WorkAppData.Page>checkNotNull(page);
            return this;
        }

        @Override
        public WorkAppsSearchComponentBuilder bindPersona(WorkAppData.Persona persona) {
            this.bindPersona = Preconditions.<WorkAppData.Persona>checkNotNull(persona);
            return this;
        }

        @Override
        public WorkAppsSearchComponent build() {
            // Each check throws IllegalStateException naming the missing class. They run in the
            // order manifest, page, persona, so only the first missing value is reported. For
            // example, bindManifest(m).bindPersona(p).build() fails on the page check and never
            // reaches persona.
            Preconditions.checkBuilderRequirement(bindManifest, WorkAppData.Manifest.class);
            Preconditions.checkBuilderRequirement(bindPage, WorkAppData.Page.class);
            Preconditions.checkBuilderRequirement(bindPersona, WorkAppData.Persona.class);
            // A new WorkAppsSearchModule is made on every build. The builder is not reset, so
            // calling build() twice yields two independent components holding the same three bound
            // objects.
            return new WorkAppsSearchComponentImpl(appComponentImpl, sessionComponentImpl, homeComponentImpl, new WorkAppsSearchModule(), bindManifest, bindPage, bindPersona);
        }
    }

    /**
     * Holds no providers of its own. Every dependency is fetched from the ancestors at the moment
     * injectSearchFragment runs, and only the manifest, page and persona are fixed when the
     * component is built.
     */
    public static final class WorkAppsSearchComponentImpl implements WorkAppsSearchComponent {
        /**
         * The module whose provide method turns the bound values and repositories into a
         * SearchViewModel.
         */
        public final WorkAppsSearchModule workAppsSearchModule;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final HomeComponentImpl homeComponentImpl;

        public final WorkAppsSearchComponentImpl workAppsSearchComponentImpl = this;

        /**
         * The three bound values are fixed for the life of the component, so every view model it
         * builds uses the same manifest, page and persona.
         */
        public final WorkAppData.Manifest bindManifest;

        public final WorkAppData.Page bindPage;

        public final WorkAppData.Persona bindPersona;

        public WorkAppsSearchComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, HomeComponentImpl homeComponentImpl,
                WorkAppsSearchModule workAppsSearchModuleParam,
                WorkAppData.Manifest bindManifestParam, WorkAppData.Page bindPageParam,
                WorkAppData.Persona bindPersonaParam) {
            this.workAppsSearchModule = workAppsSearchModuleParam;
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.homeComponentImpl = homeComponentImpl;
            this.bindManifest = bindManifestParam;
            this.bindPage = bindPageParam;
            this.bindPersona = bindPersonaParam;
        }

        /**
         * Builds a new SearchViewModel on every call through the module's provide method. The
         * search history repository passed in is also new per call. Metrics and account info are
         * app-wide single instances, the home repository is the session's single instance, and the
         * API client is taken straight from the session's NetworkModule each time.
         */
        public final SearchViewModel searchViewModel() {
            return WorkAppsSearchModule_ProvideFactory.provide(workAppsSearchModule, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl), appComponentImpl.metricsProviderImplProvider.get(), appComponentImpl.accountInfoRepositoryImplProvider.get(), sessionComponentImpl.homeRepositoryImplProvider.get(), bindManifest, bindPage, bindPersona, NetworkModule_ProvideApiClientFactory.provideApiClient(sessionComponentImpl.networkModule));
        }

        @Override
        public void inject(SearchFragment searchFragment) {
            // Delegates to the typed helper, which returns the instance; the return value is not
            // needed here.
            injectSearchFragment(searchFragment);
        }

        /**
         * searchViewModel() runs first, so each injection creates a fresh view model. The history
         * repository set a few lines below is a different SearchHistoryRepositoryImpl from the one
         * inside the view model, because each accessor call constructs a new one. Both read the
         * same app-wide Room database instance.
         */
        public final SearchFragment injectSearchFragment(SearchFragment instance) {
            SearchFragment_MembersInjector.injectSearchViewModel(instance, searchViewModel());
            SearchFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectAttachmentMapRepository(instance, sessionComponentImpl.attachmentMapRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectSearchHistoryRepository(instance, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl));
            SearchFragment_MembersInjector.injectGridCacheProvider(instance, sessionComponentImpl.gridCacheProviderImplProvider.get());
            SearchFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            SearchFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SearchFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            // Environment settings come from a direct call to the singleton module method, so
            // nothing in this class memoizes them. Whether repeated calls return one object
            // depends on that module.
            SearchFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            SearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    /**
     * Graph for one page inside a work app. Factories from
     * WorkAppComponentImpl.pageComponent$cytefen_android build one instance per page, persona,
     * saved state and preview flag. Within one instance the DoubleCheck providers (metric
     * reporter, dashboard, sheet, report and others) are built on first use and then shared by
     * every page object this component creates.
     */
    public static final class WorkAppPageComponentImpl implements WorkAppPageComponent {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final WorkAppComponentImpl workAppComponentImpl;

        public final WorkAppPageComponentImpl workAppPageComponentImpl = this;

        public final WorkAppData.Page page;

        public final WorkAppData.Persona persona;

        /**
         * May be null: the factory does not check it, it is wrapped with createNullable below, and
         * it is injected as is into every page.
         */
        public final Bundle savedState;

        /**
         * Boxed from the primitive passed to the factory, so it is never null here.
         */
        public final Boolean isPreview;

        /**
         * Memoized per page component in initialize; the session keeps a separate work-app metric
         * service provider of its own.
         */
        public Provider<WorkAppMetricService> metricServiceProvider;

        public Provider<WorkAppData.Page> pageProvider;

        public Provider<WorkAppData.Persona> personaProvider;

        public Provider<WorkAppMetricReporter> metricReporterProvider;

        /**
         * Raw unscoped factory kept in a field so the assisted factory can delegate to it; each
         * controller it produces is new.
         */
        public DashboardController_Factory dashboardControllerProvider;

        public Provider<DashboardControllerFactory> dashboardControllerFactoryProvider;

        public Provider<DashboardCallFactory> dashboardCallFactoryProvider;

        public Provider<Dashboard> dashboardObjectProvider;

        public Provider<IsUnproxiedSheetsApiEnabledUseCase> isUnproxiedSheetsApiEnabledUseCaseProvider;

        public ListActionViewController_Factory listActionViewControllerProvider;

        public Provider<ListActionViewControllerFactory> listActionViewControllerFactoryProvider;

        public WorkAppGridController_Factory workAppGridControllerProvider;

        public Provider<WorkAppGridController.WorkAppGridControllerFactory> workAppGridControllerFactoryProvider;

        public Provider<Bundle> savedStateProvider;

        public Provider<SheetGrid> sheetObjectProvider;

        public Provider<ReportGrid> reportObjectProvider;

        public Provider<Boolean> isPreviewProvider;

        public Provider<SheetGrid> sheetObjectForListActionViewProvider;

        public Provider<ListActionViewRepository> listActionViewConfigRepositoryProvider;

        public EmptyStateController_Factory emptyStateControllerProvider;

        public Provider<EmptyStateControllerFactory> emptyStateControllerFactoryProvider;

        public UnsupportedPageController_Factory unsupportedPageControllerProvider;

        public Provider<UnsupportedPageControllerFactory> unsupportedPageControllerFactoryProvider;

        public WebFormController_Factory webFormControllerProvider;

        public Provider<WebFormControllerFactory> webFormControllerFactoryProvider;

        public Provider<String> formPublishKeyProvider;

        public Provider<String> formQueryStringProvider;

        public PortfolioProjectsController_Factory portfolioProjectsControllerProvider;

        public Provider<PortfolioProjectsControllerFactory> portfolioProjectsControllerFactoryProvider;

        /**
         * Stores the bound values first so the inject methods can hand them out directly, then
         * fills providers in two passes. initialize2 reads pageProvider and isPreviewProvider,
         * which only initialize assigns, so the two calls cannot be swapped.
         */
        public WorkAppPageComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, WorkAppComponentImpl workAppComponentImpl,
                WorkAppPageModule workAppPageModuleParam, WorkAppData.Page bindPage,
                WorkAppData.Persona bindPersona, Bundle bindSavedState, Boolean bindIsPreview) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.workAppComponentImpl = workAppComponentImpl;
            this.savedState = bindSavedState;
            this.page = bindPage;
            this.persona = bindPersona;
            this.isPreview = bindIsPreview;
            initialize(workAppPageModuleParam, bindPage, bindPersona, bindSavedState, bindIsPreview);
            initialize2(workAppPageModuleParam, bindPage, bindPersona, bindSavedState, bindIsPreview);
        }

        @SuppressWarnings("unchecked")
        public final void initialize(final WorkAppPageModule workAppPageModuleParam,
                final WorkAppData.Page bindPage, final WorkAppData.Persona bindPersona,
                final Bundle bindSavedState, final Boolean bindIsPreview) {
            // InstanceFactory.create throws on null. The factory has already rejected a null page
            // or persona, so these two calls succeed whenever the component is built through it.
            this.pageProvider = InstanceFactory.create(bindPage);
            this.personaProvider = InstanceFactory.create(bindPersona);
            // Memoized for this page: the first get() builds the metric service from the work
            // app's manifest, this page and persona, and the session's API client provider, and
            // later calls reuse it.
            this.metricServiceProvider = DoubleCheck.provider(WorkAppPageModule_MetricServiceFactory.create(workAppPageModuleParam, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, sessionComponentImpl.provideApiClientProvider));
            // Built over the memoized service, so every page object from this component reports
            // through the same reporter instance.
            this.metricReporterProvider = DoubleCheck.provider(WorkAppPageModule_MetricReporterFactory.create(workAppPageModuleParam, metricServiceProvider));
            // Unscoped factory that combines session providers (intent, home repository, offline
            // and online checks, view mode resolution) with app providers. The raw casts widen a
            // provider of an implementation class to the provider type the factory expects.
            this.dashboardControllerProvider = DashboardController_Factory.create((Provider) sessionComponentImpl.sessionIntentProviderImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, appComponentImpl.provideEnvironmentSettingsProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, sessionComponentImpl.resolveDashboardViewModeUseCaseProvider, (Provider) appComponentImpl.metricsProviderImplProvider);
            // Wraps the unscoped factory in the assisted factory type that WorkAppDashboardPage
            // receives; each create call through it yields a new controller.
            this.dashboardControllerFactoryProvider = DashboardControllerFactory_Impl.createFactoryProvider(dashboardControllerProvider);
            // Memoized call factory for this page's dashboard. It depends only on bound values, so
            // it can be built before any provider below.
            this.dashboardCallFactoryProvider = DoubleCheck.provider(WorkAppPageModule_DashboardCallFactoryFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider));
            // Takes dashboardCallFactoryProvider, so it must be assigned after the call factory.
            // Both are memoized, so two dashboard pages injected from one component receive the
            // same Dashboard.
            this.dashboardObjectProvider = DoubleCheck.provider(WorkAppPageModule_DashboardObjectFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, pageProvider, dashboardCallFactoryProvider));
            // Unscoped: every get() creates a new use case over the app-wide account info
            // repository. It is assigned here because both the grid controller factory and the
            // sheet object below take it.
            this.isUnproxiedSheetsApiEnabledUseCaseProvider = IsUnproxiedSheetsApiEnabledUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            // Unscoped controller factory built from session user settings, app contacts and
            // session contact search.
            this.listActionViewControllerProvider = ListActionViewController_Factory.create((Provider) sessionComponentImpl.userSettingsProviderImplProvider, (Provider) appComponentImpl.contactsRepositoryImplProvider, (Provider) sessionComponentImpl.contactsSearchRepositoryImplProvider);
            this.listActionViewControllerFactoryProvider = ListActionViewControllerFactory_Impl.createFactoryProvider(listActionViewControllerProvider);
            // The grid controller factory gathers sixteen providers from all three levels: the
            // work app's session and starting intent, app settings and storage, session
            // repositories, the session-level controller factories for grid, license request,
            // mobile view and row editor, and the page-level list action factory assigned just
            // above.
            this.workAppGridControllerProvider = WorkAppGridController_Factory.create(workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, appComponentImpl.provideEnvironmentSettingsProvider, (Provider) appComponentImpl.asyncConversationsRepositoryImplProvider, (Provider) sessionComponentImpl.searchHistoryRepositoryImplProvider, workAppComponentImpl.startingIntentProvider, isUnproxiedSheetsApiEnabledUseCaseProvider, sessionComponentImpl.gridControllerFactoryProvider, sessionComponentImpl.licenseRequestControllerFactoryProvider, sessionComponentImpl.mobileViewControllerFactoryProvider, listActionViewControllerFactoryProvider, sessionComponentImpl.rowEditorControllerFactoryProvider, appComponentImpl.providessSharedPrefsProvider, (Provider) appComponentImpl.accountInfoRepositoryImplProvider, (Provider) sessionComponentImpl.sessionIntentProviderImplProvider);
            this.workAppGridControllerFactoryProvider = WorkAppGridController_WorkAppGridControllerFactory_Impl.createFactoryProvider(workAppGridControllerProvider);
            // createNullable is needed because savedState may be null, and InstanceFactory.create
            // would throw on a null bundle.
            this.savedStateProvider = InstanceFactory.createNullable(bindSavedState);
            // Memoized sheet for sheet pages. Its first get() happens inside
            // injectWorkAppSheetPage, so building this component costs nothing here until such a
            // page is injected. It takes savedStateProvider and
            // isUnproxiedSheetsApiEnabledUseCaseProvider, both assigned above.
            this.sheetObjectProvider = DoubleCheck.provider(WorkAppPageModule_SheetObjectFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, isUnproxiedSheetsApiEnabledUseCaseProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, savedStateProvider, (Provider) appComponentImpl.sheetEngineProviderImplProvider));
            // Same inputs as the sheet object except the unproxied-API use case. It is memoized
            // and first built when a report page is injected.
            this.reportObjectProvider = DoubleCheck.provider(WorkAppPageModule_ReportObjectFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, savedStateProvider, (Provider) appComponentImpl.sheetEngineProviderImplProvider));
            this.isPreviewProvider = InstanceFactory.create(bindIsPreview);
            // The list-action-view sheet takes the preview flag where the plain sheet takes saved
            // state, so isPreviewProvider has to be assigned first.
            this.sheetObjectForListActionViewProvider = DoubleCheck.provider(WorkAppPageModule_SheetObjectForListActionViewFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider, isPreviewProvider, (Provider) appComponentImpl.sheetEngineProviderImplProvider));
            // Memoized repository for the list-action-view configuration, built from bound values
            // only.
            this.listActionViewConfigRepositoryProvider = DoubleCheck.provider(WorkAppPageModule_ListActionViewConfigRepositoryFactory.create(workAppPageModuleParam, workAppComponentImpl.sessionProvider, workAppComponentImpl.manifestProvider, pageProvider, personaProvider));
            // Neither the empty-state nor the unsupported-page controller takes dependencies, so
            // their factories are created without arguments.
            this.emptyStateControllerProvider = EmptyStateController_Factory.create();
            this.emptyStateControllerFactoryProvider = EmptyStateControllerFactory_Impl.createFactoryProvider(emptyStateControllerProvider);
            this.unsupportedPageControllerProvider = UnsupportedPageController_Factory.create();
            this.unsupportedPageControllerFactoryProvider = UnsupportedPageControllerFactory_Impl.createFactoryProvider(unsupportedPageControllerProvider);
            // Web form controllers need only the work app's session and the session's home
            // repository.
            this.webFormControllerProvider = WebFormController_Factory.create(workAppComponentImpl.sessionProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider);
            this.webFormControllerFactoryProvider = WebFormControllerFactory_Impl.createFactoryProvider(webFormControllerProvider);
        }

        @SuppressWarnings("unchecked")
        public final void initialize2(final WorkAppPageModule workAppPageModuleParam,
                final WorkAppData.Page bindPage, final WorkAppData.Persona bindPersona,
                final Bundle bindSavedState, final Boolean bindIsPreview) {
            // Publish key and query string are both derived from the page alone and memoized, so
            // the web form and native form pages from one component receive the same two strings.
            this.formPublishKeyProvider = DoubleCheck.provider(WorkAppPageModule_FormPublishKeyFactory.create(workAppPageModuleParam, pageProvider));
            this.formQueryStringProvider = DoubleCheck.provider(WorkAppPageModule_FormQueryStringFactory.create(workAppPageModuleParam, pageProvider));
            // The preview flag comes first and the rest mix work-app, session and app providers.
            // It is assigned in this pass because it needs isPreviewProvider from initialize.
            this.portfolioProjectsControllerProvider = PortfolioProjectsController_Factory.create(isPreviewProvider, workAppComponentImpl.sessionProvider, (Provider) sessionComponentImpl.workAppsRepositoryImplProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, (Provider) sessionComponentImpl.sessionIntentProviderImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider);
            this.portfolioProjectsControllerFactoryProvider = PortfolioProjectsControllerFactory_Impl.createFactoryProvider(portfolioProjectsControllerProvider);
        }

        /**
         * Each call makes a new page object but fills it from this component's memoized providers.
         * Calling newDashboardPage twice gives two pages that hold the same Dashboard and the same
         * metric reporter.
         */
        @Override
        public WorkAppDashboardPage newDashboardPage() {
            return injectWorkAppDashboardPage(WorkAppDashboardPage_Factory.newInstance());
        }

        /**
         * Each sheet page from this component receives the same memoized SheetGrid, built during
         * the first sheet page injection.
         */
        @Override
        public WorkAppSheetPage newSheetPage() {
            return injectWorkAppSheetPage(WorkAppSheetPage_Factory.newInstance());
        }

        /**
         * Report pages share the memoized report object, which comes from a provider separate from
         * the sheet object's.
         */
        @Override
        public WorkAppReportPage newReportPage() {
            return injectWorkAppReportPage(WorkAppReportPage_Factory.newInstance());
        }

        /**
         * List-action pages share both the list sheet and the configuration repository of this
         * component.
         */
        @Override
        public WorkAppListActionViewPage newListActionViewPage() {
            return injectWorkAppListActionViewPage(WorkAppListActionViewPage_Factory.newInstance());
        }

        /**
         * Empty pages need only no-argument controllers, so creating one builds none of the
         * memoized grid or dashboard objects.
         */
        @Override
        public WorkAppEmptyPage newEmptyPage() {
            return injectWorkAppEmptyPage(WorkAppEmptyPage_Factory.newInstance());
        }

        @Override
        public WorkAppUnsupportedPage newUnsupportedPage() {
            return injectWorkAppUnsupportedPage(WorkAppUnsupportedPage_Factory.newInstance());
        }

        /**
         * Web content pages draw their controller factory from the session rather than from this
         * component.
         */
        @Override
        public WorkAppWebContentPage newWorkAppWebContentPage() {
            return injectWorkAppWebContentPage(WorkAppWebContentPage_Factory.newInstance());
        }

        /**
         * The first web form page injected triggers the memoized publish key and query string.
         */
        @Override
        public WorkAppWebFormPage newWorkAppWebFormPage() {
            return injectWorkAppWebFormPage(WorkAppWebFormPage_Factory.newInstance());
        }

        /**
         * Native form pages use the same publish key and query string providers as web form pages.
         */
        @Override
        public WorkAppNativeFormPage newWorkAppNativeFormPage() {
            return injectWorkAppNativeFormPage(WorkAppNativeFormPage_Factory.newInstance());
        }

        /**
         * Portfolio pages receive the preview flag through their controller factory rather than as
         * a direct member.
         */
        @Override
        public WorkAppPortfolioProjectsPage newWorkAppPortfolioProjectsPage() {
            return injectWorkAppPortfolioProjectsPage(WorkAppPortfolioProjectsPage_Factory.newInstance());
        }

        /**
         * Base WorkAppPage members go first (saved state, page, metric reporter), then the
         * dashboard ones. The saved state is handed over as bound and may be null. The session and
         * manifest are the plain fields of the work app component, the same objects its providers
         * wrap.
         */
        public final WorkAppDashboardPage injectWorkAppDashboardPage(WorkAppDashboardPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppDashboardPage_MembersInjector.injectDashboardFactory(instance, dashboardControllerFactoryProvider.get());
            WorkAppDashboardPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
            // This get() may be the first one, which builds the call factory and then the
            // Dashboard; later dashboard pages from this component reuse both.
            WorkAppDashboardPage_MembersInjector.injectDashboard(instance, dashboardObjectProvider.get());
            WorkAppDashboardPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            return instance;
        }

        /**
         * Base members, then the WorkAppGridPage members shared by sheet, report and list-action
         * pages, then the sheet itself. The same seven grid-page setters appear in all three grid
         * page methods, so a new grid-page member has to be added to each.
         */
        public final WorkAppSheetPage injectWorkAppSheetPage(WorkAppSheetPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppGridPage_MembersInjector.injectControllerFactory(instance, workAppGridControllerFactoryProvider.get());
            WorkAppGridPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
            WorkAppGridPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppGridPage_MembersInjector.injectPersona(instance, persona);
            WorkAppGridPage_MembersInjector.injectIntent(instance, workAppComponentImpl.startingIntent);
            // App-wide single sheet engine provider, shared across every work app and session.
            WorkAppGridPage_MembersInjector.injectSheetEngineProvider(instance, appComponentImpl.sheetEngineProviderImplProvider.get());
            WorkAppGridPage_MembersInjector.injectIsPreview(instance, isPreview);
            // The first sheet page injected here triggers building the sheet, which reads saved
            // state and the unproxied-API use case.
            WorkAppSheetPage_MembersInjector.injectSheet(instance, sheetObjectProvider.get());
            return instance;
        }

        /**
         * The grid-page setup is identical to the sheet page's; only the final member differs,
         * supplying the memoized report.
         */
        public final WorkAppReportPage injectWorkAppReportPage(WorkAppReportPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppGridPage_MembersInjector.injectControllerFactory(instance, workAppGridControllerFactoryProvider.get());
            WorkAppGridPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
            WorkAppGridPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppGridPage_MembersInjector.injectPersona(instance, persona);
            WorkAppGridPage_MembersInjector.injectIntent(instance, workAppComponentImpl.startingIntent);
            WorkAppGridPage_MembersInjector.injectSheetEngineProvider(instance, appComponentImpl.sheetEngineProviderImplProvider.get());
            WorkAppGridPage_MembersInjector.injectIsPreview(instance, isPreview);
            WorkAppReportPage_MembersInjector.injectReport(instance, reportObjectProvider.get());
            return instance;
        }

        /**
         * The same grid-page setup, followed by two list-specific members: the list sheet built
         * with the preview flag and the memoized configuration repository.
         */
        public final WorkAppListActionViewPage injectWorkAppListActionViewPage(WorkAppListActionViewPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppGridPage_MembersInjector.injectControllerFactory(instance, workAppGridControllerFactoryProvider.get());
            WorkAppGridPage_MembersInjector.injectSession(instance, workAppComponentImpl.session);
            WorkAppGridPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppGridPage_MembersInjector.injectPersona(instance, persona);
            WorkAppGridPage_MembersInjector.injectIntent(instance, workAppComponentImpl.startingIntent);
            WorkAppGridPage_MembersInjector.injectSheetEngineProvider(instance, appComponentImpl.sheetEngineProviderImplProvider.get());
            WorkAppGridPage_MembersInjector.injectIsPreview(instance, isPreview);
            WorkAppListActionViewPage_MembersInjector.injectSheet(instance, sheetObjectForListActionViewProvider.get());
            WorkAppListActionViewPage_MembersInjector.injectListActionViewRepository(instance, listActionViewConfigRepositoryProvider.get());
            return instance;
        }

        /**
         * Empty pages receive no session or persona, only the manifest and the resources bound
         * when the work app component was created.
         */
        public final WorkAppEmptyPage injectWorkAppEmptyPage(WorkAppEmptyPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppEmptyPage_MembersInjector.injectControllerFactory(instance, emptyStateControllerFactoryProvider.get());
            WorkAppEmptyPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppEmptyPage_MembersInjector.injectResources(instance, workAppComponentImpl.resources);
            return instance;
        }

        /**
         * Same shape as the empty page, with the unsupported-page controller factory in place of
         * the empty-state one.
         */
        public final WorkAppUnsupportedPage injectWorkAppUnsupportedPage(WorkAppUnsupportedPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppUnsupportedPage_MembersInjector.injectControllerFactory(instance, unsupportedPageControllerFactoryProvider.get());
            WorkAppUnsupportedPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppUnsupportedPage_MembersInjector.injectResources(instance, workAppComponentImpl.resources);
            return instance;
        }

        /**
         * The controller factory here is session scoped, not page scoped, so all web content pages
         * in a session share one ExternalUrlControllerFactory. The API client is requested afresh
         * from the network module.
         */
        public final WorkAppWebContentPage injectWorkAppWebContentPage(WorkAppWebContentPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppWebContentPage_MembersInjector.injectControllerFactory(instance, sessionComponentImpl.externalUrlControllerFactoryProvider.get());
            WorkAppWebContentPage_MembersInjector.injectApiClientProvider(instance, NetworkModule_ProvideApiClientFactory.provideApiClient(sessionComponentImpl.networkModule));
            WorkAppWebContentPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppWebContentPage_MembersInjector.injectPersona(instance, persona);
            WorkAppWebContentPage_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * Both strings come from the memoized page-derived providers, and the controller factory
         * is this component's own web form factory.
         */
        public final WorkAppWebFormPage injectWorkAppWebFormPage(WorkAppWebFormPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppWebFormPage_MembersInjector.injectControllerFactory(instance, webFormControllerFactoryProvider.get());
            WorkAppWebFormPage_MembersInjector.injectPublishKey(instance, formPublishKeyProvider.get());
            WorkAppWebFormPage_MembersInjector.injectQueryString(instance, formQueryStringProvider.get());
            WorkAppWebFormPage_MembersInjector.injectApiClientProvider(instance, NetworkModule_ProvideApiClientFactory.provideApiClient(sessionComponentImpl.networkModule));
            WorkAppWebFormPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            WorkAppWebFormPage_MembersInjector.injectPersona(instance, persona);
            return instance;
        }

        /**
         * Uses the session's form controller factory, so native form pages share it with
         * FormActivity instances in the same session.
         */
        public final WorkAppNativeFormPage injectWorkAppNativeFormPage(WorkAppNativeFormPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppNativeFormPage_MembersInjector.injectControllerFactory(instance, sessionComponentImpl.formControllerFactoryProvider.get());
            WorkAppNativeFormPage_MembersInjector.injectPublishKey(instance, formPublishKeyProvider.get());
            WorkAppNativeFormPage_MembersInjector.injectQueryString(instance, formQueryStringProvider.get());
            WorkAppNativeFormPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            return instance;
        }

        /**
         * Portfolio pages receive only the base members, their controller factory and the
         * manifest.
         */
        public final WorkAppPortfolioProjectsPage injectWorkAppPortfolioProjectsPage(WorkAppPortfolioProjectsPage instance) {
            WorkAppPage_MembersInjector.injectSavedState(instance, savedState);
            WorkAppPage_MembersInjector.injectPage(instance, page);
            WorkAppPage_MembersInjector.injectWorkAppMetricReporter(instance, metricReporterProvider.get());
            WorkAppPortfolioProjectsPage_MembersInjector.injectControllerFactory(instance, portfolioProjectsControllerFactoryProvider.get());
            WorkAppPortfolioProjectsPage_MembersInjector.injectManifest(instance, workAppComponentImpl.manifest);
            return instance;
        }
    }

    /**
     * Factory handed out by WorkAppComponentImpl. It only carries the three ancestor impls and
     * builds a new page component on every create.
     */
    public static final class WorkAppPageComponentFactory implements WorkAppPageComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final WorkAppComponentImpl workAppComponentImpl;

        public WorkAppPageComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, WorkAppComponentImpl workAppComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.workAppComponentImpl = workAppComponentImpl;
        }

        @Override
        public WorkAppPageComponent create(WorkAppData.Page page, WorkAppData.Persona persona,
                Bundle savedState, boolean isPreview) {
            // Page and persona must be non-null; savedState is not checked and may be null.
            Preconditions.checkNotNull(page);
            Preconditions.checkNotNull(persona);
            Preconditions.checkNotNull(Boolean.valueOf(isPreview));
            // A new WorkAppPageModule is made per page component, so module state is not shared
            // between pages.
            return new WorkAppPageComponentImpl(appComponentImpl, sessionComponentImpl, workAppComponentImpl, new WorkAppPageModule(), page, persona, savedState, isPreview);
        }
    }

    /**
     * Graph for one open work app. It holds the manifest, session, starting intent and resources
     * as plain fields for direct injection, and all but the resources also as providers for
     * factories that need one. Every page component created from it sees the same four objects.
     */
    public static final class WorkAppComponentImpl extends WorkAppComponent {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final WorkAppComponentImpl workAppComponentImpl = this;

        public Provider<WorkAppData.Manifest> manifestProvider;

        public Provider<Session> sessionProvider;

        public Provider<Intent> startingIntentProvider;

        public final WorkAppData.Manifest manifest;

        public final Session session;

        public final Intent startingIntent;

        public final Resources resources;

        /**
         * Plain fields are assigned before initialize, which wraps the same objects in providers.
         */
        public WorkAppComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, WorkAppData.Manifest manifestParam,
                Session sessionParam, Intent startingIntentParam, Resources resourcesParam) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.session = sessionParam;
            this.manifest = manifestParam;
            this.startingIntent = startingIntentParam;
            this.resources = resourcesParam;
            initialize(manifestParam, sessionParam, startingIntentParam, resourcesParam);

        }

        public final void initialize(final WorkAppData.Manifest manifestParam,
                final Session sessionParam, final Intent startingIntentParam,
                final Resources resourcesParam) {
            // InstanceFactory.create throws on null, but WorkAppComponentFactory already checks
            // all four arguments.
            this.manifestProvider = InstanceFactory.create(manifestParam);
            this.sessionProvider = InstanceFactory.create(sessionParam);
            // Resources get no provider because no factory here or in the page components takes
            // one; pages receive the field directly.
            this.startingIntentProvider = InstanceFactory.create(startingIntentParam);
        }

        /**
         * Returns a new factory per call. It holds nothing beyond the three impls, so all page
         * components made through any of these factories share this work app component.
         */
        @Override
        public WorkAppPageComponent.Factory pageComponent$cytefen_android() {
            return new WorkAppPageComponentFactory(appComponentImpl, sessionComponentImpl, workAppComponentImpl);
        }
    }

    /**
     * Session-level factory for work app components; SessionComponentImpl.workAppComponent returns
     * a new one each time.
     */
    public static final class WorkAppComponentFactory implements WorkAppComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public WorkAppComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public WorkAppComponent create(WorkAppData.Manifest manifest, Session session,
                Intent startingIntent, Resources resources) {
            // All four arguments are checked before construction, so WorkAppComponentImpl can rely
            // on a non-null manifest, session, intent and resources.
            Preconditions.checkNotNull(manifest);
            Preconditions.checkNotNull(session);
            Preconditions.checkNotNull(startingIntent);
            Preconditions.checkNotNull(resources);
            // Each create yields a separate work app component, so two work apps opened in one
            // session share only session and app scoped objects.
            return new WorkAppComponentImpl(appComponentImpl, sessionComponentImpl, manifest, session, startingIntent, resources);
        }
    }

    /**
     * Builds WebViewComponentImpl, which depends on the app component alone.
     */
    public static final class WebViewComponentFactory implements WebViewComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public WebViewComponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public WebViewComponent create() {
            return new WebViewComponentImpl(appComponentImpl);
        }
    }

    /**
     * Has no providers; its only injection reads the singleton provider module held by the app
     * component.
     */
    public static final class WebViewComponentImpl implements WebViewComponent {
        public final AppComponentImpl appComponentImpl;

        public final WebViewComponentImpl webViewComponentImpl = this;

        public WebViewComponentImpl(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(CytefenWebView cytefenWebView) {
            injectCytefenWebView(cytefenWebView);
        }

        /**
         * The settings provider is obtained from the singleton module method on every injection, so
         * each CytefenWebView is injected separately even when several are created.
         */
        public final CytefenWebView injectCytefenWebView(CytefenWebView instance) {
            CytefenWebView_MembersInjector.injectWebViewSettingsProvider(instance, SingletonProviderModule_ProvideUserAgentSuffixProviderFactory.provideUserAgentSuffixProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }
    }

    /**
     * Feature component for the template gallery within a session; it exposes the view model
     * factory both to callers and through inject.
     */
    public static final class TemplateGalleryComponentImpl implements TemplateGalleryComponent {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final TemplateGalleryComponentImpl templateGalleryComponentImpl = this;

        /**
         * Assisted factory over the unscoped view model factory, set by initialize during
         * construction.
         */
        public Provider<TemplateGalleryViewModel.Factory> factoryProvider;

        public TemplateGalleryViewModel_Factory templateGalleryViewModelProvider;

        public TemplateGalleryComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;

            // Must run after both impl fields are assigned, since initialize reads the app and
            // session providers through them.
            initialize();

        }

        @SuppressWarnings("unchecked")
        public final void initialize() {
            // Builds the unscoped view model factory, stores it in its field within the same
            // expression, then wraps it. Every view model it makes gets the application context,
            // the session's home repository, user settings and templates repository, and the app's
            // IO dispatcher.
            this.factoryProvider = TemplateGalleryViewModel_Factory_Impl.createFactoryProvider(templateGalleryViewModelProvider = TemplateGalleryViewModel_Factory.create(appComponentImpl.applicationContextProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) sessionComponentImpl.userSettingsProviderImplProvider, (Provider) sessionComponentImpl.templatesRepositoryImplProvider, appComponentImpl.providesIoDispatcherProvider));
        }

        @Override
        public void inject(TemplateGalleryFragment fragment) {
            injectTemplateGalleryFragment(fragment);
        }

        @Override
        public TemplateGalleryViewModel.Factory templateGalleryViewModelFactory() {
            // Returns the assisted factory set up in the constructor; callers pass their runtime
            // arguments to it to get a new view model.
            return factoryProvider.get();
        }

        /**
         * Each value injected here is a session or app scoped single instance, so the fragment
         * shares them with every other component built from the same session.
         */
        public final TemplateGalleryFragment injectTemplateGalleryFragment(TemplateGalleryFragment instance) {
            TemplateGalleryFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            TemplateGalleryFragment_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            return instance;
        }
    }

    /**
     * The impl fields sit at the end of the class, but Java assigns final fields in the
     * constructor wherever they are declared.
     */
    public static final class SsoMfaComponentImpl implements SsoMfaComponent {
        /**
         * Unscoped view model factory; the assisted factory below delegates to it.
         */
        public SsoMfaViewModel_Factory ssoMfaViewModelProvider;

        public Provider<SsoMfaViewModel.Factory> factoryProvider;

        public SsoMfaComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            // Both impls are set before initialize because initialize reads providers through
            // them; moving initialize above these lines would throw NullPointerException.
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;

            initialize();
        }

        @SuppressWarnings("unchecked")
        public final void initialize() {
            // View models take the session's memoized SSO/MFA repository and two app-wide single
            // instances.
            this.ssoMfaViewModelProvider = SsoMfaViewModel_Factory.create((Provider) sessionComponentImpl.ssoMfaRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            this.factoryProvider = SsoMfaViewModel_Factory_Impl.createFactoryProvider(ssoMfaViewModelProvider);
        }

        @Override
        public void inject(SsoMfaActivity activity) {
            injectSsoMfaActivity(activity);
        }

        @Override
        public void inject(SsoRoadBlockFragment fragment) {
            injectSsoRoadBlockFragment(fragment);
        }

        @Override
        public void inject(MfaOtpFragment fragment) {
            injectMfaOtpFragment(fragment);
        }

        @Override
        public SsoMfaViewModel.Factory ssoMfaViewModelFactory() {
            // Hands out the assisted factory; each view model it creates draws on the providers
            // wired in initialize.
            return factoryProvider.get();
        }

        public final SsoMfaActivity injectSsoMfaActivity(SsoMfaActivity instance) {
            // Members declared by BasicActivity and CytefenActivityBase are set here together
            // with SsoMfaActivity's own members. Each value is a separate get() on its provider.
            // Whether the activity shares an instance with other injected objects depends on how
            // that provider is scoped.
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            SsoMfaActivity_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SsoMfaActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * The fragments receive only the session intent provider and metrics; the activity also
         * receives the base-class members.
         */
        public final SsoRoadBlockFragment injectSsoRoadBlockFragment(SsoRoadBlockFragment instance) {
            SsoRoadBlockFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SsoRoadBlockFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final MfaOtpFragment injectMfaOtpFragment(MfaOtpFragment instance) {
            MfaOtpFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            MfaOtpFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final SsoMfaComponentImpl ssoMfaComponentImpl = this;
    }

    /**
     * Graph for one signed-in session. SessionComponentFactory builds each instance with new
     * NetworkModule and RepositoriesApiModule objects, and the DoubleCheck providers here (home,
     * dashboard, recents, work apps and other repositories) live exactly as long as this instance.
     * App-scoped objects come from appComponentImpl and are shared across sessions. Child
     * components read these fields, so all three initialize passes must finish before any child is
     * made.
     */
    public static final class SessionComponentImpl implements SessionComponent {
        /**
         * Unscoped: each get() calls the module's Retrofit method with a fresh API client lookup,
         * and most API service providers below wrap it.
         */
        public Provider<Retrofit> provideRetrofitProvider;

        public Provider<DashboardRemoteDataSourceImpl> dashboardRemoteDataSourceImplProvider;

        public Provider<DashboardLocalDataSourceImpl> dashboardLocalDataSourceImplProvider;

        public Provider<DashboardRepositoryImpl> dashboardRepositoryImplProvider;

        public Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

        public Provider<ResolveDashboardViewModeUseCase> resolveDashboardViewModeUseCaseProvider;

        public Provider<ConversationsRepositoryImpl> conversationsRepositoryImplProvider;

        /**
         * Memoized per session in initialize; most activities and fragments in this file receive
         * it.
         */
        public Provider<SessionIntentProviderImpl> sessionIntentProviderImplProvider;

        public Provider<UserSettingsProviderImpl> userSettingsProviderImplProvider;

        public Provider<ContactsSearchRepositoryImpl> contactsSearchRepositoryImplProvider;

        public Provider<AppSwitcherControllerFactory> appSwitcherControllerFactoryProvider;

        public AppSwitcherController_Factory appSwitcherControllerProvider;

        public Provider<FormFieldsControllerFactory> formFieldsControllerFactoryProvider;

        public FormFieldsController_Factory formFieldsControllerProvider;

        public Provider<FormControllerFactory> formControllerFactoryProvider;

        public FormController_Factory formControllerProvider;

        public Provider<ImageMapRepositoryImpl> imageMapRepositoryImplProvider;

        public Provider<GridEventsConnectionProviderImpl> gridEventsConnectionProviderImplProvider;

        public Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

        public Provider<GridCacheProviderImpl> gridCacheProviderImplProvider;

        public Provider<GridControllerFactory> gridControllerFactoryProvider;

        public GridController_Factory gridControllerProvider;

        public Provider<ImageDataRemoteDataSourceImpl> imageDataRemoteDataSourceImplProvider;

        /**
         * Memoized per session and shared by every component made from this session.
         */
        public Provider<HomeRepositoryImpl> homeRepositoryImplProvider;

        public Provider<TemplatesRepositoryImpl> templatesRepositoryImplProvider;

        public Provider<RecentsRepositoryImpl> recentsRepositoryImplProvider;

        public Provider<WorkAppsRepositoryImpl> workAppsRepositoryImplProvider;

        public Provider<AccessRequestApiService> provideAccessRequestApiServiceProvider;

        public Provider<AccessRequestRepositoryImpl> accessRequestRepositoryImplProvider;

        public Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider;

        public MobileViewController_Factory mobileViewControllerProvider;

        public Provider<RowEditorControllerFactory> rowEditorControllerFactoryProvider;

        public Provider<SsoMfaRepositoryImpl> ssoMfaRepositoryImplProvider;

        public Provider<ExternalUrlControllerFactory> externalUrlControllerFactoryProvider;

        public ExternalUrlController_Factory externalUrlControllerProvider;

        public Provider<CollaborationApiService> provideCollaborationServiceProvider;

        public Provider<LicenseRequestProviderImpl> licenseRequestProviderImplProvider;

        public Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider;

        public LicenseRequestController_Factory licenseRequestControllerProvider;

        public Provider<AddShareControllerFactory> addShareControllerFactoryProvider;

        public AddShareController_Factory addShareControllerProvider;

        public Provider<AttachmentMapRepositoryImpl> attachmentMapRepositoryImplProvider;

        /**
         * Unscoped, unlike most repository providers in this class.
         */
        public Provider<SearchHistoryRepositoryImpl> searchHistoryRepositoryImplProvider;

        public Provider<DashboardsApiService> provideDashboardApiServiceProvider;

        public Provider<NativeFormFactory> nativeFormFactoryProvider;

        public NativeForm_Factory nativeFormProvider;

        public Provider<ConversationsApiService> provideConversationsApiServiceProvider;

        public Provider<ConditionallyDisplayUpgradeScreenUseCaseFactory> conditionallyDisplayUpgradeScreenUseCaseFactoryProvider;

        public ConditionallyDisplayUpgradeScreenUseCase_Factory conditionallyDisplayUpgradeScreenUseCaseProvider;

        public Provider<GetEarliestDeprecationRuleUseCaseFactory> getEarliestDeprecationRuleUseCaseFactoryProvider;

        public GetEarliestDeprecationRuleUseCase_Factory getEarliestDeprecationRuleUseCaseProvider;

        public Provider<ContactsSearchApiService> provideContactsSearchApiServiceProvider;

        public Provider<WorkAppMetricService> provideWorkAppMetricServiceProvider;

        public Provider<WorkAppMetricReporterImpl> workAppMetricReporterImplProvider;

        public Provider<GetFormDataUseCase> getFormDataUseCaseProvider;

        public Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

        public Provider<TemplatesApiService> provideTemplatesApiServiceProvider;

        public Provider<RecentsApiService> provideRecentsApiServiceProvider;

        /**
         * Separate Retrofit providers for work-app and web endpoints, each built from the same API
         * client provider.
         */
        public Provider<Retrofit> provideWorkAppsRetrofitProvider;

        public Provider<WorkAppApiService> provideWorkAppsApiServiceProvider;

        public Provider<Retrofit> provideWebRetrofitProvider;

        public Provider<SolutionsRepositoryImpl> solutionsRepositoryImplProvider;

        public Provider<ImageMapApiService> provideImageMapApiServiceProvider;

        public Provider<SolutionsApiService> provideSolutionsApiServiceProvider;

        public Provider<SyncSettingsIfStaleUseCase> syncSettingsIfStaleUseCaseProvider;

        public Provider<AttachmentMapApiService> provideAttachmentMapApiServiceProvider;

        public Provider<SsoMfaApiService> provideSsoMfaApiServiceProvider;

        /**
         * Unscoped API client lookup; work-app page components also pass it to their metric
         * service.
         */
        public Provider<ApiClientProvider> provideApiClientProvider;

        public Provider<HomeApiService> provideHomeApiServiceProvider;

        /**
         * Runs the three initialize passes in order. initialize2 and initialize3 read providers
         * assigned in earlier passes, such as the contact search and recents repositories, so the
         * calls cannot be reordered.
         */
        public SessionComponentImpl(AppComponentImpl appComponentImpl,
                NetworkModule networkModuleParam,
                RepositoriesApiModule repositoriesApiModuleParam) {
            // The module fields are set before the initialize passes; helper methods such as
            // retrofit() read networkModule from the field rather than from a parameter.
            this.appComponentImpl = appComponentImpl;
            this.networkModule = networkModuleParam;
            this.repositoriesApiModule = repositoriesApiModuleParam;

            initialize(networkModuleParam, repositoriesApiModuleParam);
            initialize2(networkModuleParam, repositoriesApiModuleParam);
            initialize3(networkModuleParam, repositoriesApiModuleParam);
        }

        /**
         * The helper methods below construct a new object on every call, unlike the DoubleCheck
         * providers. Each reads only providers and fields assigned during construction, so they
         * can be called only after the constructor finishes.
         */
        public final IsOfflineEnabledUseCase isOfflineEnabledUseCase() {
            // New use case per call over the app-wide account info repository; the same class is
            // also available unscoped through isOfflineEnabledUseCaseProvider.
            return new IsOfflineEnabledUseCase(appComponentImpl.accountInfoRepositoryImplProvider.get());
        }

        public final IsDeviceOnlineUseCase isDeviceOnlineUseCase() {
            // New use case per call over the app-wide network status provider.
            return new IsDeviceOnlineUseCase(appComponentImpl.networkStatusProviderImplProvider.get());
        }

        public final MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase() {
            // Combines the app forms repository with the session dashboard and home repositories;
            // a dashboard activity gets a fresh instance on every injection.
            return new MakeItemAvailableOfflineUseCase(appComponentImpl.formsRepositoryImplProvider.get(), dashboardRepositoryImplProvider.get(), homeRepositoryImplProvider.get());
        }

        public final ResolveDashboardViewModeUseCase resolveDashboardViewModeUseCase() {
            // Passes applicationContext as a plain field, while the provider variant in
            // initialize3 passes applicationContextProvider; both resolve to the same context
            // object.
            return new ResolveDashboardViewModeUseCase(appComponentImpl.accountInfoRepositoryImplProvider.get(), appComponentImpl.localSettingsRepositoryImplProvider.get(), appComponentImpl.applicationContext);
        }

        public final SearchHistoryRepositoryImpl searchHistoryRepositoryImpl() {
            // New repository per call over the shared Room database, so two calls give two objects
            // backed by one database.
            return new SearchHistoryRepositoryImpl(appComponentImpl.provideCytefenRoomDatabaseProvider.get());
        }

        public final RowEditorControllerFactory rowEditorControllerFactory() {
            // Unlike most controller factories here, this is a concrete class constructed directly
            // with the current dependency values; the provider set in initialize3 does the same on
            // each get().
            return new RowEditorControllerFactory(appComponentImpl.contactsRepositoryImplProvider.get(), contactsSearchRepositoryImplProvider.get(), sessionIntentProviderImplProvider.get(), userSettingsProviderImplProvider.get());
        }

        public final Retrofit retrofit() {
            // Calls the module methods afresh on every call: first the API client, then Retrofit
            // over it. Nothing here memoizes the result, so repeated calls get whatever the module
            // returns each time.
            return NetworkModule_ProvideRetrofitFactory.provideRetrofit(networkModule, NetworkModule_ProvideApiClientFactory.provideApiClient(networkModule));
        }

        public final SearchApiService searchApiService() {
            // Each call goes through retrofit() again before asking the module for the search
            // service.
            return RepositoriesApiModule_ProvideSearchApiServiceFactory.provideSearchApiService(repositoriesApiModule, retrofit());
        }

        public final SearchRepositoryImpl searchRepositoryImpl() {
            // New repository per call. Its search service comes from a fresh retrofit() chain,
            // while metrics, account info and the home repository are single instances.
            return new SearchRepositoryImpl(appComponentImpl.metricsProviderImplProvider.get(), searchApiService(), appComponentImpl.accountInfoRepositoryImplProvider.get(), homeRepositoryImplProvider.get());
        }

        public final AccessRequestApiService accessRequestApiService() {
            // Same pattern as searchApiService: a fresh retrofit() chain, then the module's access
            // request service.
            return RepositoriesApiModule_ProvideAccessRequestApiServiceFactory.provideAccessRequestApiService(repositoriesApiModule, retrofit());
        }

        public final AppComponentImpl appComponentImpl;

        public final NetworkModule networkModule;

        public final RepositoriesApiModule repositoriesApiModule;

        /**
         * Lets factory methods pass this session to child factories under the same name the
         * children use.
         */
        public final SessionComponentImpl sessionComponentImpl = this;

        /**
         * The parameters share names with the fields and shadow them inside this method; both
         * refer to the same module objects assigned in the constructor.
         */
        public final void initialize(final NetworkModule networkModule,
                                     final RepositoriesApiModule repositoriesApiModule) {

            // Memoized per session and assigned first, because the upgrade screen use case at the
            // end of this pass takes it.
            this.sessionIntentProviderImplProvider =
                    DoubleCheck.provider(SessionIntentProviderImpl_Factory.create((Provider) appComponentImpl.localSettingsRepositoryImplProvider));

            // Both are unscoped: each get() on an API service provider below runs the Retrofit
            // method, which in turn asks this provider for an API client.
            this.provideApiClientProvider = NetworkModule_ProvideApiClientFactory.create(networkModule);
            this.provideRetrofitProvider = NetworkModule_ProvideRetrofitFactory.create(networkModule, provideApiClientProvider);
            // Service providers only wrap the Retrofit provider; nothing calls the module until a
            // repository that takes one is first built.
            this.provideContactsSearchApiServiceProvider = RepositoriesApiModule_ProvideContactsSearchApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);
            // Memoized per session. Many controller factories in later passes take it, so it must
            // exist before initialize2.
            this.contactsSearchRepositoryImplProvider =
                    DoubleCheck.provider(ContactsSearchRepositoryImpl_Factory.create(provideContactsSearchApiServiceProvider));

            this.provideConversationsApiServiceProvider = RepositoriesApiModule_ProvideConversationsApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);
            // Takes the app's IO dispatcher provider; the conversations service inside is resolved
            // when the repository is first built.
            this.conversationsRepositoryImplProvider =
                    DoubleCheck.provider(ConversationsRepositoryImpl_Factory.create(provideConversationsApiServiceProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            // Home and solutions services are assigned before the two repositories that consume
            // them.
            this.provideHomeApiServiceProvider = RepositoriesApiModule_ProvideHomeApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            this.provideSolutionsApiServiceProvider = RepositoriesApiModule_ProvideSolutionsApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Memoized; it has to precede the home repository, which takes it as a dependency.
            this.solutionsRepositoryImplProvider =
                    DoubleCheck.provider(SolutionsRepositoryImpl_Factory.create(appComponentImpl.provideCytefenRoomDatabaseProvider,
                            provideSolutionsApiServiceProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideApplicationCoroutineScopeProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            // Memoized per session and read by a large share of this file's components; it takes
            // the solutions repository assigned just above.
            this.homeRepositoryImplProvider =
                    DoubleCheck.provider(HomeRepositoryImpl_Factory.create(provideHomeApiServiceProvider,
                            (Provider) solutionsRepositoryImplProvider,
                            appComponentImpl.applicationContextProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideEnvironmentSettingsProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider));

            this.provideRecentsApiServiceProvider = RepositoriesApiModule_ProvideRecentsApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Memoized; the work apps repository in initialize2 takes it.
            this.recentsRepositoryImplProvider = DoubleCheck.provider(
                    RecentsRepositoryImpl_Factory.create(appComponentImpl.applicationContextProvider,
                            provideRecentsApiServiceProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideEnvironmentSettingsProvider));

            this.provideDashboardApiServiceProvider = RepositoriesApiModule_ProvideDashboardApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Unscoped, but in this class only the dashboard repository takes it, and that
            // repository is memoized.
            this.dashboardRemoteDataSourceImplProvider = DashboardRemoteDataSourceImpl_Factory
                    .create(provideDashboardApiServiceProvider,
                            appComponentImpl.providesIoDispatcherProvider);

            // Local dashboard storage over the shared Room database and the IO dispatcher.
            this.dashboardLocalDataSourceImplProvider = DashboardLocalDataSourceImpl_Factory
                    .create(appComponentImpl.provideCytefenRoomDatabaseProvider, appComponentImpl.providesIoDispatcherProvider);

            this.provideImageMapApiServiceProvider = RepositoriesApiModule_ProvideImageMapApiServiceFactory
                    .create(repositoriesApiModule, provideRetrofitProvider);

            // Wraps the app's Glide request provider, which is itself unscoped.
            this.imageDataRemoteDataSourceImplProvider = ImageDataRemoteDataSourceImpl_Factory
                    .create(appComponentImpl.provideGlideRequestsProvider);

            // Memoized image map repository, assigned before the dashboard repository that takes
            // it.
            this.imageMapRepositoryImplProvider = DoubleCheck.provider(
                    ImageMapRepositoryImpl_Factory.create(provideImageMapApiServiceProvider,
                            (Provider) imageDataRemoteDataSourceImplProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            // Needs both dashboard data sources and the image map repository, all assigned above,
            // plus the app's override, metrics, clock and IO dispatcher providers.
            this.dashboardRepositoryImplProvider = DoubleCheck.provider(DashboardRepositoryImpl_Factory.create((Provider) dashboardRemoteDataSourceImplProvider,
                            (Provider) dashboardLocalDataSourceImplProvider, (Provider) imageMapRepositoryImplProvider,
                            (Provider) appComponentImpl.overrideProviderImplProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            appComponentImpl.provideGetCurrentTimeMillisProvider,
                            appComponentImpl.providesIoDispatcherProvider));

            // Unscoped use case over account info and metrics; the assisted factory on the next
            // line wraps it for the activities.
            this.getEarliestDeprecationRuleUseCaseProvider = GetEarliestDeprecationRuleUseCase_Factory
                    .create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider);

            this.getEarliestDeprecationRuleUseCaseFactoryProvider =
                    GetEarliestDeprecationRuleUseCaseFactory_Impl.createFactoryProvider(getEarliestDeprecationRuleUseCaseProvider);

            // Written without this but assigns the same field; it is set here because the upgrade
            // screen use case on the next line takes it.
            syncSettingsIfStaleUseCaseProvider = SyncSettingsIfStaleUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            // Takes sessionIntentProviderImplProvider from the top of this pass and the sync use
            // case just above, so it cannot move before either of them.
            this.conditionallyDisplayUpgradeScreenUseCaseProvider =
                    ConditionallyDisplayUpgradeScreenUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            appComponentImpl.provideLocalDataInfoProvider,
                            (Provider) sessionIntentProviderImplProvider, syncSettingsIfStaleUseCaseProvider,
                            appComponentImpl.providesIoDispatcherProvider);
            this.conditionallyDisplayUpgradeScreenUseCaseFactoryProvider =
                    ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl.createFactoryProvider(conditionallyDisplayUpgradeScreenUseCaseProvider);
        }

        /**
         * Second pass: user settings, the form, grid and other controller factories, and the
         * work-app and web Retrofit chains.
         */
        public final void initialize2(final NetworkModule networkModule,
                                      final RepositoriesApiModule repositoriesApiModule) {

            // Memoized and assigned first in this pass because almost every controller factory
            // below takes it.
            this.userSettingsProviderImplProvider = DoubleCheck.provider(
                    UserSettingsProviderImpl_Factory.create(appComponentImpl.applicationContextProvider,
                            appComponentImpl.appControllerProvider,
                            (Provider) appComponentImpl.overrideProviderImplProvider));

            // The add-share, native form, license request and mobile view controllers all take the
            // same trio of user settings, contacts and contact search providers.
            this.addShareControllerProvider =
                    AddShareController_Factory.create((Provider) userSettingsProviderImplProvider,
                            (Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider);
            this.addShareControllerFactoryProvider = AddShareControllerFactory_Impl.createFactoryProvider(addShareControllerProvider);

            this.externalUrlControllerProvider =
                    ExternalUrlController_Factory.create((Provider) appComponentImpl.metricsProviderImplProvider);
            this.externalUrlControllerFactoryProvider = ExternalUrlControllerFactory_Impl.createFactoryProvider(externalUrlControllerProvider);

            // The native form factory must come before the form fields controller, which takes it.
            this.nativeFormProvider = NativeForm_Factory.create((Provider) userSettingsProviderImplProvider,
                    (Provider) appComponentImpl.contactsRepositoryImplProvider,
                    (Provider) contactsSearchRepositoryImplProvider);
            this.nativeFormFactoryProvider = NativeFormFactory_Impl.createFactoryProvider(nativeFormProvider);
            // Form fields controllers get the native form factory, metrics, account info and user
            // settings.
            this.formFieldsControllerProvider =
                    FormFieldsController_Factory.create(nativeFormFactoryProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) userSettingsProviderImplProvider);
            this.formFieldsControllerFactoryProvider = FormFieldsControllerFactory_Impl.createFactoryProvider(formFieldsControllerProvider);

            // Unscoped use case over forms, account info and network status; the form controller
            // factory below takes it.
            this.getFormDataUseCaseProvider = GetFormDataUseCase_Factory
                    .create((Provider) appComponentImpl.formsRepositoryImplProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) appComponentImpl.networkStatusProviderImplProvider);

            // Needs the form fields factory and the form data use case assigned above; form
            // controllers are created through the assisted factory on the next line.
            this.formControllerProvider =
                    FormController_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            formFieldsControllerFactoryProvider, (Provider) appComponentImpl.formsRepositoryImplProvider,
                            (Provider) appComponentImpl.metricsProviderImplProvider,
                            (Provider) appComponentImpl.networkStatusProviderImplProvider,
                            (Provider) sessionIntentProviderImplProvider,
                            getFormDataUseCaseProvider,
                            (Provider) userSettingsProviderImplProvider);
            this.formControllerFactoryProvider = FormControllerFactory_Impl.createFactoryProvider(formControllerProvider);
            // Grid controllers take account info, contacts, contact search, session intent, user
            // settings and environment settings.
            this.gridControllerProvider =
                    GridController_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider,
                            (Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider,
                            (Provider) sessionIntentProviderImplProvider,
                            (Provider) userSettingsProviderImplProvider,
                            appComponentImpl.provideEnvironmentSettingsProvider);
            this.gridControllerFactoryProvider = GridControllerFactory_Impl.createFactoryProvider(gridControllerProvider);

            // The web Retrofit provider is kept apart from provideRetrofitProvider; only the
            // collaboration service here is built on it.
            this.provideWebRetrofitProvider = NetworkModule_ProvideWebRetrofitFactory
                    .create(networkModule, provideApiClientProvider);

            this.provideCollaborationServiceProvider = RepositoriesApiModule_ProvideCollaborationServiceFactory
                    .create(repositoriesApiModule, provideWebRetrofitProvider);

            // Memoized grid events connection provider combining the collaboration service, the
            // API client provider and account info.
            this.gridEventsConnectionProviderImplProvider =
                    DoubleCheck.provider(GridEventsConnectionProviderImpl_Factory.create(
                            provideCollaborationServiceProvider,
                            provideApiClientProvider,
                            (Provider) appComponentImpl.accountInfoRepositoryImplProvider));

            this.licenseRequestControllerProvider =
                    LicenseRequestController_Factory.create((Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider,
                            (Provider) userSettingsProviderImplProvider);
            this.licenseRequestControllerFactoryProvider = LicenseRequestControllerFactory_Impl.createFactoryProvider(licenseRequestControllerProvider);

            this.mobileViewControllerProvider =
                    MobileViewController_Factory.create((Provider) userSettingsProviderImplProvider,
                            (Provider) appComponentImpl.contactsRepositoryImplProvider,
                            (Provider) contactsSearchRepositoryImplProvider);

            this.mobileViewControllerFactoryProvider = MobileViewControllerFactory_Impl.createFactoryProvider(mobileViewControllerProvider);

            // Work-app requests go through their own Retrofit provider rather than the standard
            // one.
            this.provideWorkAppsRetrofitProvider = NetworkModule_ProvideWorkAppsRetrofitFactory
                    .create(networkModule, provideApiClientProvider);

            this.provideWorkAppsApiServiceProvider = RepositoriesApiModule_ProvideWorkAppsApiServiceFactory
                    .create(repositoriesApiModule, provideWorkAppsRetrofitProvider);

            // Memoized; takes recents from the first pass and user settings from the top of this
            // pass.
            this.workAppsRepositoryImplProvider =
                    DoubleCheck.provider(WorkAppsRepositoryImpl_Factory.create(appComponentImpl.applicationContextProvider,
                            provideWorkAppsApiServiceProvider,
                            appComponentImpl.provideCytefenRoomDatabaseProvider,
                            (Provider) recentsRepositoryImplProvider,
                            (Provider) userSettingsProviderImplProvider));

            // Has no dependencies; its assisted factory is wrapped at the start of initialize3.
            this.appSwitcherControllerProvider =
                    AppSwitcherController_Factory.create();
        }

        // The API service providers are created inline and stored in their fields as they are passed on.
        public final void initialize3(final NetworkModule networkModuleParam,
                final RepositoriesApiModule repositoriesApiModuleParam) {
            // Wraps the app switcher controller factory assigned at the end of initialize2.
            this.appSwitcherControllerFactoryProvider = AppSwitcherControllerFactory_Impl.createFactoryProvider(appSwitcherControllerProvider);
            // Memoized reporter over an unscoped metric service from the network module. The home
            // view models and fragments and WorkAppActivity share this one reporter per session,
            // whereas each work-app page component builds its own.
            this.workAppMetricReporterImplProvider = DoubleCheck.provider(WorkAppMetricReporterImpl_Factory.create(provideWorkAppMetricServiceProvider = NetworkModule_ProvideWorkAppMetricServiceFactory.create(networkModuleParam, provideApiClientProvider)));
            // Memoized access request repository. The RequestAccess activity receives a different
            // service object through accessRequestApiService().
            this.accessRequestRepositoryImplProvider = DoubleCheck.provider(AccessRequestRepositoryImpl_Factory.create(provideAccessRequestApiServiceProvider = RepositoriesApiModule_ProvideAccessRequestApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider)));
            // Memoized; reads only the app controller instance.
            this.licenseRequestProviderImplProvider = DoubleCheck.provider(LicenseRequestProviderImpl_Factory.create(appComponentImpl.appControllerProvider));
            // The templates repository takes the new service, the Room database and metrics; home,
            // onboarding and template gallery components read it.
            this.templatesRepositoryImplProvider = DoubleCheck.provider(TemplatesRepositoryImpl_Factory.create(provideTemplatesApiServiceProvider = RepositoriesApiModule_ProvideTemplatesApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider), appComponentImpl.provideCytefenRoomDatabaseProvider, (Provider) appComponentImpl.metricsProviderImplProvider));
            // These three use-case providers are unscoped, so every get() makes a new use case,
            // the same as the helper methods; view model and controller factories in child
            // components take them.
            this.isDeviceOnlineUseCaseProvider = IsDeviceOnlineUseCase_Factory.create((Provider) appComponentImpl.networkStatusProviderImplProvider);
            this.isOfflineEnabledUseCaseProvider = IsOfflineEnabledUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            // Needs dashboardRepositoryImplProvider and homeRepositoryImplProvider from the first
            // pass.
            this.makeItemAvailableOfflineUseCaseProvider = MakeItemAvailableOfflineUseCase_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) dashboardRepositoryImplProvider, (Provider) homeRepositoryImplProvider);
            // Memoized attachment map repository over its own service and the Room database.
            this.attachmentMapRepositoryImplProvider = DoubleCheck.provider(AttachmentMapRepositoryImpl_Factory.create(provideAttachmentMapApiServiceProvider = RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider), appComponentImpl.provideCytefenRoomDatabaseProvider));
            // Memoized grid cache built from the app controller and local settings.
            this.gridCacheProviderImplProvider = DoubleCheck.provider(GridCacheProviderImpl_Factory.create(appComponentImpl.appControllerProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider));
            // Same dependencies as the resolveDashboardViewModeUseCase helper, but reached through
            // the application context provider.
            this.resolveDashboardViewModeUseCaseProvider = ResolveDashboardViewModeUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, appComponentImpl.applicationContextProvider);
            // Unscoped: each get() constructs a new repository over the shared database, exactly
            // like the helper.
            this.searchHistoryRepositoryImplProvider = SearchHistoryRepositoryImpl_Factory.create(appComponentImpl.provideCytefenRoomDatabaseProvider);
            // Provider form of rowEditorControllerFactory(); the work-app grid controller factory
            // takes it, while GridActivity receives one built by the helper.
            this.rowEditorControllerFactoryProvider = RowEditorControllerFactory_Factory.create((Provider) appComponentImpl.contactsRepositoryImplProvider, (Provider) contactsSearchRepositoryImplProvider, (Provider) sessionIntentProviderImplProvider, (Provider) userSettingsProviderImplProvider);
            // Memoized SSO/MFA repository; SsoMfaComponentImpl builds its view models on it.
            this.ssoMfaRepositoryImplProvider = DoubleCheck.provider(SsoMfaRepositoryImpl_Factory.create(provideSsoMfaApiServiceProvider = RepositoriesApiModule_ProvideSsoMfaApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider)));
        }

        /**
         * Each inject override delegates to a typed helper that returns the instance;
         * ShareActivity is filled inline instead.
         */
        @Override
        public void inject(AttachmentListActivity activity) {
            injectAttachmentListActivity(activity);
        }

        @Override
        public void inject(ColumnListActivity activity) {
            injectColumnListActivity(activity);
        }

        @Override
        public void inject(ColumnPickerActivity activity) {
            injectColumnPickerActivity(activity);
        }

        @Override
        public void inject(CommentThreadActivity activity) {
            injectCommentThreadActivity(activity);
        }

        @Override
        public void inject(CommentThreadListActivity activity) {
            injectCommentThreadListActivity(activity);
        }

        @Override
        public void inject(DashboardActivity activity) {
            injectDashboardActivity(activity);
        }

        @Override
        public void inject(DisplaySharesActivity activity) {
            injectDisplaySharesActivity(activity);
        }

        /**
         * Base-class members as ColumnListActivity's, and the providers the add-share form takes.
         */
        @Override
        public void inject(ShareActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
            // These three fields are assigned directly rather than through a MembersInjector, so
            // they must stay accessible from this package; renaming or hiding them breaks this
            // method.
            instance.m_userSettingsProvider = userSettingsProviderImplProvider.get();
            instance.m_contactsRepository = appComponentImpl.contactsRepositoryImplProvider.get();
            instance.m_contactsSearchRepository = contactsSearchRepositoryImplProvider.get();
        }

        @Override
        public void inject(ExternalUrlActivity activity) {
            injectExternalUrlActivity(activity);
        }

        @Override
        public void inject(FilterActivity activity) {
            injectFilterActivity(activity);
        }

        @Override
        public void inject(FormActivity activity) {
            injectFormActivity(activity);
        }

        @Override
        public void inject(GridActivity activity) {
            injectGridActivity(activity);
        }

        @Override
        public void inject(LicenseRequestActivity activity) {
            injectLicenseRequestActivity(activity);
        }

        @Override
        public void inject(NotificationDetailsActivity activity) {
            injectNotificationDetailsActivity(activity);
        }

        @Override
        public void inject(OpenAttachmentActivity activity) {
            injectOpenAttachmentActivity(activity);
        }

        @Override
        public void inject(ProofListActivity activity) {
            injectProofListActivity(activity);
        }

        @Override
        public void inject(SendActivity activity) {
            injectSendActivity(activity);
        }

        @Override
        public void inject(UpdateRequestActivity activity) {
            injectUpdateRequestActivity(activity);
        }

        @Override
        public void inject(WebFormActivity activity) {
            injectWebFormActivity(activity);
        }

        @Override
        public void inject(WorkAppActivity activity) {
            injectWorkAppActivity(activity);
        }

        @Override
        public void inject(WorkAppAccessRequestActivity activity) {
            injectWorkAppAccessRequestActivity(activity);
        }

        @Override
        public void inject(NotificationDetailsFragment fragment) {
            injectNotificationDetailsFragment(fragment);
        }

        @Override
        public void inject(BasicDetailsController controller) {
            injectBasicDetailsController(controller);
        }

        @Override
        public void inject(AccessRequestDetailsController controller) {
            injectAccessRequestDetailsController(controller);
        }

        /**
         * Each factory method returns a new factory carrying this session, and every component
         * those factories create shares the session-scoped providers above.
         */
        @Override
        public HomeComponent.Factory homeComponent() {
            // sessionComponentImpl is this same object.
            return new HomeComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public ForcedUpgradeComponent.Factory forcedUpgradeComponent() {
            return new ForcedUpgradeComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public OnboardingComponent.Factory onboardingGalleryComponent() {
            return new OnboardingComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public TemplateGalleryComponent.Factory templateGalleryComponent() {
            return new TemplateGalleryComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public WorkAppComponent.Factory workAppComponent() {
            return new WorkAppComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public SsoMfaComponent.Factory ssoMfaComponent() {
            return new SsoMfaComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public RequestAccessComponent.Factory requestAccessComponent() {
            return new RequestAccessComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        @Override
        public CancelAccountComponent.Factory cancelAccountComponent() {
            return new CancelAccountComponentFactory(appComponentImpl, sessionComponentImpl);
        }

        /**
         * Setters run from the base class down: BasicActivity, CytefenActivityBase,
         * ObjectInfoActivity, then AttachmentListActivity. This mirrors the class hierarchy. Every
         * get() happens at injection time, so unmemoized providers yield a new object per injected
         * activity.
         */
        public final AttachmentListActivity injectAttachmentListActivity(AttachmentListActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
            AttachmentListActivity_MembersInjector.injectSessionIntentProvider(instance, sessionIntentProviderImplProvider.get());
            AttachmentListActivity_MembersInjector.injectAsyncCommentAttachmentRepository(instance, appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
            AttachmentListActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * Only the base classes' members are set. ColumnPickerActivity, FilterActivity and
         * ProofListActivity receive exactly the same five setters.
         */
        public final ColumnListActivity injectColumnListActivity(ColumnListActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
            return instance;
        }

        public final ColumnPickerActivity injectColumnPickerActivity(ColumnPickerActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
            return instance;
        }

        /**
         * Adds the CommentActivityCommon members between the ObjectInfoActivity member and the
         * thread activity's own, following the class layers. The list activity below repeats this
         * list without the shared preferences provider.
         */
        public final CommentThreadActivity injectCommentThreadActivity(CommentThreadActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
            CommentActivityCommon_MembersInjector.injectSessionIntentProvider(instance, sessionIntentProviderImplProvider.get());
            CommentActivityCommon_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            CommentThreadActivity_MembersInjector.injectContactsSearchRepository(instance, contactsSearchRepositoryImplProvider.get());
            CommentThreadActivity_MembersInjector.injectConversationsRepository(instance, conversationsRepositoryImplProvider.get());
            CommentThreadActivity_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            // The async conversations and async comment attachment repositories are app scoped,
            // unlike the session-scoped conversations repository above.
            CommentThreadActivity_MembersInjector.injectAsyncConversationsRepository(instance, appComponentImpl.asyncConversationsRepositoryImplProvider.get());
            CommentThreadActivity_MembersInjector.injectAsyncCommentAttachmentRepository(instance, appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
            CommentThreadActivity_MembersInjector.injectSharedPreferencesProvider(instance, appComponentImpl.sharedPreferencesProviderImplProvider.get());
            return instance;
        }

        public final CommentThreadListActivity injectCommentThreadListActivity(
            CommentThreadListActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            CommentActivityCommon_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            CommentActivityCommon_MembersInjector.injectMetricsProvider(instance,appComponentImpl.metricsProviderImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectContactsSearchRepository(instance,contactsSearchRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectConversationsRepository(instance,conversationsRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectAccountInfoRepository(instance,appComponentImpl.accountInfoRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectAsyncConversationsRepository(instance,appComponentImpl.asyncConversationsRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectAsyncCommentAttachmentRepository(instance,appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
            return instance;
        }

        /**
         * Four use cases are built fresh by helper methods on each injection, while the two
         * assisted factories are shared session-wide.
         */
        public final DashboardActivity injectDashboardActivity(DashboardActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            DashboardActivity_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            DashboardActivity_MembersInjector.injectHomeRepository(instance,homeRepositoryImplProvider.get());
            DashboardActivity_MembersInjector.injectEnvironmentSettingsProvider(instance,SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            DashboardActivity_MembersInjector.injectRecentsRepository(instance,recentsRepositoryImplProvider.get());
            // New use case per injection; view model factories elsewhere use the provider variant
            // instead.
            DashboardActivity_MembersInjector.injectIsOfflineEnabledUseCase(instance,isOfflineEnabledUseCase());
            DashboardActivity_MembersInjector.injectIsDeviceOnlineUseCase(instance,isDeviceOnlineUseCase());
            DashboardActivity_MembersInjector.injectMakeItemAvailableOfflineUseCase(instance,makeItemAvailableOfflineUseCase());
            DashboardActivity_MembersInjector.injectResolveDashboardViewModeUseCase(instance,resolveDashboardViewModeUseCase());
            DashboardActivity_MembersInjector.injectMetricsProvider(instance,appComponentImpl.metricsProviderImplProvider.get());
            DashboardActivity_MembersInjector.injectGetEarliestDeprecationRuleUseCaseFactory(instance,getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            DashboardActivity_MembersInjector.injectConditionallyDisplayUpgradeScreenUseCaseFactory(instance,conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            return instance;
        }

        /**
         * No ObjectInfoActivity member is set here, unlike the list and comment activities.
         */
        public final DisplaySharesActivity injectDisplaySharesActivity(DisplaySharesActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            DisplaySharesActivity_MembersInjector.injectAddShareControllerFactory(instance,addShareControllerFactoryProvider.get());
            DisplaySharesActivity_MembersInjector.injectHomeRepository(instance,homeRepositoryImplProvider.get());
            DisplaySharesActivity_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            DisplaySharesActivity_MembersInjector.injectEnvironmentSettingsProvider(instance,SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            DisplaySharesActivity_MembersInjector.injectMetricsProvider(instance,appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final ExternalUrlActivity injectExternalUrlActivity(ExternalUrlActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ExternalUrlActivity_MembersInjector.injectExternalUrlControllerFactory(instance,externalUrlControllerFactoryProvider.get());
            return instance;
        }

        public final FilterActivity injectFilterActivity(FilterActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            return instance;
        }

        /**
         * Form activities share the session's form controller factory with native form pages in
         * work apps.
         */
        public final FormActivity injectFormActivity(FormActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            FormActivity_MembersInjector.injectFormControllerFactory(instance,formControllerFactoryProvider.get());
            FormActivity_MembersInjector.injectHomeRepository(instance,homeRepositoryImplProvider.get());
            FormActivity_MembersInjector.injectMetricsProvider(instance,appComponentImpl.metricsProviderImplProvider.get());
            FormActivity_MembersInjector.injectNetworkStatusProvider(instance,appComponentImpl.networkStatusProviderImplProvider.get());
            FormActivity_MembersInjector.injectRecentsRepository(instance,recentsRepositoryImplProvider.get());
            FormActivity_MembersInjector.injectFormsRepository(instance,appComponentImpl.formsRepositoryImplProvider.get());
            FormActivity_MembersInjector.injectGetEarliestDeprecationRuleUseCaseFactory(instance,getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            FormActivity_MembersInjector.injectConditionallyDisplayUpgradeScreenUseCaseFactory(instance,conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            return instance;
        }

        /**
         * The largest activity injection: besides the base members it receives session
         * repositories, several controller factories and the grid events connection.
         */
        public final GridActivity injectGridActivity(GridActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_sessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            GridActivity_MembersInjector.injectM_homeRepository(instance,homeRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_environmentSettingsProvider(instance,SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            GridActivity_MembersInjector.injectM_recentsRepository(instance,recentsRepositoryImplProvider.get());
            // Fresh history repository per injection, over the shared database.
            GridActivity_MembersInjector.injectM_searchHistoryRepository(instance,searchHistoryRepositoryImpl());
            GridActivity_MembersInjector.injectM_gridControllerFactory(instance,gridControllerFactoryProvider.get());
            GridActivity_MembersInjector.injectAccountInfoRepository(instance,appComponentImpl.accountInfoRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectGridEventsConnectionProvider(instance,gridEventsConnectionProviderImplProvider.get());
            GridActivity_MembersInjector.injectM_licenseRequestControllerFactory(instance,licenseRequestControllerFactoryProvider.get());
            GridActivity_MembersInjector.injectM_mobileViewControllerFactory(instance,mobileViewControllerFactoryProvider.get());
            // Built by the helper method, so each grid activity gets its own row editor controller
            // factory.
            GridActivity_MembersInjector.injectM_rowEditorControllerFactory(instance,rowEditorControllerFactory());
            GridActivity_MembersInjector.injectM_conversationsRepository(instance,conversationsRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_asyncConversationsRepository(instance,appComponentImpl.asyncConversationsRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_getEarliestDeprecationRuleUseCaseFactory(instance,getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            GridActivity_MembersInjector.injectM_conditionallyDisplayUpgradeScreenUseCaseFactory(instance,conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            // The shared preferences manager comes from a direct module call rather than
            // providessSharedPrefsProvider, but both end in the same module method.
            GridActivity_MembersInjector.injectM_sharedPreferencesManager(instance,SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(appComponentImpl.singletonProviderModule));
            return instance;
        }

        public final LicenseRequestActivity injectLicenseRequestActivity(LicenseRequestActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            LicenseRequestActivity_MembersInjector.injectLicenseRequestControllerFactory(instance,licenseRequestControllerFactoryProvider.get());
            return instance;
        }

        /**
         * The notifications repository is app scoped; the session intent provider is session
         * scoped.
         */
        public final NotificationDetailsActivity injectNotificationDetailsActivity(NotificationDetailsActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            NotificationDetailsActivity_MembersInjector.injectNotificationsRepository(instance,appComponentImpl.notificationsRepositoryImplProvider.get());
            NotificationDetailsActivity_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            return instance;
        }

        /**
         * Local settings are set through OpenAttachmentActivity's own injector rather than
         * ObjectInfoActivity's.
         */
        public final OpenAttachmentActivity injectOpenAttachmentActivity(OpenAttachmentActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            OpenAttachmentActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            return instance;
        }

        public final ProofListActivity injectProofListActivity(ProofListActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            return instance;
        }

        /**
         * The contacts repository is app scoped, while contact search and user settings belong to
         * the session.
         */
        public final SendActivity injectSendActivity(SendActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            SendActivity_MembersInjector.injectM_contactsRepository(instance,appComponentImpl.contactsRepositoryImplProvider.get());
            SendActivity_MembersInjector.injectM_contactsSearchRepository(instance,contactsSearchRepositoryImplProvider.get());
            SendActivity_MembersInjector.injectM_homeRepository(instance,homeRepositoryImplProvider.get());
            SendActivity_MembersInjector.injectM_userSettingsProvider(instance,userSettingsProviderImplProvider.get());
            return instance;
        }

        /**
         * The this qualifier changes nothing; these are the same fields the other methods read
         * unqualified.
         */
        public final UpdateRequestActivity injectUpdateRequestActivity(UpdateRequestActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, this.appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, this.appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, this.appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(this.appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, this.appComponentImpl.localSettingsRepositoryImplProvider.get());
            UpdateRequestActivity_MembersInjector.injectM_contactsRepository(instance, this.appComponentImpl.contactsRepositoryImplProvider.get());
            UpdateRequestActivity_MembersInjector.injectM_contactsSearchRepository(instance, this.contactsSearchRepositoryImplProvider.get());
            UpdateRequestActivity_MembersInjector.injectM_userSettingsProvider(instance, this.userSettingsProviderImplProvider.get());
            return instance;
        }

        public final WebFormActivity injectWebFormActivity(WebFormActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, this.appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, this.appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, this.appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(this.appComponentImpl));
            WebFormActivity_MembersInjector.injectHomeRepository(instance, this.homeRepositoryImplProvider.get());
            return instance;
        }

        /**
         * The work-app activity gets the session's shared work-app metric reporter and app
         * switcher factory; pages inside it get their own reporter from the page component.
         */
        public final WorkAppActivity injectWorkAppActivity(WorkAppActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, this.appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, this.appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, this.appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(this.appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, this.appComponentImpl.localSettingsRepositoryImplProvider.get());
            WorkAppActivity_MembersInjector.injectSessionIntentProvider(instance, this.sessionIntentProviderImplProvider.get());
            WorkAppActivity_MembersInjector.injectHomeRepository(instance, this.homeRepositoryImplProvider.get());
            WorkAppActivity_MembersInjector.injectWorkAppsRepository(instance, this.workAppsRepositoryImplProvider.get());
            WorkAppActivity_MembersInjector.injectAppSwitcherControllerFactory(instance, this.appSwitcherControllerFactoryProvider.get());
            WorkAppActivity_MembersInjector.injectWorkAppMetricReporter(instance, this.workAppMetricReporterImplProvider.get());
            WorkAppActivity_MembersInjector.injectAccountInfoRepository(instance, this.appComponentImpl.accountInfoRepositoryImplProvider.get());
            WorkAppActivity_MembersInjector.injectFormsRepository(instance, this.appComponentImpl.formsRepositoryImplProvider.get());
            WorkAppActivity_MembersInjector.injectRecentsRepository(instance, this.recentsRepositoryImplProvider.get());
            WorkAppActivity_MembersInjector.injectMetricsProvider(instance, this.appComponentImpl.metricsProviderImplProvider.get());
            WorkAppActivity_MembersInjector.injectGetEarliestDeprecationRuleUseCaseFactory(instance, this.getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            WorkAppActivity_MembersInjector.injectConditionallyDisplayUpgradeScreenUseCaseFactory(instance, this.conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            return instance;
        }

        public final WorkAppAccessRequestActivity injectWorkAppAccessRequestActivity(
                WorkAppAccessRequestActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, this.appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, this.appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, this.appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(this.appComponentImpl));
            WorkAppAccessRequestActivity_MembersInjector.injectRecentsRepository(instance, this.recentsRepositoryImplProvider.get());
            return instance;
        }

        /**
         * A new license requests repository is built on each injection through the app accessor,
         * using the auth provider and the IO dispatcher.
         */
        public final NotificationDetailsFragment injectNotificationDetailsFragment(
                NotificationDetailsFragment instance) {
            NotificationDetailsFragment_MembersInjector.injectAccountInfoRepository(instance, this.appComponentImpl.accountInfoRepositoryImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectImageMapRepository(instance, this.imageMapRepositoryImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectMetricsProvider(instance, this.appComponentImpl.metricsProviderImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectNotificationsRepository(instance, this.appComponentImpl.notificationsRepositoryImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectSessionIntentProvider(instance, this.sessionIntentProviderImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectLicenseRequestsRepository(instance, AppComponentImpl._$$Nest$mlicenseRequestsRepositoryImpl(this.appComponentImpl));
            return instance;
        }

        /**
         * Controllers are injected like fragments, with no base-class members.
         */
        public final BasicDetailsController injectBasicDetailsController(BasicDetailsController instance) {
            BasicDetailsController_MembersInjector.injectIntentProvider(instance, this.sessionIntentProviderImplProvider.get());
            BasicDetailsController_MembersInjector.injectMetricsProvider(instance, this.appComponentImpl.metricsProviderImplProvider.get());
            BasicDetailsController_MembersInjector.injectAccountInfoRepository(instance, this.appComponentImpl.accountInfoRepositoryImplProvider.get());
            return instance;
        }

        public final AccessRequestDetailsController injectAccessRequestDetailsController(
                AccessRequestDetailsController instance) {
            AccessRequestDetailsController_MembersInjector.injectSessionIntentProvider(instance, this.sessionIntentProviderImplProvider.get());
            AccessRequestDetailsController_MembersInjector.injectAccessRequestRepository(instance, this.accessRequestRepositoryImplProvider.get());
            AccessRequestDetailsController_MembersInjector.injectMetricsProvider(instance, this.appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        // Static accessors used by the sibling components.
        public static AccessRequestApiService _$$Nest$maccessRequestApiService(SessionComponentImpl impl) {
            // Builds a new service on each call through a fresh retrofit() chain.
            return impl.accessRequestApiService();
        }

        public static Retrofit _$$Nest$mretrofit(SessionComponentImpl impl) {
            // FeedbackFragment receives its Retrofit through this accessor, so it gets a fresh
            // lookup per injection.
            return impl.retrofit();
        }

        public static SearchHistoryRepositoryImpl _$$Nest$msearchHistoryRepositoryImpl(SessionComponentImpl impl) {
            // New repository per call; the in-sheet and work-app search components call it once
            // for the view model and again for the fragment.
            return impl.searchHistoryRepositoryImpl();
        }

        public static SearchRepositoryImpl _$$Nest$msearchRepositoryImpl(SessionComponentImpl impl) {
            // New repository per call, used when building in-sheet search view models.
            return impl.searchRepositoryImpl();
        }
    }

    /**
     * The fields are declared after the methods; Java assigns them in the constructor all the
     * same.
     */
    public static final class TemplateGalleryComponentFactory implements TemplateGalleryComponent.Factory {
        public TemplateGalleryComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public TemplateGalleryComponent create() {
            return new TemplateGalleryComponentImpl(appComponentImpl, sessionComponentImpl);
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;
    }

    public static final class SsoMfaComponentFactory implements SsoMfaComponent.Factory {
        public SsoMfaComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public SsoMfaComponent create() {
            return new SsoMfaComponentImpl(appComponentImpl, sessionComponentImpl);
        }

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;
    }

    /**
     * Stateless apart from the app impl; AppComponentImpl.sessionComponent returns a new one per
     * call.
     */
    public static final class SessionComponentFactory implements SessionComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public SessionComponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public SessionComponent create() {
            // Every create gives a new session with new NetworkModule and RepositoriesApiModule
            // instances, so session-scoped repositories from an earlier session are not reused.
            return new SessionComponentImpl(appComponentImpl, new NetworkModule(), new RepositoriesApiModule());
        }
    }

    /**
     * Search component with no bound values; unlike the builder-based work-app search, it creates
     * its own module in the constructor.
     */
    public static final class SearchComponentImpl implements SearchComponent {
        public final SearchModule searchModule;

        public final SearchComponentImpl searchComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final HomeComponentImpl homeComponentImpl;

        public SearchComponentImpl(AppComponentImpl appComponentImplParam,
                SessionComponentImpl sessionComponentImplParam, HomeComponentImpl homeComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.sessionComponentImpl = sessionComponentImplParam;
            this.homeComponentImpl = homeComponentImplParam;
            // Module created per component, so each search component has its own.
            this.searchModule = new SearchModule();
        }

        public final SearchViewModel searchViewModel() {
            // Calls the session's helper methods directly, where the in-sheet component uses the
            // static accessors. Each call yields new history and search repositories.
            return SearchModule_ProvideFactory.provide(searchModule, sessionComponentImpl.searchHistoryRepositoryImpl(), sessionComponentImpl.searchRepositoryImpl(), appComponentImpl.metricsProviderImplProvider.get());
        }

        @Override
        public void inject(SearchFragment searchFragment) {
            injectSearchFragment(searchFragment);
        }

        /**
         * Mirrors the work-app search injection; only the source of the view model differs.
         */
        public final SearchFragment injectSearchFragment(SearchFragment instance) {
            SearchFragment_MembersInjector.injectSearchViewModel(instance, searchViewModel());
            SearchFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectAttachmentMapRepository(instance, sessionComponentImpl.attachmentMapRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectSearchHistoryRepository(instance, sessionComponentImpl.searchHistoryRepositoryImpl());
            SearchFragment_MembersInjector.injectGridCacheProvider(instance, sessionComponentImpl.gridCacheProviderImplProvider.get());
            SearchFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            SearchFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SearchFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            SearchFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            SearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    /**
     * Request-access feature component; it wraps an unscoped view model factory over the session's
     * access request repository.
     */
    public static final class RequestAccessComponentImpl implements RequestAccessComponent {
        public Provider<RequestAccessViewModel.Factory> factoryProvider;

        public RequestAccessViewModel_Factory requestAccessViewModelProvider;

        public final RequestAccessComponentImpl requestAccessComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public RequestAccessComponentImpl(AppComponentImpl appComponentImplParam,
                SessionComponentImpl sessionComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.sessionComponentImpl = sessionComponentImplParam;
            initialize();
        }

        public final void initialize() {
            // The factory is kept in a local, stored, then wrapped; factoryProvider must be set
            // before the accessor or inject is used, which the constructor ensures.
            RequestAccessViewModel_Factory create = RequestAccessViewModel_Factory.create((Provider) sessionComponentImpl.accessRequestRepositoryImplProvider);
            this.requestAccessViewModelProvider = create;
            this.factoryProvider = RequestAccessViewModel_Factory_Impl.createFactoryProvider(create);
        }

        @Override
        public void inject(RequestAccessActivity requestAccessActivity) {
            injectRequestAccessActivity(requestAccessActivity);
        }

        @Override
        public RequestAccessViewModel.Factory requestAccessViewModelFactory() {
            return factoryProvider.get();
        }

        public final RequestAccessActivity injectRequestAccessActivity(RequestAccessActivity instance) {
            RequestAccessActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            // Gets a new service object through accessRequestApiService(), separate from the one
            // inside the memoized repository.
            RequestAccessActivity_MembersInjector.injectAccessRequestApiService(instance, sessionComponentImpl.accessRequestApiService());
            // The same assisted factory that requestAccessViewModelFactory() returns.
            RequestAccessActivity_MembersInjector.injectRequestAccessViewModelFactory(instance, factoryProvider.get());
            return instance;
        }
    }

    public static final class RequestAccessComponentFactory implements RequestAccessComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public RequestAccessComponentFactory(AppComponentImpl appComponentImplParam,
                SessionComponentImpl sessionComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.sessionComponentImpl = sessionComponentImplParam;
        }

        @Override
        public RequestAccessComponent create() {
            return new RequestAccessComponentImpl(appComponentImpl, sessionComponentImpl);
        }
    }

    /**
     * Has app scope only, so the broadcast receivers injected here cannot reach session objects.
     */
    public static final class RepositoriesComponentImpl implements RepositoriesComponent {
        public final RepositoriesComponentImpl repositoriesComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public RepositoriesComponentImpl(AppComponentImpl appComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
        }

        @Override
        public void inject(FailedSubmissionReceiver failedSubmissionReceiver) {
            injectFailedSubmissionReceiver(failedSubmissionReceiver);
        }

        @Override
        public void inject(NotificationActionReceiver notificationActionReceiver) {
            injectNotificationActionReceiver(notificationActionReceiver);
        }

        /**
         * The receiver's members are all app-wide single instances.
         */
        public final FailedSubmissionReceiver injectFailedSubmissionReceiver(
                FailedSubmissionReceiver instance) {
            FailedSubmissionReceiver_MembersInjector.injectFormsRepository(instance, appComponentImpl.formsRepositoryImplProvider.get());
            FailedSubmissionReceiver_MembersInjector.injectNotificationProvider(instance, appComponentImpl.actionableNotificationProviderImplProvider.get());
            FailedSubmissionReceiver_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            FailedSubmissionReceiver_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            FailedSubmissionReceiver_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final NotificationActionReceiver injectNotificationActionReceiver(
                NotificationActionReceiver instance) {
            NotificationActionReceiver_MembersInjector.injectPushNotificationRepository(instance, appComponentImpl.pushNotificationsRepositoryImplProvider.get());
            NotificationActionReceiver_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    public static final class RepositoriesComponentFactory implements RepositoriesComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public RepositoriesComponentFactory(AppComponentImpl appComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
        }

        @Override
        public RepositoriesComponent create() {
            return new RepositoriesComponentImpl(appComponentImpl);
        }
    }

    /**
     * Onboarding fragments receive only session or app single instances.
     */
    public static final class OnboardingComponentImpl implements OnboardingComponent {
        public final OnboardingComponentImpl onboardingComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public OnboardingComponentImpl(AppComponentImpl appComponentImplParam,
                SessionComponentImpl sessionComponentImplParam) {
            this.appComponentImpl = appComponentImplParam;
            this.sessionComponentImpl = sessionComponentImplParam;
        }

        @Override
        public void inject(OnboardingIntroFragment onboardingIntroFragment) {
            injectOnboardingIntroFragment(onboardingIntroFragment);
        }

        public final OnboardingIntroFragment injectOnboardingIntroFragment(
                OnboardingIntroFragment instance) {
            OnboardingIntroFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            OnboardingIntroFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            return instance;
        }

        @Override
        public void inject(OnboardingTemplateListFragment onboardingTemplateListFragment) {
            injectOnboardingTemplateListFragment(onboardingTemplateListFragment);
        }

        public final OnboardingTemplateListFragment injectOnboardingTemplateListFragment(
                OnboardingTemplateListFragment instance) {
            OnboardingTemplateListFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            OnboardingTemplateListFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            return instance;
        }

        @Override
        public void inject(OnboardingTemplateDetailsFragment onboardingTemplateDetailsFragment) {
            injectOnboardingTemplateDetailsFragment(onboardingTemplateDetailsFragment);
        }

        public final OnboardingTemplateDetailsFragment injectOnboardingTemplateDetailsFragment(
                OnboardingTemplateDetailsFragment instance) {
            OnboardingTemplateDetailsFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            OnboardingTemplateDetailsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            OnboardingTemplateDetailsFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            OnboardingTemplateDetailsFragment_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            OnboardingTemplateDetailsFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            return instance;
        }
    }

    public static final class OnboardingComponentFactory implements OnboardingComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public OnboardingComponentFactory(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public OnboardingComponent create() {
            return new OnboardingComponentImpl(appComponentImpl, sessionComponentImpl);
        }
    }

    /**
     * Search component scoped inside the home component; it creates its own module in the
     * constructor.
     */
    public static final class InSheetSearchComponentImpl implements InSheetSearchComponent {
        public final InSheetSearchComponentImpl inSheetSearchComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public final HomeComponentImpl homeComponentImpl;

        public final InSheetSearchModule inSheetSearchModule;

        public InSheetSearchComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, HomeComponentImpl homeComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            this.homeComponentImpl = homeComponentImpl;
            this.inSheetSearchModule = new InSheetSearchModule();
        }

        public final SearchViewModel searchViewModel() {
            // New view model per call, with new history and search repositories from the session
            // accessors.
            return InSheetSearchModule_ProvideFactory.provide(inSheetSearchModule, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl), SessionComponentImpl._$$Nest$msearchRepositoryImpl(sessionComponentImpl), appComponentImpl.metricsProviderImplProvider.get());
        }

        @Override
        public void inject(SearchFragment instance) {
            injectSearchFragment(instance);
        }

        public final SearchFragment injectSearchFragment(SearchFragment instance) {
            SearchFragment_MembersInjector.injectSearchViewModel(instance, searchViewModel());
            SearchFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectAttachmentMapRepository(instance, sessionComponentImpl.attachmentMapRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectSearchHistoryRepository(instance, SessionComponentImpl._$$Nest$msearchHistoryRepositoryImpl(sessionComponentImpl));
            SearchFragment_MembersInjector.injectGridCacheProvider(instance, sessionComponentImpl.gridCacheProviderImplProvider.get());
            SearchFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            SearchFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SearchFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            SearchFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            SearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    /**
     * Home feature graph under a session. The numbered factory fields map to types:
     * factoryProvider is the home options use case factory, then 2 favorites, 3 home activity, 4
     * home, 5 notifications list, 6 offline, 7 recents, 8 sheets, 9 subfolder, 10 work apps
     * gallery, 11 workspaces and 12 collection view model factories.
     */
    public static final class HomeComponentImpl implements HomeComponent {
        public Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

        public CollectionViewModel_Factory collectionViewModelProvider;

        /**
         * Assisted factory for the home options use case; six view model factories in initialize
         * take it.
         */
        public Provider<GetCytefenItemHomeOptionsUseCase.Factory> factoryProvider;

        public Provider<WorkAppsGalleryViewModel.Factory> factoryProvider10;

        public Provider<WorkspacesViewModel.Factory> factoryProvider11;

        public Provider<CollectionViewModel.Factory> factoryProvider12;

        public Provider<FavoritesViewModel.Factory> factoryProvider2;

        public Provider<HomeActivityViewModel.Factory> factoryProvider3;

        public Provider<HomeViewModel.Factory> factoryProvider4;

        public Provider<NotificationsListViewModel.Factory> factoryProvider5;

        public Provider<OfflineViewModel.Factory> factoryProvider6;

        public Provider<RecentsViewModel.Factory> factoryProvider7;

        public Provider<SheetsViewModel.Factory> factoryProvider8;

        public Provider<SubfolderViewModel.Factory> factoryProvider9;

        public FavoritesViewModel_Factory favoritesViewModelProvider;

        /**
         * Unscoped draft timestamp use case over the forms repository.
         */
        public Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

        public GetCytefenItemHomeOptionsUseCase_Factory getCytefenItemHomeOptionsUseCaseProvider;

        public HomeActivityViewModel_Factory homeActivityViewModelProvider;

        public HomeViewModel_Factory homeViewModelProvider;

        public Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

        public NotificationsListViewModel_Factory notificationsListViewModelProvider;

        public OfflineViewModel_Factory offlineViewModelProvider;

        public Provider<LicenseApiService> provideLicenseApiServiceProvider;

        public RecentsViewModel_Factory recentsViewModelProvider;

        public SheetsViewModel_Factory sheetsViewModelProvider;

        public SubfolderViewModel_Factory subfolderViewModelProvider;

        public WorkAppsGalleryViewModel_Factory workAppsGalleryViewModelProvider;

        public WorkspacesViewModel_Factory workspacesViewModelProvider;

        public final HomeComponentImpl homeComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        /**
         * The HomeApiModule is not stored; it is needed only to build the license API service
         * provider during initialize.
         */
        public HomeComponentImpl(AppComponentImpl appComponentImpl,
                SessionComponentImpl sessionComponentImpl, HomeApiModule homeApiModuleParam) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
            initialize(homeApiModuleParam);
            initialize2(homeApiModuleParam);
        }

        /**
         * Built fresh for each SettingsFragment injection.
         */
        public final IsAccountCancellableUseCase isAccountCancellableUseCase() {
            return new IsAccountCancellableUseCase(appComponentImpl.accountInfoRepositoryImplProvider.get());
        }

        /**
         * Combines the app-scoped forms and async attachment repositories; AuthComponentImpl has
         * an identical helper.
         */
        public final HasPendingItemsUseCase hasPendingItemsUseCase() {
            return new HasPendingItemsUseCase(appComponentImpl.formsRepositoryImplProvider.get(), appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
        }

        public final void initialize(final HomeApiModule homeApiModuleParam) {
            // Three unscoped use cases come first because most view model factories below take
            // them.
            this.adminsHaveOwnerPermissionsUseCaseProvider = AdminsHaveOwnerPermissionsUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            this.getDraftUpdatedAtTimestampUseCaseProvider = GetDraftUpdatedAtTimestampUseCase_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider);
            this.isUserFreeOrCancelledUseCaseProvider = IsUserFreeOrCancelledUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
            // Takes two of the use cases above, the session's offline-enabled provider and
            // environment settings; the assisted factory on the next line goes into six view model
            // factories.
            this.getCytefenItemHomeOptionsUseCaseProvider = GetCytefenItemHomeOptionsUseCase_Factory.create(adminsHaveOwnerPermissionsUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider);
            this.factoryProvider = GetCytefenItemHomeOptionsUseCase_Factory_Impl.createFactoryProvider(getCytefenItemHomeOptionsUseCaseProvider);
            // The favorites, offline, recents, sheets, subfolder and workspaces view models take
            // nearly the same list: home and recents repositories, metrics, the session's work-app
            // reporter, forms, the offline and online use cases, owner permissions, environment
            // settings, draft timestamp, free-or-cancelled and the home options factory.
            this.favoritesViewModelProvider = FavoritesViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
            this.factoryProvider2 = FavoritesViewModel_Factory_Impl.createFactoryProvider(favoritesViewModelProvider);
            // Home activity view models combine app and session repositories with the
            // offline-enabled use case.
            this.homeActivityViewModelProvider = HomeActivityViewModel_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) sessionComponentImpl.dashboardRepositoryImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) appComponentImpl.networkStatusProviderImplProvider, (Provider) appComponentImpl.notificationsRepositoryImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) sessionComponentImpl.workAppsRepositoryImplProvider, (Provider) appComponentImpl.asyncConversationsRepositoryImplProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider);
            this.factoryProvider3 = HomeActivityViewModel_Factory_Impl.createFactoryProvider(homeActivityViewModelProvider);
            this.homeViewModelProvider = HomeViewModel_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) appComponentImpl.networkStatusProviderImplProvider);
            this.factoryProvider4 = HomeViewModel_Factory_Impl.createFactoryProvider(homeViewModelProvider);
            // License API service over the session's unscoped Retrofit provider; in this component
            // only notifications list view models take it.
            this.provideLicenseApiServiceProvider = HomeApiModule_ProvideLicenseApiServiceFactory.create(homeApiModuleParam, sessionComponentImpl.provideRetrofitProvider);
            this.notificationsListViewModelProvider = NotificationsListViewModel_Factory.create(provideLicenseApiServiceProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) appComponentImpl.notificationsRepositoryImplProvider);
            this.factoryProvider5 = NotificationsListViewModel_Factory_Impl.createFactoryProvider(notificationsListViewModelProvider);
            this.offlineViewModelProvider = OfflineViewModel_Factory.create(sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) appComponentImpl.networkStatusProviderImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
            this.factoryProvider6 = OfflineViewModel_Factory_Impl.createFactoryProvider(offlineViewModelProvider);
            this.recentsViewModelProvider = RecentsViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
            this.factoryProvider7 = RecentsViewModel_Factory_Impl.createFactoryProvider(recentsViewModelProvider);
            this.sheetsViewModelProvider = SheetsViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
            this.factoryProvider8 = SheetsViewModel_Factory_Impl.createFactoryProvider(sheetsViewModelProvider);
            this.subfolderViewModelProvider = SubfolderViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) sessionComponentImpl.solutionsRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
            this.factoryProvider9 = SubfolderViewModel_Factory_Impl.createFactoryProvider(subfolderViewModelProvider);
            this.workAppsGalleryViewModelProvider = WorkAppsGalleryViewModel_Factory.create((Provider) sessionComponentImpl.workAppsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider);
            this.factoryProvider10 = WorkAppsGalleryViewModel_Factory_Impl.createFactoryProvider(workAppsGalleryViewModelProvider);
            this.workspacesViewModelProvider = WorkspacesViewModel_Factory.create((Provider) sessionComponentImpl.homeRepositoryImplProvider, (Provider) sessionComponentImpl.solutionsRepositoryImplProvider, (Provider) appComponentImpl.metricsProviderImplProvider, (Provider) sessionComponentImpl.workAppMetricReporterImplProvider, (Provider) sessionComponentImpl.recentsRepositoryImplProvider, (Provider) appComponentImpl.formsRepositoryImplProvider, sessionComponentImpl.isDeviceOnlineUseCaseProvider, sessionComponentImpl.isOfflineEnabledUseCaseProvider, sessionComponentImpl.makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, appComponentImpl.provideEnvironmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, factoryProvider);
        }

        // Continues the setup started in initialize(); relies on workspacesViewModelProvider set there.
        public final void initialize2(final HomeApiModule homeApiModuleParam) {
            this.factoryProvider11 = WorkspacesViewModel_Factory_Impl.createFactoryProvider(workspacesViewModelProvider);
            // Collection view models need only the solutions repository and the IO dispatcher.
            this.collectionViewModelProvider = CollectionViewModel_Factory.create((Provider) sessionComponentImpl.solutionsRepositoryImplProvider, appComponentImpl.providesIoDispatcherProvider);
            this.factoryProvider12 = CollectionViewModel_Factory_Impl.createFactoryProvider(collectionViewModelProvider);
        }

        /**
         * Each inject override hands off to a typed helper; PushIntroFragment is the exception and
         * receives nothing.
         */
        @Override
        public void inject(HomeActivity instance) {
            injectHomeActivity(instance);
        }

        @Override
        public void inject(StartFragment instance) {
            injectStartFragment(instance);
        }

        @Override
        public void inject(HomeFragmentBase instance) {
            injectHomeFragmentBase(instance);
        }

        @Override
        public void inject(HomeFragment instance) {
            injectHomeFragment(instance);
        }

        @Override
        public void inject(BrowseFragment instance) {
            injectBrowseFragment(instance);
        }

        @Override
        public void inject(NotificationsListFragment instance) {
            injectNotificationsListFragment(instance);
        }

        @Override
        public void inject(SubfolderFragment target) {
            injectSubfolderFragment(target);
        }

        @Override
        public void inject(CollectionFragment target) {
            injectCollectionFragment(target);
        }

        @Override
        public void inject(SettingsFragment target) {
            injectSettingsFragment(target);
        }

        @Override
        public void inject(ProfileSettingsFragment target) {
            injectProfileSettingsFragment(target);
        }

        @Override
        public void inject(NotificationsSettingsFragment target) {
            injectNotificationsSettingsFragment(target);
        }

        @Override
        public void inject(AboutFragment target) {
            injectAboutFragment(target);
        }

        @Override
        public void inject(FeedbackFragment target) {
            injectFeedbackFragment(target);
        }

        @Override
        public void inject(BarcodeSearchFragment target) {
            injectBarcodeSearchFragment(target);
        }

        @Override
        public void inject(RecentsFragment target) {
            injectRecentsFragment(target);
        }

        @Override
        public void inject(WorkAppsGalleryFragment target) {
            injectWorkAppsGalleryFragment(target);
        }

        @Override
        public void inject(FavoritesFragment target) {
            injectFavoritesFragment(target);
        }

        @Override
        public void inject(WorkspacesFragment target) {
            injectWorkspacesFragment(target);
        }

        @Override
        public void inject(SheetsFragment target) {
            injectSheetsFragment(target);
        }

        @Override
        public void inject(OfflineFragment target) {
            injectOfflineFragment(target);
        }

        @Override
        public void inject(HomePromoDialogFragment target) {
            injectHomePromoDialogFragment(target);
        }

        @Override
        public void inject(FailedSubmissionRecoveryFragment target) {
            injectFailedSubmissionRecoveryFragment(target);
        }

        /**
         * Each accessor returns what its assisted factory provider yields; the class comment gives
         * which numbered field backs which type.
         */
        @Override
        public FavoritesViewModel.Factory favoritesViewModelFactory() {
            return factoryProvider2.get();
        }

        @Override
        public HomeActivityViewModel.Factory homeActivityViewModelFactory() {
            return factoryProvider3.get();
        }

        @Override
        public HomeViewModel.Factory homeViewModelFactory() {
            return factoryProvider4.get();
        }

        @Override
        public NotificationsListViewModel.Factory notificationsListViewModelFactory() {
            return factoryProvider5.get();
        }

        @Override
        public OfflineViewModel.Factory offlineViewModelFactory() {
            return factoryProvider6.get();
        }

        @Override
        public RecentsViewModel.Factory recentsViewModelFactory() {
            return factoryProvider7.get();
        }

        @Override
        public SheetsViewModel.Factory sheetsViewModelFactory() {
            return factoryProvider8.get();
        }

        @Override
        public SubfolderViewModel.Factory subfolderViewModelFactory() {
            return factoryProvider9.get();
        }

        @Override
        public WorkAppsGalleryViewModel.Factory workAppsGalleryViewModelFactory() {
            return factoryProvider10.get();
        }

        @Override
        public WorkspacesViewModel.Factory workspacesViewModelFactory() {
            return factoryProvider11.get();
        }

        @Override
        public CollectionViewModel.Factory collectionViewModelFactory() {
            return factoryProvider12.get();
        }

        /**
         * Returns a new builder each time; the caller binds manifest, page and persona before
         * build().
         */
        @Override
        public WorkAppsSearchComponent.Builder newWorkAppsSearchComponent() {
            return new WorkAppsSearchComponentBuilder(appComponentImpl, sessionComponentImpl, homeComponentImpl);
        }

        /**
         * New search component per call; none of these components is cached here.
         */
        @Override
        public SearchComponent newSearchComponent() {
            return new SearchComponentImpl(appComponentImpl, sessionComponentImpl, homeComponentImpl);
        }

        @Override
        public InSheetSearchComponent newInSheetSearchComponent() {
            return new InSheetSearchComponentImpl(appComponentImpl, sessionComponentImpl, homeComponentImpl);
        }

        /**
         * The members are set in class-hierarchy order: BasicActivity fields first, then
         * CytefenActivityBase, then HomeActivity. The typed calls only compile because HomeActivity
         * can be assigned to both base classes. Keep new members in the group for the class that
         * declares them.
         */
        public final HomeActivity injectHomeActivity(HomeActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            HomeActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeActivity_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeActivity_MembersInjector.injectWorkAppsMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeActivity_MembersInjector.injectGetEarliestDeprecationRuleUseCaseFactory(instance, sessionComponentImpl.getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            HomeActivity_MembersInjector.injectConditionallyDisplayUpgradeScreenUseCaseFactory(instance, sessionComponentImpl.conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            return instance;
        }

        /**
         * The start fragment gets account info, home repository, metrics, network status,
         * overrides, intent provider, user settings and environment settings.
         */
        public final StartFragment injectStartFragment(StartFragment instance) {
            StartFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            StartFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            StartFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            StartFragment_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            StartFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            StartFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            StartFragment_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            StartFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }

        /**
         * Eleven HomeFragmentBase setters. The recents, favorites, sheets, workspaces, offline and
         * subfolder methods repeat exactly these, so a new base member has to be added to all
         * seven methods.
         */
        public final HomeFragmentBase injectHomeFragmentBase(HomeFragmentBase instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }

        /**
         * The home fragment uses its own injector only; none of the HomeFragmentBase setters run
         * here.
         */
        public final HomeFragment injectHomeFragment(HomeFragment instance) {
            HomeFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
            HomeFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragment_MembersInjector.injectFormsRepository(instance, appComponentImpl.formsRepositoryImplProvider.get());
            return instance;
        }

        /**
         * The browse fragment receives account info, image map repository and metrics.
         */
        public final BrowseFragment injectBrowseFragment(BrowseFragment instance) {
            BrowseFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            BrowseFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
            BrowseFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * The push notification provider here is the app's single push notifications manager.
         */
        public final NotificationsListFragment injectNotificationsListFragment(
                NotificationsListFragment instance) {
            NotificationsListFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            NotificationsListFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            NotificationsListFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
            NotificationsListFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            NotificationsListFragment_MembersInjector.injectPushNotificationProvider(instance, appComponentImpl.pushNotificationsManagerProvider.get());
            return instance;
        }

        /**
         * Only the base-class setters; the subfolder fragment adds no members of its own here.
         */
        public final SubfolderFragment injectSubfolderFragment(SubfolderFragment instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }

        /**
         * The collection fragment needs only the session intent provider and metrics.
         */
        public final CollectionFragment injectCollectionFragment(CollectionFragment instance) {
            CollectionFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            CollectionFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * Two use cases are built fresh per injection; the rest are shared single instances or
         * module-provided environment settings.
         */
        public final SettingsFragment injectSettingsFragment(SettingsFragment instance) {
            SettingsFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            SettingsFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            SettingsFragment_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            SettingsFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
            SettingsFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SettingsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            SettingsFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            SettingsFragment_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            SettingsFragment_MembersInjector.injectSharedPreferencesProvider(instance, appComponentImpl.sharedPreferencesProviderImplProvider.get());
            SettingsFragment_MembersInjector.injectIsAccountCancellable(instance, isAccountCancellableUseCase());
            SettingsFragment_MembersInjector.injectHasPendingItems(instance, hasPendingItemsUseCase());
            return instance;
        }

        public final ProfileSettingsFragment injectProfileSettingsFragment(
                ProfileSettingsFragment instance) {
            ProfileSettingsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            ProfileSettingsFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            return instance;
        }

        public final NotificationsSettingsFragment injectNotificationsSettingsFragment(
                NotificationsSettingsFragment instance) {
            NotificationsSettingsFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            NotificationsSettingsFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * The about fragment mixes app settings and metrics with the session intent provider.
         */
        public final AboutFragment injectAboutFragment(AboutFragment instance) {
            AboutFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            AboutFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            AboutFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * Receives a Retrofit looked up afresh through the session accessor, not through the
         * unscoped provider.
         */
        public final FeedbackFragment injectFeedbackFragment(FeedbackFragment instance) {
            FeedbackFragment_MembersInjector.injectAuthenticatedRetrofit(instance, SessionComponentImpl._$$Nest$mretrofit(sessionComponentImpl));
            FeedbackFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            FeedbackFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            FeedbackFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            FeedbackFragment_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            return instance;
        }

        public final BarcodeSearchFragment injectBarcodeSearchFragment(BarcodeSearchFragment instance) {
            BarcodeSearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        @Override
        public void inject(PushIntroFragment pushIntroFragment) {
            // Nothing to inject.
        }

        /**
         * The recents, sheets and workspaces fragments receive only the shared base setters.
         */
        public final RecentsFragment injectRecentsFragment(RecentsFragment instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }

        /**
         * Base setters, then the favorites fragment's override provider.
         */
        public final FavoritesFragment injectFavoritesFragment(FavoritesFragment instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            FavoritesFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            return instance;
        }

        public final SheetsFragment injectSheetsFragment(SheetsFragment instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }

        public final WorkspacesFragment injectWorkspacesFragment(WorkspacesFragment instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            return instance;
        }

        /**
         * The offline fragment adds the app settings provider after the base setters.
         */
        public final OfflineFragment injectOfflineFragment(OfflineFragment instance) {
            HomeFragmentBase_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectNetworkStatusProvider(instance, appComponentImpl.networkStatusProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            HomeFragmentBase_MembersInjector.injectTemplatesRepository(instance, sessionComponentImpl.templatesRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppsRepository(instance, sessionComponentImpl.workAppsRepositoryImplProvider.get());
            HomeFragmentBase_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            HomeFragmentBase_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            OfflineFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            return instance;
        }

        /**
         * The promo dialog reads account info, overrides and metrics, all app-wide single
         * instances.
         */
        public final HomePromoDialogFragment injectHomePromoDialogFragment(HomePromoDialogFragment instance) {
            HomePromoDialogFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            HomePromoDialogFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            HomePromoDialogFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * The work apps gallery fragment draws the image map, user settings and the work-app
         * reporter from the session.
         */
        public final WorkAppsGalleryFragment injectWorkAppsGalleryFragment(WorkAppsGalleryFragment instance) {
            WorkAppsGalleryFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            WorkAppsGalleryFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            WorkAppsGalleryFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            WorkAppsGalleryFragment_MembersInjector.injectImageMapRepository(instance, sessionComponentImpl.imageMapRepositoryImplProvider.get());
            WorkAppsGalleryFragment_MembersInjector.injectUserSettingsProvider(instance, sessionComponentImpl.userSettingsProviderImplProvider.get());
            WorkAppsGalleryFragment_MembersInjector.injectWorkAppMetricReporter(instance, sessionComponentImpl.workAppMetricReporterImplProvider.get());
            return instance;
        }

        /**
         * The recovery fragment's values are all app-wide; it reads nothing from the session.
         */
        public final FailedSubmissionRecoveryFragment injectFailedSubmissionRecoveryFragment(
                FailedSubmissionRecoveryFragment instance) {
            FailedSubmissionRecoveryFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            FailedSubmissionRecoveryFragment_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            FailedSubmissionRecoveryFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    /**
     * Injects only the two framework base classes and reads app scope alone.
     */
    public static final class FrameworkComponentImpl implements FrameworkComponent {
        public final FrameworkComponentImpl frameworkComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public FrameworkComponentImpl(
                AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(CytefenActivityBase cytefenActivityBase) {
            injectCytefenActivityBase(cytefenActivityBase);
        }

        @Override
        public void inject(BasicActivity basicActivity) {
            injectBasicActivity(basicActivity);
        }

        /**
         * The BasicActivity member is set first and the CytefenActivityBase members after it,
         * following the class hierarchy. ForcedUpgradeActivity repeats this same sequence, so a new
         * member here must be added there as well.
         */
        public final CytefenActivityBase injectCytefenActivityBase(CytefenActivityBase instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, appComponentImpl.permissionsDataProvider());
            return instance;
        }

        /**
         * BasicActivity has one member, the app settings provider.
         */
        public final BasicActivity injectBasicActivity(BasicActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            return instance;
        }
    }

    public static final class FrameworkComponentFactory implements FrameworkComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public FrameworkComponentFactory(
                AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public FrameworkComponent create() {
            return new FrameworkComponentImpl(appComponentImpl);
        }
    }

    /**
     * The cancel account fragment receives account info and metrics only.
     */
    public static final class CancelAccountComponentImpl implements CancelAccountComponent {
        public final CancelAccountComponentImpl cancelAccountComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public CancelAccountComponentImpl(
                AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public void inject(CancelAccountFragment cancelAccountFragment) {
            injectCancelAccountFragment(cancelAccountFragment);
        }

        public final CancelAccountFragment injectCancelAccountFragment(CancelAccountFragment instance) {
            CancelAccountFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            CancelAccountFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    public static final class CancelAccountComponentFactory implements CancelAccountComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public CancelAccountComponentFactory(
                AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public CancelAccountComponent create() {
            return new CancelAccountComponentImpl(appComponentImpl, sessionComponentImpl);
        }
    }

    public static final class ForcedUpgradeComponentImpl implements ForcedUpgradeComponent {
        public final ForcedUpgradeComponentImpl forcedUpgradeComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public ForcedUpgradeComponentImpl(
                AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public void inject(ForcedUpgradeActivity forcedUpgradeActivity) {
            injectForcedUpgradeActivity(forcedUpgradeActivity);
        }

        /**
         * The inherited BasicActivity and CytefenActivityBase members are set before the
         * ForcedUpgradeActivity member. This is the same order used in injectCytefenActivityBase.
         */
        public final ForcedUpgradeActivity injectForcedUpgradeActivity(ForcedUpgradeActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, appComponentImpl.permissionsDataProvider());
            ForcedUpgradeActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    public static final class ForcedUpgradeComponentFactory implements ForcedUpgradeComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public ForcedUpgradeComponentFactory(
                AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public ForcedUpgradeComponent create() {
            return new ForcedUpgradeComponentImpl(appComponentImpl, sessionComponentImpl);
        }
    }

    /**
     * Root entry: checks the two bound values and creates a new instance of each of nine modules
     * for the new graph.
     */
    public static final class Factory implements AppComponent.Factory {
        @Override
        public AppComponent create(Context applicationContext, AppController appController) {
            // Both must be non-null; AppComponentImpl also wraps them with InstanceFactory.create,
            // which rejects null.
            Preconditions.checkNotNull(applicationContext);
            Preconditions.checkNotNull(appController);
            return new AppComponentImpl(new ApiClientProviderModule(), new SingletonDatabaseModule(),
                    new SingletonProviderModule(), new RepositoriesProvisionsModule(), new AndroidWorkModule(),
                    new DispatchersModule(), new CoroutineScopesModule(), new FrameworkModule(), new DevToolsModule(),
                    applicationContext, appController);
        }
    }

    /**
     * A new HomeApiModule is created per home component.
     */
    public static final class HomeComponentFactory implements HomeComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public final SessionComponentImpl sessionComponentImpl;

        public HomeComponentFactory(
                AppComponentImpl appComponentImpl, SessionComponentImpl sessionComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.sessionComponentImpl = sessionComponentImpl;
        }

        @Override
        public HomeComponent create() {
            return new HomeComponentImpl(appComponentImpl, sessionComponentImpl, new HomeApiModule());
        }
    }

    /**
     * Auth flow graph under the app component, bound to one account fragment host and one flag.
     */
    public static final class AuthComponentImpl implements AuthComponent {
        /**
         * Each provider wraps one bound value or the memoized auth view model.
         */
        public Provider<AddAccountActivity.AccountFragmentHost> accountHostProvider;

        public Provider<AuthViewModel> authViewModelProvider;

        public Provider<Boolean> isGoogleAllowedByServerProvider;

        public final AuthComponentImpl authComponentImpl = this;

        public final AppComponentImpl appComponentImpl;

        public AuthComponentImpl(AppComponentImpl appComponentImpl,
                AddAccountActivity.AccountFragmentHost accountHostParam, Boolean isGoogleAllowedByServerParam) {
            this.appComponentImpl = appComponentImpl;
            // initialize reads appComponentImpl, so the field is set first.
            initialize(accountHostParam, isGoogleAllowedByServerParam);
        }

        private AuthComponentImpl(AppComponentImpl appComponentImpl,
                AddAccountActivity.AccountFragmentHost accountFragmentHost, boolean isGoogleAllowed) {
            this.appComponentImpl = appComponentImpl;

            initialize(accountFragmentHost, isGoogleAllowed);

        }

        /**
         * Same construction as the HomeComponentImpl helper; a new use case per injection.
         */
        public final HasPendingItemsUseCase hasPendingItemsUseCase() {
            return new HasPendingItemsUseCase(appComponentImpl.formsRepositoryImplProvider.get(), appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
        }

        @SuppressWarnings("unchecked")
        public final void initialize(final AddAccountActivity.AccountFragmentHost accountFragmentHost,
                final Boolean isGoogleAllowed) {
            // The host and flag become constant providers; the flag's provider holds a boxed
            // Boolean.
            this.accountHostProvider = InstanceFactory.create(accountFragmentHost);
            this.isGoogleAllowedByServerProvider = InstanceFactory.create(isGoogleAllowed);
            // Memoized per auth component: the add-account activity and the login start, signup
            // and password fragments injected from one component all receive the same
            // AuthViewModel.
            this.authViewModelProvider = DoubleCheck.provider(AuthViewModel_Factory.create(appComponentImpl.provideEnvironmentSettingsProvider, accountHostProvider, (Provider) appComponentImpl.accountInfoRepositoryImplProvider, isGoogleAllowedByServerProvider));
        }

        @Override
        public void inject(AddAccountActivity addAccountActivity) {
            injectAddAccountActivity(addAccountActivity);
        }

        @Override
        public void inject(LoginStartFragment loginStartFragment) {
            injectLoginStartFragment(loginStartFragment);
        }

        @Override
        public void inject(SignupAndLoginFragment signupAndLoginFragment) {
            injectSignupAndLoginFragment(signupAndLoginFragment);
        }

        @Override
        public void inject(PasswordFragment passwordFragment) {
            injectPasswordFragment(passwordFragment);
        }

        @Override
        public void inject(ThankYouFragment thankYouFragment) {
            injectThankYouFragment(thankYouFragment);
        }

        /**
         * The BasicActivity member first, then AuthenticatorActivityBase members, then the
         * activity's own. Account info is injected twice, once per layer, with the same app-wide
         * instance.
         */
        public final AddAccountActivity injectAddAccountActivity(AddAccountActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
            AuthenticatorActivityBase_MembersInjector.injectM_metricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            AuthenticatorActivityBase_MembersInjector.injectM_accountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            AuthenticatorActivityBase_MembersInjector.injectM_sharedPreferencesManager(instance, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(appComponentImpl.singletonProviderModule));
            AddAccountActivity_MembersInjector.injectM_authViewModel(instance, authViewModelProvider.get());
            AddAccountActivity_MembersInjector.injectM_environmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            AddAccountActivity_MembersInjector.injectM_accountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            AddAccountActivity_MembersInjector.injectM_authProvider(instance, appComponentImpl.authProviderImplProvider.get());
            // Memoized recaptcha client provider from the app component.
            AddAccountActivity_MembersInjector.injectM_reCaptchaExecutableProvider(instance, appComponentImpl.provideRecaptchaClientProvider.get());
            AddAccountActivity_MembersInjector.injectPendingItemsUseCase(instance, hasPendingItemsUseCase());
            return instance;
        }

        /**
         * The login start, signup and password fragments all receive the memoized view model, so
         * they see the same state as the add-account activity.
         */
        public final LoginStartFragment injectLoginStartFragment(LoginStartFragment instance) {
            LoginStartFragment_MembersInjector.injectViewModel(instance, authViewModelProvider.get());
            LoginStartFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final SignupAndLoginFragment injectSignupAndLoginFragment(SignupAndLoginFragment instance) {
            SignupAndLoginFragment_MembersInjector.injectViewModel(instance, authViewModelProvider.get());
            SignupAndLoginFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        public final PasswordFragment injectPasswordFragment(PasswordFragment instance) {
            PasswordFragment_MembersInjector.injectViewModel(instance, authViewModelProvider.get());
            PasswordFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }

        /**
         * The thank-you fragment needs only metrics and does not receive the auth view model.
         */
        public final ThankYouFragment injectThankYouFragment(ThankYouFragment instance) {
            ThankYouFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    public static final class AuthComponentFactory implements AuthComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public AuthComponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public AuthComponent create(AddAccountActivity.AccountFragmentHost accountFragmentHost,
                boolean isGoogleAllowed) {
            Preconditions.checkNotNull(accountFragmentHost);
            Preconditions.checkNotNull(isGoogleAllowed);
            return new AuthComponentImpl(appComponentImpl,accountFragmentHost,isGoogleAllowed);
        }
    }

    /**
     * Root graph holding every app-wide provider; child components keep a reference to this object
     * and read its fields directly. The numbered worker factory fields map: factoryProvider is
     * delete notification, then 2 contacts refresh, 3 form submit, 4 push reply, 5 push
     * notification, 6 conversation submit, 7 comment attachment submit, 8 delete async comment and
     * attachments.
     */
    public static final class AppComponentImpl implements AppComponent {
        public final AppComponentImpl appComponentImpl = this;

        public final AndroidWorkModule androidWorkModule;

        public final SingletonProviderModule singletonProviderModule;

        public final DispatchersModule dispatchersModule;

        /**
         * Plain context field for helpers that take a context directly; applicationContextProvider
         * wraps the same object.
         */
        public final Context applicationContext;

        /**
         * Wraps the bound AppController; it is assigned in initialize2.
         */
        public Provider<AppController> appControllerProvider;

        public Provider<Context> applicationContextProvider;

        /**
         * Unscoped; each get() calls the dispatchers module.
         */
        public Provider<CoroutineDispatcher> providesIoDispatcherProvider;

        public Provider<CoroutineDispatcher> providesDefaultDispatcherProvider;

        public Provider<CoroutineScope> provideApplicationCoroutineScopeProvider;

        public Provider<MetricsProviderImpl> metricsProviderImplProvider;

        public Provider<Moshi> provideMoshiProvider;

        public Provider<CytefenRoomDatabase> provideCytefenRoomDatabaseProvider;

        /**
         * Unscoped account manager lookup; only the account info repository takes it.
         */
        public Provider<CytefenAccountManager> provideAccountManagerProvider;

        /**
         * Unscoped provider of the shared preferences manager; the shared preferences provider and
         * work-app grid controllers read through it.
         */
        public Provider<SharedPreferencesManager> providessSharedPrefsProvider;

        public Provider<AppSettingsProviderImpl> appSettingsProviderImplProvider;

        public Provider<EnvironmentSettingsProvider> provideEnvironmentSettingsProvider;

        public Provider<LocalSettingsRepositoryImpl> localSettingsRepositoryImplProvider;

        public Provider<SheetEngineProviderImpl> sheetEngineProviderImplProvider;

        public Provider<FeatureFlagsProvider> provideFeatureFlagsProvider;

        public Provider<GoogleReCaptchaExecutable> googleReCaptchaExecutableProvider;

        public Provider<ReCaptchaExecutable> bindReCaptchaExecutableProvider;

        public Provider<ReCaptchaExecutableProvider> provideRecaptchaClientProvider;

        public Provider<OverrideProviderImpl> overrideProviderImplProvider;

        public Provider<AccountInfoRepositoryImpl> accountInfoRepositoryImplProvider;

        public Provider<AuthProviderImpl> authProviderImplProvider;

        public Provider<FormsRepositoryImpl> formsRepositoryImplProvider;

        public Provider<AsyncCommentAttachmentRepositoryImpl> asyncCommentAttachmentRepositoryImplProvider;

        public Provider<ContactsRepositoryImpl> contactsRepositoryImplProvider;

        public Provider<AppIntentProviderImpl> appIntentProviderImplProvider;

        public Provider<ActionableNotificationProviderImpl> actionableNotificationProviderImplProvider;

        public Provider<PushNotificationsManager> pushNotificationsManagerProvider;

        public Provider<LocalDataInfoProvider> provideLocalDataInfoProvider;

        public Provider<UserDataProviderImpl> userDataProviderImplProvider;

        public Provider<Function0<Long>> provideGetCurrentTimeMillisProvider;

        public Provider<PushNotificationsRepositoryImpl> pushNotificationsRepositoryImplProvider;

        public Provider<SharedPreferenceHelper> sharedPreferenceHelperProvider;

        public Provider<SharedPreferencesProviderImpl> sharedPreferencesProviderImplProvider;

        public Provider<WorkManager> provideWorkManagerProvider;

        public Provider<NetworkStatusProviderImpl> networkStatusProviderImplProvider;

        public Provider<NotificationTasksDataSourceImpl> notificationTasksDataSourceImplProvider;

        public Provider<NotificationsRepositoryImpl> notificationsRepositoryImplProvider;

        public Provider<AsyncConversationTaskDataSourceImpl> asyncConversationTaskDataSourceImplProvider;

        public Provider<AsyncConversationsRepositoryImpl> asyncConversationsRepositoryImplProvider;

        public Provider<AsyncCommentAttachmentTaskDataSourceImpl> asyncCommentAttachmentTaskDataSourceImplProvider;

        public Provider<GlideRequests> provideGlideRequestsProvider;

        public Provider<DeleteNotificationWorker.Factory> factoryProvider;

        public Provider<ContactsRefreshWorker.Factory> factoryProvider2;

        public Provider<FormSubmitWorker.Factory> factoryProvider3;

        public Provider<PushReplyWorker.Factory> factoryProvider4;

        public Provider<PushNotificationWorker.Factory> factoryProvider5;

        public Provider<ConversationSubmitWorker.Factory> factoryProvider6;

        public Provider<CommentAttachmentSubmitWorker.Factory> factoryProvider7;

        public Provider<DeleteAsyncCommentAndAttachmentsWorker.Factory> factoryProvider8;

        /**
         * Stores the modules and context that helper methods read later, then runs the two
         * initialize passes; initialize2 needs providers from initialize.
         */
        public AppComponentImpl(ApiClientProviderModule apiClientProviderModule,
                SingletonDatabaseModule singletonDatabaseModule,
                SingletonProviderModule singletonProviderModuleParam,
                RepositoriesProvisionsModule repositoriesProvisionsModule,
                AndroidWorkModule androidWorkModuleParam, DispatchersModule dispatchersModuleParam,
                CoroutineScopesModule coroutineScopesModule, FrameworkModule frameworkModule,
                DevToolsModule devToolsModule, Context applicationContextParam,
                AppController appControllerParam) {
            // These four inputs are the only ones kept as fields; the other modules live on only
            // inside the providers built from them.
            this.androidWorkModule = androidWorkModuleParam;
            this.singletonProviderModule = singletonProviderModuleParam;
            this.dispatchersModule = dispatchersModuleParam;
            this.applicationContext = applicationContextParam;

            initialize(apiClientProviderModule, singletonDatabaseModule, singletonProviderModuleParam, repositoriesProvisionsModule, androidWorkModuleParam, dispatchersModuleParam, coroutineScopesModule, frameworkModule, devToolsModule, applicationContextParam, appControllerParam);
            initialize2(apiClientProviderModule, singletonDatabaseModule, singletonProviderModuleParam, repositoriesProvisionsModule, androidWorkModuleParam, dispatchersModuleParam, coroutineScopesModule, frameworkModule, devToolsModule, applicationContextParam, appControllerParam);

        }

        @SuppressWarnings("unchecked")
        public final Map<Class<? extends ListenableWorker>, javax.inject.Provider<DelegateWorkerFactory>> mapOfClassOfAndProviderOfDelegateWorkerFactory(
                ) {
            // Builds a new eight-entry map per call, keyed by worker class. Guava's builder throws
            // from build() if a key repeats, so each worker class may appear once. Each value is a
            // worker factory provider cast to the javax type the map declares.
            return ImmutableMap.<Class<? extends ListenableWorker>, javax.inject.Provider<DelegateWorkerFactory>>builderWithExpectedSize(8).put(DeleteNotificationWorker.class, (javax.inject.Provider) factoryProvider).put(ContactsRefreshWorker.class, (javax.inject.Provider) factoryProvider2).put(FormSubmitWorker.class, (javax.inject.Provider) factoryProvider3).put(PushReplyWorker.class, (javax.inject.Provider) factoryProvider4).put(PushNotificationWorker.class, (javax.inject.Provider) factoryProvider5).put(ConversationSubmitWorker.class, (javax.inject.Provider) factoryProvider6).put(CommentAttachmentSubmitWorker.class, (javax.inject.Provider) factoryProvider7).put(DeleteAsyncCommentAndAttachmentsWorker.class, (javax.inject.Provider) factoryProvider8).build();
        }

        public final SingletonWorkerFactory singletonWorkerFactory() {
            // New worker factory over a freshly built map on each call.
            return new SingletonWorkerFactory(mapOfClassOfAndProviderOfDelegateWorkerFactory());
        }

        public final Configuration configuration() {
            // Asks the work module for a WorkManager Configuration using the worker factory;
            // injectCytefen is its caller in this class.
            return AndroidWorkModule_ProvideWorkManagerConfigurationFactory.provideWorkManagerConfiguration(androidWorkModule, singletonWorkerFactory());
        }

        public final PermissionsDataProvider permissionsDataProvider() {
            // Looks up shared preferences from the module and builds permissions data from it on
            // each call, with nothing memoized here.
            return SingletonProviderModule_ProvidePermissionsDataFactory.providePermissionsData(singletonProviderModule, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(singletonProviderModule));
        }

        public final ValidateAccountActivityViewModel validateAccountActivityViewModel() {
            // New view model per call over account info.
            return new ValidateAccountActivityViewModel(accountInfoRepositoryImplProvider.get());
        }

        public final LicenseRequestsRepositoryImpl licenseRequestsRepositoryImpl() {
            // New repository per call; it reads the IO dispatcher through the module method
            // directly instead of the provider.
            return new LicenseRequestsRepositoryImpl(authProviderImplProvider.get(), DispatchersModule_ProvidesIoDispatcherFactory.providesIoDispatcher(dispatchersModule));
        }

        // Static accessors used by the child components.
        public static PermissionsDataProvider _$$Nest$mpermissionsDataProvider(AppComponentImpl impl) {
            return impl.permissionsDataProvider();
        }

        public static LicenseRequestsRepositoryImpl _$$Nest$mlicenseRequestsRepositoryImpl(AppComponentImpl impl) {
            return impl.licenseRequestsRepositoryImpl();
        }

        public final void initialize(final ApiClientProviderModule apiClientProviderModuleParam, final SingletonDatabaseModule singletonDatabaseModuleParam, final SingletonProviderModule singletonProviderModuleParam, final RepositoriesProvisionsModule repositoriesProvisionsModuleParam, final AndroidWorkModule androidWorkModuleParam, final DispatchersModule dispatchersModuleParam, final CoroutineScopesModule coroutineScopesModuleParam, final FrameworkModule frameworkModuleParam, final DevToolsModule devToolsModuleParam, final Context applicationContextParam, final AppController appControllerParam) {
            // The context provider comes first because nearly every later provider takes it.
            this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
            this.provideAccountManagerProvider = SingletonProviderModule_ProvideAccountManagerFactory.create(singletonProviderModuleParam, applicationContextProvider);
            // The auth provider is memoized; account info, notifications and contacts below take
            // it.
            this.authProviderImplProvider = DoubleCheck.provider(AuthProviderImpl_Factory.create(applicationContextProvider));
            this.provideEnvironmentSettingsProvider = SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.create(singletonProviderModuleParam);
            // Metrics is memoized early because dozens of providers in this pass and in the
            // session take it.
            this.metricsProviderImplProvider = DoubleCheck.provider(MetricsProviderImpl_Factory.create());
            this.sharedPreferenceHelperProvider = DoubleCheck.provider(SharedPreferenceHelper_Factory.create(applicationContextProvider));
            // Feature flags need the shared preference helper from the line above, and overrides
            // then need the flags.
            this.provideFeatureFlagsProvider = DoubleCheck.provider(DevToolsModule_ProvideFeatureFlagsProviderFactory.create(devToolsModuleParam, sharedPreferenceHelperProvider, applicationContextProvider));
            this.overrideProviderImplProvider = DoubleCheck.provider(OverrideProviderImpl_Factory.create(provideFeatureFlagsProvider));
            this.providessSharedPrefsProvider = SingletonProviderModule_ProvidessSharedPrefsFactory.create(singletonProviderModuleParam);
            this.sharedPreferencesProviderImplProvider = DoubleCheck.provider(SharedPreferencesProviderImpl_Factory.create(providessSharedPrefsProvider));
            this.provideMoshiProvider = DoubleCheck.provider(ApiClientProviderModule_ProvideMoshiFactory.create(apiClientProviderModuleParam));
            // The Room database is built on first get() from the context and the memoized Moshi on
            // the line above; every repository that stores data takes this one instance.
            this.provideCytefenRoomDatabaseProvider = DoubleCheck.provider(SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory.create(singletonDatabaseModuleParam, applicationContextProvider, provideMoshiProvider));
            // Account info takes eight providers, all assigned above, and almost every component
            // in this file reads it.
            this.accountInfoRepositoryImplProvider = DoubleCheck.provider(AccountInfoRepositoryImpl_Factory.create(provideAccountManagerProvider, applicationContextProvider, (Provider) authProviderImplProvider, provideEnvironmentSettingsProvider, (Provider) metricsProviderImplProvider, (Provider) overrideProviderImplProvider, (Provider) sharedPreferencesProviderImplProvider, provideCytefenRoomDatabaseProvider));
            // Unscoped WorkManager lookup; the notification, conversation and comment-attachment
            // task data sources wrap it.
            this.provideWorkManagerProvider = AndroidWorkModule_ProvideWorkManagerFactory.create(androidWorkModuleParam, applicationContextProvider);
            this.notificationTasksDataSourceImplProvider = NotificationTasksDataSourceImpl_Factory.create(provideWorkManagerProvider);
            // The IO dispatcher must be assigned before the notifications repository on the next
            // line takes it.
            this.providesIoDispatcherProvider = DispatchersModule_ProvidesIoDispatcherFactory.create(dispatchersModuleParam);
            this.notificationsRepositoryImplProvider = DoubleCheck.provider(NotificationsRepositoryImpl_Factory.create((Provider) accountInfoRepositoryImplProvider, (Provider) authProviderImplProvider, applicationContextProvider, provideCytefenRoomDatabaseProvider, (Provider) notificationTasksDataSourceImplProvider, providesIoDispatcherProvider));
            // Worker factory providers are not wrapped in DoubleCheck; they end up as values in
            // mapOfClassOfAndProviderOfDelegateWorkerFactory.
            this.factoryProvider = DeleteNotificationWorker_Factory_Factory.create((Provider) notificationsRepositoryImplProvider, (Provider) metricsProviderImplProvider);
            this.contactsRepositoryImplProvider = DoubleCheck.provider(ContactsRepositoryImpl_Factory.create(applicationContextProvider, (Provider) authProviderImplProvider, provideCytefenRoomDatabaseProvider));
            this.factoryProvider2 = ContactsRefreshWorker_Factory_Factory.create((Provider) contactsRepositoryImplProvider);
            this.provideLocalDataInfoProvider = SingletonProviderModule_ProvideLocalDataInfoProviderFactory.create(singletonProviderModuleParam);
            // Local settings are memoized; session intents, the grid cache and many activities
            // read them.
            this.localSettingsRepositoryImplProvider = DoubleCheck.provider(LocalSettingsRepositoryImpl_Factory.create(applicationContextProvider, provideCytefenRoomDatabaseProvider, (Provider) metricsProviderImplProvider));
            this.pushNotificationsManagerProvider = DoubleCheck.provider(PushNotificationsManager_Factory.create((Provider) accountInfoRepositoryImplProvider, applicationContextProvider, (Provider) notificationsRepositoryImplProvider));
            // Needs local settings and the push notifications manager, both assigned just above.
            this.actionableNotificationProviderImplProvider = DoubleCheck.provider(ActionableNotificationProviderImpl_Factory.create((Provider) localSettingsRepositoryImplProvider, (Provider) pushNotificationsManagerProvider));
            // The default dispatcher is set last in this pass because the coroutine scope at the
            // top of initialize2 takes it.
            this.providesDefaultDispatcherProvider = DispatchersModule_ProvidesDefaultDispatcherFactory.create(dispatchersModuleParam);
        }

        public final void initialize2(final ApiClientProviderModule apiClientProviderModuleParam, final SingletonDatabaseModule singletonDatabaseModuleParam, final SingletonProviderModule singletonProviderModuleParam, final RepositoriesProvisionsModule repositoriesProvisionsModuleParam, final AndroidWorkModule androidWorkModuleParam, final DispatchersModule dispatchersModuleParam, final CoroutineScopesModule coroutineScopesModuleParam, final FrameworkModule frameworkModuleParam, final DevToolsModule devToolsModuleParam, final Context applicationContextParam, final AppController appControllerParam) {
            // The application coroutine scope is memoized, so every repository that takes it
            // shares one scope.
            this.provideApplicationCoroutineScopeProvider = DoubleCheck.provider(CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory.create(coroutineScopesModuleParam, providesDefaultDispatcherProvider));
            this.provideGetCurrentTimeMillisProvider = RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory.create(repositoriesProvisionsModuleParam);
            // The forms repository gathers eleven providers, including the actionable notification
            // provider from the first pass and the coroutine scope and clock assigned just above.
            this.formsRepositoryImplProvider = DoubleCheck.provider(FormsRepositoryImpl_Factory.create((Provider) accountInfoRepositoryImplProvider, applicationContextProvider, (Provider) authProviderImplProvider, provideLocalDataInfoProvider, (Provider) actionableNotificationProviderImplProvider, (Provider) metricsProviderImplProvider, provideCytefenRoomDatabaseProvider, (Provider) overrideProviderImplProvider, provideApplicationCoroutineScopeProvider, providesIoDispatcherProvider, provideGetCurrentTimeMillisProvider));
            this.factoryProvider3 = FormSubmitWorker_Factory_Factory.create((Provider) formsRepositoryImplProvider);
            this.pushNotificationsRepositoryImplProvider = DoubleCheck.provider(PushNotificationsRepositoryImpl_Factory.create((Provider) authProviderImplProvider, applicationContextProvider, (Provider) metricsProviderImplProvider, (Provider) actionableNotificationProviderImplProvider, (Provider) accountInfoRepositoryImplProvider));
            this.factoryProvider4 = PushReplyWorker_Factory_Factory.create((Provider) pushNotificationsRepositoryImplProvider);
            // The push notification worker factory takes the push notifications manager provider
            // without a cast, unlike the other worker factories.
            this.factoryProvider5 = PushNotificationWorker_Factory_Factory.create(pushNotificationsManagerProvider);
            this.asyncConversationTaskDataSourceImplProvider = AsyncConversationTaskDataSourceImpl_Factory.create(provideWorkManagerProvider);
            // The app controller provider is assigned in this second pass; session components that
            // read it are created only after construction, so it is set by the time any session
            // reads it.
            this.appControllerProvider = InstanceFactory.create(appControllerParam);
            // Needs the app controller provider from the line above.
            this.appSettingsProviderImplProvider = DoubleCheck.provider(AppSettingsProviderImpl_Factory.create(applicationContextProvider, appControllerProvider));
            // Needs app settings from the line above; the async comment attachment repository on
            // the next line takes this data source.
            this.asyncCommentAttachmentTaskDataSourceImplProvider = AsyncCommentAttachmentTaskDataSourceImpl_Factory.create(provideWorkManagerProvider, (Provider) actionableNotificationProviderImplProvider, provideLocalDataInfoProvider, (Provider) metricsProviderImplProvider, applicationContextProvider, (Provider) appSettingsProviderImplProvider);
            this.asyncCommentAttachmentRepositoryImplProvider = DoubleCheck.provider(AsyncCommentAttachmentRepositoryImpl_Factory.create((Provider) authProviderImplProvider, provideCytefenRoomDatabaseProvider, (Provider) asyncCommentAttachmentTaskDataSourceImplProvider, applicationContextProvider, (Provider) sharedPreferencesProviderImplProvider, providesIoDispatcherProvider, provideGetCurrentTimeMillisProvider));
            // Takes the async comment attachment repository, so it comes after it.
            this.asyncConversationsRepositoryImplProvider = DoubleCheck.provider(AsyncConversationsRepositoryImpl_Factory.create((Provider) authProviderImplProvider, provideCytefenRoomDatabaseProvider, (Provider) asyncConversationTaskDataSourceImplProvider, (Provider) asyncCommentAttachmentRepositoryImplProvider, providesIoDispatcherProvider, provideApplicationCoroutineScopeProvider, provideGetCurrentTimeMillisProvider));
            this.factoryProvider6 = ConversationSubmitWorker_Factory_Factory.create((Provider) asyncConversationsRepositoryImplProvider);
            this.factoryProvider7 = CommentAttachmentSubmitWorker_Factory_Factory.create((Provider) asyncCommentAttachmentRepositoryImplProvider, (Provider) metricsProviderImplProvider);
            this.factoryProvider8 = DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory.create((Provider) asyncCommentAttachmentRepositoryImplProvider, (Provider) asyncConversationsRepositoryImplProvider);
            this.appIntentProviderImplProvider = DoubleCheck.provider(AppIntentProviderImpl_Factory.create());
            this.userDataProviderImplProvider = DoubleCheck.provider(UserDataProviderImpl_Factory.create((Provider) metricsProviderImplProvider, provideCytefenRoomDatabaseProvider));
            this.sheetEngineProviderImplProvider = DoubleCheck.provider(SheetEngineProviderImpl_Factory.create((Provider) sharedPreferencesProviderImplProvider));
            this.networkStatusProviderImplProvider = DoubleCheck.provider(NetworkStatusProviderImpl_Factory.create(applicationContextProvider));
            this.provideGlideRequestsProvider = FrameworkModule_ProvideGlideRequestsFactory.create(frameworkModuleParam, applicationContextProvider);
            this.googleReCaptchaExecutableProvider = GoogleReCaptchaExecutable_Factory.create(applicationContextProvider);
            // Memoizes the recaptcha executable binding so one GoogleReCaptchaExecutable serves
            // the client provider below.
            this.bindReCaptchaExecutableProvider = DoubleCheck.provider((Provider) googleReCaptchaExecutableProvider);
            // The recaptcha client provider takes the memoized executable and metrics.
            this.provideRecaptchaClientProvider = DoubleCheck.provider(ApiClientProviderModule_ProvideRecaptchaClientProviderFactory.create(apiClientProviderModuleParam, bindReCaptchaExecutableProvider, (Provider) metricsProviderImplProvider));
        }

        /**
         * The app-level inject overrides delegate to typed helpers that read only app-scoped
         * providers.
         */
        @Override
        public void inject(Cytefen cytefen) {
            injectCytefen(cytefen);
        }

        @Override
        public void inject(LauncherActivity launcherActivity) {
            injectLauncherActivity(launcherActivity);
        }

        @Override
        public void inject(LoginActivity loginActivity) {
            injectLoginActivity(loginActivity);
        }

        @Override
        public void inject(LoginStateController loginStateController) {
            injectLoginStateController(loginStateController);
        }

        @Override
        public void inject(CustomWelcomeScreenActivity customWelcomeScreenActivity) {
            injectCustomWelcomeScreenActivity(customWelcomeScreenActivity);
        }

        @Override
        public void inject(SetPasswordActivity setPasswordActivity) {
            injectSetPasswordActivity(setPasswordActivity);
        }

        @Override
        public void inject(ValidateAccountActivity validateAccountActivity) {
            injectValidateAccountActivity(validateAccountActivity);
        }

        @Override
        public void inject(AccountDiscoveryActivity accountDiscoveryActivity) {
            injectAccountDiscoveryActivity(accountDiscoveryActivity);
        }

        @Override
        public void inject(AuthenticatorService authenticatorService) {
            injectAuthenticatorService(authenticatorService);
        }

        @Override
        public void inject(GoogleNotifications.GoogleNotificationListener googleNotificationListener) {
            injectGoogleNotificationListener(googleNotificationListener);
        }

        @Override
        public RepositoriesComponent.Factory repositoriesComponent() {
            // New factory per call; receivers injected through it get app scope only.
            return new RepositoriesComponentFactory(appComponentImpl);
        }

        @Override
        public com.cytefen.android.repositories.notifications.NotificationsRepository notificationsRepository() {
            // Returns the memoized notifications repository directly, for callers outside the
            // inject methods.
            return notificationsRepositoryImplProvider.get();
        }

        @Override
        public FrameworkComponent.Factory frameworkComponent() {
            return new FrameworkComponentFactory(appComponentImpl);
        }

        /**
         * New session factory per call; each create on it yields a separate session graph.
         */
        @Override
        public SessionComponent.Factory sessionComponent() {
            return new SessionComponentFactory(appComponentImpl);
        }

        @Override
        public AuthComponent.Factory authComponent() {
            return new AuthComponentFactory(appComponentImpl);
        }

        @Override
        public WebViewComponent.Factory webviewComponent() {
            return new WebViewComponentFactory(appComponentImpl);
        }

        public final Cytefen injectCytefen(Cytefen instance) {
            // Builds a fresh Configuration, worker map and worker factory for this injection.
            Cytefen_MembersInjector.injectWorkManagerConfiguration(instance, configuration());
            return instance;
        }

        /**
         * Supertype members go first (BasicActivity, then CytefenActivityBase), then
         * LauncherActivity's own fields. Keep that order when adding members so subclass assignments
         * are the last writes.
         */
        public final LauncherActivity injectLauncherActivity(LauncherActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
            LauncherActivity_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            LauncherActivity_MembersInjector.injectM_localSettingsRepository(instance, localSettingsRepositoryImplProvider.get());
            LauncherActivity_MembersInjector.injectM_notificationsRepository(instance, notificationsRepositoryImplProvider.get());
            LauncherActivity_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
            LauncherActivity_MembersInjector.injectM_environmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
            // The launcher gets the memoized application scope, the IO dispatcher straight from
            // the module method, and the Room database itself.
            LauncherActivity_MembersInjector.injectM_applicationCoroutineScope(instance, provideApplicationCoroutineScopeProvider.get());
            LauncherActivity_MembersInjector.injectM_ioDispatcher(instance, DispatchersModule_ProvidesIoDispatcherFactory.providesIoDispatcher(dispatchersModule));
            LauncherActivity_MembersInjector.injectM_database(instance, provideCytefenRoomDatabaseProvider.get());
            return instance;
        }

        /**
         * App settings are injected both through BasicActivity and through LoginActivity's own
         * setter, with the same instance.
         */
        public final LoginActivity injectLoginActivity(LoginActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
            LoginActivity_MembersInjector.injectM_contactsRepository(instance, contactsRepositoryImplProvider.get());
            LoginActivity_MembersInjector.injectM_environmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
            LoginActivity_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            LoginActivity_MembersInjector.injectM_appSettingsProvider(instance, appSettingsProviderImplProvider.get());
            LoginActivity_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
            LoginActivity_MembersInjector.injectM_sharedPreferencesManager(instance, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(singletonProviderModule));
            return instance;
        }

        /**
         * The controller's injection touches only app-wide values.
         */
        public final LoginStateController injectLoginStateController(LoginStateController instance) {
            LoginStateController_MembersInjector.injectFormsRepository(instance, formsRepositoryImplProvider.get());
            LoginStateController_MembersInjector.injectPushNotificationsManager(instance, pushNotificationsManagerProvider.get());
            LoginStateController_MembersInjector.injectUserDataProvider(instance, userDataProviderImplProvider.get());
            LoginStateController_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
            LoginStateController_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            LoginStateController_MembersInjector.injectSheetEngineProvider(instance, sheetEngineProviderImplProvider.get());
            LoginStateController_MembersInjector.injectSharedPreferencesProvider(instance, sharedPreferencesProviderImplProvider.get());
            LoginStateController_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            return instance;
        }

        /**
         * Base members first, then the welcome screen's account info repository.
         */
        public final CustomWelcomeScreenActivity injectCustomWelcomeScreenActivity(
                CustomWelcomeScreenActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
            CustomWelcomeScreenActivity_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            return instance;
        }

        public final SetPasswordActivity injectSetPasswordActivity(SetPasswordActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
            SetPasswordActivity_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(singletonProviderModule));
            SetPasswordActivity_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            return instance;
        }

        /**
         * This activity skips CytefenActivityBase: no auth, intent or permissions providers are set
         * on it. After BasicActivity it takes AuthenticatorActivityBase members.
         */
        public final ValidateAccountActivity injectValidateAccountActivity(
                ValidateAccountActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            AuthenticatorActivityBase_MembersInjector.injectM_metricsProvider(instance, metricsProviderImplProvider.get());
            AuthenticatorActivityBase_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            AuthenticatorActivityBase_MembersInjector.injectM_sharedPreferencesManager(instance, SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(singletonProviderModule));
            ValidateAccountActivity_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            ValidateAccountActivity_MembersInjector.injectM_overrideProvider(instance, overrideProviderImplProvider.get());
            // A new view model per injection, built by the helper method.
            ValidateAccountActivity_MembersInjector.injectM_validateAccountActivityViewModel(instance, validateAccountActivityViewModel());
            return instance;
        }

        /**
         * Base members, then the discovery activity's account info repository.
         */
        public final AccountDiscoveryActivity injectAccountDiscoveryActivity(
                AccountDiscoveryActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, permissionsDataProvider());
            AccountDiscoveryActivity_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            return instance;
        }

        /**
         * The service gets account info and the push notifications manager.
         */
        public final AuthenticatorService injectAuthenticatorService(AuthenticatorService instance) {
            AuthenticatorService_MembersInjector.injectM_accountInfoRepository(instance, accountInfoRepositoryImplProvider.get());
            AuthenticatorService_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
            return instance;
        }

        public final GoogleNotifications.GoogleNotificationListener injectGoogleNotificationListener(
                GoogleNotifications.GoogleNotificationListener instance) {
            // The listener receives the app's single push notifications manager.
            GoogleNotifications_GoogleNotificationListener_MembersInjector.injectM_pushNotificationsManager(instance, pushNotificationsManagerProvider.get());
            return instance;
        }
    }
}
