/*
 * Builds the network calls for a list action view inside a work app. Loading the sheet, reading
 * attachment info, downloading attachments and adding file attachments go out keyed by lavId, and
 * every other factory method here throws UnsupportedOperationException. The constructor derives a
 * context token from the manifest, page and persona and wraps the session's call context with it.
 * Every supported call shares that one wrapped context rather than the context argument its caller
 * passes in. Sheet loading is delegated to a LoadListActionViewSheetCallImplFactory that is built
 * once with lavId and the preview flag.
 */
package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.sheetengine.request.RowDataProvider
import com.cytefen.android.model.remote.createWorkAppsContextToken
import com.cytefen.android.model.remote.requests.AbstractCall
import com.cytefen.android.model.remote.requests.AddAttachmentCall
import com.cytefen.android.model.remote.requests.AddCommentThreadCall
import com.cytefen.android.model.remote.requests.AddListActionAttachmentCall
import com.cytefen.android.model.remote.requests.AddRowCall
import com.cytefen.android.model.remote.requests.DeleteAttachmentCall
import com.cytefen.android.model.remote.requests.DeleteCommentCall
import com.cytefen.android.model.remote.requests.DeleteCommentThreadCall
import com.cytefen.android.model.remote.requests.DeleteRowCall
import com.cytefen.android.model.remote.requests.DownloadAttachmentCall
import com.cytefen.android.model.remote.requests.GetAttachmentInfoResponseProcessor
import com.cytefen.android.model.remote.requests.LaneSpec
import com.cytefen.android.model.remote.requests.LoadCommentThreadCall
import com.cytefen.android.model.remote.requests.LoadListActionViewSheetCallImplFactory
import com.cytefen.android.model.remote.requests.LoadReportCall
import com.cytefen.android.model.remote.requests.LoadSheetCall
import com.cytefen.android.model.remote.requests.PostListActionViewAttachmentInfoCall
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

/**
 * Acts both as the grid's call factory and as the work-apps context that describes the page.
 * Manifest, persona and isPreview are only read while the instance is constructed.
 */
