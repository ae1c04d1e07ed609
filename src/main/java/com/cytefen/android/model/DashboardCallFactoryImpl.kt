/*
 * Creates a new LoadDashboardCall on each request, passing the context, dashboard id and processor
 * straight through with no caching or checks.
 */
package com.cytefen.android.model

import com.cytefen.android.model.remote.requests.LoadDashboardCall
import com.cytefen.android.model.remote.requests.SessionCallContext

class DashboardCallFactoryImpl : DashboardCallFactory {

    override fun <T> createLoadDashboardCall(callContext: SessionCallContext,
                                             dashboardId: Long,
                                             responseProcessor: LoadDashboardCall.ResponseProcessor<T>
    ): LoadDashboardCall<T> =
        LoadDashboardCall(callContext, dashboardId, responseProcessor)
}
