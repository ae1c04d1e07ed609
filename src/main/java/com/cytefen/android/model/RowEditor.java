/*
 * RowEditor turns the grid editor's pending change for one row into a remote call and applies the
 * server's answer back to the grid. makeCall(boolean, boolean) creates a RowEditCommitCall, which
 * reads the current change list, notes whether the row is being added, and has makeCall(context,
 * change, processor) pick a delete, add or update call. The RowEditResponseProcessor writes
 * returned rows through the updater, then end() stores the new version on the grid. handleResult
 * packs the row id, the added flag, the changes and the additional-rows flag into an EditResult.
 * Subclasses such as RowContentEditor override getCellsImages to attach image uploads.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper;
import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper;
import com.cytefen.android.framework.sheetengine.changelist.SheetRowChangeWrapper;
import com.cytefen.android.framework.sheetengine.datatype.CPPSheetDataTypeWrapper;
import com.cytefen.android.framework.sheetengine.datatype.KMMSheetDataTypeWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.request.RowDataProvider;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.model.remote.requests.RowEditCall;
import com.cytefen.android.model.remote.requests.SessionCallContext;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.Changelist;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Represents an editor of specific row.
 * <p>
 * The row's location within the grid view is identified by its {@link #getRowIndex index} (subclasses may specify another way).
 */
public class RowEditor extends GridPartEditor
{
    /**
     * Passed to every column lookup and every call built by the call factory.
     */
    public final long m_sourceId;

    public final GridCallFactory m_gridCallFactory;

    /**
     * Index of this row in the grid view.
     */
    public int m_idx;

    /**
     * True if the KMM sheet engine is enabled for the grid.
     */
    public final boolean m_isKMMEngineEnabled;

    /**
     * Gets the index of the row identified by this controller.
     */
    public final int getRowIndex()
    {
        return m_idx;
    }

    /**
     * Initializes new instance of this class for the specified row index.
     * <p>
     * The row's location within the grid view is identified by its {@link #getRowIndex index} (subclasses may specify another way).
     *
     * @param sheetEngineWrapper the built-in sheet engine wrapper
     * @param gridEditor the main grid controller
     * @param rowIndex index of the row which is edited
     * @param sourceId represents the source of the grid
     * @param callFactory provides source ({@code /sheets/id} vs {@code /reports/id}) specific request calls
     */
    public RowEditor(SheetEngineWrapper sheetEngineWrapper, GridEditor gridEditor, int rowIndex, long sourceId, GridCallFactory callFactory)
    {
        super(sheetEngineWrapper, gridEditor);
        m_idx = rowIndex;
        m_sourceId = sourceId;
        m_gridCallFactory = callFactory;
        // Read once at construction and passed to each factory call, so a later change to the
        // grid's setting is not seen by this editor.
        m_isKMMEngineEnabled = getGridEditor().getGrid().isKMMSheetEngineEnabled();
    }

    @Override
    public GridEditor.EditCommitCall makeCall(boolean ignoreVersion, boolean ignoreConflicts)
    {
        // Each call builds a new RowEditCommitCall, which reads the grid editor's changes in its
        // constructor.
        return new RowEditCommitCall(ignoreVersion, ignoreConflicts);
    }

    public final void setRowIndex(int rowIndex)
    {
        m_idx = rowIndex;
    }

    /**
     * Fills {@code columnInfo} with the column info for the specified sheet engine's column index.
     */
    public final void getColumnInfo(int sheetEngineColumnIndex, ColumnInfo columnInfo)
    {
        // The caller owns columnInfo and must close it, as RowContentEditor does with
        // try-with-resources around its loop.
        getSheetEngineWrapper().getColumn(sheetEngineColumnIndex, m_sourceId, columnInfo);
    }

    public Collection<CellImageUpload> getCellsImages()
    {
        // No uploads at this level, so makeCall sends none; RowContentEditor returns the images
        // its cell editor collected.
        return Collections.emptyList();
    }


    // #updateRow call -----------------------------------------------------------------------------


    public final class RowEditResponseProcessor extends GridEditor.EditResponseProcessor implements RowEditCall.ResponseProcessor
    {
        /**
         * The row index is copied when the processor is created, so a later setRowIndex does not
         * change where the main row of this response is written.
         */
        public final int m_idx = getRowIndex();
        public long m_mainRowId;
        public long m_newVersion;
        public boolean m_modifedByOthers;
        public boolean m_containsAdditionalRows;

        public RowEditResponseProcessor(boolean ignoreVersion, boolean ignoreConflicts)
        {
            super(RowEditor.this.getGridEditor(), ignoreVersion, ignoreConflicts);
        }

        @Override
        public void setVersion(long version)
        {
            m_newVersion = version;
            // Computed here, before end() calls updateVersion, so the check runs against the
            // version the grid held before this response.
            m_modifedByOthers = RowEditor.this.getGridEditor().getGrid().isModifiedByOthers(m_newVersion);
        }

        @Override
        public void setMainRow(StructuredObject row, long rowVersion) throws IOException
        {
            final CPPSheetDataTypeWrapper rowDataProvider = new CPPSheetDataTypeWrapper(row);
            // The CPP path passes the row version the server returned.
            getUpdater().updateRow(m_idx, rowDataProvider, rowVersion);
        }

