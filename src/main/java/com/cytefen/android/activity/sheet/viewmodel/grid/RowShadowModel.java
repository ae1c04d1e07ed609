/*
 * Measures which columns and rows of the grid data fit into a given width and height at the data's
 * draw scale, and stores the index ranges together with the pixel extent clamped to those limits.
 * The constructor measures columns and then rows; either pass can be rerun later to update the
 * ranges in place. The remaining methods forward row, column, cell, scale, cache, text wrapper and
 * hierarchy lookups to the shared data object.
 */
package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.GridDisplayCache;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.text.TextWrapper;

/**
 * Contains information (i.e. range of columns and rows) about the data that
 * should be rendered in the grid view.
 **/
public final class RowShadowModel
{
    public final GridViewModelData m_data;
    public int m_firstColumn;
    public int m_lastColumn;
    public int m_firstRow;
    public int m_lastRow;
    public float m_width;
    public float m_height;

    public RowShadowModel(
            final GridViewModelData data,
            final int firstRow,
            final int lastRow,
            final float left,
            final float width,
            final float height,
            final int minVisibleRowCount)
    {
        // m_data is assigned first because both measuring passes read columns, rows and the draw
        // scale through it.
        m_data = data;
        measureColumns(left, width);
        measureRows(firstRow, lastRow, height, minVisibleRowCount);
    }

    public final void measureRows(final int firstRow, final int lastRow, float height, final int minVisibleRowCount)
    {
        m_firstRow = firstRow;
        m_height = 0;
        int count = 0;
        // Stops at the first limit reached: lastRow is passed, minVisibleRowCount rows have been
        // counted, or the height reaches the target. Rows under a collapsed parent are skipped and
        // not counted, and if no row is counted m_lastRow keeps its earlier value.
        for (int i = firstRow; i <= lastRow; ++i)
        {
            if (count >= minVisibleRowCount)
            {
                break;
            }
            if (m_height >= height)
            {
                break;
            }
            GridRow row = m_data.getGridRow(i);
            if (!row.isChildOfCollapsedParent())
            {
                float rowHeight = row.getScaledHeight(getDrawScale());
                ++count;

                // The last row allowed by minVisibleRowCount only counts at half its height.
                if (count == minVisibleRowCount)
                {
                    rowHeight /= 2.0F;
                }
                // With minVisibleRowCount 3, rows of 40 each and ample height, the total is 40 +
                // 40 + 20 = 100.
                m_height += rowHeight;
                m_lastRow = i;
            }
        }
        // The last row added may overshoot the target, so the total is clamped to it.
        m_height = Math.min(m_height, height);
    }

    public final void measureColumns(float left, final float width)
    {
        // -1 means no column was found; both stay -1 if every column is hidden or ends before
        // 'left'.
        m_firstColumn = -1;
        m_lastColumn = -1;
        m_width = 0;
        float x = 0;

        final int columnCount = m_data.getColumnCount();
        // Starts at index 1, so column 0 is never measured; hidden columns add no width.
        for (int i = 1; i < columnCount; ++i)
        {
            final ColumnViewModel column = getColumn(i);
            if (column.isHidden())
            {
                continue;
            }
            final float columnWidth = column.getScaledWidth(getDrawScale());
            x += columnWidth;
            // x is the right edge of the current column, so a column cut by 'left' is still
            // included: with widths 100 and 100 and left 150, column 1 ends at 100 and is skipped,
            // while column 2 ends at 200 and becomes the first column.
            if (x < left)
            {
                continue;
            }
            if (m_firstColumn == -1)
            {
                m_firstColumn = i;
            }
            m_lastColumn = i;
            m_width += columnWidth;
            // The column that pushes the width past the limit is still kept as the last column
            // before the loop stops; the width is clamped after the loop.
            if (m_width > width)
            {
                break;
            }
        }
        m_width = Math.min(m_width, width);
    }

    public float getWidth()
    {
        return m_width;
    }

    public float getHeight()
    {
        return m_height;
    }

    public int getFirstRow()
    {
        return m_firstRow;
    }

    public int getLastRow()
    {
        return m_lastRow;
    }

    public int getFirstColumn()
    {
        return m_firstColumn;
    }

    public int getLastColumn()
    {
        return m_lastColumn;
    }

    public GridRow getRow(int index)
    {
        return m_data.getGridRow(index);
    }

    public ColumnViewModel getColumn(int index)
    {
        return m_data.getColumn(index);
    }

    public CellViewModel getCell(int rowIndex, int colIndex)
    {
        return m_data.getCell(rowIndex, colIndex);
    }

    public DrawScale getDrawScale()
    {
        return m_data.getDrawScale();
    }

    public GridDisplayCache.ScaledCache getScaledDisplayCache()
    {
        return m_data.getScaledDisplayCache();
    }

    public TextWrapper getTextWrapper()
    {
        return m_data.getTextWrapper();
    }

    public boolean hasHierarchy()
    {
        return m_data.hasHierarchy();
    }

}
