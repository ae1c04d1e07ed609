package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.model.ParsedMultiFreeList;
import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper;
import com.cytefen.android.framework.sheetengine.changelist.SheetRowChangeWrapper;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.GridEditor;
import com.cytefen.android.model.RowContentEditor;
import com.cytefen.android.model.RowEditor;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Changelist;
import com.cytefen.smsheet.DisplayValue;

import java.util.List;

/**
 * Tracks and manages editing a given cell on a &#064;{@link GridViewModel}'s associated &#064;{@link com.cytefen.android.model.Grid}.
 */
public final class EditContext
{
    /**
     * Captures the grid and its current data once, so this context keeps the data instance it was
     * given. The listener is attached only if a cell edit is already under way at construction.
     */
    public EditContext(GridViewModel gridViewModel)
    {
        m_gridViewModel = gridViewModel;
        m_grid = gridViewModel.getGrid();
        m_gridViewModelData = gridViewModel.getCurrentData();
        CellEditor cellEditor = getCellEditor();
        if (cellEditor != null)
        {
            cellEditor.addListener(m_editListener);
        }
    }

    // Keeps the grid model in sync with the cell editor.
    public final CellEditor.EditListener m_editListener = new CellEditor.EditListener()
    {
        // The model is updated before listeners are told, so the row redraw reads the newly parsed
        // value. Listeners get the view-model row, which is the engine row + 1.
        @Override
        public void onParse(CellEditor editor)
        {
            updateCellFromEditor();
            m_gridViewModel.getListener().onRowChanged(getRowViewModelIndex(editor));
        }

        // Both apply and revert reload the cell from the sheet engine, because after either one
        // the engine holds the value to show.
        @Override
        public void onApplyCellChangeToSheet(CellEditor editor)
        {
            // Row has been persisted to the Sheet Engine Editor
            updateCellFromSheet(editor.getSheetEngineRowIndexAsInt(), editor.getSheetEngineColumnIndexAsInt());
        }

        @Override
        public void onRevertCellChange(CellEditor editor)
        {
            updateCellFromSheet(editor.getSheetEngineRowIndexAsInt(), editor.getSheetEngineColumnIndexAsInt());
        }
    };

    @Override
    public String toString()
    {
        return "EditContext{" + "RowCellEditor=" + getRowCellEditor() + ", CellEditor=" + getCellEditor() + '}';
    }

    /**
     * @return true if the editor supports the view type of the current cell
     */
    public boolean supportsViewType(int viewType)
    {
        // False when no cell is being edited or when the edited column is outside the grid's
        // columns.
        CellEditor cellEditor = getCellEditor();

        if (cellEditor == null)
        {
            return false;
        }

        int column = getColumnViewModelIndex(cellEditor);
        if (m_gridViewModelData.isValidGridColumn(column))
        {
            return m_gridViewModelData.getColumn(column).supportsViewType(viewType);
        }
        return false;
    }

    /**
     * Detaches the edit listener from the current cell editor.
     */
    public void destroy()
    {
        cleanup();
    }

    public boolean hasEdits()
    {
        // True only while a row edit is open and its row editor reports content.
        RowContentEditor rowCellEditor = getRowCellEditor();
        return rowCellEditor != null && !rowCellEditor.isEmpty();
    }

    /**
     * Inserts a new card to the sheet engine, updates the current &#064;{@link GridViewModel}'s data, and enters editing mode.
     */
    public long onInsertNewCard(AddCardParams params)
    {
        // The engine row is added first. Its engine row index is then mirrored into the model, and
        // what addRowToModel returns is passed back.
        RowEditor rowEditor = m_grid.getEditor().addCardAndEdit(params);
        return m_gridViewModelData.addRowToModel(m_grid, rowEditor.getRowIndex());
    }

    /**
     * Inserts a new row at the end of the sheet and enters editing mode.
     *
     * @see GridViewModelData#addRowToModel(Grid, int)
     */
    public long onAddNewRowAtEnd()
    {
        RowEditor rowEditor = m_grid.getEditor().addRowAndEditContent();
        return m_gridViewModelData.addRowToModel(m_grid, rowEditor.getRowIndex());
    }


