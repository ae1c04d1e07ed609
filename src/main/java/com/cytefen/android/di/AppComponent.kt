/*
 * Root Dagger graph of the app, built through Factory with the application Context and an
 * AppController bound as instances. It hands out factories for the auth, framework, repositories,
 * session and webview child graphs, exposes the NotificationsRepository for direct lookup, and
 * fills @Inject members of Android-created objects such as activities, services and the
 * Application through its inject methods. Other bindings come from AppModule.
 */
package com.cytefen.android.di

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.LoginStateController
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.activity.launcher.LoginActivity
import com.cytefen.android.activity.launcher.SetPasswordActivity
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity
import com.cytefen.android.auth.AuthComponent
import com.cytefen.android.auth.AuthenticatorService
import com.cytefen.android.auth.ui.ValidateAccountActivity
import com.cytefen.android.framework.di.FrameworkComponent
import com.cytefen.android.pushnotifications.GoogleNotifications
import com.cytefen.android.repositories.di.RepositoriesComponent
import com.cytefen.android.repositories.notifications.NotificationsRepository
import com.cytefen.android.webview.di.WebViewComponent
import dagger.BindsInstance
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.Component

@Component(modules = [AppModule::class])
interface AppComponent {
    @Component.Factory
    interface Factory {
        /**
         * Each argument is bound under its qualifier, so an unqualified request for Context or
         * AppController does not receive these instances.
         */
        fun create(
            @BindsInstance
            @ApplicationContext
            applicationContext: Context,
            @BindsInstance
            @HostController
            appController: AppController
        ): AppComponent
    }

    // Region subcomponents
    fun authComponent(): AuthComponent.Factory
    fun frameworkComponent(): FrameworkComponent.Factory
    fun repositoriesComponent(): RepositoriesComponent.Factory
    fun sessionComponent(): SessionComponent.Factory
    fun webviewComponent(): WebViewComponent.Factory

    // The notifications store that the older notification centre (model.Notifications) reads
    fun notificationsRepository(): NotificationsRepository

    // Region injections

    // Package activity/
    fun inject(activity: AccountDiscoveryActivity)
    /**
     * Members injection only fills fields, so the caller must invoke it before those fields are
     * read.
     */
    fun inject(activity: LauncherActivity)
    fun inject(activity: com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity)
    fun inject(activity: LoginActivity)
    fun inject(activity: SetPasswordActivity)

    // Package auth/
    fun inject(service: AuthenticatorService)
    fun inject(activity: ValidateAccountActivity)

    // Root
    fun inject(controller: LoginStateController)

    // Package pushnotifications/
    fun inject(service: GoogleNotifications.GoogleNotificationListener)

    // Root
    fun inject(application: Cytefen)
}
