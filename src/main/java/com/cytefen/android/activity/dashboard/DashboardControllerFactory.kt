/*
 * Declares how a DashboardController is made from a session, a dashboard, optional saved state, a
 * callback, and SSO/MFA and work-app details.
 */
package com.cytefen.android.activity.dashboard

import android.os.Bundle

import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.Session

interface DashboardControllerFactory {
    fun create(
        session: Session,
        dashboard: Dashboard,
        savedState: Bundle?,
        callback: DashboardController.Callback,
        isFromSsoMfa: Boolean,
        authTypeSsoMfa: String?,
        workAppId: String?
    ): DashboardController
}
