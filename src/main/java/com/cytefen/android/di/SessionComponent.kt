/*
 * Per-session child graph of AppComponent, obtained through
 * AppComponent.sessionComponent().create(). Its bindings come from NetworkModule and
 * SessionScopedProviderModule plus everything the parent exposes. It hands out factories for
 * feature graphs, which can see these session bindings, and field-injects the screens, fragments
 * and controllers that need them.
 */
package com.cytefen.android.di

import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.column.ColumnListActivity
import com.cytefen.android.activity.dashboard.DashboardActivity
import com.cytefen.android.activity.discussion.CommentThreadActivity
import com.cytefen.android.activity.discussion.CommentThreadListActivity
import com.cytefen.android.activity.filter.FilterActivity
import com.cytefen.android.activity.form.FormActivity
import com.cytefen.android.activity.notifications.NotificationDetailsActivity
import com.cytefen.android.activity.notifications.NotificationDetailsFragment
import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController
import com.cytefen.android.activity.proof.ProofListActivity
import com.cytefen.android.activity.send.ColumnPickerActivity
import com.cytefen.android.activity.send.LicenseRequestActivity
import com.cytefen.android.activity.send.SendActivity
import com.cytefen.android.activity.send.UpdateRequestActivity
import com.cytefen.android.activity.sharing.DisplaySharesActivity
import com.cytefen.android.activity.sharing.ShareActivity
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.webdoc.ExternalUrlActivity
import com.cytefen.android.activity.webdoc.WebFormActivity
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.activity.workapp.di.WorkAppComponent
import com.cytefen.android.cancelaccount.di.CancelAccountComponent
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponent
import com.cytefen.android.home.di.HomeComponent
import com.cytefen.android.onboarding.di.OnboardingComponent
import com.cytefen.android.requestaccess.di.RequestAccessComponent
import com.cytefen.android.ssomfa.di.SsoMfaComponent
import com.cytefen.android.templategallery.di.TemplateGalleryComponent
import dagger.Subcomponent

@SessionScope
@Subcomponent(modules = [NetworkModule::class, SessionScopedProviderModule::class])
interface SessionComponent {
    @Subcomponent.Factory
    interface Factory {
        /**
         * Takes no arguments because all inputs come from the parent graph and the two modules;
         * creating the component succeeds even without a session, and the missing-session error
         * from NetworkModule appears only when a binding that needs ApiClientProvider is
         * requested.
         */
        fun create(): SessionComponent
    }

    // Region subcomponents
    fun cancelAccountComponent(): CancelAccountComponent.Factory
    fun forcedUpgradeComponent(): ForcedUpgradeComponent.Factory
    fun homeComponent(): HomeComponent.Factory
    fun onboardingGalleryComponent(): OnboardingComponent.Factory
    fun requestAccessComponent(): RequestAccessComponent.Factory
    fun templateGalleryComponent(): TemplateGalleryComponent.Factory
    fun workAppComponent(): WorkAppComponent.Factory
    fun ssoMfaComponent(): SsoMfaComponent.Factory

    // Region injections
    // Sorted alphabetically by feature package => simple class name

    // Package activity/
    fun inject(activity: AttachmentListActivity)
    fun inject(activity: OpenAttachmentActivity)
    fun inject(activity: ColumnListActivity)
    fun inject(activity: DashboardActivity)
    fun inject(activity: CommentThreadActivity)
    fun inject(activity: CommentThreadListActivity)
    fun inject(activity: FilterActivity)
    fun inject(activity: FormActivity)
    fun inject(activity: NotificationDetailsActivity)
    /**
     * Fragments and the notification detail controllers are injected through this same graph, so
     * they share its session-scoped instances with the activities here.
     */
    fun inject(fragment: NotificationDetailsFragment)
    fun inject(controller: AccessRequestDetailsController)
    fun inject(controller: BasicDetailsController)
    fun inject(activity: ProofListActivity)
    fun inject(activity: ColumnPickerActivity)
    fun inject(activity: LicenseRequestActivity)
    fun inject(activity: SendActivity)
    fun inject(activity: UpdateRequestActivity)
    fun inject(activity: DisplaySharesActivity)
    fun inject(activity: ShareActivity)
    fun inject(activity: GridActivity)
    fun inject(activity: ExternalUrlActivity)
    fun inject(activity: WebFormActivity)
    fun inject(activity: WorkAppAccessRequestActivity)
    fun inject(activity: WorkAppActivity)
}
