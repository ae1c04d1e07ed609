package com.cytefen.android.di;

import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity_MembersInjector;
import com.cytefen.android.activity.base.ObjectInfoActivity_MembersInjector;
import com.cytefen.android.activity.dashboard.DashboardActivity;
import com.cytefen.android.activity.dashboard.DashboardActivity_MembersInjector;
import com.cytefen.android.activity.discussion.CommentActivityCommon_MembersInjector;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity_MembersInjector;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.form.FormActivity;
import com.cytefen.android.activity.form.FormActivity_MembersInjector;
import com.cytefen.android.activity.form.FormControllerFactory;
import com.cytefen.android.activity.notifications.NotificationDetailsActivity;
import com.cytefen.android.activity.notifications.NotificationDetailsActivity_MembersInjector;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.send.LicenseRequestActivity;
import com.cytefen.android.activity.send.LicenseRequestActivity_MembersInjector;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.send.SendActivity;
import com.cytefen.android.activity.send.SendActivity_MembersInjector;
import com.cytefen.android.activity.sharing.AddShareControllerFactory;
import com.cytefen.android.activity.sharing.DisplaySharesActivity;
import com.cytefen.android.activity.sharing.DisplaySharesActivity_MembersInjector;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridActivity_MembersInjector;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.webdoc.ExternalUrlActivity;
import com.cytefen.android.activity.webdoc.ExternalUrlActivity_MembersInjector;
import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.activity.BasicActivity_MembersInjector;
import com.cytefen.android.framework.activity.CytefenActivityBase_MembersInjector;
import com.cytefen.android.providers.GridEventsConnectionProviderImpl;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.providers.UserSettingsProviderImpl;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl;
import com.cytefen.android.repositories.conversations.ConversationsRepositoryImpl;
import com.cytefen.android.repositories.home.HomeRepositoryImpl;
import com.cytefen.android.repositories.recents.RecentsRepositoryImpl;
import dagger.internal.Provider;

public final class DaggerAppComponent {
    /*
     * Member injectors for the session-scoped activities, which wire their fields from
     * the app component and the session's own providers.
     */
    public static final class SessionComponentImpl implements SessionComponent {
        /**
         * These Provider fields are not final and have no initializer, so each is null until
         * assigned. Every one must be set before any inject method runs, or the first get() on it
         * throws a NullPointerException. They hold the session-level bindings; app-wide bindings
         * are read through appComponentImpl instead.
         */
        public Provider<AddShareControllerFactory> addShareControllerFactoryProvider;

        public Provider<ConditionallyDisplayUpgradeScreenUseCaseFactory> conditionallyDisplayUpgradeScreenUseCaseFactoryProvider;

        public Provider<ContactsSearchRepositoryImpl> contactsSearchRepositoryImplProvider;

        public Provider<ConversationsRepositoryImpl> conversationsRepositoryImplProvider;

        public Provider<ExternalUrlControllerFactory> externalUrlControllerFactoryProvider;

        public Provider<FormControllerFactory> formControllerFactoryProvider;

        public Provider<GetEarliestDeprecationRuleUseCaseFactory> getEarliestDeprecationRuleUseCaseFactoryProvider;

        public Provider<GridControllerFactory> gridControllerFactoryProvider;

        public Provider<GridEventsConnectionProviderImpl> gridEventsConnectionProviderImplProvider;

        public Provider<HomeRepositoryImpl> homeRepositoryImplProvider;

        public Provider<LicenseRequestControllerFactory> licenseRequestControllerFactoryProvider;

        public Provider<MobileViewControllerFactory> mobileViewControllerFactoryProvider;

        public Provider<RecentsRepositoryImpl> recentsRepositoryImplProvider;

        public Provider<SessionIntentProviderImpl> sessionIntentProviderImplProvider;

        public Provider<UserSettingsProviderImpl> userSettingsProviderImplProvider;

        /**
         * Being final, this link is fixed at construction. Every injection in the session
         * therefore reads app-wide bindings from the same app component.
         */
        public final AppComponentImpl appComponentImpl;

