/*
 * Base for preview rows: a fixed array of cells indexed by column and sized once at construction,
 * plus a measured height. getScaledHeight multiplies that height by the draw scale, so a height of
 * 40 at scale 1.5 gives 60.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

abstract class PreviewRow {

    /**
     * The column must lie in 0 to numColumn minus 1, because the array is never resized.
     */
    final void setCell(int column, PreviewCell cell) {
        m_cells[column] = cell;
    }

    final PreviewCell getCell(int column) {
        return m_cells[column];
    }

    abstract int getLevel();

    abstract boolean isBlank();

    void setMeasuredHeight(float measuredHeight) {
        this.m_measuredHeight = measuredHeight;
    }

    float getMeasuredHeight() {
        return m_measuredHeight;
    }

    float getScaledHeight(DrawScale drawScale) {
        return m_measuredHeight * drawScale.getScale();
    }

    PreviewRow(int numColumn){
        m_cells = new PreviewCell[numColumn];
    }

    private final PreviewCell[] m_cells;
    private float m_measuredHeight;
}
