package com.cytefen.android.model;

import android.util.Pair;

import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper;
import com.cytefen.android.framework.sheetengine.changelist.SheetRowChangeWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.util.Assume;
import com.cytefen.smsheet.Changelist;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.DisplayValue;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntObjectProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Represents an editor of specific row content.
 */
public final class RowContentEditor extends RowEditor
{
    /**
     * Shared by every CellEditor this row opens, so images chosen in earlier cells stay recorded
     * after their editors close.
     */
    public final CellEditor.Listener m_cellEditorListener = new CellEditor.Listener()
    {
        @Override
        public void setCellImage(int sheetEngineColumnIndex, UploadStreamProvider image, boolean cropImage)
        {
            if (image != null)
            {
                // Keeps at most one image per column; a second image for the same column replaces
                // the first.
                m_images.put(sheetEngineColumnIndex, new Pair<UploadStreamProvider, Boolean>(image, cropImage));
            }
            else
            {
                // A null image means the column's image was removed, so its upload entry is
                // dropped.
                m_images.remove(sheetEngineColumnIndex);
            }
        }

        @Override
        public void onDone()
        {
            // Expects a cell to be under edit when done is signalled; clearing the field lets the
            // next editCell start a fresh editor.
            Assume.notNull(m_cellEditor).close();
            m_cellEditor = null;
        }
    };

    /**
     * Maps sheet engine column indexes to cell images and their crop flags.
     */
    public final TIntObjectMap<Pair<UploadStreamProvider, Boolean>> m_images;

    /**
     * Non-{@code null} iff currently some cell is being edited.
     */
    public CellEditor m_cellEditor;

    /**
     * Initializes new instance of this class for the specified row index.
     *
     * @param callFactory provides source ({@code /sheets/id} vs {@code /reports/id}) specific request calls
     * @param rowIndex index of the row which is edited
     *
     * @throws IllegalArgumentException if {@code rowIndex} is negative
     */
    public RowContentEditor(SheetEngineWrapper sheetEngineWrapper, GridEditor gridEditor, int rowIndex, long sourceId, GridCallFactory callFactory)
    {
        super(sheetEngineWrapper, gridEditor, rowIndex, sourceId, callFactory);
        // Checked after super because Java requires the super call to come first.
        if (rowIndex < 0)
            throw new IllegalArgumentException("invalid row index");

        m_images = new TIntObjectHashMap<>();
    }

    @Override
    public boolean isEmpty()
    {
        // The row counts as empty only if the base editor has no change and the open cell editor,
        // if any, has none either.
        return super.isEmpty() && (m_cellEditor == null || !m_cellEditor.hasChange());
    }

    /**
     * @return the editor of the currently edited cell or {@code null} if no cell is being edited
     */
    public CellEditor getCellEditor()
    {
        return m_cellEditor;
    }

    /**
     * Begins editing of specified cell.
     *
     * @param sheetEngineColumnIndex the column index
     * @param editListener an optional edit listener to react to edit events
     * @param cellEmpty {@code true} iff the specified cell is empty
     * @param choiceValues {@code null} or strings with values for a choice column
     * @param choiceMessages {@code null} or messages with values for a choice column
     * @param multiContact {@code true} iff this column supports multiple contacts
     *
     * @throws IllegalStateException if another cell is currently edited and has unapplied and undiscarded change
     */
    public void editCell(int sheetEngineColumnIndex, CellEditor.EditListener editListener, boolean cellEmpty, String[] choiceValues,
            DisplayValue.Message[] choiceMessages, boolean multiContact)
    {
        if (m_cellEditor != null)
        {
            // Reopening the same column is a no-op: the pending edit is kept and editListener is
            // not added.
            if (m_cellEditor.getSheetEngineColumnIndexAsInt() == sheetEngineColumnIndex)
                return;

            // Switching cells with a pending change throws rather than dropping it; an unchanged
            // editor is just closed.
            if (m_cellEditor.hasChange())
                throw new IllegalStateException("currently edited cell in row " + getRowIndex() + ", column " + sheetEngineColumnIndex +
                        " has unapplied and undiscarded change");

            m_cellEditor.close();
        }

        final CellEditor cellEditor = new CellEditor(getSheetEngineWrapper(), getGridEditor(), m_cellEditorListener, getRowIndex(), sheetEngineColumnIndex, cellEmpty,
                                                     choiceValues, choiceMessages, multiContact);
        // The listener is attached before the editor is published through m_cellEditor.
        cellEditor.addListener(editListener);
        m_cellEditor = cellEditor;
    }

    // implementation of base class behavior -------------------------------------------------------


    @Override
    public void clear()
    {
        super.clear();

        m_images.clear();

        if (m_cellEditor != null)
        {
            m_cellEditor.close();
            m_cellEditor = null;
        }
    }

    @Override
    public void onRevertEdits(ChangeListWrapper originalChanges)
    {
        // Images are dropped on every revert, even when no cell is being edited.
        m_images.clear();

        if (m_cellEditor == null)
        {
            // not editing any cell of this row
            return;
        }

        if (originalChanges == null)
        {
            m_cellEditor.onRevertCellEdit(false);
            return;
        }

        final SheetRowChangeWrapper rowChange = (SheetRowChangeWrapper) originalChanges;
        // For an added row the cell editor is not told about the revert; otherwise it learns
        // whether its column was among the changed cells.
        if (rowChange.getChangeType() != Changelist.RowChange.Type.Added)
        {
            // check whether the currently edited cell is among the changed cells
            boolean contains = GridEditor.getChangedCellIndexes(getSheetEngineWrapper(), rowChange).contains(m_cellEditor.getSheetEngineColumnIndexAsInt());
            m_cellEditor.onRevertCellEdit(contains);
        }
    }

    @Override
    public void onDiscardChanges()
    {
        if (m_cellEditor == null)
        {
            // not editing any cell of this row
            return;
        }

        // The revert runs before the discard.
        m_cellEditor.onRevertCellEdit(false);
        m_cellEditor.onDiscardChanges();
    }

    @Override
    public Collection<CellImageUpload> getCellsImages()
    {
        if (m_images.isEmpty())
            return Collections.emptyList();

        final ArrayList<CellImageUpload> result = new ArrayList<>(m_images.size());
        // One ColumnInfo is refilled for each entry and closed after the loop, so columnId is read
        // before the next entry overwrites it.
        try (ColumnInfo columnInfo = new ColumnInfo())
        {
            m_images.forEachEntry(new TIntObjectProcedure<Pair<UploadStreamProvider, Boolean>>()
            {
                @Override
                public boolean execute(int sheetEngineColumnIndex, Pair<UploadStreamProvider, Boolean> imageAndCropFlag)
                {
                    getColumnInfo(sheetEngineColumnIndex, columnInfo);
                    result.add(new CellImageUpload(columnInfo.columnId, imageAndCropFlag.first.getFileName(), imageAndCropFlag.first, imageAndCropFlag.second));
                    // Returning true keeps the iteration going over every entry.
                    return true;
                }
            });
        }

        result.trimToSize();
        return result;
    }
}