        /**
         * Fills the fields of the given activity and returns that same instance. No new activity
         * is created here.
         */
        public final CommentThreadListActivity injectCommentThreadListActivity(
            CommentThreadListActivity instance) {
            // Every inject method opens with the same four injections in this order: app settings,
            // auth, app intent, permissions data. A new dependency shared by all these activities
            // has to be added to each method here.
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            // Permissions data comes from a method call on the app component, not from a stored
            // Provider. The call is repeated for every activity injected.
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            // Session intent and metrics go through the CommentActivityCommon injector. The
            // remaining fields use CommentThreadListActivity's own injector.
            CommentActivityCommon_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            CommentActivityCommon_MembersInjector.injectMetricsProvider(instance,appComponentImpl.metricsProviderImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectContactsSearchRepository(instance,contactsSearchRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectConversationsRepository(instance,conversationsRepositoryImplProvider.get());
            // Account info and the async conversation and attachment repositories come from the
            // app component. Contacts search and conversations above come from this session's
            // providers.
            CommentThreadListActivity_MembersInjector.injectAccountInfoRepository(instance,appComponentImpl.accountInfoRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectAsyncConversationsRepository(instance,appComponentImpl.asyncConversationsRepositoryImplProvider.get());
            CommentThreadListActivity_MembersInjector.injectAsyncCommentAttachmentRepository(instance,appComponentImpl.asyncCommentAttachmentRepositoryImplProvider.get());
            return instance;
        }

        public final DashboardActivity injectDashboardActivity(DashboardActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            DashboardActivity_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            DashboardActivity_MembersInjector.injectHomeRepository(instance,homeRepositoryImplProvider.get());
            // Environment settings are taken straight from the singleton module's provide method
            // on each injection, not through a Provider field. DisplaySharesActivity and
            // GridActivity obtain it the same way.
            DashboardActivity_MembersInjector.injectEnvironmentSettingsProvider(instance,SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            DashboardActivity_MembersInjector.injectRecentsRepository(instance,recentsRepositoryImplProvider.get());
            // These use cases come from methods of this component rather than Provider fields, so
            // each injection makes its own calls.
            DashboardActivity_MembersInjector.injectIsOfflineEnabledUseCase(instance,isOfflineEnabledUseCase());
            DashboardActivity_MembersInjector.injectIsDeviceOnlineUseCase(instance,isDeviceOnlineUseCase());
            DashboardActivity_MembersInjector.injectMakeItemAvailableOfflineUseCase(instance,makeItemAvailableOfflineUseCase());
            DashboardActivity_MembersInjector.injectResolveDashboardViewModeUseCase(instance,resolveDashboardViewModeUseCase());
            DashboardActivity_MembersInjector.injectMetricsProvider(instance,appComponentImpl.metricsProviderImplProvider.get());
            // The deprecation-rule and upgrade-screen use case factories are injected as a pair
            // here, in FormActivity and in GridActivity.
            DashboardActivity_MembersInjector.injectGetEarliestDeprecationRuleUseCaseFactory(instance,getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            DashboardActivity_MembersInjector.injectConditionallyDisplayUpgradeScreenUseCaseFactory(instance,conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            return instance;
        }

        /**
         * Unlike most inject methods, this one skips the ObjectInfoActivity local-settings
         * injection. ExternalUrlActivity, FormActivity, LicenseRequestActivity and
         * NotificationDetailsActivity skip it too.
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

        /**
         * Besides the shared base fields, only the external URL controller factory is set.
         */
        public final ExternalUrlActivity injectExternalUrlActivity(ExternalUrlActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ExternalUrlActivity_MembersInjector.injectExternalUrlControllerFactory(instance,externalUrlControllerFactoryProvider.get());
            return instance;
        }

        /**
         * Only the shared base fields and local settings are set. ProofListActivity receives
         * exactly the same set.
         */
        public final FilterActivity injectFilterActivity(FilterActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            return instance;
        }

        public final FormActivity injectFormActivity(FormActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            // The network status provider and the forms repository are injected in this method
            // only, both from the app component.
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

        public final GridActivity injectGridActivity(GridActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            // The session intent, home and recents bindings below are the same session providers
            // used by DashboardActivity, but they are set through GridActivity's own injector.
            GridActivity_MembersInjector.injectM_sessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            GridActivity_MembersInjector.injectM_homeRepository(instance,homeRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_environmentSettingsProvider(instance,SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.provideEnvironmentSettingsProvider(appComponentImpl.singletonProviderModule));
            GridActivity_MembersInjector.injectM_recentsRepository(instance,recentsRepositoryImplProvider.get());
            // The search history repository and the row editor controller factory come from
            // methods of this component, not from Provider fields.
            GridActivity_MembersInjector.injectM_searchHistoryRepository(instance,searchHistoryRepositoryImpl());
            GridActivity_MembersInjector.injectM_gridControllerFactory(instance,gridControllerFactoryProvider.get());
            GridActivity_MembersInjector.injectAccountInfoRepository(instance,appComponentImpl.accountInfoRepositoryImplProvider.get());
            // The grid events connection provider is injected only in this method.
            GridActivity_MembersInjector.injectGridEventsConnectionProvider(instance,gridEventsConnectionProviderImplProvider.get());
            GridActivity_MembersInjector.injectM_licenseRequestControllerFactory(instance,licenseRequestControllerFactoryProvider.get());
            GridActivity_MembersInjector.injectM_mobileViewControllerFactory(instance,mobileViewControllerFactoryProvider.get());
            GridActivity_MembersInjector.injectM_rowEditorControllerFactory(instance,rowEditorControllerFactory());
            GridActivity_MembersInjector.injectM_conversationsRepository(instance,conversationsRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_asyncConversationsRepository(instance,appComponentImpl.asyncConversationsRepositoryImplProvider.get());
            GridActivity_MembersInjector.injectM_getEarliestDeprecationRuleUseCaseFactory(instance,getEarliestDeprecationRuleUseCaseFactoryProvider.get());
            GridActivity_MembersInjector.injectM_conditionallyDisplayUpgradeScreenUseCaseFactory(instance,conditionallyDisplayUpgradeScreenUseCaseFactoryProvider.get());
            // The shared preferences manager is taken directly from the singleton module method on
            // each injection, like the environment settings.
            GridActivity_MembersInjector.injectM_sharedPreferencesManager(instance,SingletonProviderModule_ProvidessSharedPrefsFactory.providessSharedPrefs(appComponentImpl.singletonProviderModule));
            return instance;
        }

        /**
         * Besides the shared base fields, only the license request controller factory is set.
         * GridActivity draws on the same session provider for its own field.
         */
        public final LicenseRequestActivity injectLicenseRequestActivity(LicenseRequestActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            LicenseRequestActivity_MembersInjector.injectLicenseRequestControllerFactory(instance,licenseRequestControllerFactoryProvider.get());
            return instance;
        }

        public final NotificationDetailsActivity injectNotificationDetailsActivity(NotificationDetailsActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            // The notifications repository comes from the app component, while the session intent
            // comes from this session's provider.
            NotificationDetailsActivity_MembersInjector.injectNotificationsRepository(instance,appComponentImpl.notificationsRepositoryImplProvider.get());
            NotificationDetailsActivity_MembersInjector.injectSessionIntentProvider(instance,sessionIntentProviderImplProvider.get());
            return instance;
        }

        public final OpenAttachmentActivity injectOpenAttachmentActivity(OpenAttachmentActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            // Local settings are set through this activity's own injector, not through
            // ObjectInfoActivity's.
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

        public final SendActivity injectSendActivity(SendActivity instance) {
            BasicActivity_MembersInjector.injectAppSettingsProvider(instance,appComponentImpl.appSettingsProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAuthProvider(instance,appComponentImpl.authProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectAppIntentProvider(instance,appComponentImpl.appIntentProviderImplProvider.get());
            CytefenActivityBase_MembersInjector.injectPermissionsDataPreferences(instance,AppComponentImpl._$$Nest$mpermissionsDataProvider(appComponentImpl));
            ObjectInfoActivity_MembersInjector.injectM_localSettingsRepository(instance,appComponentImpl.localSettingsRepositoryImplProvider.get());
            // The contacts repository comes from the app component, while contacts search below
            // comes from this session's provider.
            SendActivity_MembersInjector.injectM_contactsRepository(instance,appComponentImpl.contactsRepositoryImplProvider.get());
            SendActivity_MembersInjector.injectM_contactsSearchRepository(instance,contactsSearchRepositoryImplProvider.get());
            SendActivity_MembersInjector.injectM_homeRepository(instance,homeRepositoryImplProvider.get());
            // The user settings provider is injected in this method only.
            SendActivity_MembersInjector.injectM_userSettingsProvider(instance,userSettingsProviderImplProvider.get());
            return instance;
        }
    }
}
