package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.android.text.WrappedText;
import com.cytefen.smsheet.HorizontalAlign;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for cell model object.
 * <p>A cell model have text and horizontal alignment.</p>
 */
public abstract class CellViewModel {
    //the measured height for this cell in actual pixels.
    public float m_measuredHeight;
    /**
     * Starts at -1 until setMeasuredFontSize is called; a real measurement is expected to replace
     * it.
     */
    public float m_measuredFontSize = -1;
    /**
     * Null until setTextLines is called, so getTextLines can return null on a fresh cell.
     */
    public WrappedText m_textLines;

    /**
     * Visitor interface used in Visitor Pattern to reduce duplicated null/isinstance check in {@link CellViewModel} in order to map to drawing method.
     */
    public interface Visitor {
        /**
         * Specific visit method for ColumnHeader Cell View Model.
         * @param columnHeaderCell column header cell view model
         */
        void visit(@Nonnull ColumnHeaderCell columnHeaderCell);

        /**
         * Specific visit method for MainGrid Cell View Model.
         * @param mainGridCell main grid cell view model
         */
        void visit(@Nonnull MainGridCell mainGridCell);

        /**
         * Specific visit method for Row Index Cell View Model.
         * @param rowIndexCell row index cell view model
         */
        void visit(@Nonnull RowIndexCell rowIndexCell);

        /**
         * Specific visit method for Row Info Cell View Model.
         * @param infoCell row info cell view model
         */
        void visit(@Nonnull InfoCell infoCell);

        /**
         * Specific visit method for Info Header Cell View Model.
         * @param infoHeaderCell info header cell view model
         */
        void visit(@Nonnull InfoHeaderCell infoHeaderCell);
    }

    /**
     * Each shown subclass calls the visit overload for its own runtime type and returns the same
     * visitor, so a caller can read results off it in one expression.
     */
    @Nonnull
    public abstract Visitor accept(@Nonnull Visitor visitor);

    /**
     * Set the measured height for every datacell.
     * @param measuredHeight measured text cell height.
     */
    public final void setMeasuredHeight(float measuredHeight) {
        // Stored without validation; the value is in actual pixels, per the field comment.
        this.m_measuredHeight = measuredHeight;
    }

    /**
     * Get the measured text cell height.
     * @return measured text cell height.
     */
    public final float getMeasuredHeight() {
        return m_measuredHeight;
    }

    /**
     * Set the measured font size for every datacell.
     * @param measuredFontSize  text cell measured font size.
     */
    public final void setMeasuredFontSize(float measuredFontSize) {
        // Stored without validation; any value, including the initial -1, is passed back as is.
        this.m_measuredFontSize = measuredFontSize;
    }

    /**
     * Get the measured font size.
     * @return measured font size
     */
    public final float getMeasuredFontSize() {
        return m_measuredFontSize;
    }

    /**
     * Get the text content in each cell.
     * @return text content in each cell.
     */
    @Nullable
    abstract public String getText();

    /**
     * Get the text lines for this cell, based on the wrap width and the wrapping.
     * @return wrapped text lines.
     */
    public final WrappedText getTextLines() {
        return m_textLines;
    }

    /**
     * Get the HorizontalAlign property, Left, Center, Right, or Justify.
     * @return horizontal alignment.
     */
    @Nonnull
    public abstract HorizontalAlign getHorizontalAlignment();

    /***
     * Set the text lines that the grid is responsible for from its parent (viewmodel),
     * the parent remove the responsibility of laying out the text.
     * @param textLines
     */
    public final void setTextLines(WrappedText textLines) {
        // The reference is stored as given, and null is accepted.
        this.m_textLines = textLines;
    }
}
