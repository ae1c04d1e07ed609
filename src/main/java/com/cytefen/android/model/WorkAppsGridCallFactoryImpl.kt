/*
 * Builds grid network calls for a sheet shown inside a work app. A context token is derived once
 * from the manifest, page and persona, and a second call context wraps the session context with
 * that token. Load-report calls are sent through the wrapped context, while critical-path and
 * card-lane updates use the plain session context. All three overrides ignore the context argument
 * their caller passes in.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.model.remote.createWorkAppsContextToken
import com.cytefen.android.model.remote.requests.LaneSpec
import com.cytefen.android.model.remote.requests.LoadReportCall
import com.cytefen.android.model.remote.requests.SessionCallContext
import com.cytefen.android.model.remote.requests.UpdateCardLaneCall
import com.cytefen.android.model.remote.requests.UpdateCriticalPathEnabledCall

class WorkAppsGridCallFactoryImpl(
    session: Session,
    sheetId: Long,
    manifest: WorkAppData.Manifest,
    page: WorkAppData.Page,
    persona: WorkAppData.Persona,
) : GridCallFactoryImpl(sheetId), WorkAppsContext {
    override val useWorkAppsConvergenceFeatures: Boolean = true
    /**
     * Computed once at construction; the same token also feeds workAppsCallContext below.
     */
    override val workAppsContextToken = createWorkAppsContextToken(manifest, page, persona)
    /**
     * Joins the app id and page external id with a slash; for example appId "a1" and externalId
     * "p7" give "a1/p7".
     */
    override val documentIdForUri: String = "${manifest.appId}/${page.externalId}"
    override val personaIdForUri: String? = persona.externalId

    val standardCallContext: SessionCallContext = session.callContext
    /**
     * Only createLoadReportCall in this class uses this token-carrying context.
     */
    val workAppsCallContext: SessionCallContext =
        WorkAppsCallContextImpl(session.callContext, workAppsContextToken)

    override fun <T> createUpdateCriticalPathEnabledCall(
        context: SessionCallContext,
        sheetId: Long,
        criticalPathEnabled: Boolean?,
        responseProcessor: UpdateCriticalPathEnabledCall.ResponseProcessor<T>
    ): UpdateCriticalPathEnabledCall<T> {
        return UpdateCriticalPathEnabledCall(standardCallContext, sheetId, criticalPathEnabled, responseProcessor)
    }

    override fun createUpdateCardLaneCall(
        session: SessionCallContext,
        sheetId: Long,
        laneSpec: LaneSpec,
        responseProcessor: UpdateCardLaneCall.ResponseProcessor
    ): UpdateCardLaneCall {
        return UpdateCardLaneCall(standardCallContext, sheetId, laneSpec, responseProcessor)
    }

    override fun <T> createLoadReportCall(
        context: SessionCallContext,
        id: Long,
        pageIdx: Int,
        processor: LoadReportCall.ResponseProcessor<T>,
        isReportGroupingEnabled: Boolean
    ): LoadReportCall<T> {
        // Report loads carry the work-apps token, unlike the two update calls above.
        return LoadReportCall(workAppsCallContext, id, pageIdx, processor, isReportGroupingEnabled)
    }
}