class ListActionViewGridCallFactoryImpl(
    private val session: Session, private val lavId: String, manifest: WorkAppData.Manifest,
    private val page: WorkAppData.Page, persona: WorkAppData.Persona, isPreview: Boolean
) : GridCallFactory, WorkAppsContext {

    /**
     * Computed once at construction from the manifest, page and persona. Kotlin runs property
     * initializers in order, so callContext must stay below this line; otherwise it would read the
     * token before it is set.
     */
    override val workAppsContextToken: String = createWorkAppsContextToken(manifest, page, persona)
    /**
     * Joins the app id and page external id with a slash, e.g. appId "a1" and externalId "p9" give
     * "a1/p9".
     */
    override val documentIdForUri: String = "${manifest.appId}/${page.externalId}"
    /**
     * Nullable, taken as-is from the persona's external id.
     */
    override val personaIdForUri: String? = persona.externalId

    /**
     * Wraps the session's own call context so requests carry the work-apps token; each supported
     * call below uses this instead of its context parameter.
     */
    private val callContext: SessionCallContext = ListActionViewWorkAppsCallContextImpl(session.callContext, workAppsContextToken)
    /**
     * Created once and reused by every createLoadSheetCall; it already holds lavId and the preview
     * flag, so each call only adds the processor and context.
     */
    private val loadListActionViewGridCallFactoryImpl = LoadListActionViewSheetCallImplFactory(lavId, isPreview)

    /**
     * Starts false; the setter is private, so only this class can change it and callers can only
     * read it.
     */
    override var useWorkAppsConvergenceFeatures: Boolean = false
        private set

    override fun <T : Any?> createGetAttachmentInfoCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: GetAttachmentInfoResponseProcessor<T>
    ): Callable<T> {
        // The context and sheetId arguments are not used: the info request is addressed by lavId
        // and the attachment id and sent through the token-bearing callContext.
        return PostListActionViewAttachmentInfoCall(callContext, lavId, id, responseProcessor)
    }

    override fun <T : Any?> createDownloadAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: DownloadAttachmentCall.ResponseProcessor<T>
    ): DownloadAttachmentCall<T> {
        // Builds a DownloadAttachmentCall from callContext, lavId and the attachment id; the
        // sheetId and context arguments are not passed on.
        return DownloadAttachmentCall(callContext, lavId, id, responseProcessor)
    }

    override fun createDeleteRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ): DeleteRowCall {
        // Row deletion is not offered for a list action view, so this method, like the row and
        // comment factories that follow, throws instead of returning a call.
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createLoadCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: LoadCommentThreadCall.ResponseProcessor<T>
    ): LoadCommentThreadCall<T> {
        throw UnsupportedOperationException()
    }

    override fun createDeleteCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        commentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ): DeleteCommentCall {
        throw UnsupportedOperationException()
    }

    override fun createAddRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ): AddRowCall {
        throw UnsupportedOperationException()
    }

    override fun createUpdateRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>?,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ): UpdateRowCall {
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createAddCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        comment: String,
        responseProcessor: AddCommentThreadCall.ResponseProcessor<T>
    ): AddCommentThreadCall<T> {
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createUpdateCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        text: String,
        responseProcessor: UpdateCommentCall.ResponseProcessor<T>
    ): UpdateCommentCall<T> {
        throw UnsupportedOperationException()
    }

    override fun createDeleteCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        commentThreadId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ): DeleteCommentThreadCall {
        throw UnsupportedOperationException()
    }

    override fun createDeleteAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        attachmentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ): DeleteAttachmentCall {
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createLoadSheetCall(
        context: SessionCallContext,
        id: Long,
        processor: LoadSheetCall.ResponseProcessor<T>
    ): LoadSheetCall<T> {
        // Neither the id nor the context argument is forwarded; which view to load comes from the
        // lavId held by the prebuilt factory, and the request goes through callContext.
        return loadListActionViewGridCallFactoryImpl.create(processor, callContext)
    }

    override fun <T : Any?> createSortSheetCall(
        context: SessionCallContext,
        id: Long,
        criteria: List<SortSheetCall.SortCriterion>,
        refreshResponseProcessor: SortSheetCall.ResponseProcessor<T>
    ): SortSheetCall<T> {
        // Sorting also throws, so callers must not request a sorted reload for this grid.
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createAddAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        externalFile: UploadStreamProvider,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>
    ): AddAttachmentCall<T> {
        // Unlike the other attachment calls, this one forwards sheetId alongside lavId, together
        // with the parent id and type, the file name and the upload stream; context is still
        // replaced by callContext.
        return AddListActionAttachmentCall(callContext, sheetId, lavId, parentId, parentType, fileName, externalFile, responseProcessor)
    }

    override fun <T : Any?> createAddLinkAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        link: String,
        linkType: String,
        linkSubType: String?,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>
    ): AddAttachmentCall<T> {
        // link attachments aren't supported by list action view
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createUpdateCriticalPathEnabledCall(
        context: SessionCallContext,
        sheetId: Long,
        criticalPathEnabled: Boolean?,
        responseProcessor: UpdateCriticalPathEnabledCall.ResponseProcessor<T>
    ): UpdateCriticalPathEnabledCall<T> {
        // critical path is not supported by list action view
        throw UnsupportedOperationException()
    }

    override fun createUpdateCardSettingsCall(
        session: SessionCallContext,
        sheetId: Long,
        params: UpdateCardSettingsParams,
        responseProcessor: UpdateCardSettingsCall.ResponseProcessor
    ): UpdateCardSettingsCall {
        // card interface is not supported by list action view
        throw UnsupportedOperationException()
    }

    override fun createUpdateCardLaneCall(
        session: SessionCallContext,
        sheetId: Long,
        laneSpec: LaneSpec,
        responseProcessor: UpdateCardLaneCall.ResponseProcessor
    ): UpdateCardLaneCall {
        // card interface is not supported by list action view
        throw UnsupportedOperationException()
    }

    override fun <T : Any?> createLoadReportCall(
        context: SessionCallContext,
        id: Long,
        pageIdx: Int,
        processor: LoadReportCall.ResponseProcessor<T>,
        isReportGroupingEnabled: Boolean
    ): LoadReportCall<T> {
        // reports are not supported by list action view
        throw UnsupportedOperationException()
    }

}
