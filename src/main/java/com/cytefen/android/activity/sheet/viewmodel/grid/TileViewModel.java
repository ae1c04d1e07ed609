/*
 * Tracks the rectangular block of rows and columns that one grid tile draws, grown cell by cell
 * through putCell and reset by clear. The row, column and cell accessors take indexes relative to
 * the tile's first row and column and add those offsets to reach absolute indexes in the shared
 * grid data. The inner MoveRowModel takes the sheet's move context whenever data is set and
 * answers, in the same tile-relative terms, whether cut rows or the drop row fall inside this
 * tile. setData must run before any accessor, since they all read m_data.
 */
package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.util.Assume;

/**
 * Stores the information about the square area of the cells that are being displayed on this Tile.
 */
public final class TileViewModel
{
    /**
     * -1 marks an empty tile; clear() restores this state.
     */
    public int m_firstRow = -1;
    public int m_lastRow = -1;
    public int m_firstColumn = -1;
    public int m_lastColumn = -1;
    public float m_leftOffset;
    public float m_topOffset;
    public GridViewModelData m_data;
    public DrawScale m_drawScale;
    public float m_realHeight;
    public float m_realWidth;
    /**
     * The row of the previous putCell call, so each row's height is added only once.
     */
    public int m_currentRow = -1;
    public final MoveRowModel m_moveRowModel;

    public TileViewModel()
    {
        m_moveRowModel = new MoveRowModel();
    }

    public void setData(GridViewModelData data)
    {
        m_data = data;
        // Refreshes the move context so that MoveRowModel follows the new data.
        m_moveRowModel.onDataChanged(data);
    }

    public GridViewModelData getData()
    {
        return m_data;
    }

    public ColumnViewModel getColumn(int columnIndex)
    {
        return m_data.getColumn(columnIndex + m_firstColumn);
    }

    public ColumnViewModel getSourceColumn(int rowIndex, int columnIndex)
    {
        // Returns null without a lookup when the translated row or column lies outside the grid.
        int column = columnIndex + m_firstColumn;
        int row = rowIndex + m_firstRow;
        if (!m_data.isValidGridColumn(column) || !m_data.isValidGridRow(row))
        {
            return null;
        }
        return m_data.getSourceColumn(row, column);
    }

    @SuppressWarnings("ConstantConditions")
    public RowViewModel getRow(int index)
    {
        return m_data.getRow(index + m_firstRow);
    }

    public CellViewModel getCell(int rowIndex, int columnIndex)
    {
        return m_data.getCell(rowIndex + m_firstRow, columnIndex + m_firstColumn);
    }

    public int getRowCount()
    {
        if (m_lastRow == -1 || m_firstRow == -1)
        {
            return 0;
        }
        // Inclusive range: first row 4 and last row 6 give 3 rows.
        return m_lastRow - m_firstRow + 1;
    }

    public int getColumnCount()
    {
        if (m_lastColumn == -1 || m_firstColumn == -1)
        {
            return 0;
        }
        return m_lastColumn - m_firstColumn + 1;
    }

    public boolean containsUnmeasuredRows()
    {
        // True if any grid row in the tile that is not under a collapsed parent still has a layout
        // request; action rows are ignored.
        for (int i = 0; i < getRowCount(); i++)
        {
            RowViewModel row = getRow(i);
            if (row instanceof GridRow && !row.isChildOfCollapsedParent() && row.isLayoutRequested())
            {
                return true;
            }
        }
        return false;
    }

    public int getFirstRow()
    {
        return m_firstRow;
    }

    public int getFirstColumn()
    {
        return m_firstColumn;
    }

    public int getLastRow()
    {
        return m_lastRow;
    }

    public int getLastColumn()
    {
        return m_lastColumn;
    }

    public float getLeftOffset()
    {
        return m_leftOffset;
    }

    public float getTopOffset()
    {
        return m_topOffset;
    }

    public MoveRowModel getMoveRowModel()
    {
        return m_moveRowModel;
    }

    public float getRealHeight()
    {
        return m_realHeight;
    }

    public float getRealWidth()
    {
        return m_realWidth;
    }

    public DrawScale getScale()
    {
        return m_drawScale;
    }

    public void setScale(DrawScale scale)
    {
        m_drawScale = scale;
    }

    public void setLeftOffset(float leftOffset)
    {
        m_leftOffset = leftOffset;
    }

    public void setTopOffset(float topOffset)
    {
        m_topOffset = topOffset;
    }