    /**
     * Initiates editing of the entire row, unless that row is already being edited.
     */
    public void editRow(int rowViewModelIndex)
    {
        // View-model rows are engine rows shifted by one: view-model row 5 is engine row 4. Only
        // one row is edited at a time. Asking for the same row again does nothing, and asking for
        // another row throws.
        final int rowIndex = rowViewModelIndex - 1;
        RowEditor rowCellEditor = getRowCellEditor();
        if (rowCellEditor != null)
        {
            int editRowIndex = rowCellEditor.getRowIndex();
            if (editRowIndex == rowIndex)
            {
                // already editing. nothing to do.
                return;
            }
            else
            {
                throw new IllegalStateException("cannot edit row " + rowIndex + " while already editing row " + editRowIndex);
            }
        }
        else
        {
            m_grid.getEditor().editRow(rowIndex);
        }
    }

    /**
     * Unlike editRow, a conflict here is reported to metrics and returns false instead of
     * throwing. A cell is allowed when no row is edited, or when the row matches and either no
     * cell or the same cell is being edited.
     */
    public boolean canEditCell(int rowViewModelIndex, int columnViewModelIndex)
    {
        // Before we check to see if we can edit this cell ensure the grid is in a good state.
        // verifyEditingState checks state within the sheet engine.
        if (!m_grid.getEditor().verifyEditingState())
        {
            return false;
        }

        Integer editRowIndex = getEditRowIndex();

        if (editRowIndex == null)
        {
            return true;
        }

        if (rowViewModelIndex != editRowIndex)
        {
            MetricsReporter.getInstance().reportException(new IllegalStateException("cannot edit cell"), "cannot edit row %d while already editing row %d", rowViewModelIndex, getEditRowIndex());

            return false;
        }

        Integer editCellIndex = getEditCellIndex();

        if (editCellIndex == null)
        {
            return true;
        }

        if (editCellIndex != columnViewModelIndex)
        {
            MetricsReporter.getInstance().reportException(new IllegalStateException("cannot edit cell"), "cannot edit cell %d while already editing cell %d", columnViewModelIndex, getEditCellIndex());

            return false;
        }

        return true;
    }

    public boolean isEditingCell(int rowViewModelIndex, int columnViewModelIndex)
    {
        // True only for the exact cell being edited. False when no edit is in progress.
        Integer editRowIndex = getEditRowIndex();
        Integer editCellIndex = getEditCellIndex();

        return editRowIndex != null && rowViewModelIndex == editRowIndex && editCellIndex != null && columnViewModelIndex == editCellIndex;
    }

    /**
     * Returns true if the specified cell can be edited within the row edit that is already in progress.
     */
    public boolean canEditCellAndEnsureRowEditStarted(int rowViewModelIndex, int columnViewModelIndex)
    {
        // Unlike canEditCell, this skips the engine state check, reports nothing, and returns
        // false when no row edit exists.
        Integer editRowIndex = getEditRowIndex();
        Integer editCellIndex = getEditCellIndex();

        // If no row is being edited, or a different row is, then the requested cell is not editable.
        if (editRowIndex == null || rowViewModelIndex != editRowIndex)
        {
            return false;
        }

        // If an edit cell index is present but doesnt match, then the requested cell is not editable.
        if (editCellIndex != null && columnViewModelIndex != editCellIndex)
        {
            return false;
        }

        // Otherwise the cell can be edited.
        return true;
    }



    /**
     * Returns the edit row model index or null if an edit session is not in progress.
     */
    public Integer getEditRowIndex()
    {
        RowEditor rowCellEditor = getRowCellEditor();
        if (rowCellEditor == null)
        {
            return null;
        }
        else
        {
            // Converts the engine row index to the view-model index.
            return rowCellEditor.getRowIndex() + 1;
        }
    }

    /**
     * Starts editing the given cell of the row being edited.
     */
    public void editCell(int columnViewModelIndex)
    {
        // Requires a row edit in progress. The row comes from the row editor, not from the caller.
        int rowViewModelIndex = Assume.notNull(getRowCellEditor()).getRowIndex() + 1;

        ColumnViewModel sourceColumn = m_gridViewModelData.getSourceColumn(rowViewModelIndex, columnViewModelIndex);
        // The cell at this position is expected to be a MainGridCell, and any other cell type
        // fails the cast.
        MainGridCell cell = (MainGridCell) m_gridViewModelData.getCell(rowViewModelIndex, columnViewModelIndex);

        // The editor takes the engine column (view-model column minus one) and this context's own
        // listener, so the parse, apply and revert callbacks come back here.
        Assume.notNull(getRowCellEditor()).editCell(
            columnViewModelIndex - 1,
            m_editListener,
            cell.canInputImage(),
            sourceColumn.getOptions(),
            sourceColumn.getMessages(),
            sourceColumn.isValidated());
    }

