/*
 * Builds the server calls for a sheet grid opened inside a work app, so that each request carries
 * the app's manifest, page and persona. The constructor turns those three into a context token. It
 * then wraps the session's call context with that token in callContext. Every create method passes
 * callContext to its call and never reads the context or session argument it receives. Load-sheet
 * calls come from a factory bound to this object's sheetId, and the other methods forward their
 * own arguments unchanged. WorkAppsContext also exposes the same token and the ids used in URIs.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.sheetengine.request.RowDataProvider
import com.cytefen.android.model.remote.createWorkAppsContextToken
import com.cytefen.android.model.remote.requests.AbstractCall
import com.cytefen.android.model.remote.requests.AddAttachmentCall
import com.cytefen.android.model.remote.requests.AddCommentThreadCall
import com.cytefen.android.model.remote.requests.AddRowCall
import com.cytefen.android.model.remote.requests.DeleteAttachmentCall
import com.cytefen.android.model.remote.requests.DeleteCommentCall
import com.cytefen.android.model.remote.requests.DeleteCommentThreadCall
import com.cytefen.android.model.remote.requests.DeleteRowCall
import com.cytefen.android.model.remote.requests.DownloadAttachmentCall
import com.cytefen.android.model.remote.requests.GetAttachmentInfoCall
import com.cytefen.android.model.remote.requests.GetAttachmentInfoResponseProcessor
import com.cytefen.android.model.remote.requests.LaneSpec
import com.cytefen.android.model.remote.requests.LoadCommentThreadCall
import com.cytefen.android.model.remote.requests.LoadReportCall
import com.cytefen.android.model.remote.requests.LoadSheetCall
import com.cytefen.android.model.remote.requests.LoadSheetCallImplFactory
import com.cytefen.android.model.remote.requests.RowEditCall
import com.cytefen.android.model.remote.requests.SessionCallContext
import com.cytefen.android.model.remote.requests.SortSheetCall
import com.cytefen.android.model.remote.requests.UpdateCardLaneCall
import com.cytefen.android.model.remote.requests.UpdateCardSettingsCall
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams
import com.cytefen.android.model.remote.requests.UpdateCommentCall
import com.cytefen.android.model.remote.requests.UpdateCriticalPathEnabledCall
import com.cytefen.android.model.remote.requests.UpdateRowCall

import java.util.concurrent.Callable

class PortfolioWorkAppsGridCallFactoryImpl(
    session: Session,
    private val sheetId: Long,
    manifest: WorkAppData.Manifest,
    page: WorkAppData.Page,
    persona: WorkAppData.Persona,
) : GridCallFactory, WorkAppsContext {
    // for WorkAppsContext
    override val workAppsContextToken = createWorkAppsContextToken(manifest, page, persona)
    /**
     * Starts false, and only this class can change it through the private setter.
     */
    override var useWorkAppsConvergenceFeatures = false
        private set
    /**
     * Joins the app id and the page's external id with a slash, for example appId "a1" and page
     * "p2" give "a1/p2".
     */
    override val documentIdForUri = manifest.appId + "/" + page.externalId
    /**
     * Only the persona's external id is exposed for URIs; the whole persona goes into the token
     * above.
     */
    override val personaIdForUri = persona.externalId

    // All calls go through this work-apps context instead of the context passed in
    private val callContext: SessionCallContext = WorkAppsCallContextImpl(session.callContext, workAppsContextToken)
    /**
     * Bound once to the constructor's sheetId, so every load-sheet call made here targets that
     * sheet, whatever id is passed later.
     */
    private val loadSheetCallImplFactory: LoadSheetCallImplFactory = LoadSheetCallImplFactory(sheetId)

    /**
     * The sheetId parameter shadows the class property here, so the caller's sheet id is sent.
     * Only the context argument is swapped for callContext, and the same holds for the methods
     * that follow.
     */
    override fun <T> createGetAttachmentInfoCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: GetAttachmentInfoResponseProcessor<T>,
    ): Callable<T> = GetAttachmentInfoCall(callContext, sheetId, id, responseProcessor)

    /**
     * The download call gets the caller's sheet and attachment ids and its processor, and
     * callContext replaces the context argument.
     */
    override fun <T> createDownloadAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: DownloadAttachmentCall.ResponseProcessor<T>,
    ): DownloadAttachmentCall<T> = DownloadAttachmentCall(callContext, sheetId, id, responseProcessor)

    /**
     * The engine flag is forwarded as given; this factory adds no decision of its own about it.
     */
    override fun createDeleteRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean,
    ): DeleteRowCall = DeleteRowCall(callContext, sheetId, rowId, responseProcessor, isKMMEngineEnabled)

    override fun <T> createLoadCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: LoadCommentThreadCall.ResponseProcessor<T>,
    ): LoadCommentThreadCall<T> = LoadCommentThreadCall(callContext, sheetId, id, responseProcessor)

    override fun createDeleteCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        commentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor,
    ): DeleteCommentCall = DeleteCommentCall(callContext, sheetId, commentId, responseProcessor)

    /**
     * Images must be a non-null collection here, unlike the update call below, which accepts null.
     */
    override fun createAddRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean,
    ): AddRowCall = AddRowCall(callContext, sheetId, rowData, images, responseProcessor, isKMMEngineEnabled)

    /**
     * A null images collection is passed to UpdateRowCall unchanged, as is the engine flag.
     */
    override fun createUpdateRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>?,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean,
    ): UpdateRowCall = UpdateRowCall(callContext, sheetId, rowId, rowData, images, responseProcessor, isKMMEngineEnabled)

    /**
     * parentType and comment are passed through with no checks in this factory.
     */
    override fun <T> createAddCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        comment: String,
        responseProcessor: AddCommentThreadCall.ResponseProcessor<T>,
    ): AddCommentThreadCall<T> = AddCommentThreadCall(
        callContext,
        sheetId,
        parentId,
        parentType,
        comment,
        responseProcessor
    )

    override fun <T> createUpdateCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        text: String,
        responseProcessor: UpdateCommentCall.ResponseProcessor<T>,
    ): UpdateCommentCall<T> = UpdateCommentCall(callContext, sheetId, id, text, responseProcessor)

    override fun createDeleteCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        commentThreadId: Long,
        responseProcessor: AbstractCall.ResponseProcessor,
    ): DeleteCommentThreadCall = DeleteCommentThreadCall(callContext, sheetId, commentThreadId, responseProcessor)

    override fun createDeleteAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        attachmentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor,
    ): DeleteAttachmentCall = DeleteAttachmentCall(callContext, sheetId, attachmentId, responseProcessor)

    /**
     * Both the context and the id arguments go unused. The prebuilt factory supplies the sheet,
     * and callContext supplies the work-apps token.
     */
    override fun <T> createLoadSheetCall(
        context: SessionCallContext,
        id: Long,
        processor: LoadSheetCall.ResponseProcessor<T>,
    ): LoadSheetCall<T> = loadSheetCallImplFactory.create(processor, callContext)

    /**
     * Unlike loading, sorting sends the id argument it receives together with the caller's
     * criteria.
     */
    override fun <T> createSortSheetCall(
        context: SessionCallContext,
        id: Long,
        criteria: List<SortSheetCall.SortCriterion>,
        refreshResponseProcessor: SortSheetCall.ResponseProcessor<T>,
    ): SortSheetCall<T> = SortSheetCall(callContext, id, criteria, refreshResponseProcessor)

    /**
     * Uploads a file from the stream provider, under the given parent id and type.
     */
    override fun <T> createAddAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        externalFile: UploadStreamProvider,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>,
    ): AddAttachmentCall<T> =
        AddAttachmentCall(callContext, sheetId, parentId, parentType, fileName, externalFile, responseProcessor)

    /**
     * Uses the AddAttachmentCall constructor that takes link, linkType and a nullable linkSubType
     * instead of an upload stream.
     */
    override fun <T> createAddLinkAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        link: String,
        linkType: String,
        linkSubType: String?,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>,
    ): AddAttachmentCall<T> =
        AddAttachmentCall(
            callContext,
            sheetId,
            parentId,
            parentType,
            fileName,
            link,
            linkType,
            linkSubType,
            responseProcessor
        )

    /**
     * A null criticalPathEnabled is forwarded as it is.
     */
    override fun <T> createUpdateCriticalPathEnabledCall(
        context: SessionCallContext,
        sheetId: Long,
        criticalPathEnabled: Boolean?,
        responseProcessor: UpdateCriticalPathEnabledCall.ResponseProcessor<T>,
    ): UpdateCriticalPathEnabledCall<T> =
        UpdateCriticalPathEnabledCall(callContext, sheetId, criticalPathEnabled, responseProcessor)
    /**
     * The parameter is named session but is a SessionCallContext, and like context elsewhere it is
     * not used.
     */
    override fun createUpdateCardSettingsCall(
        session: SessionCallContext,
        sheetId: Long,
        params: UpdateCardSettingsParams,
        responseProcessor: UpdateCardSettingsCall.ResponseProcessor
    ): UpdateCardSettingsCall =
        UpdateCardSettingsCall(callContext, sheetId, params, responseProcessor)
    /**
     * Lane updates follow the same rule: callContext replaces the session argument, and the lane
     * spec passes through.
     */
    override fun createUpdateCardLaneCall(
        session: SessionCallContext,
        sheetId: Long,
        laneSpec: LaneSpec,
        responseProcessor: UpdateCardLaneCall.ResponseProcessor
    ): UpdateCardLaneCall = UpdateCardLaneCall(callContext, sheetId, laneSpec, responseProcessor)
    /**
     * The page index, processor and grouping flag go straight to LoadReportCall under callContext.
     */
    override fun <T> createLoadReportCall(
        context: SessionCallContext,
        id: Long,
        pageIdx: Int,
        processor: LoadReportCall.ResponseProcessor<T>,
        isReportGroupingEnabled: Boolean,
    ): LoadReportCall<T> = LoadReportCall(callContext, sheetId, pageIdx, processor, isReportGroupingEnabled)
}
