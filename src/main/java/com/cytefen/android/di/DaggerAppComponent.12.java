package com.cytefen.android.di;

import android.content.Context;
import androidx.work.WorkManager;
import com.cytefen.android.AppController;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.apiclientprovider.captcha.GoogleReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.GoogleReCaptchaExecutable_Factory;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutable;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule_ProvideMoshiFactory;
import com.cytefen.android.apiclientprovider.di.ApiClientProviderModule_ProvideRecaptchaClientProviderFactory;
import com.cytefen.android.framework.di.FrameworkModule;
import com.cytefen.android.framework.di.FrameworkModule_ProvideGlideRequestsFactory;
import com.cytefen.android.framework.glide.GlideRequests;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.LocalDataInfoProvider;
import com.cytefen.android.framework.providers.NetworkStatusProviderImpl;
import com.cytefen.android.framework.providers.NetworkStatusProviderImpl_Factory;
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl;
import com.cytefen.android.framework.sheetengine.SheetEngineProviderImpl_Factory;
import com.cytefen.android.providers.ActionableNotificationProviderImpl;
import com.cytefen.android.providers.ActionableNotificationProviderImpl_Factory;
import com.cytefen.android.providers.AppIntentProviderImpl;
import com.cytefen.android.providers.AppIntentProviderImpl_Factory;
import com.cytefen.android.providers.AppSettingsProviderImpl;
import com.cytefen.android.providers.AppSettingsProviderImpl_Factory;
import com.cytefen.android.providers.AuthProviderImpl;
import com.cytefen.android.providers.AuthProviderImpl_Factory;
import com.cytefen.android.providers.MetricsProviderImpl;
import com.cytefen.android.providers.MetricsProviderImpl_Factory;
import com.cytefen.android.providers.OverrideProviderImpl;
import com.cytefen.android.providers.OverrideProviderImpl_Factory;
import com.cytefen.android.providers.SharedPreferencesProviderImpl;
import com.cytefen.android.providers.SharedPreferencesProviderImpl_Factory;
import com.cytefen.android.pushnotifications.PushNotificationWorker;
import com.cytefen.android.pushnotifications.PushNotificationWorker_Factory_Factory;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.pushnotifications.PushNotificationsManager_Factory;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepositoryImpl;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepositoryImpl_Factory;
import com.cytefen.android.repositories.contacts.ContactsRefreshWorker;
import com.cytefen.android.repositories.contacts.ContactsRefreshWorker_Factory_Factory;
import com.cytefen.android.repositories.contacts.ContactsRepositoryImpl;
import com.cytefen.android.repositories.contacts.ContactsRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepositoryImpl;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepositoryImpl_Factory;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepositoryImpl;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepositoryImpl_Factory;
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
import com.cytefen.android.repositories.di.CoroutineScopesModule;
import com.cytefen.android.repositories.di.CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory;
import com.cytefen.android.repositories.di.DispatchersModule;
import com.cytefen.android.repositories.di.DispatchersModule_ProvidesDefaultDispatcherFactory;
import com.cytefen.android.repositories.di.DispatchersModule_ProvidesIoDispatcherFactory;
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule;
import com.cytefen.android.repositories.di.RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory;
import com.cytefen.android.repositories.di.SingletonDatabaseModule;
import com.cytefen.android.repositories.di.SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory;
import com.cytefen.android.repositories.forms.FormsRepositoryImpl;
import com.cytefen.android.repositories.forms.FormsRepositoryImpl_Factory;
import com.cytefen.android.repositories.forms.work.FormSubmitWorker;
import com.cytefen.android.repositories.forms.work.FormSubmitWorker_Factory_Factory;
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
import com.cytefen.android.repositories.pushnotifications.PushNotificationsRepositoryImpl;
import com.cytefen.android.repositories.pushnotifications.PushNotificationsRepositoryImpl_Factory;
import com.cytefen.android.repositories.pushnotifications.PushReplyWorker;
import com.cytefen.android.repositories.pushnotifications.PushReplyWorker_Factory_Factory;
import com.cytefen.devtools.featureflags.FeatureFlagsProvider;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper;
import com.cytefen.devtools.featureflags.SharedPreferenceHelper_Factory;
import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Generated component class. The component implementation's provider fields and its two
 * initialization methods wire repositories, workers and other providers together.
 */