    public void removeHyperlinkIfNeeded()
    {
        // Runs only during a cell edit on a cell that already had a hyperlink before this edit.
        CellEditor cellEditor = getCellEditor();

        if (cellEditor == null)
        {
            return;
        }

        if (cellEditor.getCellHyperlink() == null || cellEditor.getWasHyperlinkCreated())
        {
            // When a hyperlink was created during edit, leave it intact.
            return;
        }

        // Apply any implicit changes -- if the cell value contains a hyperlink, then we need to remove the hyperlink
        // and replace it with just the link text.
        Integer columnViewModelIndex = getEditCellIndex();

        if (columnViewModelIndex == null)
        {
            return;
        }

        // Empty text is always re-parsed. Non-empty text is handled only for columns supporting
        // view type 16 or 32, whose options are assumed non-null.
        String link = cellEditor.getEditText();
        if (StringUtil.isEmpty(link))
        {
            cellEditor.parseInput(link, false);
        }
        else if (supportsViewType(16) || supportsViewType(32))
        {
            int rowViewModelIndex = Assume.notNull(getRowCellEditor()).getRowIndex() + 1;
            ColumnViewModel sourceColumn = m_gridViewModelData.getSourceColumn(rowViewModelIndex, columnViewModelIndex);

            String[] validValues = Assume.notNull(sourceColumn.getOptions());
            if (!sourceColumn.allowsMultipleValues())
            {
                // A single value is re-parsed only when it matches an option, ignoring case. Any
                // other text leaves the cell unchanged.
                for (String validValue : validValues)
                {
                    if (validValue.equalsIgnoreCase(link))
                    {
                        cellEditor.parseInput(link, false);
                        break;
                    }
                }
            }
            else
            {
                // Get the parsed list from the cell editor's current cell value.
                ParsedMultiFreeList parsedList = CellValue.getParsedMultiFreeList(cellEditor.getCellValue());

                // A null parsed list leaves the cell unchanged. The list is re-applied only when
                // every item matched an option, so one freeform item stops it.
                if (parsedList != null)
                {
                    List<ParsedMultiFreeList.FreeListItem> items = parsedList.getItems();
                    for (int i = 0, count = items.size(); i < count; i++)
                    {
                        ParsedMultiFreeList.FreeListItem item = items.get(i);
                        if (item.getIndex() == null)
                        {
                            // A freeform value that matches no option; leave the cell as it is.
                            return;
                        }
                    }

                    // Re-apply the parsed list through the cell editor.
                    cellEditor.setParsedMultiFreeList(parsedList, false);
                }
            }
        }
    }

    // Called to complete an edit session.
    public void stopEdit()
    {
        // Meant to be called only while a cell is being edited, since both indexes are assumed
        // non-null.
        stopEdit(Assume.notNull(getEditRowIndex()), Assume.notNull(getEditCellIndex()));
    }

    public void stopEdit(int rowViewModelIndex, int columnViewModelIndex)
    {
        // Does nothing unless this is the cell being edited. Only the listener is detached, and
        // the row edit itself stays open.
        if (isEditingCell(rowViewModelIndex, columnViewModelIndex))
        {
            // Detaches the listener from the CellEditor
            cleanup();
        }
    }

    /**
     * Returns true if the sheet is in an editing state.
     */
    public boolean isSheetEditorActive()
    {
        return m_grid.getEditor().getSheetEditorWrapper() != null;
    }

    /**
     * Returns the edit cell model index or null if an edit session is not in progress.
     */
    public Integer getEditCellIndex()
    {
        CellEditor cellEditor = getCellEditor();
        return cellEditor != null ? getColumnViewModelIndex(cellEditor) : null;
    }

    /**
     * Returns the current cell editor if an editing session is active, otherwise returns null.
     */
    public CellEditor getCellEditor()
    {
        RowContentEditor rowCellEditor = getRowCellEditor();
        return rowCellEditor != null ? rowCellEditor.getCellEditor() : null;
    }

    /**
     * Discard the edits from the last checkpoint and revert all changes made in Sheet Engine.
     */
    public void revertEdits()
    {
        // The pending cell edit is dropped before the engine reverts. The returned change list is
        // not inspected, only closed.
        discardEditsFromLastCheckPoint();
        ChangeListWrapper revertedChanges = m_grid.getEditor().revertEdits();
        if (revertedChanges != null)
        {
            revertedChanges.close();
        }
    }

    /**
     * Discard the edits from the last checkpoint.
     */
    public void discardEditsFromLastCheckPoint()
    {
        CellEditor cellEditor = getCellEditor();
        if (cellEditor != null)
        {
            cellEditor.onRevertCellEdit(false);
        }
    }

