package com.cytefen.android.framework.providers

/**
 * Defines properties that can be overriden in the app.
 */
interface OverrideProvider {

    /**
     * DEBUG_SETTING: Always shows onboarding dialogs for workspaces and favorites.
     */
    val alwaysShowOnboarding: Boolean

    /**
     * DEBUG_SETTING: Whether to always use webforms for all forms.
     */
    val alwaysUseWebForms: Boolean

    /**
     * DEBUG_SETTING: Whether to force users into kmm sheet engine.
     */
    val forceKmmSheetEngineEnabled: Boolean

    /**
     * DEBUG_SETTING: Force enable offline support for *every* form.
     */
    val alwaysEnableOfflineForms: Boolean

    /**
     * DEBUG_SETTING: Force enable async submissions for *every* form.
     */
    val alwaysEnableAsyncForms: Boolean

    /**
     * DEBUG_SETTING: Every home refresh will refresh offline form data
     */
    val alwaysRefreshOfflineFormsOnHomeRefresh: Boolean

    /**
     * DEBUG_SETTING: Every dashboard load will refresh offline data
     */
    val refreshAllOfflineDashboards: Boolean

    /**
     * DEBUG_SETTING: Force enable offline support for *every* dashboard.
     */
    val alwaysEnableOfflineDashboards: Boolean

    /**
     * Views allowed to launch KMM
     */
    val forceKmmSheetEngineEnabledViews: String?

    /**
     * Allow user to click WorkappsActivity to render listview window
     */
    val alwaysEnableWorkappsListView: Boolean
}