public final class DaggerAppComponent {

    /**
     * Holds one provider per binding in the app graph. A provider wrapped in DoubleCheck yields
     * one shared instance for the component's lifetime. A bare factory provider builds a new
     * object, or calls its module method again, on every get().
     */
    public static final class AppComponentImpl implements AppComponent {
        public Provider<AccountInfoRepositoryImpl> accountInfoRepositoryImplProvider;

        public Provider<ActionableNotificationProviderImpl> actionableNotificationProviderImplProvider;

        public Provider<AppController> appControllerProvider;

        public Provider<AppIntentProviderImpl> appIntentProviderImplProvider;

        public Provider<AppSettingsProviderImpl> appSettingsProviderImplProvider;

        public Provider<Context> applicationContextProvider;

        public Provider<AsyncCommentAttachmentRepositoryImpl> asyncCommentAttachmentRepositoryImplProvider;

        public Provider<AsyncCommentAttachmentTaskDataSourceImpl> asyncCommentAttachmentTaskDataSourceImplProvider;

        public Provider<AsyncConversationTaskDataSourceImpl> asyncConversationTaskDataSourceImplProvider;

        public Provider<AsyncConversationsRepositoryImpl> asyncConversationsRepositoryImplProvider;

        public Provider<AuthProviderImpl> authProviderImplProvider;

        public Provider<ReCaptchaExecutable> bindReCaptchaExecutableProvider;

        public Provider<ContactsRepositoryImpl> contactsRepositoryImplProvider;

        public Provider<DeleteNotificationWorker.Factory> factoryProvider;

        public Provider<ContactsRefreshWorker.Factory> factoryProvider2;

        public Provider<FormSubmitWorker.Factory> factoryProvider3;

        public Provider<PushReplyWorker.Factory> factoryProvider4;

        public Provider<PushNotificationWorker.Factory> factoryProvider5;

        public Provider<ConversationSubmitWorker.Factory> factoryProvider6;

        public Provider<CommentAttachmentSubmitWorker.Factory> factoryProvider7;

        public Provider<DeleteAsyncCommentAndAttachmentsWorker.Factory> factoryProvider8;

        public Provider<FormsRepositoryImpl> formsRepositoryImplProvider;

        public Provider<GoogleReCaptchaExecutable> googleReCaptchaExecutableProvider;

        public Provider<LocalSettingsRepositoryImpl> localSettingsRepositoryImplProvider;

        public Provider<MetricsProviderImpl> metricsProviderImplProvider;

        public Provider<NetworkStatusProviderImpl> networkStatusProviderImplProvider;

        public Provider<NotificationTasksDataSourceImpl> notificationTasksDataSourceImplProvider;

        public Provider<NotificationsRepositoryImpl> notificationsRepositoryImplProvider;

        public Provider<OverrideProviderImpl> overrideProviderImplProvider;

        public Provider<CytefenAccountManager> provideAccountManagerProvider;

        public Provider<CoroutineScope> provideApplicationCoroutineScopeProvider;

        public Provider<EnvironmentSettingsProvider> provideEnvironmentSettingsProvider;

        public Provider<FeatureFlagsProvider> provideFeatureFlagsProvider;

        public Provider<Function0<Long>> provideGetCurrentTimeMillisProvider;

        public Provider<GlideRequests> provideGlideRequestsProvider;

        public Provider<LocalDataInfoProvider> provideLocalDataInfoProvider;

        public Provider<Moshi> provideMoshiProvider;

