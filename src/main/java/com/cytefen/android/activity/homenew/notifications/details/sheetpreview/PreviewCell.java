/*
 * Base class for the preview grid's cells. It stores per-cell measurement results (font size,
 * height, wrapped text lines), which the layout code sets and the drawing code reads; these are 0
 * or null until set. Concrete cells dispatch to the matching Visitor overload through accept.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.text.WrappedText;

/**
 *  基础行单元格
 * Base grid cell
 */
abstract class PreviewCell {
    public abstract String getText();

    private float m_measuredFontSize;
    private float m_measuredHeight;
    private WrappedText m_textLines;

    public final float getMeasuredFontSize() {
        return m_measuredFontSize;
    }

    public final void setMeasuredFontSize(float fontSize) {
        m_measuredFontSize = fontSize;
    }

    public final float getMeasuredHeight() {
        return m_measuredHeight;
    }

    public final void setMeasuredHeight(float height) {
        m_measuredHeight = height;
    }

    public final WrappedText getTextLines() {
        return m_textLines;
    }

    public final void setTextLines(WrappedText textLines) {
        m_textLines = textLines;
    }

    /**
     * Implementations return the same visitor they were given, so a caller can read results from
     * it right after the call.
     */
    public abstract <T extends Visitor> T accept(T visitor);

    /**
     * Has one overload per concrete cell type, so adding a cell type means adding a method here.
     */
    interface Visitor {
        void visit(PreviewColumnHeaderCell cell);
        void visit(PreviewInfoColumnHeaderCell cell);
        void visit(PreviewRowIndexCell cell);
        void visit(PreviewInfoCell cell);
        void visit(PreviewMainGridCell cell);
    }
}
