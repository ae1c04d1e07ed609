/*
 * Builds remote request objects for one grid: most methods pass their arguments straight to the
 * constructor of a matching call class and return the new object without running it. The
 * constructor's sheetId is used only for the URI document id, report loads and sheet loads.
 * Sorting uses its own id argument, and the attachment, comment, row and card methods take a
 * sheetId parameter that shadows the property. Every field is a val; the only held object is a
 * sheet-load factory built once from sheetId.
 */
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

/**
 * Open so subclasses can override single factory methods; sheetId is fixed per instance and picks
 * the sheet for the report and sheet loads.
 */
open class GridCallFactoryImpl(
    val sheetId: Long
) : GridCallFactory {
    /**
     * Decimal text of sheetId, so a grid with id 42 yields "42"; it is computed once at
     * construction.
     */
    override val documentIdForUri = sheetId.toString()

    // Reports are loaded with the grid's own id rather than the passed id
    override fun <T> createLoadReportCall(
        context: SessionCallContext,
        id: Long,
        pageIdx: Int,
        processor: LoadReportCall.ResponseProcessor<T>,
        isReportGroupingEnabled: Boolean
    ) = LoadReportCall(context, sheetId, pageIdx, processor, isReportGroupingEnabled)

    /**
     * Built once from sheetId during construction and shared by every createLoadSheetCall, so all
     * sheet loads from this instance target the same sheet.
     */
    private val loadSheetCallFactory =
        LoadSheetCallImplFactory(sheetId)

    override fun <T> createLoadSheetCall(
        context: SessionCallContext,
        id: Long,
        processor: LoadSheetCall.ResponseProcessor<T>
    ): LoadSheetCall<T> {
        // The id argument is ignored here, as it is for reports; the sheet is the one the shared
        // factory was built with, and only the processor and context change per call.
        return loadSheetCallFactory.create(processor, context)
    }

    override fun <T> createSortSheetCall(
        context: SessionCallContext,
        id: Long,
        criteria: List<SortSheetCall.SortCriterion>,
        refreshResponseProcessor: SortSheetCall.ResponseProcessor<T>
    ): SortSheetCall<T> {
        // Unlike the two load calls, sorting passes the caller's id through, so an id that differs
        // from sheetId sorts that other sheet.
        return SortSheetCall(
            context,
            id,
            criteria,
            refreshResponseProcessor
        )
    }

    /**
     * From here on, each method's sheetId parameter shadows the class property, so the call is
     * built for whichever sheet the caller names, not necessarily this grid's.
     */
    override fun <T> createAddAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        fileName: String,
        externalFile: UploadStreamProvider,
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>
    ) = AddAttachmentCall(context, sheetId, parentId, parentType, fileName, externalFile, responseProcessor)

    /**
     * Uses the link overload of AddAttachmentCall: a link with its type and optional subtype takes
     * the place of the upload stream, and the same processor type serves both kinds of attachment.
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
        responseProcessor: AddAttachmentCall.ResponseProcessor<T>
    ) = AddAttachmentCall(context, sheetId, parentId, parentType, fileName, link, linkType, linkSubType, responseProcessor)

    /**
     * Takes the non-generic AbstractCall.ResponseProcessor, as the comment and comment-thread
     * deletes also do, unlike the generic processors of the load and add calls.
     */
    override fun createDeleteAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        attachmentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ) = DeleteAttachmentCall(context, sheetId, attachmentId, responseProcessor)

    /**
     * The declared return type is Callable<T>, so callers see only a Callable and not the concrete
     * GetAttachmentInfoCall; the processor's T becomes the Callable's result type.
     */
    override fun <T> createGetAttachmentInfoCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: GetAttachmentInfoResponseProcessor<T>
    ): Callable<T> = GetAttachmentInfoCall(context, sheetId, id, responseProcessor)

    override fun <T> createDownloadAttachmentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: DownloadAttachmentCall.ResponseProcessor<T>
    ) = DownloadAttachmentCall(context, sheetId, id, responseProcessor)

    override fun <T> createAddCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        parentId: Long,
        parentType: String,
        comment: String,
        responseProcessor: AddCommentThreadCall.ResponseProcessor<T>
    ) = AddCommentThreadCall(context, sheetId, parentId, parentType, comment, responseProcessor)

    /**
     * Edits a comment by its own id, so no parentId or parentType is needed, unlike when a thread
     * is first added.
     */
    override fun <T> createUpdateCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        text: String,
        responseProcessor: UpdateCommentCall.ResponseProcessor<T>
    ) = UpdateCommentCall(context, sheetId, id, text, responseProcessor)

    override fun createDeleteCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        commentThreadId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ) = DeleteCommentThreadCall(context, sheetId, commentThreadId, responseProcessor)

    /**
     * images is a non-null collection here but nullable for updates; isKMMEngineEnabled is passed
     * through unchanged to each row call.
     */
    override fun createAddRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ) = AddRowCall(context, sheetId, rowData, images, responseProcessor, isKMMEngineEnabled)

    override fun createDeleteRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ) = DeleteRowCall(context, sheetId, rowId, responseProcessor, isKMMEngineEnabled)

    override fun createDeleteCommentCall(
        context: SessionCallContext,
        sheetId: Long,
        commentId: Long,
        responseProcessor: AbstractCall.ResponseProcessor
    ) = DeleteCommentCall(context, sheetId, commentId, responseProcessor)

    /**
     * Null images are accepted here, unlike the add call; the row id together with the new row
     * data defines the edit.
     */
    override fun createUpdateRowCall(
        context: SessionCallContext,
        sheetId: Long,
        rowId: Long,
        rowData: RowDataProvider,
        images: Collection<CellImageUpload>?,
        responseProcessor: RowEditCall.ResponseProcessor,
        isKMMEngineEnabled: Boolean
    ) = UpdateRowCall(context, sheetId, rowId, rowData, images, responseProcessor, isKMMEngineEnabled)

    override fun <T> createLoadCommentThreadCall(
        context: SessionCallContext,
        sheetId: Long,
        id: Long,
        responseProcessor: LoadCommentThreadCall.ResponseProcessor<T>
    ) = LoadCommentThreadCall(context, sheetId, id, responseProcessor)

    /**
     * criticalPathEnabled is nullable and is passed through as given, so whatever null means is
     * left to UpdateCriticalPathEnabledCall.
     */
    override fun <T> createUpdateCriticalPathEnabledCall(
        context: SessionCallContext,
        sheetId: Long,
        criticalPathEnabled: Boolean?,
        responseProcessor: UpdateCriticalPathEnabledCall.ResponseProcessor<T>
    ) = UpdateCriticalPathEnabledCall(context, sheetId, criticalPathEnabled, responseProcessor)

    /**
     * The two card calls are non-generic and declare their concrete return types; their context
     * parameter is named session but has the same SessionCallContext type the other methods take.
     */
    override fun createUpdateCardSettingsCall(
        session: SessionCallContext,
        sheetId: Long,
        params: UpdateCardSettingsParams,
        responseProcessor: UpdateCardSettingsCall.ResponseProcessor
    ): UpdateCardSettingsCall {
        return UpdateCardSettingsCall(session, sheetId, params, responseProcessor)
    }

    /**
     * The lane spec is handed over unchanged, and sheetId again comes from the caller rather than
     * from the property.
     */
    override fun createUpdateCardLaneCall(
        session: SessionCallContext,
        sheetId: Long,
        laneSpec: LaneSpec,
        responseProcessor: UpdateCardLaneCall.ResponseProcessor
    ): UpdateCardLaneCall {
        return UpdateCardLaneCall(session, sheetId, laneSpec, responseProcessor)
    }
}