        public Provider<ReCaptchaExecutableProvider> provideRecaptchaClientProvider;

        public Provider<CytefenRoomDatabase> provideCytefenRoomDatabaseProvider;

        public Provider<WorkManager> provideWorkManagerProvider;

        public Provider<CoroutineDispatcher> providesDefaultDispatcherProvider;

        public Provider<CoroutineDispatcher> providesIoDispatcherProvider;

        public Provider<SharedPreferencesManager> providessSharedPrefsProvider;

        public Provider<PushNotificationsManager> pushNotificationsManagerProvider;

        public Provider<PushNotificationsRepositoryImpl> pushNotificationsRepositoryImplProvider;

        public Provider<SharedPreferenceHelper> sharedPreferenceHelperProvider;

        public Provider<SharedPreferencesProviderImpl> sharedPreferencesProviderImplProvider;

        public Provider<SheetEngineProviderImpl> sheetEngineProviderImplProvider;

        public Provider<UserDataProviderImpl> userDataProviderImplProvider;

        /**
         * Must run before initialize2, which reads providers assigned here, such as the default
         * dispatcher and the repositories. Within this method each provider must be assigned
         * before it is passed to a later factory. Factories keep the provider references handed to
         * create(), so a field still null at that point stays null inside them even if assigned
         * later. Unused module parameters are accepted so both methods share one signature.
         */
        public final void initialize(final ApiClientProviderModule apiClientProviderModuleParam, final SingletonDatabaseModule singletonDatabaseModuleParam, final SingletonProviderModule singletonProviderModuleParam, final RepositoriesProvisionsModule repositoriesProvisionsModuleParam, final AndroidWorkModule androidWorkModuleParam, final DispatchersModule dispatchersModuleParam, final CoroutineScopesModule coroutineScopesModuleParam, final FrameworkModule frameworkModuleParam, final DevToolsModule devToolsModuleParam, final Context applicationContextParam, final AppController appControllerParam) {
            // InstanceFactory hands back the given context on every get(), and its create()
            // rejects a null instance, so the component cannot be built without a context.
            this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
            // Unscoped, so each get() invokes the module method again rather than reusing an
            // account manager.
            this.provideAccountManagerProvider = SingletonProviderModule_ProvideAccountManagerFactory.create(singletonProviderModuleParam, applicationContextProvider);
            // DoubleCheck makes the first get() create the instance and every later get(), on any
            // thread, return that same one.
            this.authProviderImplProvider = DoubleCheck.provider(AuthProviderImpl_Factory.create(applicationContextProvider));
            this.provideEnvironmentSettingsProvider = SingletonProviderModule_ProvideEnvironmentSettingsProviderFactory.create(singletonProviderModuleParam);
            this.metricsProviderImplProvider = DoubleCheck.provider(MetricsProviderImpl_Factory.create());
            this.sharedPreferenceHelperProvider = DoubleCheck.provider(SharedPreferenceHelper_Factory.create(applicationContextProvider));
            // Depends on sharedPreferenceHelperProvider, so the helper must be assigned first.
            this.provideFeatureFlagsProvider = DoubleCheck.provider(DevToolsModule_ProvideFeatureFlagsProviderFactory.create(devToolsModuleParam, sharedPreferenceHelperProvider, applicationContextProvider));
            this.overrideProviderImplProvider = DoubleCheck.provider(OverrideProviderImpl_Factory.create(provideFeatureFlagsProvider));
            // Unscoped, while the wrapper built from it on the next line is a singleton. The
            // wrapper gets its dependency when it is first built and keeps it.
            this.providessSharedPrefsProvider = SingletonProviderModule_ProvidessSharedPrefsFactory.create(singletonProviderModuleParam);
            this.sharedPreferencesProviderImplProvider = DoubleCheck.provider(SharedPreferencesProviderImpl_Factory.create(providessSharedPrefsProvider));
            // Assigned before the database provider, which needs Moshi when it is first built.
            this.provideMoshiProvider = DoubleCheck.provider(ApiClientProviderModule_ProvideMoshiFactory.create(apiClientProviderModuleParam));
            // One database instance is shared by every repository below, because they all receive
            // this same scoped provider.
            this.provideCytefenRoomDatabaseProvider = DoubleCheck.provider(SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory.create(singletonDatabaseModuleParam, applicationContextProvider, provideMoshiProvider));
            // The raw Provider casts pass implementation-typed providers where the factory expects
            // the interface type. They are unchecked and rely on each Impl implementing the
            // interface the factory asks for.
            this.accountInfoRepositoryImplProvider = DoubleCheck.provider(AccountInfoRepositoryImpl_Factory.create(provideAccountManagerProvider, applicationContextProvider, (Provider) authProviderImplProvider, provideEnvironmentSettingsProvider, (Provider) metricsProviderImplProvider, (Provider) overrideProviderImplProvider, (Provider) sharedPreferencesProviderImplProvider, provideCytefenRoomDatabaseProvider));
            // Unscoped, so each get() asks the module for a WorkManager again.
            this.provideWorkManagerProvider = AndroidWorkModule_ProvideWorkManagerFactory.create(androidWorkModuleParam, applicationContextProvider);
            // Unscoped data source: each consumer that asks for it gets its own instance. Only the
            // WorkManager provider is shared.
            this.notificationTasksDataSourceImplProvider = NotificationTasksDataSourceImpl_Factory.create(provideWorkManagerProvider);
            // Unscoped dispatcher provider; each get() calls the module method again.
            this.providesIoDispatcherProvider = DispatchersModule_ProvidesIoDispatcherFactory.create(dispatchersModuleParam);
            // Needs accountInfoRepositoryImplProvider, the database and the IO dispatcher, all of
            // which must already be assigned above this line.
            this.notificationsRepositoryImplProvider = DoubleCheck.provider(NotificationsRepositoryImpl_Factory.create((Provider) accountInfoRepositoryImplProvider, (Provider) authProviderImplProvider, applicationContextProvider, provideCytefenRoomDatabaseProvider, (Provider) notificationTasksDataSourceImplProvider, providesIoDispatcherProvider));
            // Worker factories are left unscoped. Each get() builds a new factory around the
            // shared singleton repository and metrics providers.
            this.factoryProvider = DeleteNotificationWorker_Factory_Factory.create(notificationsRepositoryImplProvider, (Provider) metricsProviderImplProvider);
            this.contactsRepositoryImplProvider = DoubleCheck.provider(ContactsRepositoryImpl_Factory.create(applicationContextProvider, (Provider) authProviderImplProvider, provideCytefenRoomDatabaseProvider));
            this.factoryProvider2 = ContactsRefreshWorker_Factory_Factory.create(contactsRepositoryImplProvider);
            this.provideLocalDataInfoProvider = SingletonProviderModule_ProvideLocalDataInfoProviderFactory.create(singletonProviderModuleParam);
            this.localSettingsRepositoryImplProvider = DoubleCheck.provider(LocalSettingsRepositoryImpl_Factory.create(applicationContextProvider, provideCytefenRoomDatabaseProvider, (Provider) metricsProviderImplProvider));
            // Depends on both the account-info and notifications repositories, so it must follow
            // their assignments.
            this.pushNotificationsManagerProvider = DoubleCheck.provider(PushNotificationsManager_Factory.create((Provider) accountInfoRepositoryImplProvider, applicationContextProvider, (Provider) notificationsRepositoryImplProvider));
            // Consumed by the forms, push-reply and comment-attachment bindings in initialize2, so
            // it has to be set here first.
            this.actionableNotificationProviderImplProvider = DoubleCheck.provider(ActionableNotificationProviderImpl_Factory.create((Provider) localSettingsRepositoryImplProvider, (Provider) pushNotificationsManagerProvider));
            // Assigned last in this method and first read by the application coroutine scope in
            // initialize2. Moving it into initialize2 after that read would hand the scope factory
            // null.
            this.providesDefaultDispatcherProvider = DispatchersModule_ProvidesDefaultDispatcherFactory.create(dispatchersModuleParam);
        }

