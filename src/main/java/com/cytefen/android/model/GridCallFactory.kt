package com.cytefen.android.model

import com.cytefen.android.framework.sheetengine.request.RowDataProvider
import com.cytefen.android.model.remote.requests.AbstractCall
import com.cytefen.android.model.remote.requests.AddAttachmentCall
import com.cytefen.android.model.remote.requests.AddCommentThreadCall
import com.cytefen.android.model.remote.requests.AddRowCall
import com.cytefen.android.model.remote.requests.DeleteAttachmentCall
import com.cytefen.android.model.remote.requests.DeleteCommentCall
import com.cytefen.android.model.remote.requests.DeleteCommentThreadCall
import com.cytefen.android.model.remote.requests.DeleteRowCall
import com.cytefen.android.model.remote.requests.DownloadAttachmentCall
import com.cytefen.android.model.remote.requests.GetAttachmentInfoResponseProcessor
import com.cytefen.android.model.remote.requests.LaneSpec
import com.cytefen.android.model.remote.requests.LoadCommentThreadCall
import com.cytefen.android.model.remote.requests.LoadReportCall
import com.cytefen.android.model.remote.requests.LoadSheetCall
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
 * Builds the request objects for a grid document. Every call takes the session context plus a
 * processor for the response. Generic methods return the type T that their processor yields.
 */
interface GridCallFactory {
    val documentIdForUri: String
    /**
     * parentId is read together with parentType, which names the kind of item it identifies. File
     * content comes from the UploadStreamProvider.
     */
    fun <T> createAddAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        externalFile: UploadStreamProvider,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>
    ): AddAttachmentCall<T>

    /**
     * Same shape as a file attachment, but link, linkType and linkSubType replace the upload
     * stream.
     */
    fun <T> createAddLinkAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        link: String,
        linkType: String,
        linkSubType: String?,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>
    ): AddAttachmentCall<T>

    fun <T> createAddCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        comment: String,
        responseProcessor: AddCommentThreadCall.ResponseProcessor<T>
    ): AddCommentThreadCall<T>

    /**
     * images is non-null here, while createUpdateRowCall takes a collection that may be null.
     */
    fun createAddRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ): AddRowCall

    fun createDeleteAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        attachmentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ): DeleteAttachmentCall

    fun createDeleteCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        commentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ): DeleteCommentCall

    fun createDeleteCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        commentThreadId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ): DeleteCommentThreadCall

    fun createDeleteRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ): DeleteRowCall

    /**
     * The processor receives the raw response stream. For example, DownloadResponseProcessor
     * writes it to disk and yields null.
     */
    fun <T> createDownloadAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: DownloadAttachmentCall.ResponseProcessor<T>
    ): DownloadAttachmentCall<T>

    /**
     * Unlike the other methods, this returns a plain Callable<T> rather than a dedicated call
     * type.
     */
    fun <T> createGetAttachmentInfoCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: GetAttachmentInfoResponseProcessor<T>
    ): Callable<T>

    fun <T> createLoadCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: LoadCommentThreadCall.ResponseProcessor<T>
    ): LoadCommentThreadCall<T>

    /**
     * Each call requests the single page given by pageIdx, so loading several pages takes several
     * calls.
     */
    fun <T> createLoadReportCall(
        context: SessionCallContext,
        id: Long,
        pageIdx: Int,
        processor: LoadReportCall.ResponseProcessor<T>,
        isReportGroupingEnabled: Boolean
    ): LoadReportCall<T>

    fun <T> createLoadSheetCall(
        context: SessionCallContext,
        id: Long,
        processor: LoadSheetCall.ResponseProcessor<T>
    ): LoadSheetCall<T>

    /**
     * The criteria are passed as an ordered List.
     */
    fun <T> createSortSheetCall(
        context: SessionCallContext,
        id: Long,
        criteria: List<SortSheetCall.SortCriterion>,
        refreshResponseProcessor: SortSheetCall.ResponseProcessor<T>
    ): SortSheetCall<T>

    fun <T> createUpdateCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        text: String,
        responseProcessor: UpdateCommentCall.ResponseProcessor<T>
    ): UpdateCommentCall<T>

    /**
     * criticalPathEnabled is nullable, so null is accepted as well as true and false.
     */
    fun <T> createUpdateCriticalPathEnabledCall(
        context: SessionCallContext,
        sheetId: Long,
        criticalPathEnabled: Boolean?,
        responseProcessor: UpdateCriticalPathEnabledCall.ResponseProcessor<T>
    ): UpdateCriticalPathEnabledCall<T>

    fun createUpdateRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>?,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ): UpdateRowCall

    /**
     * The card calls are not generic; their processors have fixed types.
     */
    fun createUpdateCardLaneCall(
        session: SessionCallContext,
        sheetId: Long,
        laneSpec: LaneSpec,
        responseProcessor: UpdateCardLaneCall.ResponseProcessor
    ): UpdateCardLaneCall

    fun createUpdateCardSettingsCall(
        session: SessionCallContext,
        sheetId: Long,
        params: UpdateCardSettingsParams,
        responseProcessor: UpdateCardSettingsCall.ResponseProcessor
    ): UpdateCardSettingsCall
}
