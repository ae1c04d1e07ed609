/*
 * Row view model for the column header: it stores only a measured height, scaled by the
 * column-header scale. Every selection, lock, blank and hierarchy query returns a fixed answer, so
 * the header is never selectable, locked, indented or collapsible.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;

/**
 * Row view model for column header
 */
public final class HeaderRow extends RowViewModel
{
    public float m_measuredHeight;

    public HeaderRow(int cellsInRow)
    {
        super(cellsInRow);
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public void setMeasuredHeight(float height)
    {
        m_measuredHeight = height;
    }

    @Override
    public float getMeasuredHeight()
    {
        return m_measuredHeight;
    }

    @Override
    public float getScaledHeight(DrawScale scale)
    {
        // Uses the column-header scale, not the grid scale that GridRow uses.
        return m_measuredHeight * scale.getColumnHeaderScale();
    }

    @Override
    public boolean isSelectionUnlocked()
    {
        return false;
    }

    @Override
    public boolean isBlank()
    {
        return false;
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public int getLevel()
    {
        return 0;
    }

    @Override
    public boolean isAllowExpand()
    {
        return false;
    }

    /**
     * Always reports expanded, so the header is never treated as collapsed.
     */
    @Override
    public boolean isExpanded()
    {
        return true;
    }

    @Override
    public boolean isChildOfCollapsedParent()
    {
        return false;
    }
}
