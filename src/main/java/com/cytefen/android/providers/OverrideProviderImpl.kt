/*
 * Supplies a fixed value for every override. Each Boolean getter returns false and the view list
 * returns null, so none of the forced behaviors is switched on.
 */
package com.cytefen.android.providers

import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.devtools.featureflags.FeatureFlagsProvider

class OverrideProviderImpl(private val featureFlagsProvider: FeatureFlagsProvider) : OverrideProvider {
    override val alwaysShowOnboarding: Boolean
        get() = false

    override val alwaysUseWebForms: Boolean
        get() = false

    override val alwaysEnableWorkappsListView: Boolean
        get() = false

    override val alwaysRefreshOfflineFormsOnHomeRefresh: Boolean
        get() = false

    override val refreshAllOfflineDashboards: Boolean
        get() = false

    override val alwaysEnableOfflineForms: Boolean
        get() = false

    override val alwaysEnableOfflineDashboards: Boolean
        get() = false

    override val alwaysEnableAsyncForms: Boolean
        get() = false

    override val forceKmmSheetEngineEnabled: Boolean
        get() = false

    /**
     * Null means no view list is given for forcing the KMM sheet engine, which matches
     * forceKmmSheetEngineEnabled being false.
     */
    override val forceKmmSheetEngineEnabledViews: String?
        get() = null

}
