package com.cytefen.android.di;

import com.cytefen.android.activity.base.ObjectInfoActivity_MembersInjector;
import com.cytefen.android.activity.notifications.NotificationDetailsFragment;
import com.cytefen.android.activity.notifications.NotificationDetailsFragment_MembersInjector;
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController;
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController_MembersInjector;
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController;
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController_MembersInjector;
import com.cytefen.android.activity.send.UpdateRequestActivity;
import com.cytefen.android.activity.send.UpdateRequestActivity_MembersInjector;
import com.cytefen.android.activity.webdoc.WebFormActivity;
import com.cytefen.android.activity.webdoc.WebFormActivity_MembersInjector;
import com.cytefen.android.activity.workapp.AppSwitcherControllerFactory;
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity;
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity_MembersInjector;
import com.cytefen.android.activity.workapp.WorkAppActivity;
import com.cytefen.android.activity.workapp.WorkAppActivity_MembersInjector;
import com.cytefen.android.activity.workapp.WorkAppMetricReporterImpl;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.home.di.SearchComponent;
import com.cytefen.android.home.di.SearchModule;
import com.cytefen.android.home.di.SearchModule_ProvideFactory;
import com.cytefen.android.home.search.SearchFragment;
import com.cytefen.android.home.search.SearchFragment_MembersInjector;
import com.cytefen.android.home.search.SearchViewModel;
import com.cytefen.android.onboarding.OnboardingIntroFragment;
import com.cytefen.android.onboarding.di.OnboardingComponent;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepositoryImpl;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl;
import com.cytefen.android.repositories.di.RepositoriesApiModule;
import com.cytefen.android.repositories.di.RepositoriesComponent;
import com.cytefen.android.repositories.forms.recovery.FailedSubmissionReceiver;
import com.cytefen.android.repositories.forms.recovery.FailedSubmissionReceiver_MembersInjector;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.imagemap.ImageMapRepositoryImpl;
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver;
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver_MembersInjector;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl;
import com.cytefen.android.repositories.search.SearchRepositoryImpl;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl;
import com.cytefen.android.repositories.workapps.WorkAppsRepositoryImpl;
import com.cytefen.android.requestaccess.RequestAccessActivity;
import com.cytefen.android.requestaccess.RequestAccessActivity_MembersInjector;
import com.cytefen.android.requestaccess.RequestAccessViewModel;
import com.cytefen.android.requestaccess.RequestAccessViewModel_Factory;
import com.cytefen.android.requestaccess.RequestAccessViewModel_Factory_Impl;
import com.cytefen.android.requestaccess.di.RequestAccessComponent;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Holds the component implementations. A child component keeps references to its parents and reads
 * their providers directly instead of copying bindings, so parents must stay alive at least as
 * long as their children.
 */
public final class DaggerAppComponent {

    /**
     * Session-scoped graph. Providers held here are per session; anything app-wide is read through
     * appComponentImpl, so one SessionComponentImpl must not outlive the AppComponentImpl it was
     * built from.
     */
    public static final class SessionComponentImpl implements SessionComponent {
        public Provider<AccessRequestRepositoryImpl> accessRequestRepositoryImplProvider;

        public Provider<SessionIntentProviderImpl> sessionIntentProviderImplProvider;

        public Provider<UserSettingsProviderImpl> userSettingsProviderImplProvider;

        public Provider<AppSwitcherControllerFactory> appSwitcherControllerFactoryProvider;

        public Provider<ContactsSearchRepositoryImpl> contactsSearchRepositoryImplProvider;

        public Provider<ConditionallyDisplayUpgradeScreenUseCaseFactory> conditionallyDisplayUpgradeScreenUseCaseFactoryProvider;

        public Provider<GetEarliestDeprecationRuleUseCaseFactory> getEarliestDeprecationRuleUseCaseFactoryProvider;

        public Provider<HomeRepositoryImpl> homeRepositoryImplProvider;

        public Provider<ImageMapRepositoryImpl> imageMapRepositoryImplProvider;

        public Provider<RecentsRepositoryImpl> recentsRepositoryImplProvider;

        public Provider<WorkAppMetricReporterImpl> workAppMetricReporterImplProvider;

        public Provider<WorkAppsRepositoryImpl> workAppsRepositoryImplProvider;

        public final AppComponentImpl appComponentImpl;