    /**
     * Updates the cell value model with values from the editor.
     * Used from the &#064;{@link com.cytefen.android.model.CellEditor.EditListener}, called from parse.
     */
    public void updateCellFromEditor()
    {
        CellEditor cellEditor = getCellEditor();

        // No-op when no cell is being edited.
        if (cellEditor == null)
        {
            return;
        }

        m_gridViewModelData.updateCellValue(Assume.notNull(m_gridViewModel.getCellDrawMeasure()), cellEditor.getCellValue(), cellEditor.getCellDate(), cellEditor.getCellHyperlink(), getRowViewModelIndex(cellEditor),
                                            getColumnViewModelIndex(cellEditor));
    }

    /**
     * Put the model in a state where the editor is no longer editing the cells. Prevent any further editing
     */
    public void abandonEditsAndExitEditMode()
    {
        // Exiting edit mode at the end runs even when no row is being edited.
        GridEditor gridEditor = m_grid.getEditor();

        RowEditor rowEditor = getRowCellEditor();
        if (rowEditor != null)
        {
            // The engine row index is read before the revert.
            int rowIndex = rowEditor.getRowIndex();
            // try-with-resources closes the change list and skips the close when it is null.
            try (ChangeListWrapper changeListWrapper = gridEditor.revertEdits())
            {
                if (changeListWrapper instanceof SheetRowChangeWrapper)
                {
                    // Update the Model from the Sheet Engine data
                    SheetRowChangeWrapper changeWrapper = (SheetRowChangeWrapper) changeListWrapper;

                    // Reverting an added row drops it from the engine, so the model row at engine
                    // index + 1 is deleted too.
                    if (changeWrapper.getChangeType() == Changelist.RowChange.Type.Added)
                    {
                        // Remove added row from the model.
                        // Use the sheet engine index as it should line up with the model index.
                        // Note: If the model doesn't have the same order as sheet engine, this will fail.
                        m_gridViewModelData.deleteRowFromModelAndRecalculateTiles(rowIndex + 1);
                    }
                    else if (changeWrapper.getChangeType() == Changelist.RowChange.Type.Modified)
                    {
                        // Only cells the engine reports as changed are refreshed, and a null list
                        // refreshes none.
                        List<Integer> indexList = GridEditor.getChangedCellIndexes(m_grid.getSheetEngineWrapper(), changeWrapper);

                        if (indexList != null)
                        {
                            for (int cellIndex : indexList)
                            {
                                // Index of the cell that has been added/changed/removed in the engine.
                                // Update the android model based on the cell from the sheet engine
                                updateCellFromSheet(rowIndex, cellIndex);
                            }
                        }
                    }
                }
            }
        }
        // Exit edit mode.
        gridEditor.abandonEdits();
    }

    public static int getRowViewModelIndex(CellEditor cellEditor)
    {
        // View-model indexes are always one higher than engine indexes.
        return cellEditor.getSheetEngineRowIndexAsInt() + 1;
    }

    public static int getColumnViewModelIndex(CellEditor cellEditor)
    {
        return cellEditor.getSheetEngineColumnIndexAsInt() + 1;
    }

    public final RowContentEditor getRowCellEditor()
    {
        // Read live from the grid editor on every call. Null means no row edit is in progress.
        return m_grid.getEditor().getRowContentEditor();
    }

    public final void cleanup()
    {
        // Removes the listener only from the cell editor that is current at the moment of the
        // call.
        CellEditor cellEditor = getCellEditor();
        if (cellEditor != null)
        {
            cellEditor.removeListener(m_editListener);
        }
    }

    public final void updateCellFromSheet(int sheetEngineRowIndex, int sheetEngineColumnIndex)
    {
        // DisplayValue is closeable and is closed after each refresh.
        try (DisplayValue displayValue = new DisplayValue())
        {
            m_gridViewModelData.updateCellViewModelFromSheet(m_grid.getSheetEngineWrapper(), Assume.notNull(m_gridViewModel.getCellDrawMeasure()), displayValue,
                    sheetEngineRowIndex, sheetEngineColumnIndex);

            // Listeners get the view-model row, which is the engine row + 1.
            m_gridViewModel.getListener().onRowChanged(sheetEngineRowIndex + 1);
        }
    }
    
    public final GridViewModel m_gridViewModel;
    public final Grid m_grid;
    public final GridViewModelData m_gridViewModelData;
}
