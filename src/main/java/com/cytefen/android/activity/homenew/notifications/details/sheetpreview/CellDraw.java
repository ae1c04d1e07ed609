/*
 * Measures and paints the cells of a spreadsheet preview grid. measureEverything sets each
 * column's width first, because cell text is wrapped to that width. It then sends each cell
 * through MeasureVisitor to get its font size, wrapped lines and height, and fits one shared font
 * for the row-index column. rescaleEverything refits only the column-header text for a new
 * DrawScale. draw sends a single cell through DrawVisitor to paint its background and its text,
 * symbol or image in physical canvas units, and findUrlAt rebuilds the same text geometry to
 * hit-test links. The contexts, visitors and text styles are single reused objects that each entry
 * point fills with init and empties with clear in finally blocks, so a nested call would overwrite
 * the state of the call around it.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.testing.drawlistener.SheetDrawListenerProvider;
import com.cytefen.android.text.PooledWrappedTextStyle;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.text.WrappedTextStyle;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CellDrawUtil;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CellDraw implements CellDrawMeasure {
    private final Context m_context;
    /**
     * One reusable draw context holding the canvas, scale and scratch objects for the draw call in
     * progress; DrawVisitor and every draw helper read it rather than taking those values as
     * parameters.
     */
    private final DrawContext m_drawContext;
    private final DrawVisitor m_drawVisitor;
    private final GridViewSettings m_gridViewSettings;
    private final MeasureContext m_measureContext;
    private final MeasureVisitor m_measureVisitor;
    /**
     * Supplies pooled text paints keyed by cell, column or role; every paint allocated from a pool
     * here is freed in a finally block.
     */
    private final PaintCache m_paintCache;
    private final RescaleContext m_rescaleContext;
    private final BitmapCache m_bitmapCache;
    /**
     * Text style used only by findUrlAt. The measure and draw paths use the styles held in their
     * own contexts, so a hit test leaves those untouched.
     */
    private final PooledWrappedTextStyle m_textStyle;
    private final SymbolCache m_symbolCache;

    /**
     * Builds the visitors, contexts and text style once so that no per-cell allocation happens
     * while measuring or drawing; the symbol, paint and bitmap caches come from the caller and are
     * shared with it.
     */
    CellDraw(Context context, GridViewSettings gridViewSettings, SymbolCache symbolCache, PaintCache paintCache, BitmapCache bitmapCache) {
        this.m_context = context;
        this.m_symbolCache = symbolCache;
        this.m_gridViewSettings = gridViewSettings;
        this.m_measureVisitor = new MeasureVisitor();
        this.m_drawVisitor = new DrawVisitor();
        this.m_measureContext = new MeasureContext();
        this.m_rescaleContext = new RescaleContext();
        this.m_drawContext = new DrawContext(gridViewSettings, bitmapCache);
        this.m_paintCache = paintCache;
        this.m_bitmapCache = bitmapCache;
        this.m_textStyle = new PooledWrappedTextStyle();
    }

    /**
     * Row 0 is treated as the column-header row and column 0 as the row-index column. The order is
     * fixed: column widths, then every cell, then the row-index font, which depends on the
     * shortest body row and the longest index text found during the cell pass. An empty rows or
     * columns list makes rows.get(0) or columns.get(0) throw IndexOutOfBoundsException.
     */
    public void measureEverything(List<PreviewColumn> columns, List<PreviewRow> rows, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean hasHierarchy) {
        int i;
        MeasureContext measureContext = this.m_measureContext;
        measureContext.init(scaledCache, textWrapper, hasHierarchy);
        try {
            // Prepares the scaled symbol cache before the cell pass, because message cells
            // register their symbols in it through cacheSymbol while being measured.
            this.m_measureContext.scaledSymbolCache.init();
            int columnCount = columns.size();
            int rowCount = rows.size();
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                measureColumn(this.m_measureContext, columns.get(columnIndex));
            }
            // longestIndexLength counts characters, so indices "9" and "100" give 3. minRowHeight
            // starts at Float.MAX_VALUE so the first body row always replaces it; when there is
            // only the header row it stays there and is handed to the font fit unchanged.
            int longestIndexLength = 0;
            float minRowHeight = Float.MAX_VALUE;
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                PreviewRow previewRow = rows.get(rowIndex);
                // A row's height is the tallest of its non-null cells. A row with no cells keeps
                // 0, and the draw methods skip rows whose height is not positive.
                float rowHeight = 0.0f;
                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                    PreviewCell cell = previewRow.getCell(columnIndex);
                    if (cell != null) {
                        PreviewColumn previewColumn = columns.get(columnIndex);
                        measureCell(this.m_measureContext, previewRow, previewColumn, cell);
                        float measuredHeight = cell.getMeasuredHeight();
                        if (measuredHeight > rowHeight) {
                            rowHeight = measuredHeight;
                        }
                    }
                }
                // The header row's cells are measured but take no part in the minimum height or
                // index length, and its own height is overwritten just after the loop.
                if (rowIndex != 0) {
                    previewRow.setMeasuredHeight(rowHeight);
                    if (rowHeight < minRowHeight) {
                        minRowHeight = rowHeight;
                    }
                    PreviewCell indexCell = previewRow.getCell(0);
                    if (indexCell != null && indexCell.getText().length() > longestIndexLength) {
                        longestIndexLength = indexCell.getText().length();
                    }
                }
            }
            // The header row always gets the fixed columnHeaderHeight, whatever its cells
            // measured.
            rows.get(0).setMeasuredHeight(this.m_gridViewSettings.columnHeaderHeight);
            PreviewColumn indexColumn = columns.get(0);
            ObjectPool<SizedTextPaint> rowIndexTextPaintPool = this.m_paintCache.getRowIndexTextPaintPool();
            // The paint is borrowed from the pool for the whole index loop and handed back in the
            // finally block even if wrapping throws.
            SizedTextPaint textPaint = rowIndexTextPaintPool.alloc();
            try {
                // One size for every index cell, sized so that a run of zeros as long as the
                // longest index fits into the shortest body row; all indices therefore render at
                // the same size.
                float rowIndexFontSize = calculateFontForRowIndex(textPaint, longestIndexLength, minRowHeight);
                textPaint.setTextSize(rowIndexFontSize);
                // Starts at 1 to skip the header row. The cast assumes column 0 of every body row
                // holds a PreviewRowIndexCell or null; any other cell type there throws
                // ClassCastException.
                for (i = 1; i < rowCount; i++) {
                    PreviewRowIndexCell previewRowIndexCell = (PreviewRowIndexCell) rows.get(i).getCell(0);
                    if (previewRowIndexCell != null) {
                        // Replaces the font size set earlier by measure(PreviewRowIndexCell) and
                        // wraps each index to a single line at the shared size.
                        setCellText(textWrapper, previewRowIndexCell, indexColumn.getMeasuredWidth(), 1, rowIndexFontSize, textPaint);
                    }
                }
            } finally {
                rowIndexTextPaintPool.free(textPaint);
            }
        } finally {
            // Drops the wrapper and cache references even when measuring throws, so the context
            // holds nothing between calls.
            this.m_measureContext.clear();
        }
    }

    /**
     * Only the header row's text is refit here, to at most 2 lines. Body cells keep their logical
     * sizes from measureEverything and are multiplied by the scale at draw time. The scaled symbol
     * cache is rescaled first so that symbols match the new scale.
     */
    public void rescaleEverything(DrawScale drawScale, List<PreviewColumn> columns, List<PreviewRow> rows, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean hasHierarchy) {
        RescaleContext rescaleContext = this.m_rescaleContext;
        rescaleContext.init(drawScale, scaledCache, textWrapper, hasHierarchy);
        try {
            this.m_rescaleContext.scaledSymbolCache.rescale(this.m_rescaleContext.drawScale);
            PreviewRow previewRow = rows.get(0);
            // Passing null asks for a pool that belongs to no particular column; the measure path
            // passes the column instead.
            ObjectPool<SizedTextPaint> columnHeaderTextPaintPool = this.m_paintCache.getColumnHeaderTextPaintPool(null);
            SizedTextPaint textPaint = columnHeaderTextPaintPool.alloc();
            try {
                // Uses the header row's stored height, which measureEverything set to
                // columnHeaderHeight. The returned size is logical, so the wrap below stays in
                // logical units.
                float columnHeaderFontSize = calculateFontForColumnHeader(this.m_rescaleContext, textPaint, previewRow.getMeasuredHeight(), 2);
                textPaint.setTextSize(columnHeaderFontSize);
                int columnCount = columns.size();
                // Starts at 1 to skip the row-index column. The cast assumes every other
                // header-row cell is a PreviewBaseColumnHeaderCell or null.
                for (int i = 1; i < columnCount; i++) {
                    PreviewColumn previewColumn = columns.get(i);
                    PreviewBaseColumnHeaderCell previewBaseColumnHeaderCell = (PreviewBaseColumnHeaderCell) previewRow.getCell(i);
                    if (previewBaseColumnHeaderCell != null) {
                        setCellText(textWrapper, previewBaseColumnHeaderCell, previewColumn.getMeasuredWidth(), 2, columnHeaderFontSize, textPaint);
                    }
                }
            } finally {
                columnHeaderTextPaintPool.free(textPaint);
            }
        } finally {
            this.m_rescaleContext.clear();
        }
    }

    /**
     * Returns -1 for message cells and for cells without wrapped lines. Otherwise it rebuilds the
     * box that drawText paints into: padding, hierarchy indent for the primary column, forced left
     * alignment, the line limit and the physical font size. The hit test then agrees with what is
     * on screen, and TextWrapper.findUrlAt decides the result. The padding is added before the
     * indent here and after it in drawText, which gives the same sum.
     */
    @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.CellDrawMeasure
    public int findUrlAt(float x, float y, DrawScale drawScale, PreviewRow previewRow, PreviewColumn previewColumn, PreviewMainGridCell previewMainGridCell, TextWrapper textWrapper, boolean hasHierarchy, float cellLeft, float cellTop, float cellRight, float cellBottom) {
        if (previewMainGridCell.getMessage() != null) {
            return -1;
        }
        WrappedText textLines = previewMainGridCell.getTextLines();
        if (textLines == null || textLines.isEmpty()) {
            return -1;
        }
        float textTop = cellTop + drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding);
        float textBottom = cellBottom - drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding);
        float textLeft = cellLeft + drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float textRight = cellRight - drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        if (previewColumn.isPrimary() && hasHierarchy) {
            textLeft += drawScale.logicalToPhysical(this.m_gridViewSettings.rowIndentSpacing) * previewRow.getLevel();
        }
        // The primary column always draws left-aligned, so that the hierarchy indent lines up;
        // this must match drawText.
        HorizontalAlign horizontalAlignment = previewColumn.isPrimary() ? HorizontalAlign.LEFT : previewMainGridCell.getHorizontalAlignment();
        // Word-wrapped cells may use any number of lines and other cells exactly one, the same
        // rule used when the lines were measured.
        int maxLines = previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1;
        float lineSpacing = drawScale.logicalToPhysical(this.m_gridViewSettings.cellLineSpacing);
        float fontSize = drawScale.logicalToPhysical(previewMainGridCell.getMeasuredFontSize());
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellLinkTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            // The link paint pool is passed so that link runs are laid out with the paint they
            // were wrapped with. The style is cleared in finally so it holds no pools after the
            // call.
            this.m_textStyle.init(fontSize, mainCellTextPaintPool, mainCellLinkTextPaintPool, fontSize, true, mainCellAvatarTextPaintPool);
            return textWrapper.findUrlAt(x, y, textLines, maxLines, textLeft, textTop, textRight, textBottom, lineSpacing, horizontalAlignment, previewMainGridCell.getVerticalAlignment(), drawScale.getScale(), this.m_textStyle);
        } finally {
            this.m_textStyle.clear();
        }
    }

    /**
     * The row-index column uses the fixed rowHeaderWidth and the attachment and comment-thread
     * columns use the symbol cache's infoCellWidth. Every other column converts its server width,
     * for example 100 × 1.2 ratio × 2 pixels per point = 240.
     */
    private void measureColumn(MeasureContext measureContext, PreviewColumn previewColumn) {
        float measuredWidth;
        PreviewColumn.SpecialType specialType = previewColumn.getSpecialType();
        if (specialType == PreviewColumn.SpecialType.RowIndex) {
            measuredWidth = this.m_gridViewSettings.rowHeaderWidth;
        } else if (specialType == PreviewColumn.SpecialType.Attachments || specialType == PreviewColumn.SpecialType.CommentThreads) {
            measuredWidth = this.m_symbolCache.infoCellWidth;
        } else {
            measuredWidth = previewColumn.getServerWidth() * this.m_gridViewSettings.deviceToServerFontSizeRatio * this.m_gridViewSettings.devicePixelsPerServerPt;
        }
        previewColumn.setMeasuredWidth(measuredWidth);
    }

    /**
     * The visitor calls the measure overload that matches the cell's runtime type. init and clear
     * bracket the call so no row or column reference outlives it.
     */
    private void measureCell(MeasureContext measureContext, PreviewRow previewRow, PreviewColumn previewColumn, PreviewCell previewCell) {
        MeasureVisitor measureVisitor = this.m_measureVisitor;
        measureVisitor.init(measureContext, previewRow, previewColumn);
        try {
            previewCell.accept(measureVisitor);
        } finally {
            measureVisitor.clear();
        }
    }

    /**
     * Fits a run of digitCount '0' characters into the row header's inner box: rowHeaderWidth minus left
     * and right padding, by rowHeight minus top and bottom padding. Example: width 40,
     * height 20 and 4 of padding on every side gives a 32 by 12 box. If either side is not
     * positive, the default size is used unshrunk.
     */
    private float calculateFontForRowIndex(SizedTextPaint sizedTextPaint, int digitCount, float rowHeight) {
        // The size mapped from -1 is both the starting size of the paint and the result returned
        // when there is no room to fit.
        float defaultFontSize = mapServerFontSize(-1.0f);
        sizedTextPaint.setTextSize(defaultFontSize);
        char[] zeros = new char[digitCount];
        Arrays.fill(zeros, '0');
        String widestIndexText = new String(zeros);
        float leftPadding = this.m_gridViewSettings.cellLeftPadding;
        float rightPadding = this.m_gridViewSettings.cellRightPadding;
        float availableWidth = (this.m_gridViewSettings.rowHeaderWidth - leftPadding) - rightPadding;
        float heightBelowTopPadding = rowHeight - this.m_gridViewSettings.cellTopPadding;
        float bottomPadding = this.m_gridViewSettings.cellBottomPadding;
        float availableHeight = heightBelowTopPadding - bottomPadding;
        // Both dimensions must be positive before fitting. With padding larger than the row, for
        // example a row 6 high with 4 top and 4 bottom, the height is -2 and the unshrunk default
        // is used.
        return (availableHeight > 0.0f && availableWidth > 0.0f) ? sizedTextPaint.shrinkFontToFit(widestIndexText, availableWidth, availableHeight) : defaultFontSize;
    }

    /**
     * Fits lineCount lines at physical scale, then divides by scale to return a logical size. Example:
     * scale 2, height 30 and padding 4 top and bottom gives 60 - 8 - 8 = 44 physical units for the
     * fit. The result is halved. With no room left, the default size is returned.
     */
    private float calculateFontForColumnHeader(RescaleContext rescaleContext, SizedTextPaint sizedTextPaint, float rowHeight, int lineCount) {
        float scale = rescaleContext.drawScale.getScale();
        // The default is scaled to physical units so that fitting and padding work at the size
        // actually drawn.
        float defaultFontSize = scale * mapServerFontSize(-1.0f);
        sizedTextPaint.setTextSize(defaultFontSize);
        float topPadding = this.m_gridViewSettings.cellTopPadding * scale;
        float bottomPadding = this.m_gridViewSettings.cellBottomPadding * scale;
        float lineSpacing = this.m_gridViewSettings.cellLineSpacing * scale;
        float heightBelowTopPadding = (rowHeight * scale) - topPadding;
        float availableHeight = heightBelowTopPadding - bottomPadding;
        return (availableHeight > 0.0f ? sizedTextPaint.shrinkFontToFit(lineCount, lineSpacing, availableHeight) : defaultFontSize) / scale;
    }

    /**
     * Stores the font size and rewraps the text to at most maxLines lines across the column width less
     * left and right padding.
     */
    private void setCellText(TextWrapper textWrapper, PreviewCell previewCell, float columnWidth, int maxLines, float fontSize, SizedTextPaint sizedTextPaint) {
        // Example: a column 80 wide with 4 of padding on each side wraps at 72. No hierarchy
        // indent is taken off, so this is used only for index and header cells.
        float textWidth = (columnWidth - this.m_gridViewSettings.cellLeftPadding) - this.m_gridViewSettings.cellRightPadding;
        previewCell.setMeasuredFontSize(fontSize);
        previewCell.setTextLines(textWrapper.wrapText(previewCell.getText(), maxLines, textWidth, sizedTextPaint));
    }

    /**
     * rectF is the cell's rectangle in physical canvas coordinates. The draw context is filled
     * first because every draw overload reads its canvas, scale and text style from it, and both
     * are cleared in finally blocks.
     */
    void draw(Canvas canvas, DrawScale drawScale, SymbolCache.ScaledCache scaledCache, PreviewRow previewRow, PreviewColumn previewColumn, PreviewCell previewCell, TextWrapper textWrapper, boolean hasHierarchy, int viewBackgroundColor, boolean scalingInProgress, RectF rectF) {
        DrawContext drawContext = this.m_drawContext;
        drawContext.init(canvas, drawScale, scaledCache, textWrapper, hasHierarchy, scalingInProgress);
        try {
            DrawVisitor drawVisitor = this.m_drawVisitor;
            drawVisitor.init(drawContext, previewRow, previewColumn, viewBackgroundColor, rectF);
            try {
                previewCell.accept(drawVisitor);
            } finally {
                drawVisitor.clear();
            }
        } finally {
            this.m_drawContext.clear();
        }
    }

    /**
     * Header text always uses the default mapped size, whatever the cell's own font. The paint
     * pool is chosen per column. The height computed here is later overruled for the whole row by
     * columnHeaderHeight in measureEverything.
     */
    private void measure(MeasureContext measureContext, PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn) {
        float fontSize = mapServerFontSize(-1.0f);
        previewColumnHeaderCell.setMeasuredFontSize(fontSize);
        ObjectPool<SizedTextPaint> columnHeaderTextPaintPool = this.m_paintCache.getColumnHeaderTextPaintPool(previewColumn);
        try {
            measureContext.textStyle.init(fontSize, columnHeaderTextPaintPool, null, 0.0f, true, null);
            measureText(previewColumnHeaderCell, previewColumn, measureContext.wrapper, measureContext.textStyle);
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * Headers wrap to at most 2 lines at the column width less padding. Example: padding 4 and 4
     * with two lines whose getHeight is 30 gives 38. Empty or null text counts as one default line
     * (descent minus ascent, plus spacing) and leaves the cell's existing text lines unchanged.
     */
    private void measureText(PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn, TextWrapper textWrapper, WrappedTextStyle wrappedTextStyle) {
        float textHeight;
        CharSequence text = previewColumnHeaderCell.getText();
        float topPadding = this.m_gridViewSettings.cellTopPadding;
        float bottomPadding = this.m_gridViewSettings.cellBottomPadding;
        float lineSpacing = this.m_gridViewSettings.cellLineSpacing;
        if (text == null || text.length() == 0) {
            textHeight = (wrappedTextStyle.getDefaultDescent() - wrappedTextStyle.getDefaultAscent()) + lineSpacing;
        } else {
            float leftPadding = this.m_gridViewSettings.cellLeftPadding;
            float rightPadding = this.m_gridViewSettings.cellRightPadding;
            WrappedText wrapText = textWrapper.wrapText(text, 2, (previewColumn.getMeasuredWidth() - leftPadding) - rightPadding, wrappedTextStyle.plainTextPaint());
            previewColumnHeaderCell.setTextLines(wrapText);
            textHeight = TextWrapper.getHeight(wrapText, lineSpacing, wrappedTextStyle);
        }
        previewColumnHeaderCell.setMeasuredHeight(topPadding + textHeight + bottomPadding);
    }

    /**
     * The canvas is saved before the background fill, because drawBackgroundColor may clip to the
     * cell and the padded clip below narrows it further; the single restore undoes both. Padding
     * is multiplied by the scale to reach physical units.
     */
    private void draw(DrawContext drawContext, PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn, int viewBackgroundColor, RectF rectF) {
        float scale = drawContext.drawScale.getScale();
        float scale2 = drawContext.drawScale.getScale();
        float left = rectF.left + (this.m_gridViewSettings.cellLeftPadding * scale2);
        float right = rectF.right - (this.m_gridViewSettings.cellRightPadding * scale2);
        float top = rectF.top + (this.m_gridViewSettings.cellTopPadding * scale);
        float bottom = rectF.bottom - (this.m_gridViewSettings.cellBottomPadding * scale);
        drawContext.canvas.save();
        drawBackgroundColor(drawContext, viewBackgroundColor, this.m_gridViewSettings.defaultHeaderBackgroundColor, rectF);
        // Clipping to the padded box keeps text that is too long for the cell out of the padding
        // and out of the neighbouring cells.
        drawContext.canvas.clipRect(left, top, right, bottom);
        drawText(drawContext, previewColumnHeaderCell, previewColumn, top, left, bottom, right);
        drawContext.canvas.restore();
    }

    /**
     * Draws nothing when the header has no wrapped lines. The stored logical font size is
     * multiplied by the scale, and the 2-line limit matches the one used when measuring.
     */
    private void drawText(DrawContext drawContext, PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn, float top, float left, float bottom, float right) {
        WrappedText textLines = previewColumnHeaderCell.getTextLines();
        if (textLines == null || textLines.isEmpty()) {
            return;
        }
        float scale = drawContext.drawScale.getScale();
        float measuredFontSize = previewColumnHeaderCell.getMeasuredFontSize() * scale;
        ObjectPool<SizedTextPaint> columnHeaderTextPaintPool = this.m_paintCache.getColumnHeaderTextPaintPool(previewColumn);
        try {
            drawContext.textStyle.init(measuredFontSize, columnHeaderTextPaintPool, null, 0.0f, true, null);
            drawText(drawContext.canvas, drawContext.wrapper, textLines, 2, drawContext.textStyle, previewColumnHeaderCell.getVerticalAlignment(), previewColumnHeaderCell.getHorizontalAlignment(), scale, left, top, right, bottom);
        } finally {
            drawContext.textStyle.clear();
        }
    }

    /**
     * Attachment and comment-thread header cells are exactly as tall as one symbol cell.
     */
    private void measure(MeasureContext measureContext, PreviewInfoColumnHeaderCell previewInfoColumnHeaderCell) {
        previewInfoColumnHeaderCell.setMeasuredHeight(this.m_symbolCache.symbolCellHeight);
    }

    /**
     * Only the Attachments and CommentThreads types pick a bitmap. Any other type, or a missing
     * bitmap, leaves the cell unpainted, background included, with just the save and restore.
     * Assume.notNull marks that an info header always sits in a column with a special type.
     */
    private void draw(DrawContext drawContext, PreviewInfoColumnHeaderCell previewInfoColumnHeaderCell, PreviewColumn previewColumn, int viewBackgroundColor, RectF rectF) {
        drawContext.canvas.save();
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        PreviewColumn.SpecialType specialType = Assume.notNull(previewColumn.getSpecialType());
        Bitmap bitmap = null;
        switch (specialType) {
            case Attachments:
                bitmap = drawContext.scaledSymbolCache.getAttachmentsBitmap();
                break;
            case CommentThreads:
                bitmap = drawContext.scaledSymbolCache.getCommentThreadsBitmap();
                break;
        }
        if (bitmap != null) {
            drawBackgroundColor(drawContext, viewBackgroundColor, this.m_gridViewSettings.defaultHeaderBackgroundColor, rectF);
            drawSymbol(drawContext, bitmap, left, top, right, bottom, previewInfoColumnHeaderCell.getHorizontalAlignment(), previewInfoColumnHeaderCell.getVerticalAlignment());
        }
        drawContext.canvas.restore();
    }

    /**
     * A provisional height of one line of the default size plus padding, for example 4 + 12 + 4 =
     * 20. measureEverything later sets the real font size and lines through setCellText.
     */
    private void measure(MeasureContext measureContext, PreviewRowIndexCell previewRowIndexCell) {
        float fontSize = mapServerFontSize(-1.0f);
        previewRowIndexCell.setMeasuredFontSize(fontSize);
        previewRowIndexCell.setMeasuredHeight(this.m_gridViewSettings.cellTopPadding + fontSize + this.m_gridViewSettings.cellBottomPadding);
    }

    /**
     * Rows of zero height and index cells with no wrapped text are skipped. The text was wrapped
     * to one line in measureEverything, so it is drawn with a one-line limit.
     */
    private void draw(DrawContext drawContext, PreviewRowIndexCell previewRowIndexCell, PreviewRow previewRow, int viewBackgroundColor, RectF rectF) {
        if (previewRow.getMeasuredHeight() <= 0.0f) {
            return;
        }
        WrappedText textLines = previewRowIndexCell.getTextLines();
        if (textLines == null || textLines.isEmpty()) {
            return;
        }
        float scale = drawContext.drawScale.getScale();
        float measuredFontSize = previewRowIndexCell.getMeasuredFontSize() * scale;
        ObjectPool<SizedTextPaint> rowIndexTextPaintPool = this.m_paintCache.getRowIndexTextPaintPool();
        try {
            float left = rectF.left + (this.m_gridViewSettings.cellLeftPadding * scale);
            float right = rectF.right - (this.m_gridViewSettings.cellRightPadding * scale);
            float top = rectF.top + (this.m_gridViewSettings.cellTopPadding * scale);
            float bottom = rectF.bottom - (this.m_gridViewSettings.cellBottomPadding * scale);
            drawContext.canvas.save();
            drawBackgroundColor(drawContext, viewBackgroundColor, previewRowIndexCell.getBackgroundColor(), rectF);
            drawContext.canvas.clipRect(left, top, right, bottom);
            drawContext.textStyle.init(measuredFontSize, rowIndexTextPaintPool, null, 0.0f, true, null);
            drawText(drawContext.canvas, drawContext.wrapper, textLines, 1, drawContext.textStyle, previewRowIndexCell.getVerticalAlignment(), previewRowIndexCell.getHorizontalAlignment(), scale, left, top, right, bottom);
            drawContext.canvas.restore();
        } finally {
            drawContext.textStyle.clear();
        }
    }

    /**
     * Info cells in the body are sized like the info header, one symbol cell tall.
     */
    private void measure(MeasureContext measureContext, PreviewInfoCell previewInfoCell) {
        previewInfoCell.setMeasuredHeight(this.m_symbolCache.symbolCellHeight);
    }

    /**
     * The background is painted even when the cell has no content. An Attachments column shows the
     * attachments icon and any other special type shows the comment-threads icon.
     */
    private void draw(DrawContext drawContext, PreviewInfoCell previewInfoCell, PreviewRow previewRow, PreviewColumn previewColumn, int viewBackgroundColor, RectF rectF) {
        if (previewRow.getMeasuredHeight() <= 0.0f) {
            return;
        }
        drawContext.canvas.save();
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        drawBackgroundColor(drawContext, viewBackgroundColor, previewInfoCell.getBackgroundColor(), rectF);
        if (previewInfoCell.hasContent()) {
            drawSymbol(drawContext, Assume.notNull(previewColumn.getSpecialType()) == PreviewColumn.SpecialType.Attachments ? drawContext.scaledSymbolCache.getAttachmentsBitmap() : drawContext.scaledSymbolCache.getCommentThreadsBitmap(), left, top, right, bottom, previewInfoCell.getHorizontalAlignment(), previewInfoCell.getVerticalAlignment());
        }
        drawContext.canvas.restore();
    }

    /**
     * The cell content decides the path, in this order: image, contacts, message, then text. An
     * image cell's height comes from the image and its alt text only supplies lines. A message
     * cell only registers its symbol in the scaled cache and sets no height here. Every path first
     * stores the mapped server font size, which the later steps read.
     */
    private void measure(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow) {
        float fontSize = mapServerFontSize(previewMainGridCell.getServerFontSize());
        previewMainGridCell.setMeasuredFontSize(fontSize);
        if (previewMainGridCell.getImage() != null) {
            measureImage(measureContext, previewMainGridCell, previewColumn, previewRow);
            measureImageAltText(measureContext, previewMainGridCell, previewColumn, previewRow);
            return;
        }
        Contact[] contacts = previewMainGridCell.getContacts();
        if (contacts != null) {
            measureContacts(measureContext, previewMainGridCell, previewColumn, contacts, fontSize);
        } else {
            // The effective message depends on both the cell's message and whether the row is
            // blank. A null result means the cell is measured as ordinary text.
            DisplayValue.Message effectiveMessage = CellDrawUtil.getEffectiveMessage(previewMainGridCell.getMessage(), previewRow.isBlank());
            if (effectiveMessage != null) {
                measureContext.scaledSymbolCache.cacheSymbol(effectiveMessage);
            } else {
                measureNormalCellText(measureContext, previewMainGridCell, previewColumn, previewRow, previewMainGridCell.getText(), fontSize);
            }
        }
    }

    /**
     * Null text goes to measureEmptyCell. Any non-null text, even an empty one, goes to
     * measureText, where an empty string produces no runs and one default line of height.
     */
    private void measureNormalCellText(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow, @Nullable CharSequence text, float fontSize) {
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellLinkTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            measureContext.textStyle.init(fontSize, mainCellTextPaintPool, mainCellLinkTextPaintPool, fontSize, true, mainCellAvatarTextPaintPool);
            if (text != null) {
                measureText(measureContext, text, previewMainGridCell, previewColumn, previewRow, measureContext.textStyle);
            } else {
                measureEmptyCell(measureContext.textStyle, previewMainGridCell);
            }
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * Contact avatars use a fraction of the cell font, for example 14 × 0.5 = 7. With no contacts
     * the cell still gets one default line of height. No link paint is given because contact runs
     * use only plain and avatar paints.
     */
    private void measureContacts(@NotNull MeasureContext measureContext, @NotNull PreviewMainGridCell previewMainGridCell, @NotNull PreviewColumn previewColumn, @Nullable Contact[] contacts, float fontSize) {
        float topPadding = this.m_gridViewSettings.cellTopPadding;
        float bottomPadding = this.m_gridViewSettings.cellBottomPadding;
        float lineSpacing = this.m_gridViewSettings.cellLineSpacing;
        float avatarFontSize = fontSize * this.m_gridViewSettings.avatarFontSizeFraction;
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            measureContext.textStyle.init(fontSize, mainCellTextPaintPool, null, avatarFontSize, true, mainCellAvatarTextPaintPool);
            WrappedText contactRuns = calculateContactRuns(measureContext, previewMainGridCell, previewColumn, measureContext.textStyle.plainTextPaint(), measureContext.textStyle.avatarTextPaint(), contacts);
            previewMainGridCell.setTextLines(contactRuns);
            previewMainGridCell.setMeasuredHeight(topPadding + (contactRuns != null ? TextWrapper.getHeight(contactRuns, lineSpacing, measureContext.textStyle) : (measureContext.textStyle.getDefaultDescent() - measureContext.textStyle.getDefaultAscent()) + lineSpacing) + bottomPadding);
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * Uses the column width less the hierarchy indent and padding, for example 200 − 2 levels × 10
     * − 4 − 4 = 172. When less than 1 unit remains, the method returns without setting any height.
     */
    private void measureImage(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow) {
        float indent;
        if (previewColumn.isPrimary() && measureContext.hasHierarchy) {
            indent = previewRow.getLevel() * this.m_gridViewSettings.rowIndentSpacing;
        } else {
            indent = 0.0f;
        }
        float measuredWidth = (previewColumn.getMeasuredWidth() - indent) - this.m_gridViewSettings.cellLeftPadding;
        float availableWidth = measuredWidth - this.m_gridViewSettings.cellRightPadding;
        if (availableWidth < 1.0f) {
            return;
        }
        ImageReference image = Assume.notNull(previewMainGridCell.getImage());
        // Aspect ratio is capped at 10:1 (height to width)
        previewMainGridCell.setMeasuredHeight(((float) (Math.min((double) image.originalHeight / image.originalWidth, 10.0d) * Math.min(availableWidth, image.originalWidth))) + this.m_gridViewSettings.cellTopPadding + this.m_gridViewSettings.cellBottomPadding);
    }

    /**
     * Wraps the alt text at the size already stored by measure, with plain and link paints, so
     * that drawImageCell can fall back to drawing text when the image fails. Null or empty alt
     * text leaves the cell with null lines.
     */
    private void measureImageAltText(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow) {
        float measuredFontSize = previewMainGridCell.getMeasuredFontSize();
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellLinkTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        try {
            measureContext.textStyle.init(measuredFontSize, mainCellTextPaintPool, mainCellLinkTextPaintPool, 0.0f, true, null);
            previewMainGridCell.setTextLines(calculateTextRuns(measureContext, previewMainGridCell, previewColumn, previewRow, measureContext.textStyle, Assume.notNull(previewMainGridCell.getImage()).altText));
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * An empty cell is as tall as one default line with the line spacing added twice. Example:
     * descent 4, ascent −12, spacing 2 and padding 4 + 4 give 4 + (16 + 2 + 2) + 4 = 28. The
     * empty-run fallback in measureText adds the spacing only once.
     */
    private void measureEmptyCell(WrappedTextStyle wrappedTextStyle, PreviewCell previewCell) {
        float topPadding = this.m_gridViewSettings.cellTopPadding;
        float bottomPadding = this.m_gridViewSettings.cellBottomPadding;
        float lineSpacing = this.m_gridViewSettings.cellLineSpacing;
        previewCell.setMeasuredHeight(topPadding + (((wrappedTextStyle.getDefaultDescent() - wrappedTextStyle.getDefaultAscent()) + lineSpacing) + lineSpacing) + bottomPadding);
    }

    /**
     * Stores the runs, which may be null, before the height is computed, so drawing uses the same
     * lines that set the height.
     */
    private void measureText(MeasureContext measureContext, CharSequence text, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow, WrappedTextStyle wrappedTextStyle) {
        float topPadding = this.m_gridViewSettings.cellTopPadding;
        float bottomPadding = this.m_gridViewSettings.cellBottomPadding;
        float lineSpacing = this.m_gridViewSettings.cellLineSpacing;
        WrappedText textRuns = calculateTextRuns(measureContext, previewMainGridCell, previewColumn, previewRow, wrappedTextStyle, text);
        previewMainGridCell.setTextLines(textRuns);
        previewMainGridCell.setMeasuredHeight(topPadding + (textRuns != null ? TextWrapper.getHeight(textRuns, lineSpacing, wrappedTextStyle) : (wrappedTextStyle.getDefaultDescent() - wrappedTextStyle.getDefaultAscent()) + lineSpacing) + bottomPadding);
    }

    /**
     * Returns null for null or empty text. The wrap width takes off the indent for the primary
     * column of a hierarchical sheet and then the padding. A cell with a hyperlink wraps all of
     * its text as one URL in the link paint. Any other cell wraps with its inline text links,
     * using the plain paint for ordinary runs and the link paint for link runs.
     */
    private WrappedText calculateTextRuns(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow, WrappedTextStyle wrappedTextStyle, CharSequence text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        float indent = 0.0f;
        if (previewColumn.isPrimary() && measureContext.hasHierarchy) {
            indent = 0.0f + (previewRow.getLevel() * this.m_gridViewSettings.rowIndentSpacing);
        }
        float leftPadding = this.m_gridViewSettings.cellLeftPadding;
        float rightPadding = this.m_gridViewSettings.cellRightPadding;
        float measuredWidth = ((previewColumn.getMeasuredWidth() - indent) - leftPadding) - rightPadding;
        int maxLines = previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1;
        return previewMainGridCell.getHyperlink() != null ? measureContext.wrapper.wrapUrl(text, maxLines, measuredWidth, wrappedTextStyle.linkTextPaint()) : measureContext.wrapper.wrapText(text, previewMainGridCell.getTextLinks(), maxLines, measuredWidth, wrappedTextStyle.plainTextPaint(), wrappedTextStyle.linkTextPaint());
    }

    /**
     * Returns null for a null or empty contact array. Unlike calculateTextRuns, no hierarchy
     * indent is taken off the width; only the left and right padding are.
     */
    private WrappedText calculateContactRuns(@NotNull MeasureContext measureContext, @NotNull PreviewMainGridCell previewMainGridCell, @NotNull PreviewColumn previewColumn, @NotNull SizedTextPaint sizedTextPaint, @NotNull SizedTextPaint avatarTextPaint, @Nullable Contact[] contacts) {
        if (contacts == null || contacts.length == 0) {
            return null;
        }
        float leftPadding = this.m_gridViewSettings.cellLeftPadding;
        float rightPadding = this.m_gridViewSettings.cellRightPadding;
        return measureContext.wrapper.wrapContacts(contacts, previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1, (previewColumn.getMeasuredWidth() - leftPadding) - rightPadding, sizedTextPaint, avatarTextPaint, true);
    }

    /**
     * Rows of zero height are skipped. Image cells come first, then message cells. Everything
     * else, contact cells included, draws the lines stored while measuring through drawTextCell.
     */
    private void draw(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, int viewBackgroundColor, RectF rectF) {
        if (previewRow.getMeasuredHeight() <= 0.0f) {
            return;
        }
        ImageReference image = previewMainGridCell.getImage();
        if (image != null) {
            drawImageCell(drawContext, previewMainGridCell, previewRow, previewColumn, image, viewBackgroundColor, rectF);
            return;
        }
        DisplayValue.Message message = previewMainGridCell.getMessage();
        if (message != null) {
            drawSymbolCell(drawContext, previewMainGridCell, previewRow, message, viewBackgroundColor, rectF);
        } else {
            drawTextCell(drawContext, previewMainGridCell, previewRow, previewColumn, viewBackgroundColor, previewMainGridCell.getBackgroundColor(), rectF);
        }
    }

    /**
     * Draws the bitmap for the effective message of the cell and row, the same message measure
     * registered with cacheSymbol. A missing bitmap still leaves the background painted.
     */
    private void drawSymbolCell(@NotNull DrawContext drawContext, @NotNull PreviewMainGridCell previewMainGridCell, @NotNull PreviewRow previewRow, @NotNull DisplayValue.Message message, int viewBackgroundColor, @NotNull RectF rectF) {
        drawContext.canvas.save();
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        drawBackgroundColor(drawContext, viewBackgroundColor, previewMainGridCell.getBackgroundColor(), rectF);
        drawSymbol(drawContext, drawContext.scaledSymbolCache.getMessageBitmap(CellDrawUtil.getEffectiveMessage(message, previewRow.isBlank())), left, top, right, bottom, previewMainGridCell.getHorizontalAlignment(), previewMainGridCell.getVerticalAlignment());
        drawContext.canvas.restore();
    }

    /**
     * The background color is a parameter so that the image-error path can reuse this method with
     * imageErrorBackgroundColor. The style is initialised before the save, and clear runs in
     * finally even if drawing throws.
     */
    private void drawTextCell(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, int viewBackgroundColor, int backgroundColor, RectF rectF) {
        float fontSize = drawContext.drawScale.logicalToPhysical(previewMainGridCell.getMeasuredFontSize());
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellLinkTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            drawContext.textStyle.init(fontSize, mainCellTextPaintPool, mainCellLinkTextPaintPool, fontSize, true, mainCellAvatarTextPaintPool);
            drawContext.canvas.save();
            drawBackgroundColor(drawContext, viewBackgroundColor, backgroundColor, rectF);
            drawText(drawContext, previewMainGridCell, previewRow, previewColumn, rectF);
            drawContext.canvas.restore();
        } finally {
            drawContext.textStyle.clear();
        }
    }

    /**
     * Sizes the image to the padded cell in physical units. For the primary column of a
     * hierarchical sheet the indent is added as well, and the cell is skipped once the indent
     * passes the right edge. calculateImageScaledSize updates the scaled size held in the
     * ImageReference and reports whether it changed. The bitmap cache is then asked for a bitmap
     * at that size.
     */
    private void drawImageCell(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, ImageReference imageReference, int viewBackgroundColor, RectF rectF) {
        float left = rectF.left + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float right = rectF.right - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        float top = rectF.top + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding);
        float bottom = rectF.bottom - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding);
        if (previewColumn.isPrimary() && drawContext.hasHierarchy) {
            left += drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.rowIndentSpacing) * previewRow.getLevel();
            if (left > right) {
                return;
            }
        }
        boolean scaledSizeChanged = CellDrawUtil.calculateImageScaledSize(imageReference, left, top, right, bottom);
        BitmapCache bitmapCache = this.m_bitmapCache;
        String imageId = imageReference.imageId;
        int scaledWidth = imageReference.scaledWidth;
        int scaledHeight = imageReference.scaledHeight;
        int originalWidth = imageReference.originalWidth;
        int originalHeight = imageReference.originalHeight;
        boolean requestLoad = false;
        // No load is requested while scaling is in progress. Otherwise a load is requested only
        // when the scaled size changed or an earlier draw marked the cell dirty, so a steady cell
        // does not ask again on every frame.
        if (!drawContext.scalingInProgress && (scaledSizeChanged || previewMainGridCell.isDirty())) {
            requestLoad = true;
        }
        bitmapCache.request(imageId, scaledWidth, scaledHeight, originalWidth, originalHeight, requestLoad, ScaleType.Simple, drawContext.imageRequestResult);
        // On a failed request the cell shows its alt-text lines on the error background. The dirty
        // flag is cleared only when the scaled size did not change, so a resize still gets another
        // request on the next draw.
        if (drawContext.imageRequestResult.error) {
            drawTextCell(drawContext, previewMainGridCell, previewRow, previewColumn, viewBackgroundColor, this.m_gridViewSettings.imageErrorBackgroundColor, rectF);
            if (!scaledSizeChanged) {
                previewMainGridCell.setDirty(false);
                return;
            }
            return;
        }
        // Writes the target rectangle into the shared imageDrawDestRect, which drawImage then
        // adjusts in place.
        CellDrawUtil.calculateImageRect(imageReference, drawContext.drawScale.getScale(), left, top, right, bottom, previewMainGridCell.getHorizontalAlignment(), previewMainGridCell.getVerticalAlignment(), drawContext.imageDrawDestRect);
        drawContext.canvas.save();
        drawBackgroundColor(drawContext, viewBackgroundColor, previewMainGridCell.getBackgroundColor(), rectF);
        if (drawContext.imageRequestResult.bitmap != null) {
            drawImage(drawContext, imageReference, drawContext.imageRequestResult.bitmap);
            if (!scaledSizeChanged) {
                previewMainGridCell.setDirty(false);
            }
        } else {
            // While the bitmap is not yet available a placeholder rectangle in the loading color
            // is drawn. The cell is marked dirty so that the next draw requests the load again.
            drawContext.canvas.drawRect(drawContext.imageDrawDestRect, drawContext.loadingImagePaint);
            previewMainGridCell.setDirty(true);
        }
        drawContext.canvas.restore();
    }

    /**
     * Reports the color to the preview draw listener on every call, whether or not a fill happens.
     * The fill is skipped when the color equals the view background. When it does fill, it clips
     * to the cell and leaves that clip in place, so every caller saves the canvas before calling
     * and restores afterwards.
     */
    private void drawBackgroundColor(DrawContext drawContext, int viewBackgroundColor, int backgroundColor, RectF rectF) {
        if (SheetDrawListenerProvider.getPreviewDrawListener() != null) {
            SheetDrawListenerProvider.getPreviewDrawListener().onCellFilledWithColor(backgroundColor);
        }
        if (viewBackgroundColor != backgroundColor) {
            drawContext.canvas.clipRect(rectF);
            drawContext.canvas.drawColor(backgroundColor);
        }
    }

    /**
     * Returns before any clipping when there are no lines. The clip box starts at the cell edge,
     * moves right by the indent (primary column of a hierarchical sheet only) and then by the
     * padding, and ends at the right edge less padding, in physical units. findUrlAt builds the
     * same box.
     */
    private void drawText(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, RectF rectF) {
        float cellLeft = rectF.left;
        float cellRight = rectF.right;
        float textTop = rectF.top + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding);
        float textBottom = rectF.bottom - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding);
        boolean isPrimary = previewColumn.isPrimary();
        WrappedText textLines = previewMainGridCell.getTextLines();
        if (textLines == null || textLines.isEmpty()) {
            return;
        }
        float indentedLeft = !isPrimary || !drawContext.hasHierarchy ? cellLeft : cellLeft + (drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.rowIndentSpacing) * previewRow.getLevel());
        float textLeft = indentedLeft + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float textRight = cellRight - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        drawContext.canvas.clipRect(textLeft, textTop, textRight, textBottom);
        HorizontalAlign horizontalAlignment = previewColumn.isPrimary() ? HorizontalAlign.LEFT : previewMainGridCell.getHorizontalAlignment();
        int maxLines = previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1;
        drawText(drawContext.canvas, drawContext.wrapper, textLines, maxLines, drawContext.textStyle, previewMainGridCell.getVerticalAlignment(), horizontalAlignment, drawContext.drawScale.getScale(), textLeft, textTop, textRight, textBottom);
    }

    /**
     * Centres the scaled image in the destination rectangle by moving each side in by half the
     * spare room, for example a rectangle 120 wide holding a 100-wide image moves in 10 on each
     * side. When the canvas is scaled by bitmapScale, the rectangle is divided by the same factor
     * so it lands in the same place on screen. drawBitmap with a null source stretches the whole
     * bitmap into that rectangle.
     */
    private void drawImage(DrawContext drawContext, ImageReference imageReference, Bitmap bitmap) {
        float bitmapScale;
        int scaledWidth = imageReference.scaledWidth;
        int scaledHeight = imageReference.scaledHeight;
        float horizontalInset = (drawContext.imageDrawDestRect.width() - scaledWidth) / 2.0f;
        float verticalInset = (drawContext.imageDrawDestRect.height() - scaledHeight) / 2.0f;
        drawContext.imageDrawDestRect.left += horizontalInset;
        drawContext.imageDrawDestRect.right -= horizontalInset;
        drawContext.imageDrawDestRect.top += verticalInset;
        drawContext.imageDrawDestRect.bottom -= verticalInset;
        if (bitmap.getWidth() != scaledWidth) {
            bitmapScale = (float) ((double) imageReference.scaledWidth / scaledWidth);
            drawContext.canvas.scale(bitmapScale, bitmapScale);
        } else {
            bitmapScale = 1.0f;
        }
        drawContext.imageDrawDestRect.left /= bitmapScale;
        drawContext.imageDrawDestRect.top /= bitmapScale;
        drawContext.imageDrawDestRect.right /= bitmapScale;
        drawContext.imageDrawDestRect.bottom /= bitmapScale;
        drawContext.canvas.drawBitmap(bitmap, null, drawContext.imageDrawDestRect, null);
    }

    /**
     * A null bitmap draws nothing. The symbol height is one symbol cell less top and bottom
     * padding, in physical units, and calculateSymbolRect places it inside the padded box by the
     * given alignments. The result goes into the shared imageDrawDestRect. The clip stays in place
     * until the caller's restore.
     */
    private void drawSymbol(DrawContext drawContext, Bitmap bitmap, float left, float top, float right, float bottom, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign) {
        if (bitmap == null) {
            return;
        }
        drawContext.canvas.clipRect(left, top, right, bottom);
        float symbolHeight = this.m_drawContext.drawScale.logicalToPhysical((this.m_symbolCache.symbolCellHeight - this.m_gridViewSettings.cellTopPadding) - this.m_gridViewSettings.cellBottomPadding);
        float symbolLeft = left + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float symbolRight = right - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        CellDrawUtil.calculateSymbolRect(bitmap, symbolHeight, symbolLeft, top + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding), symbolRight, bottom - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding), horizontalAlign, verticalAlign, drawContext.imageDrawDestRect);
        drawContext.canvas.drawBitmap(bitmap, null, drawContext.imageDrawDestRect, null);
    }

    /**
     * Line spacing is multiplied by scale, so callers pass bounds in physical units.
     */
    private void drawText(Canvas canvas, TextWrapper textWrapper, WrappedText wrappedText, int maxLines, WrappedTextStyle wrappedTextStyle, VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, float scale, float left, float top, float right, float bottom) {
        // Bounds arrive already in physical units. The line spacing is scaled here, so every
        // caller passes logical settings and the scale rather than pre-scaled spacing.
        textWrapper.drawLines(canvas, wrappedText, maxLines, left, top, right, bottom, scale * this.m_gridViewSettings.cellLineSpacing, horizontalAlign, verticalAlign, scale, wrappedTextStyle, null);
    }

    /**
     * Converts a server font size to a device size with the app resources and the device-to-server
     * ratio. Every measure path uses this, so font sizes stored on cells are logical.
     */
    private float mapServerFontSize(float serverFontSize) {
        return FontUtil.mapServerFontSize(this.m_context.getResources(), serverFontSize, this.m_gridViewSettings.deviceToServerFontSizeRatio);
    }

    /**
     * Per-pass state for measuring: the wrapper, the scaled symbol cache, the hierarchy flag and a
     * text style that each measure helper fills with init and empties with clear. clear drops only
     * the two references; the flag keeps its last value until the next init.
     */
    private static final class MeasureContext {
        boolean hasHierarchy;
        SymbolCache.ScaledCache scaledSymbolCache;
        TextWrapper wrapper;
        final Rect scratchRect = new Rect();
        final PooledWrappedTextStyle textStyle = new PooledWrappedTextStyle();

        MeasureContext() {
        }

        void init(SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean hasHierarchy) {
            this.scaledSymbolCache = scaledCache;
            this.wrapper = textWrapper;
            this.hasHierarchy = hasHierarchy;
        }

        void clear() {
            this.wrapper = null;
            this.scaledSymbolCache = null;
        }
    }

    /**
     * Calls the measure overload for each cell subtype with the row and column given to init. Only
     * the column-header and main-grid overloads use the column, and only the main-grid overload
     * uses the row.
     */
    private class MeasureVisitor implements PreviewCell.Visitor {
        private PreviewColumn m_columnViewModel;
        private MeasureContext m_measureContext;
        private PreviewRow m_rowViewModel;

        public void init(MeasureContext measureContext, PreviewRow previewRow, PreviewColumn previewColumn) {
            this.m_measureContext = measureContext;
            this.m_rowViewModel = previewRow;
            this.m_columnViewModel = previewColumn;
        }

        public void clear() {
            this.m_rowViewModel = null;
            this.m_columnViewModel = null;
            this.m_measureContext = null;
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewColumnHeaderCell previewColumnHeaderCell) {
            CellDraw.this.measure(this.m_measureContext, previewColumnHeaderCell, this.m_columnViewModel);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewInfoColumnHeaderCell previewInfoColumnHeaderCell) {
            CellDraw.this.measure(this.m_measureContext, previewInfoColumnHeaderCell);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewRowIndexCell previewRowIndexCell) {
            CellDraw.this.measure(this.m_measureContext, previewRowIndexCell);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewInfoCell previewInfoCell) {
            CellDraw.this.measure(this.m_measureContext, previewInfoCell);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewMainGridCell previewMainGridCell) {
            CellDraw.this.measure(this.m_measureContext, previewMainGridCell, this.m_columnViewModel, this.m_rowViewModel);
        }
    }

    /**
     * Per-call state for rescaleEverything. The DrawScale is held here because
     * calculateFontForColumnHeader reads the scale from this context.
     */
    private static final class RescaleContext {
        DrawScale drawScale;
        boolean hasHierarchy;
        SymbolCache.ScaledCache scaledSymbolCache;
        TextWrapper wrapper;

        RescaleContext() {
        }

        void init(DrawScale drawScale, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean hasHierarchy) {
            this.scaledSymbolCache = scaledCache;
            this.wrapper = textWrapper;
            this.hasHierarchy = hasHierarchy;
            this.drawScale = drawScale;
        }

        void clear() {
            this.wrapper = null;
            this.scaledSymbolCache = null;
            this.drawScale = null;
        }
    }

    /**
     * Calls the draw overload for each cell subtype with the row, column, cell rectangle and view
     * background given to init. clear drops the object references; the background color is a
     * primitive and simply stays until the next init.
     */
    private class DrawVisitor implements PreviewCell.Visitor {
        private RectF m_cellRect;
        private PreviewColumn m_column;
        private DrawContext m_drawContext;
        private PreviewRow m_row;
        private int m_viewBackgroundColor;

        public void init(DrawContext drawContext, PreviewRow previewRow, PreviewColumn previewColumn, int viewBackgroundColor, RectF rectF) {
            this.m_drawContext = drawContext;
            this.m_cellRect = rectF;
            this.m_row = previewRow;
            this.m_column = previewColumn;
            this.m_viewBackgroundColor = viewBackgroundColor;
        }

        void clear() {
            this.m_drawContext = null;
            this.m_cellRect = null;
            this.m_row = null;
            this.m_column = null;
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewColumnHeaderCell previewColumnHeaderCell) {
            CellDraw.this.draw(this.m_drawContext, previewColumnHeaderCell, this.m_column, this.m_viewBackgroundColor, this.m_cellRect);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewInfoColumnHeaderCell previewInfoColumnHeaderCell) {
            CellDraw.this.draw(this.m_drawContext, previewInfoColumnHeaderCell, this.m_column, this.m_viewBackgroundColor, this.m_cellRect);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewRowIndexCell previewRowIndexCell) {
            CellDraw.this.draw(this.m_drawContext, previewRowIndexCell, this.m_row, this.m_viewBackgroundColor, this.m_cellRect);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewInfoCell previewInfoCell) {
            CellDraw.this.draw(this.m_drawContext, previewInfoCell, this.m_row, this.m_column, this.m_viewBackgroundColor, this.m_cellRect);
        }

        @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.PreviewCell.Visitor
        public void visit(PreviewMainGridCell previewMainGridCell) {
            CellDraw.this.draw(this.m_drawContext, previewMainGridCell, this.m_row, this.m_column, this.m_viewBackgroundColor, this.m_cellRect);
        }
    }

    /**
     * Per-draw state: the canvas, the scale, the scaled symbols, the wrapper and flags, together
     * with scratch objects that are reused for every cell. imageRequestResult is shared by cell
     * images and contact avatars, and every bitmap request overwrites it, so a result must be read
     * before the next request.
     */
    private static final class DrawContext {
        Canvas canvas;
        DrawScale drawScale;
        boolean hasHierarchy;
        SymbolCache.ScaledCache scaledSymbolCache;
        boolean scalingInProgress;
        TextWrapper wrapper;
        final Paint headerInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint loadingImagePaint;
        final RectF imageDrawDestRect;
        final BitmapCache.RequestResult imageRequestResult;
        final PooledWrappedTextStyle textStyle;

        DrawContext(@NotNull final GridViewSettings gridViewSettings, @NotNull final BitmapCache bitmapCache) {
            this.headerInfoPaint.setStyle(Paint.Style.STROKE);
            this.headerInfoPaint.setColor(gridViewSettings.defaultHeaderTextColor);
            this.loadingImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.loadingImagePaint.setColor(gridViewSettings.imageLoadingBackgroundColor);
            this.imageDrawDestRect = new RectF();
            this.imageRequestResult = new BitmapCache.RequestResult();
            // Contact avatars are requested from the same bitmap cache, using
            // profileImageOriginalSize for both original dimensions and an aspect-preserving
            // scale. A load is allowed only when the text layer permits it and no scaling is in
            // progress. The returned object is the shared imageRequestResult, which later requests
            // overwrite.
            this.textStyle = new PooledWrappedTextStyle() {
                @Override // com.cytefen.android.text.WrappedTextStyle
                @NotNull
                public FallibleResult<Bitmap> getContactImage(String imageId, int width, int height, boolean loadAllowed) {
                    bitmapCache.request(imageId, width, height, gridViewSettings.profileImageOriginalSize, gridViewSettings.profileImageOriginalSize, (DrawContext.this.scalingInProgress || !loadAllowed) ? false : true, ScaleType.PreserveAspect, DrawContext.this.imageRequestResult);
                    return DrawContext.this.imageRequestResult;
                }
            };
        }

        /**
         * Must be called before any draw helper runs, since they all read the canvas and scale
         * from these fields.
         */
        void init(Canvas canvas, DrawScale drawScale, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean hasHierarchy, boolean scalingInProgress) {
            this.canvas = canvas;
            this.drawScale = drawScale;
            this.scaledSymbolCache = scaledCache;
            this.wrapper = textWrapper;
            this.hasHierarchy = hasHierarchy;
            this.scalingInProgress = scalingInProgress;
        }

        /**
         * Drops the canvas, scale, wrapper and cache references. The two flags keep their values
         * until the next init sets them again.
         */
        void clear() {
            this.canvas = null;
            this.drawScale = null;
            this.wrapper = null;
            this.scaledSymbolCache = null;
        }
    }
}
