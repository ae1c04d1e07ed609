/*
 * Creates dashboard load calls that go through one work apps call context. That context is built
 * once from the session's call context and a token made from the manifest, page and persona.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.model.remote.createWorkAppsContextToken
import com.cytefen.android.model.remote.requests.LoadDashboardCall
import com.cytefen.android.model.remote.requests.SessionCallContext

class WorkAppsDashboardCallFactoryImpl(
    private val session: Session,
    manifest: WorkAppData.Manifest,
    page: WorkAppData.Page,
    persona: WorkAppData.Persona
) : DashboardCallFactory {
    private val workAppsCallContext: SessionCallContext

    init {
        workAppsCallContext = WorkAppsCallContextImpl(
            session.callContext,
            createWorkAppsContextToken(manifest, page, persona)
        )
    }

    override fun <T> createLoadDashboardCall(
        callContext: SessionCallContext,
        id: Long,
        responseProcessor: LoadDashboardCall.ResponseProcessor<T>,
    ): LoadDashboardCall<T> {
        // Every call uses the stored work apps context, not the callContext passed in.
        return LoadDashboardCall(workAppsCallContext, id, responseProcessor)
    }
}
