/*
 * Edits one column of a grid and commits the edit as a remote UpdateColumnCall. makeCall(boolean,
 * boolean) builds a ColumnEditCommitCall. That call reads the grid editor's pending changes,
 * requires a Modified column change, and creates the remote call with a data provider from the
 * sheet engine. Responses go to ColumnEditResponseProcessor, which records the returned version.
 * In end(), it stores the result of grid.updateVersion as its modified-by-others flag and stamps
 * the refresh time only when that flag is false. handleResult then combines the Boolean outcome
 * with the collected change descriptors into an EditResult.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper;
import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper;
import com.cytefen.android.framework.sheetengine.changelist.SheetColumnChangeWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.request.ColumnDataProvider;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.model.remote.requests.ColumnEditCall;
import com.cytefen.android.model.remote.requests.SessionCallContext;
import com.cytefen.android.model.remote.requests.UpdateColumnCall;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.Changelist;
import com.cytefen.smsheet.StructuredObject;

public final class ColumnEditor extends GridPartEditor {
    public int m_idx;
    public final long m_sourceId;
    /**
     * Read once from the grid at construction; later changes to the grid setting do not affect
     * this editor.
     */
    public final boolean m_isKMMEngineEnabled;

    public ColumnEditor(SheetEngineWrapper sheetEngine, GridEditor gridEditor, int idx, long sourceId) {
        super(sheetEngine, gridEditor);
        m_idx = idx;
        m_sourceId = sourceId;
        m_isKMMEngineEnabled = getGridEditor().getGrid().isKMMSheetEngineEnabled();
    }

    public int getColumnIndex() {
        return m_idx;
    }

    @Override
    public GridEditor.EditCommitCall makeCall(boolean generateChangeVectors, boolean enqueueCommit) {
        return new ColumnEditCommitCall(generateChangeVectors, enqueueCommit);
    }

    public final ColumnEditCall makeCall(SessionCallContext session,
                                    SheetColumnChangeWrapper change,
                                    ColumnEditCall.ResponseProcessor responseProcessor) {
        // Only Modified changes are supported; any other change type stops the commit with an
        // IllegalStateException.
        if (change.getChangeType() != Changelist.ColumnChange.Type.Modified) {
            throw new IllegalStateException("Unexpected column change type " + change.getChangeType());
        }
        ColumnDataProvider dataProvider = change.createColumnDataProvider(getSheetEngineWrapper());
        return new UpdateColumnCall(session, m_sourceId, change.getColumnId(), dataProvider, responseProcessor, m_isKMMEngineEnabled);
    }

    public final class ColumnEditCommitCall extends GridEditor.EditCommitCall {
        public final ColumnEditResponseProcessor m_responseProcessor;
        public final ColumnEditCall m_call;

        public ColumnEditCommitCall(boolean generateChangeVectors, boolean enqueueCommit) {
            super(ColumnEditor.this.getGridEditor(), generateChangeVectors, enqueueCommit);
            m_responseProcessor = new ColumnEditResponseProcessor(generateChangeVectors, enqueueCommit);
            // getChanges must return non-null and is closed when this block ends, so the call is
            // built inside the block. The cast requires the pending changes to be a column change.
            try (ChangeListWrapper oldChanges = Assume.notNull(ColumnEditor.this.getGridEditor().getChanges())) {
                SheetColumnChangeWrapper change = (SheetColumnChangeWrapper) oldChanges;
                m_call = ColumnEditor.this.makeCall(ColumnEditor.this.getGridEditor().getGrid().getSession().getCallContext(), change, m_responseProcessor);
            }
        }

        @Override
        public AbstractCall<Boolean> getCall() {
            return m_call;
        }

        @Override
        public GridEditor.EditResult handleResult(Boolean result) {
            SheetChangeDescriptorWrapper changes = m_responseProcessor.getChanges();
            // A null result counts as a failed edit, the same as false.
            return new GridEditor.EditResult(result != null && result, null, false, changes, false);
        }
    }

    public final class ColumnEditResponseProcessor extends GridEditor.EditResponseProcessor implements ColumnEditCall.ResponseProcessor {
        /**
         * The column index is captured when the processor is created.
         */
        public final int m_idx = ColumnEditor.this.getColumnIndex();
        public long m_newVersion;
        /**
         * Stays false until end() runs, so isModifiedByOthers reports false before then.
         */
        public boolean m_modifedByOthers;

        public ColumnEditResponseProcessor(boolean requestChanges, boolean updateIfOrphaned) {
            super(ColumnEditor.this.getGridEditor(), requestChanges, updateIfOrphaned);
        }

        @Override
        public void setColumn(StructuredObject column, long cursor) {
            // the returned column is not read
        }

        @Override
        public void setVersion(long version) {
            m_newVersion = version;
        }

        @Override
        public boolean isModifiedByOthers() {
            return m_modifedByOthers;
        }

        @Override
        public void end() {
            Grid grid = ColumnEditor.this.getGridEditor().getGrid();
            // The grid takes the version from the response. Its boolean result decides whether the
            // edit counts as made by others; only otherwise is the refresh time set to the current
            // epoch milliseconds.
            m_modifedByOthers = grid.updateVersion(m_newVersion);
            if (!m_modifedByOthers) {
                grid.setLastRefreshedDate(System.currentTimeMillis());
            }
            // The base end() runs after the grid's version and refresh time are updated.
            super.end();
        }
    }
}