        @Override
        public void setAdditionalRow(StructuredObject row, long rowVersion) throws IOException
        {
            final CPPSheetDataTypeWrapper rowDataProvider = new CPPSheetDataTypeWrapper(row);
            // Index -1 gives the updater no grid position for rows other than the edited one; the
            // flag lets handleResult report that such rows arrived.
            getUpdater().updateRow(-1, rowDataProvider, rowVersion);
            m_containsAdditionalRows = true;
        }

        @Override
        public void setMainRow(Map<String, Object> row) throws IOException
        {
            final KMMSheetDataTypeWrapper rowDataProvider = new KMMSheetDataTypeWrapper(row);
            // The map-based KMM row carries no separate version, so -1L is passed.
            getUpdater().updateRow(m_idx, rowDataProvider, -1L);
        }


        @Override
        public void setAdditionalRow(Map<String, Object> row) throws IOException
        {
            final KMMSheetDataTypeWrapper rowDataProvider = new KMMSheetDataTypeWrapper(row);
            getUpdater().updateRow(-1, rowDataProvider, -1L);
            m_containsAdditionalRows = true;
        }

        @Override
        public void setRowId(long rowId)
        {
            m_mainRowId = rowId;
        }

        @Override
        public boolean isModifiedByOthers()
        {
            return m_modifedByOthers;
        }

        @Override
        public void end()
        {
            final Grid grid = RowEditor.this.getGridEditor().getGrid();
            grid.updateVersion(m_newVersion);
            // The refresh date is stamped only when no one else changed the grid.
            if (!m_modifedByOthers)
                grid.setLastRefreshedDate(System.currentTimeMillis());

            // A negative index, such as the -1 a RowMoveEditor starts with before pasteBeforeRow
            // sets a real one, makes the grid handle removed rows before the base class finishes.
            if (m_idx < 0)
            {
                grid.onRowsRemoved();
            }

            // Runs after the grid's version and refresh date are set.
            super.end();
        }

        public long getMainRowId()
        {
            return m_mainRowId;
        }

        public boolean containsAdditionalRows()
        {
            return m_containsAdditionalRows;
        }
    }

    public final class RowEditCommitCall extends GridEditor.EditCommitCall
    {
        public final RowEditCall m_call;
        public final RowEditResponseProcessor m_responseProcessor;
        public final boolean m_isRowAdded;

        public RowEditCommitCall(boolean ignoreVersion, boolean ignoreConflicts)
        {
            super(RowEditor.this.getGridEditor(), ignoreVersion, ignoreConflicts);
            // Created first because the request call built below is given this processor.
            m_responseProcessor = new RowEditResponseProcessor(ignoreVersion, ignoreConflicts);
            // Assume.notNull requires a pending change; the wrapper is closed when the constructor
            // returns, so all that is needed from it is read inside this block.
            try (ChangeListWrapper changes = Assume.notNull(RowEditor.this.getGridEditor().getChanges()))
            {
                // The cast requires the grid editor's changes to be a row change.
                final SheetRowChangeWrapper rowChange = (SheetRowChangeWrapper) changes;
                // Kept as a field because the change list is closed once construction ends.
                m_isRowAdded = rowChange.getChangeType() == Changelist.RowChange.Type.Added;
                m_call = RowEditor.this.makeCall(RowEditor.this.getGridEditor().getGrid().getSession().getCallContext(), rowChange, m_responseProcessor);
            }
        }

        @Override
        public GridEditor.EditResult handleResult(Boolean isClientMoreUpToDate)
        {
            final long mainRowId = m_responseProcessor.getMainRowId();
            boolean containsAdditionalRows = m_responseProcessor.containsAdditionalRows();
            SheetChangeDescriptorWrapper changes = m_responseProcessor.getChanges();

            final GridEditor.EditResult result;
            // A null isClientMoreUpToDate is treated as false.
            result = new GridEditor.EditResult(isClientMoreUpToDate != null ? isClientMoreUpToDate : false, mainRowId, m_isRowAdded, changes, containsAdditionalRows);
            return result;
        }

        @Override
        public AbstractCall<Boolean> getCall()
        {
            return m_call;
        }
    }

    public final RowEditCall makeCall(SessionCallContext callContext, SheetRowChangeWrapper rowChange, RowEditCall.ResponseProcessor responseProcessor)
    {
        if (rowChange.getChangeType() == Changelist.RowChange.Type.Deleted)
        {
            // A deletion sends only the row id, with no row data and no images.
            return m_gridCallFactory.createDeleteRowCall(callContext, m_sourceId, rowChange.getRowId(), responseProcessor, m_isKMMEngineEnabled);
        }
        else
        {
            // Additions and updates both carry the row's data and any cell images.
            final RowDataProvider rowDataProvider = rowChange.createRowDataProvider(getSheetEngineWrapper(), getRowIndex());
            Collection<CellImageUpload> images = getCellsImages();
            if (rowChange.getChangeType() == Changelist.RowChange.Type.Added)
            {
                return m_gridCallFactory.createAddRowCall(callContext, m_sourceId, rowDataProvider, images, responseProcessor, m_isKMMEngineEnabled);
            }
            else
            {
                // An update targets the existing row id, while an addition above has none to send.
                return m_gridCallFactory.createUpdateRowCall(callContext, m_sourceId, rowChange.getRowId(), rowDataProvider, images, responseProcessor, m_isKMMEngineEnabled);
            }
        }
    }
}
