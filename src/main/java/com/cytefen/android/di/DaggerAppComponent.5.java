package com.cytefen.android.di;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.attachment.AttachmentListActivity_MembersInjector;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.base.ObjectInfoActivity_MembersInjector;
import com.cytefen.android.activity.column.ColumnListActivity;
import com.cytefen.android.activity.dashboard.DashboardActivity;
import com.cytefen.android.activity.discussion.CommentActivityCommon_MembersInjector;
import com.cytefen.android.activity.discussion.CommentThreadActivity;
import com.cytefen.android.activity.discussion.CommentThreadActivity_MembersInjector;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.form.FormActivity;
import com.cytefen.android.activity.notifications.NotificationDetailsActivity;
import com.cytefen.android.activity.notifications.NotificationDetailsFragment;
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController;
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.row.RowEditorControllerFactory_Factory;
import com.cytefen.android.activity.send.ColumnPickerActivity;
import com.cytefen.android.activity.send.LicenseRequestActivity;
import com.cytefen.android.activity.send.SendActivity;
import com.cytefen.android.activity.send.UpdateRequestActivity;
import com.cytefen.android.activity.sharing.DisplaySharesActivity;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.webdoc.ExternalUrlActivity;
import com.cytefen.android.activity.webdoc.WebFormActivity;
import com.cytefen.android.activity.workapp.AppSwitcherControllerFactory;
import com.cytefen.android.activity.workapp.AppSwitcherControllerFactory_Impl;
import com.cytefen.android.activity.workapp.AppSwitcherController_Factory;
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity;
import com.cytefen.android.activity.workapp.WorkAppActivity;
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl;
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl_Factory;
import com.cytefen.android.activity.workapp.di.WorkAppComponent;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;
import com.cytefen.android.cancelaccount.di.CancelAccountComponent;
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase;
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase_Factory;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase_Factory;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase_Factory;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase_Factory;
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponent;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.home.di.HomeComponent;
import com.cytefen.android.onboarding.di.OnboardingComponent;
import com.cytefen.android.providers.GridCacheProviderImpl;
import com.cytefen.android.providers.GridCacheProviderImpl_Factory;
import com.cytefen.android.providers.LicenseRequestProviderImpl;
import com.cytefen.android.providers.LicenseRequestProviderImpl_Factory;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepositoryImpl;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepositoryImpl_Factory;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapApiService;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepositoryImpl;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepositoryImpl_Factory;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl;
import com.cytefen.android.repositories.dashboards.DashboardRepositoryImpl;
import com.cytefen.android.repositories.di.RepositoriesApiModule;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideAccessRequestApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideSsoMfaApiServiceFactory;
import com.cytefen.android.repositories.di.RepositoriesApiModule_ProvideTemplatesApiServiceFactory;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl_Factory;
import com.cytefen.android.repositories.ssomfa.SsoMfaApiService;
import com.cytefen.android.repositories.ssomfa.SsoMfaRepositoryImpl;
import com.cytefen.android.repositories.ssomfa.SsoMfaRepositoryImpl_Factory;
import com.cytefen.android.repositories.templates.TemplatesApiService;
import com.cytefen.android.repositories.templates.TemplatesRepositoryImpl;
import com.cytefen.android.repositories.templates.TemplatesRepositoryImpl_Factory;
import com.cytefen.android.requestaccess.di.RequestAccessComponent;
import com.cytefen.android.ssomfa.di.SsoMfaComponent;
import com.cytefen.android.templategallery.di.TemplateGalleryComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class DaggerAppComponent {

  /**
   * Component for one session. Providers wrapped in DoubleCheck here hand out one instance per
   * SessionComponentImpl, so those objects live exactly as long as this session object. A new
   * session object starts with fresh ones.
   */
  public static final class SessionComponentImpl implements SessionComponent {
    /**
     * Parent component. App-wide providers are read through it, so they outlive any single
     * session.
     */
    public final AppComponentImpl appComponentImpl;

    /**
     * Handed to every child component factory below, together with the parent, so children can
     * reach session-scoped providers as well as app-wide ones.
     */
    public final SessionComponentImpl sessionComponentImpl = this;

    /**
     * All provider fields are public and not final. They are filled in stages by the initialize
     * methods, and a factory created from a field keeps the reference it was given at that moment.
     */
    public Provider<SessionIntentProviderImpl> sessionIntentProviderImplProvider;

    public Provider<AccessRequestRepositoryImpl> accessRequestRepositoryImplProvider;

    public Provider<ContactsSearchRepositoryImpl> contactsSearchRepositoryImplProvider;

    public Provider<ConversationsRepositoryImpl> conversationsRepositoryImplProvider;

    public Provider<UserSettingsProviderImpl> userSettingsProviderImplProvider;

    public Provider<GridCacheProviderImpl> gridCacheProviderImplProvider;

    public Provider<LicenseRequestProviderImpl> licenseRequestProviderImplProvider;

    public Provider<TemplatesRepositoryImpl> templatesRepositoryImplProvider;

    public Provider<HomeRepositoryImpl> homeRepositoryImplProvider;

    public Provider<AttachmentMapRepositoryImpl> attachmentMapRepositoryImplProvider;

    public Provider<DashboardRepositoryImpl> dashboardRepositoryImplProvider;

    public Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

    public Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

    public Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

    /**
     * Not wrapped in a Provider. It is passed as it stands to the assisted factory in initialize3.
     */
    public AppSwitcherController_Factory appSwitcherControllerProvider;

    public Provider<AppSwitcherControllerFactory> appSwitcherControllerFactoryProvider;

    public Provider<WorkAppMetricReporterImpl> workAppMetricReporterImplProvider;

    public Provider<Retrofit> provideRetrofitProvider;

    public Provider<ApiClientProvider> provideApiClientProvider;

    public Provider<WorkAppMetricService> provideWorkAppMetricServiceProvider;

    public Provider<ResolveDashboardViewModeUseCase> resolveDashboardViewModeUseCaseProvider;

    public Provider<SearchHistoryRepositoryImpl> searchHistoryRepositoryImplProvider;

    public Provider<RowEditorControllerFactory> rowEditorControllerFactoryProvider;

    public Provider<AccessRequestApiService> provideAccessRequestApiServiceProvider;

    public Provider<TemplatesApiService> provideTemplatesApiServiceProvider;

    public Provider<AttachmentMapApiService> provideAttachmentMapApiServiceProvider;

    public Provider<SsoMfaApiService> provideSsoMfaApiServiceProvider;

    public Provider<SsoMfaRepositoryImpl> ssoMfaRepositoryImplProvider;

    // The API service providers are created inline and stored in their fields as they are passed on.
    public final void initialize3(final NetworkModule networkModuleParam,
        final RepositoriesApiModule repositoriesApiModuleParam) {
      // The assisted factory wraps the controller factory, so each controller it creates uses the
      // providers that were captured when this line ran.
      this.appSwitcherControllerFactoryProvider = AppSwitcherControllerFactory_Impl.createFactoryProvider(appSwitcherControllerProvider);
      // The service provider is not memoized. The reporter is, so the reporter pulls its service
      // once. Any other direct get() on provideWorkAppMetricServiceProvider calls the module
      // again.
      this.workAppMetricReporterImplProvider = DoubleCheck.provider(WorkAppMetricReporterImpl_Factory.create(provideWorkAppMetricServiceProvider = NetworkModule_ProvideWorkAppMetricServiceFactory.create(networkModuleParam, provideApiClientProvider)));
      // Same pattern as the other API services: the repository is memoized per session, while the
      // Retrofit-based service provider under it is not.
      this.accessRequestRepositoryImplProvider = DoubleCheck.provider(AccessRequestRepositoryImpl_Factory.create(provideAccessRequestApiServiceProvider = RepositoriesApiModule_ProvideAccessRequestApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider)));
      // Depends only on the parent's app controller, so all session state reaches it through that
      // object.
      this.licenseRequestProviderImplProvider = DoubleCheck.provider(LicenseRequestProviderImpl_Factory.create(appComponentImpl.appControllerProvider));
      // The repository gets the network service, the Room database and metrics. It is memoized, so
      // every consumer in this session shares one instance.
      this.templatesRepositoryImplProvider = DoubleCheck.provider(TemplatesRepositoryImpl_Factory.create(provideTemplatesApiServiceProvider = RepositoriesApiModule_ProvideTemplatesApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider), appComponentImpl.provideCytefenRoomDatabaseProvider, (Provider) appComponentImpl.metricsProviderImplProvider));
      // Not memoized: each get() builds a new use case. They share whatever the parent's network
      // status provider returns.
      this.isDeviceOnlineUseCaseProvider = IsDeviceOnlineUseCase_Factory.create((Provider) appComponentImpl.networkStatusProviderImplProvider);
      // Not memoized. It reads account info through the parent's repository provider.
      this.isOfflineEnabledUseCaseProvider = IsOfflineEnabledUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider);
      // Not memoized. dashboardRepositoryImplProvider and homeRepositoryImplProvider must already
      // be set, because they are read here but not assigned.
      this.makeItemAvailableOfflineUseCaseProvider = MakeItemAvailableOfflineUseCase_Factory.create((Provider) appComponentImpl.formsRepositoryImplProvider, (Provider) dashboardRepositoryImplProvider, (Provider) homeRepositoryImplProvider);
      // Memoized per session, like the other repositories built on a Retrofit API service and the
      // Room database.
      this.attachmentMapRepositoryImplProvider = DoubleCheck.provider(AttachmentMapRepositoryImpl_Factory.create(provideAttachmentMapApiServiceProvider = RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider), appComponentImpl.provideCytefenRoomDatabaseProvider));
      // Memoized per session. It is built only from app-wide providers.
      this.gridCacheProviderImplProvider = DoubleCheck.provider(GridCacheProviderImpl_Factory.create(appComponentImpl.appControllerProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider));
      this.resolveDashboardViewModeUseCaseProvider = ResolveDashboardViewModeUseCase_Factory.create((Provider) appComponentImpl.accountInfoRepositoryImplProvider, (Provider) appComponentImpl.localSettingsRepositoryImplProvider, appComponentImpl.applicationContextProvider);
      // Not memoized. Each get() creates a repository over the same database provider.
      this.searchHistoryRepositoryImplProvider = SearchHistoryRepositoryImpl_Factory.create(appComponentImpl.provideCytefenRoomDatabaseProvider);
      // Not memoized. It mixes app-wide contacts with three session providers that must already be
      // assigned before this line.
      this.rowEditorControllerFactoryProvider = RowEditorControllerFactory_Factory.create((Provider) appComponentImpl.contactsRepositoryImplProvider, (Provider) contactsSearchRepositoryImplProvider, (Provider) sessionIntentProviderImplProvider, (Provider) userSettingsProviderImplProvider);
      // Memoized per session. The SSO/MFA service provider stored alongside it stays unmemoized.
      this.ssoMfaRepositoryImplProvider = DoubleCheck.provider(SsoMfaRepositoryImpl_Factory.create(provideSsoMfaApiServiceProvider = RepositoriesApiModule_ProvideSsoMfaApiServiceFactory.create(repositoriesApiModuleParam, provideRetrofitProvider)));
    }

    /**
     * Each inject method delegates to a typed helper. The helper's return value is dropped because
     * injection only mutates the instance.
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
     * Each call returns a new factory object. Nothing is cached, so repeated calls do not share
     * child components.
     */
    @Override
    public HomeComponent.Factory homeComponent() {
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
      // Unlike the other members, this value comes from a method on the parent rather than a
      // provider field. It is evaluated once per injected instance.
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
      ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
      // Session-scoped provider. The activity receives the instance belonging to this session
      // component, not an app-wide one.
      AttachmentListActivity_MembersInjector.injectSessionIntentProvider(instance, sessionIntentProviderImplProvider.get());
      AttachmentListActivity_MembersInjector.injectAsyncCommentAttachmentRepository(instance, appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
      AttachmentListActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      return instance;
    }

    /**
     * Only the shared base-class members are set. This activity has no members of its own to
     * inject here.
     */
    public final ColumnListActivity injectColumnListActivity(ColumnListActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
      ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
      return instance;
    }

    /**
     * Same base-class members as ColumnListActivity, and no activity-specific ones.
     */
    public final ColumnPickerActivity injectColumnPickerActivity(ColumnPickerActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
      ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
      return instance;
    }

    /**
     * Base members first, then the CommentActivityCommon members, then CommentThreadActivity's
     * own. Session providers and app providers are mixed, so this activity depends on both scopes
     * being initialized.
     */
    public final CommentThreadActivity injectCommentThreadActivity(CommentThreadActivity instance) {
      BasicActivity_MembersInjector.injectAppSettingsProvider(instance, appComponentImpl.appSettingsProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAuthProvider(instance, appComponentImpl.authProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, appComponentImpl.appIntentProviderImplProvider.get());
      CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
      ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, appComponentImpl.localSettingsRepositoryImplProvider.get());
      CommentActivityCommon_MembersInjector.injectSessionIntentProvider(instance, sessionIntentProviderImplProvider.get());
      CommentActivityCommon_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
      // Session-scoped. contactsSearchRepositoryImplProvider must be set before any injection, or
      // get() fails on a null field.
      CommentThreadActivity_MembersInjector.injectContactsSearchRepository(instance, contactsSearchRepositoryImplProvider.get());
      CommentThreadActivity_MembersInjector.injectConversationsRepository(instance, conversationsRepositoryImplProvider.get());
      CommentThreadActivity_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
      CommentThreadActivity_MembersInjector.injectAsyncConversationsRepository(instance, appComponentImpl.asyncConversationsRepositoryImplProvider.get());
      CommentThreadActivity_MembersInjector.injectAsyncCommentAttachmentRepository(instance, appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
      CommentThreadActivity_MembersInjector.injectSharedPreferencesProvider(instance, appComponentImpl.sharedPreferencesProviderImplProvider.get());
      return instance;
    }
  }
}
