package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.util.Assume;

/**
 * Encapsulates segments of edit state for a grid.
 */
public abstract class GridPartEditor {

    /**
     * Fixed at construction. Subclasses reach the shared editor and engine through the final
     * getters.
     */
    public final GridEditor m_gridEditor;
    public final SheetEngineWrapper m_sheetEngineWrapper;

    public GridPartEditor(SheetEngineWrapper sheetEngineWrapper, GridEditor gridEditor) {
        m_gridEditor = gridEditor;
        m_sheetEngineWrapper = sheetEngineWrapper;
    }

    public final GridEditor getGridEditor() {
        return m_gridEditor;
    }

    public final SheetEngineWrapper getSheetEngineWrapper() {
        return m_sheetEngineWrapper;
    }

    /**
     * Clears the pending edits from this part.
     */
    public void clear() {
    }

    /**
     * @return The commit call object from this edit part.
     */
    public abstract GridEditor.EditCommitCall makeCall(boolean includeRefs, boolean includeTransactionRefs);

    /**
     * Returns whether the grid's sheet editor holds no edits.
     */
    public boolean isEmpty() {
        // Reflects the whole grid's sheet editor, not just this part, so one part's edits make
        // every part report non-empty unless it overrides this.
        return Assume.notNull(m_gridEditor.getSheetEditorWrapper()).isEmpty();
    }

    /**
     * Called when a set of changes is reverted.
     */
    public void onRevertEdits(ChangeListWrapper wrapper) {
    }

    /**
     * Called when pending changes are discarded.
     */
    public void onDiscardChanges() {
    }
}