    public void putCell(int row, int column, float cellWidth, float cellHeight)
    {
        // The first call fixes the top-left corner, and each call overwrites the last row and
        // column, so the bottom-right corner comes from the most recent cell.
        if (m_firstRow == -1)
        {
            m_firstRow = row; // Expand tile first row
        }
        if (m_firstColumn == -1)
        {
            m_firstColumn = column; // Expand tile first column
        }
        m_lastRow = row; // Expand tile last row
        m_lastColumn = column; // Expand tile last column

        // Expand tile height using Row level
        if (m_currentRow == -1 || m_currentRow != row)
        {
            m_realHeight += cellHeight;
            m_currentRow = row;
        }

        // Expand tile real width using Column level
        if (m_firstRow == row)
        {
            m_realWidth += cellWidth;
        }
    }

    public void clear()
    {
        m_leftOffset = 0;
        m_topOffset = 0;
        m_realHeight = 0;
        m_realWidth = 0;
        m_currentRow = -1;
        // m_data, m_drawScale and the move context are left as they are, so the tile can be
        // refilled with the same data.
        m_firstRow = m_lastRow = m_firstColumn = m_lastColumn = -1;
    }

    public final class MoveRowModel
    {
        public SheetViewModel.SheetData.MoveContext m_moveContext;

        public void onDataChanged(GridViewModelData data)
        {
            // Only sheet data carries a move context; any other data leaves it null, which makes
            // every cut-row query return false.
            m_moveContext = data instanceof SheetViewModel.SheetData ? ((SheetViewModel.SheetData)data).getMoveContext() : null;
        }

        public boolean tileContainsCutRows()
        {
            // The offsets are relative to the tile's first row: tile rows 10 to 19 with cut rows
            // 15 to 25 give offsets 5 and 15, and since 5 < 10 and 15 >= 0 the tile overlaps the
            // cut rows.
            return cutRowsExists()
                    && getFirstCutRowOffset() < getRowCount()
                    && getLastCutRowOffset() >= 0;
        }

        /* isCutRow returns TRUE when rowIndex in between a cut row's
         * first index and last index, inclusive
         *
         * @param rowIndex is an offset from the tile's first row
         */
        public boolean isCutRow(int rowIndex)
        {
            // Inclusive on both ends, so a single cut row gives equal first and last offsets and
            // matches exactly that offset.
            return cutRowsExists()
                    && getFirstCutRowOffset() <= rowIndex
                    && rowIndex <= getLastCutRowOffset();
        }

        public boolean tileContainsFirstCutRow()
        {
            if (!cutRowsExists())
            {
                return false;
            }

            int firstCutRowOffset = getFirstCutRowOffset();
            return firstCutRowOffset >= 0 && firstCutRowOffset < getRowCount();
        }

        public boolean tileContainsLastCutRow()
        {
            if (!cutRowsExists())
            {
                return false;
            }

            int lastCutRowOffset = getLastCutRowOffset();
            return lastCutRowOffset >= 0 && lastCutRowOffset < getRowCount();
        }

        public boolean tileContainsLastColumnBelongingToCutRows()
        {
            // True whenever cut rows exist and the tile reaches the grid's last column, whatever
            // rows the tile covers.
            return cutRowsExists() && m_lastColumn == m_data.getColumnCount() - 1;
        }

        public boolean isDropRow(RowViewModel row)
        {
            if (!cutRowsExists())
            {
                return false;
            }

            // The context is known to be non-null here because cutRowsExists() returned true
            // above.
            int selectedRowContextIndex = Assume.notNull(m_moveContext).getDropRowIndex();

            if (row instanceof GridRow)
            {
                return ((GridRow) row).getViewModelIndex() == selectedRowContextIndex;
            }
            else if (row instanceof ActionRow)
            {
                // An action row matches when the drop index equals the grid row count plus one.
                return m_data.getGridRowCount() + 1 == selectedRowContextIndex;
            }
            return false;
        }

        public boolean hasDropRow()
        {
            if (m_moveContext == null)
            {
                return false;
            }

            int dropRowIndex = m_moveContext.getDropRowIndex();
            // Compares absolute indexes rather than offsets and does not require cut rows to
            // exist.
            return dropRowIndex >= m_firstRow && dropRowIndex <= m_lastRow;
        }

        public final int getFirstCutRowOffset()
        {
            return Assume.notNull(m_moveContext).getFirstCutRowIndex() - m_firstRow;
        }

        public final int getLastCutRowOffset()
        {
            // The last offset comes from the last visible cut row, while the first offset comes
            // from the first cut row.
            return Assume.notNull(m_moveContext).getLastVisibleCutRowIndex() - m_firstRow;
        }

        public boolean cutRowsExists()
        {
            return m_moveContext != null && m_moveContext.hasCutRow();
        }
    }

}