        public final UpdateRequestActivity injectUpdateRequestActivity(UpdateRequestActivity instance) {
            // Members are set from the most general base type down to UpdateRequestActivity
            // itself. Keep any new base-type injection ahead of the subclass lines so base fields
            // are set before the subclass ones.
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance, this.appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance, this.appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance, this.appComponentImpl.appIntentProviderImplProvider.get());
            // Permissions data comes from an AppComponentImpl method reached through its static
            // accessor, not from a Provider field. The method runs again on every injection.
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance, AppComponentImpl._$$Nest$mpermissionsDataProvider(this.appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance, this.appComponentImpl.localSettingsRepositoryImplProvider.get());
            UpdateRequestActivity_MembersInjector.injectM_contactsRepository(instance, this.appComponentImpl.contactsRepositoryImplProvider.get());
            // Contacts search comes from this session's provider, while plain contacts comes from
            // the app component. The two repositories can therefore have different lifetimes.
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
         * Mixes session providers (intents, home, work apps, recents, deprecation and
         * upgrade-screen factories) with app providers (account info, forms, metrics). The
         * activity must be injected by the SessionComponentImpl of the session it belongs to.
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

        /**
         * Only the base-activity members and recents are set here. Unlike UpdateRequestActivity
         * and WorkAppActivity, no local settings repository is injected.
         */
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
         * Fragments and controllers get no base-activity injections; only their own members are
         * set.
         */
        public final NotificationDetailsFragment injectNotificationDetailsFragment(
                NotificationDetailsFragment instance) {
            NotificationDetailsFragment_MembersInjector.injectAccountInfoRepository(instance, this.appComponentImpl.accountInfoRepositoryImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectImageMapRepository(instance, this.imageMapRepositoryImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectMetricsProvider(instance, this.appComponentImpl.metricsProviderImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectNotificationsRepository(instance, this.appComponentImpl.notificationsRepositoryImplProvider.get());
            NotificationDetailsFragment_MembersInjector.injectSessionIntentProvider(instance, this.sessionIntentProviderImplProvider.get());
            // The license requests repository comes from an AppComponentImpl method through its
            // static accessor, not from a held Provider, so that method runs on every injection.
            NotificationDetailsFragment_MembersInjector.injectLicenseRequestsRepository(instance, AppComponentImpl._$$Nest$mlicenseRequestsRepositoryImpl(this.appComponentImpl));
            return instance;
        }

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
            return impl.accessRequestApiService();
        }

        public static Retrofit _$$Nest$mretrofit(SessionComponentImpl impl) {
            return impl.retrofit();
        }

        public static SearchHistoryRepositoryImpl _$$Nest$msearchHistoryRepositoryImpl(SessionComponentImpl impl) {
            return impl.searchHistoryRepositoryImpl();
        }

        public static SearchRepositoryImpl _$$Nest$msearchRepositoryImpl(SessionComponentImpl impl) {
            return impl.searchRepositoryImpl();
        }
    }

    /**
     * Holds only the app component; each create() call builds an independent session graph on top
     * of it.
     */
    public static final class SessionComponentFactory implements SessionComponent.Factory {
        public final AppComponentImpl appComponentImpl;

        public SessionComponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public SessionComponent create() {
            // Every call builds a new NetworkModule and RepositoriesApiModule. Two sessions
            // therefore never share anything those modules hold, and a new session starts from
            // fresh network and API bindings.
            return new SessionComponentImpl(appComponentImpl, new NetworkModule(), new RepositoriesApiModule());
        }
    }

    /**
     * Child of a home scope, holding the app, session and home components it was created under.
     * All of them must still be alive while this component is in use.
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
            // Each SearchComponentImpl gets its own SearchModule, so nothing the module keeps is
            // shared across search components.
            this.searchModule = new SearchModule();
        }

        /**
         * Built on every call. This component holds no Provider or cache for the view model, so
         * every injected SearchFragment gets the result of a separate provide() call.
         */
        public final SearchViewModel searchViewModel() {
            return SearchModule_ProvideFactory.provide(searchModule, sessionComponentImpl.searchHistoryRepositoryImpl(), sessionComponentImpl.searchRepositoryImpl(), appComponentImpl.metricsProviderImplProvider.get());
        }

        @Override
        public void inject(SearchFragment searchFragment) {
            injectSearchFragment(searchFragment);
        }

        public final SearchFragment injectSearchFragment(SearchFragment instance) {
            SearchFragment_MembersInjector.injectSearchViewModel(instance, searchViewModel());
            SearchFragment_MembersInjector.injectAccountInfoRepository(instance, appComponentImpl.accountInfoRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectAttachmentMapRepository(instance, sessionComponentImpl.attachmentMapRepositoryImplProvider.get());
            // This is a separate call to searchHistoryRepositoryImpl(), apart from the one passed
            // into the view model. The fragment and its view model hold the same repository only
            // if that session method returns a shared instance.
            SearchFragment_MembersInjector.injectSearchHistoryRepository(instance, sessionComponentImpl.searchHistoryRepositoryImpl());
            SearchFragment_MembersInjector.injectGridCacheProvider(instance, sessionComponentImpl.gridCacheProviderImplProvider.get());
            SearchFragment_MembersInjector.injectHomeRepository(instance, sessionComponentImpl.homeRepositoryImplProvider.get());
            SearchFragment_MembersInjector.injectOverrideProvider(instance, appComponentImpl.overrideProviderImplProvider.get());
            SearchFragment_MembersInjector.injectSessionIntentProvider(instance, sessionComponentImpl.sessionIntentProviderImplProvider.get());
            SearchFragment_MembersInjector.injectLicenseRequestProvider(instance, sessionComponentImpl.licenseRequestProviderImplProvider.get());
            // The environment settings provider is taken straight from the app's singleton module
            // factory on each injection, not through a held Provider.
            SearchFragment_MembersInjector.injectEnvironmentSettingsProvider(instance, SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            SearchFragment_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            return instance;
        }
    }

    /**
     * Per-screen graph for RequestAccessActivity. It reuses the session's access request
     * repository provider rather than building its own.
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

        /**
         * Must run after sessionComponentImpl is assigned, because it reads that component's
         * repository provider; calling it earlier would throw a NullPointerException. It stores
         * the Provider object itself, not a repository, so the repository is only resolved when a
         * view model is built.
         */
        public final void initialize() {
            // The raw cast drops the type argument, so the compiler does not check this Provider's
            // type. A mismatch would only show up when the factory uses the value.
            RequestAccessViewModel_Factory create = RequestAccessViewModel_Factory.create((Provider) sessionComponentImpl.accessRequestRepositoryImplProvider);
            this.requestAccessViewModelProvider = create;
            // factoryProvider stays null until this line runs. Both
            // requestAccessViewModelFactory() and injectRequestAccessActivity() depend on it, so
            // they only work once the constructor has finished.
            this.factoryProvider = RequestAccessViewModel_Factory_Impl.createFactoryProvider(create);
        }

        @Override
        public void inject(RequestAccessActivity requestAccessActivity) {
            injectRequestAccessActivity(requestAccessActivity);
        }

        /**
         * Calls factoryProvider.get() on every request, the same as the activity injection.
         * Whether callers get one shared factory depends on the Provider built in initialize().
         */
        @Override
        public RequestAccessViewModel.Factory requestAccessViewModelFactory() {
            return factoryProvider.get();
        }

        public final RequestAccessActivity injectRequestAccessActivity(RequestAccessActivity instance) {
            RequestAccessActivity_MembersInjector.injectMetricsProvider(instance, appComponentImpl.metricsProviderImplProvider.get());
            // The API service is fetched through a session method on every injection, not from a
            // held Provider.
            RequestAccessActivity_MembersInjector.injectAccessRequestApiService(instance, sessionComponentImpl.accessRequestApiService());
            RequestAccessActivity_MembersInjector.injectRequestAccessViewModelFactory(instance, factoryProvider.get());
            return instance;
        }
    }

    /**
     * Every create() builds a new RequestAccessComponentImpl, so each one gets its own view-model
     * factory wiring tied to the session passed in here.
     */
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
     * Holds only the app component, so these receivers are filled from app-level bindings alone
     * and need no SessionComponentImpl.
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
         * Receives the app settings and auth providers directly, since a receiver does not go
         * through the activity base-type injections.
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

    /**
     * Needs only the app component, so receivers can be injected without first creating a session
     * component.
     */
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
     * Keeps both app and session references, so the session component must exist before onboarding
     * can be injected.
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
    }
}
