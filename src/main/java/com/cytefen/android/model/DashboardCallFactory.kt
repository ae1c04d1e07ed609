/*
 * Abstracts creation of calls that load one dashboard by id, with the result type T set by the
 * given response processor.
 */
package com.cytefen.android.model

import com.cytefen.android.model.remote.requests.LoadDashboardCall
import com.cytefen.android.model.remote.requests.SessionCallContext

interface DashboardCallFactory {

    fun <T> createLoadDashboardCall(callContext: SessionCallContext,
                                    dashboardId: Long,
                                    responseProcessor: LoadDashboardCall.ResponseProcessor<T>
    ): LoadDashboardCall<T>
}
