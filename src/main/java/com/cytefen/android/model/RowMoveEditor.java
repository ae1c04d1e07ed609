package com.cytefen.android.model;

import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;

/**
 * Editor of row movements.
 */
public final class RowMoveEditor extends RowEditor
{
    /**
     * Index of the cut row (not the insert row like {@link #getRowIndex} provides).
     */
    public final int m_cutRowIndex;

    /**
     * Initializes new instance of this class.
     *
     * @param sheetEngineWrapper the built-in sheet engine wrapper
     * @param gridEditor the main grid controller
     * @param cutRowIndex index of the row which is moved
     * @param sourceId represents the source of the grid
     * @param callFactory provides source ({@code /sheets/id} vs {@code /reports/id}) specific request calls
     */
    public RowMoveEditor(SheetEngineWrapper sheetEngineWrapper, GridEditor gridEditor, int cutRowIndex, long sourceId, GridCallFactory callFactory)
    {
        // Starts with index -1 until pasteBeforeRow places the cut row.
        super(sheetEngineWrapper, gridEditor, -1, sourceId, callFactory);
        m_cutRowIndex = cutRowIndex;
    }

    /**
     * Moves the cut row into new position before specified row.
     *
     * @param rowIndex index of the row before which the cut row should be pasted
     *
     * @return id of moved row
     */
    public long pasteBeforeRow(int rowIndex)
    {
        SheetEngineWrapper sheetEngineWrapper = getSheetEngineWrapper();
        // The id is read before the move because the cut row's index changes; the new index is
        // then found by that id.
        long movedRowId = sheetEngineWrapper.rowIdByIndex(m_cutRowIndex);
        getGridEditor().getSheetEditorWrapper().moveRow(m_cutRowIndex, rowIndex);
        setRowIndex(sheetEngineWrapper.findRowById(movedRowId));

        return movedRowId;
    }
}
