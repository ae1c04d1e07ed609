/*
 * A top-level grid row that holds a display name and a height measured elsewhere. Every structural
 * query returns a constant: level 0, always expanded, never expandable, blank, locked or hidden
 * under a collapsed parent. The height is stored by setMeasuredHeight and multiplied by the grid
 * scale when drawn.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;

/**
 * View model for action row view
 */
public final class ActionRow extends RowViewModel {

    /** Display name */
    public final String m_name;

    /**
     * Unscaled height. It stays 0 until setMeasuredHeight is called, so getScaledHeight returns 0
     * before the row is measured.
     */
    public float m_measuredHeight;

    /**
     * Creates an instance
     * @param name display name
     * @param cellCount number of cells in the row
     */
    public ActionRow(String name, int cellCount) {
        super(cellCount);

        m_name = name;
    }

    @Override
    public <T extends RowViewModel.Visitor> T accept(T visitor) {
        visitor.visit(this);
        // Returning the visitor lets a caller read its result in the same expression.
        return visitor;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public void setMeasuredHeight(float measuredHeight) {
        m_measuredHeight = measuredHeight;
    }

    @Override
    public float getMeasuredHeight() {
        return m_measuredHeight;
    }

    @Override
    public float getScaledHeight(DrawScale drawScale) {
        return m_measuredHeight * drawScale.getGridScale();
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isAllowExpand() {
        return false;
    }

    @Override
    public boolean isBlank() {
        return false;
    }

    @Override
    public boolean isChildOfCollapsedParent() {
        return false;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isSelectionUnlocked() {
        return false;
    }
}