        /**
         * Must run after initialize. It reads providers assigned there, including
         * accountInfoRepositoryImplProvider, actionableNotificationProviderImplProvider,
         * providesDefaultDispatcherProvider and provideWorkManagerProvider.
         */
        public final void initialize2(final ApiClientProviderModule apiClientProviderModuleParam, final SingletonDatabaseModule singletonDatabaseModuleParam, final SingletonProviderModule singletonProviderModuleParam, final RepositoriesProvisionsModule repositoriesProvisionsModuleParam, final AndroidWorkModule androidWorkModuleParam, final DispatchersModule dispatchersModuleParam, final CoroutineScopesModule coroutineScopesModuleParam, final FrameworkModule frameworkModuleParam, final DevToolsModule devToolsModuleParam, final Context applicationContextParam, final AppController appControllerParam) {
            // The application scope is a singleton, so every repository that receives it shares
            // one scope built on the default dispatcher.
            this.provideApplicationCoroutineScopeProvider = DoubleCheck.provider(CoroutineScopesModule_ProvideApplicationCoroutineScopeFactory.create(coroutineScopesModuleParam, providesDefaultDispatcherProvider));
            // Unscoped, so each injection gets the function from a fresh module call.
            this.provideGetCurrentTimeMillisProvider = RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory.create(repositoriesProvisionsModuleParam);
            // Takes both the shared application scope and the IO dispatcher, so both must be
            // assigned before this line.
            this.formsRepositoryImplProvider = DoubleCheck.provider(FormsRepositoryImpl_Factory.create((Provider) accountInfoRepositoryImplProvider, applicationContextProvider, (Provider) authProviderImplProvider, provideLocalDataInfoProvider, (Provider) actionableNotificationProviderImplProvider, (Provider) metricsProviderImplProvider, provideCytefenRoomDatabaseProvider, (Provider) overrideProviderImplProvider, provideApplicationCoroutineScopeProvider, providesIoDispatcherProvider, provideGetCurrentTimeMillisProvider));
            this.factoryProvider3 = FormSubmitWorker_Factory_Factory.create(formsRepositoryImplProvider);
            this.pushNotificationsRepositoryImplProvider = DoubleCheck.provider(PushNotificationsRepositoryImpl_Factory.create((Provider) authProviderImplProvider, applicationContextProvider, (Provider) metricsProviderImplProvider, (Provider) actionableNotificationProviderImplProvider, (Provider) accountInfoRepositoryImplProvider));
            this.factoryProvider4 = PushReplyWorker_Factory_Factory.create(pushNotificationsRepositoryImplProvider);
            // Builds on pushNotificationsManagerProvider from initialize rather than on the push
            // repository created just above.
            this.factoryProvider5 = PushNotificationWorker_Factory_Factory.create(pushNotificationsManagerProvider);
            this.asyncConversationTaskDataSourceImplProvider = AsyncConversationTaskDataSourceImpl_Factory.create(provideWorkManagerProvider);
            // The AppController instance enters the graph only here, so nothing wired in
            // initialize can depend on it.
            this.appControllerProvider = InstanceFactory.create(appControllerParam);
            this.appSettingsProviderImplProvider = DoubleCheck.provider(AppSettingsProviderImpl_Factory.create(applicationContextProvider, appControllerProvider));
            // Unscoped, like the other task data sources. It needs the app-settings singleton,
            // which is why it follows line 248.
            this.asyncCommentAttachmentTaskDataSourceImplProvider = AsyncCommentAttachmentTaskDataSourceImpl_Factory.create(provideWorkManagerProvider, (Provider) actionableNotificationProviderImplProvider, provideLocalDataInfoProvider, (Provider) metricsProviderImplProvider, applicationContextProvider, (Provider) appSettingsProviderImplProvider);
            // Must precede the conversations repository on the next line, which takes this
            // repository's provider as a dependency.
            this.asyncCommentAttachmentRepositoryImplProvider = DoubleCheck.provider(AsyncCommentAttachmentRepositoryImpl_Factory.create((Provider) authProviderImplProvider, provideCytefenRoomDatabaseProvider, (Provider) asyncCommentAttachmentTaskDataSourceImplProvider, applicationContextProvider, (Provider) sharedPreferencesProviderImplProvider, providesIoDispatcherProvider, provideGetCurrentTimeMillisProvider));
            // Both submit repositories share the same database, IO dispatcher and clock provider.
            this.asyncConversationsRepositoryImplProvider = DoubleCheck.provider(AsyncConversationsRepositoryImpl_Factory.create((Provider) authProviderImplProvider, provideCytefenRoomDatabaseProvider, (Provider) asyncConversationTaskDataSourceImplProvider, (Provider) asyncCommentAttachmentRepositoryImplProvider, providesIoDispatcherProvider, provideApplicationCoroutineScopeProvider, provideGetCurrentTimeMillisProvider));
            this.factoryProvider6 = ConversationSubmitWorker_Factory_Factory.create(asyncConversationsRepositoryImplProvider);
            // The comment-attachment worker factory also takes metrics directly, unlike the
            // conversation worker factory above.
            this.factoryProvider7 = CommentAttachmentSubmitWorker_Factory_Factory.create((Provider) asyncCommentAttachmentRepositoryImplProvider, (Provider) metricsProviderImplProvider);
            // Needs both async repositories, so it can only come after lines 250 and 251.
            this.factoryProvider8 = DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory.create((Provider) asyncCommentAttachmentRepositoryImplProvider, (Provider) asyncConversationsRepositoryImplProvider);
            this.appIntentProviderImplProvider = DoubleCheck.provider(AppIntentProviderImpl_Factory.create());
            this.userDataProviderImplProvider = DoubleCheck.provider(UserDataProviderImpl_Factory.create((Provider) metricsProviderImplProvider, provideCytefenRoomDatabaseProvider));
            this.sheetEngineProviderImplProvider = DoubleCheck.provider(SheetEngineProviderImpl_Factory.create((Provider) sharedPreferencesProviderImplProvider));
            this.networkStatusProviderImplProvider = DoubleCheck.provider(NetworkStatusProviderImpl_Factory.create(applicationContextProvider));
            // Unscoped, so each get() calls the module method again for a new GlideRequests.
            this.provideGlideRequestsProvider = FrameworkModule_ProvideGlideRequestsFactory.create(frameworkModuleParam, applicationContextProvider);
            // Left unscoped. Injecting GoogleReCaptchaExecutable by its concrete type yields a new
            // instance each time.
            this.googleReCaptchaExecutableProvider = GoogleReCaptchaExecutable_Factory.create(applicationContextProvider);
            // Wrapping the unscoped factory in DoubleCheck makes the ReCaptchaExecutable binding a
            // singleton, while the concrete-type provider above stays unscoped. Only this wrapped
            // provider reaches the reCAPTCHA client.
            this.bindReCaptchaExecutableProvider = DoubleCheck.provider((Provider) googleReCaptchaExecutableProvider);
            // Depends on the scoped executable binding from the previous line, so the two must
            // stay in this order.
            this.provideRecaptchaClientProvider = DoubleCheck.provider(ApiClientProviderModule_ProvideRecaptchaClientProviderFactory.create(apiClientProviderModuleParam, bindReCaptchaExecutableProvider, (Provider) metricsProviderImplProvider));
        }
    }
}
