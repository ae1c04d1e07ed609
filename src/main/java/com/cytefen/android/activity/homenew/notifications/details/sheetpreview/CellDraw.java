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

/**
 * Holds one set of reusable contexts, visitors and a text style, all mutated on each call.
 * Measure, rescale, draw and hit-test calls on one instance must therefore not overlap or nest.
 */
final class CellDraw implements CellDrawMeasure {
    private final Context m_context;
    private final DrawContext m_drawContext;
    private final DrawVisitor m_drawVisitor;
    private final GridViewSettings m_gridViewSettings;
    private final MeasureContext m_measureContext;
    private final MeasureVisitor m_measureVisitor;
    private final PaintCache m_paintCache;
    private final RescaleContext m_rescaleContext;
    private final BitmapCache m_bitmapCache;
    private final PooledWrappedTextStyle m_textStyle;
    private final SymbolCache m_symbolCache;

    CellDraw(Context context, GridViewSettings gridViewSettings, SymbolCache symbolCache, PaintCache paintCache, BitmapCache bitmapCache) {
        this.m_context = context;
        this.m_symbolCache = symbolCache;
        GridViewSettings gridViewSettings2 = gridViewSettings;
        this.m_gridViewSettings = gridViewSettings2;
        this.m_measureVisitor = new MeasureVisitor();
        this.m_drawVisitor = new DrawVisitor();
        this.m_measureContext = new MeasureContext();
        this.m_rescaleContext = new RescaleContext();
        this.m_drawContext = new DrawContext(gridViewSettings2, bitmapCache);
        this.m_paintCache = paintCache;
        this.m_bitmapCache = bitmapCache;
        this.m_textStyle = new PooledWrappedTextStyle();
    }

    /**
     * Measures column widths, then every cell, then row heights, then sizes the row-index font.
     * Both lists must be non-empty. Row 0 is the header row, and column 0 of every later row must
     * hold a PreviewRowIndexCell or the cast below fails.
     */
    public void measureEverything(List<PreviewColumn> list, List<PreviewRow> list2, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean z) {
        int i;
        MeasureContext measureContext = this.m_measureContext;
        measureContext.init(scaledCache, textWrapper, z);
        try {
            this.m_measureContext.scaledSymbolCache.init();
            int size = list.size();
            int size2 = list2.size();
            for (int i2 = 0; i2 < size; i2++) {
                measureColumn(this.m_measureContext, list.get(i2));
            }
            int i3 = 0;
            // Tracks the shortest data row. If there is no data row it stays at Float.MAX_VALUE,
            // so the height limit on the index font never binds.
            float f = Float.MAX_VALUE;
            for (int i4 = 0; i4 < size2; i4++) {
                PreviewRow previewRow = list2.get(i4);
                float f2 = 0.0f;
                for (int i5 = 0; i5 < size; i5++) {
                    PreviewCell cell = previewRow.getCell(i5);
                    if (cell != null) {
                        PreviewColumn previewColumn = list.get(i5);
                        measureCell(this.m_measureContext, previewRow, previewColumn, cell);
                        float measuredHeight = cell.getMeasuredHeight();
                        if (measuredHeight > f2) {
                            f2 = measuredHeight;
                        }
                    }
                }
                // The header row's cells are measured, but its height comes from settings below.
                // It is also left out of the minimum row height and the longest index text.
                if (i4 != 0) {
                    previewRow.setMeasuredHeight(f2);
                    if (f2 < f) {
                        f = f2;
                    }
                    PreviewCell cell2 = previewRow.getCell(0);
                    // The longest row-index text decides how many digits the index font must fit
                    // across rowHeaderWidth.
                    if (cell2 != null && cell2.getText().length() > i3) {
                        i3 = cell2.getText().length();
                    }
                }
            }
            list2.get(0).setMeasuredHeight(this.m_gridViewSettings.columnHeaderHeight);
            PreviewColumn previewColumn2 = list.get(0);
            ObjectPool<SizedTextPaint> rowIndexTextPaintPool = this.m_paintCache.getRowIndexTextPaintPool();
            SizedTextPaint alloc = rowIndexTextPaintPool.alloc();
            try {
                // One font size, fitted to the longest index in the shortest row, is used for
                // every row index so all indexes look alike.
                float calculateFontForRowIndex = calculateFontForRowIndex(alloc, i3, f);
                alloc.setTextSize(calculateFontForRowIndex);
                for (i = 1; i < size2; i++) {
                    PreviewRowIndexCell previewRowIndexCell = (PreviewRowIndexCell) list2.get(i).getCell(0);
                    if (previewRowIndexCell != null) {
                        // Row indexes are wrapped to a single line.
                        setCellText(textWrapper, previewRowIndexCell, previewColumn2.getMeasuredWidth(), 1, calculateFontForRowIndex, alloc);
                    }
                }
            } finally {
                rowIndexTextPaintPool.free(alloc);
            }
        } finally {
            this.m_measureContext.clear();
        }
    }

    /**
     * Refits the header font to the header row's height at the new scale and rewraps header text
     * to at most two lines. Column 0 is skipped; every other cell in row 0 must be a
     * PreviewBaseColumnHeaderCell.
     */
    public void rescaleEverything(DrawScale drawScale, List<PreviewColumn> list, List<PreviewRow> list2, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean z) {
        RescaleContext rescaleContext = this.m_rescaleContext;
        rescaleContext.init(drawScale, scaledCache, textWrapper, z);
        try {
            this.m_rescaleContext.scaledSymbolCache.rescale(this.m_rescaleContext.drawScale);
            // Row 0 must already have its measured height from measureEverything.
            PreviewRow previewRow = list2.get(0);
            ObjectPool<SizedTextPaint> columnHeaderTextPaintPool = this.m_paintCache.getColumnHeaderTextPaintPool(null);
            SizedTextPaint alloc = columnHeaderTextPaintPool.alloc();
            try {
                float calculateFontForColumnHeader = calculateFontForColumnHeader(this.m_rescaleContext, alloc, previewRow.getMeasuredHeight(), 2);
                alloc.setTextSize(calculateFontForColumnHeader);
                int size = list.size();
                for (int i = 1; i < size; i++) {
                    PreviewColumn previewColumn = list.get(i);
                    PreviewBaseColumnHeaderCell previewBaseColumnHeaderCell = (PreviewBaseColumnHeaderCell) previewRow.getCell(i);
                    if (previewBaseColumnHeaderCell != null) {
                        setCellText(textWrapper, previewBaseColumnHeaderCell, previewColumn.getMeasuredWidth(), 2, calculateFontForColumnHeader, alloc);
                    }
                }
            } finally {
                columnHeaderTextPaintPool.free(alloc);
            }
        } finally {
            this.m_rescaleContext.clear();
        }
    }

    @Override // com.cytefen.android.activity.homenew.notifications.details.sheetpreview.CellDrawMeasure
    public int findUrlAt(float f, float f2, DrawScale drawScale, PreviewRow previewRow, PreviewColumn previewColumn, PreviewMainGridCell previewMainGridCell, TextWrapper textWrapper, boolean z, float f3, float f4, float f5, float f6) {
        if (previewMainGridCell.getMessage() != null) {
            return -1;
        }
        WrappedText textLines = previewMainGridCell.getTextLines();
        if (textLines == null || textLines.isEmpty()) {
            return -1;
        }
        float logicalToPhysical = f4 + drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding);
        float logicalToPhysical2 = f6 - drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding);
        float logicalToPhysical3 = f3 + drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float logicalToPhysical4 = f5 - drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        // Same total as drawText: left padding plus indent per hierarchy level. Drawing adds them
        // in the opposite order.
        if (previewColumn.isPrimary() && z) {
            logicalToPhysical3 += drawScale.logicalToPhysical(this.m_gridViewSettings.rowIndentSpacing) * previewRow.getLevel();
        }
        HorizontalAlign horizontalAlignment = previewColumn.isPrimary() ? HorizontalAlign.LEFT : previewMainGridCell.getHorizontalAlignment();
        // Word-wrapped cells may use any number of lines; others keep one line.
        int i = previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1;
        float logicalToPhysical5 = drawScale.logicalToPhysical(this.m_gridViewSettings.cellLineSpacing);
        float logicalToPhysical6 = drawScale.logicalToPhysical(previewMainGridCell.getMeasuredFontSize());
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellTextPaintPool2 = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            this.m_textStyle.init(logicalToPhysical6, mainCellTextPaintPool, mainCellTextPaintPool2, logicalToPhysical6, true, mainCellAvatarTextPaintPool);
            return textWrapper.findUrlAt(f, f2, textLines, i, logicalToPhysical3, logicalToPhysical, logicalToPhysical4, logicalToPhysical2, logicalToPhysical5, horizontalAlignment, previewMainGridCell.getVerticalAlignment(), drawScale.getScale(), this.m_textStyle);
        } finally {
            this.m_textStyle.clear();
        }
    }

    /**
     * Widths are logical units. Example: server width 100 with ratio 1.0 and 1.5 device pixels per
     * server point gives 150. The row-index and info columns ignore the server width.
     */
    private void measureColumn(MeasureContext measureContext, PreviewColumn previewColumn) {
        float mapServerFontSize;
        PreviewColumn.SpecialType specialType = previewColumn.getSpecialType();
        if (specialType == PreviewColumn.SpecialType.RowIndex) {
            mapServerFontSize = this.m_gridViewSettings.rowHeaderWidth;
        } else if (specialType == PreviewColumn.SpecialType.Attachments || specialType == PreviewColumn.SpecialType.CommentThreads) {
            mapServerFontSize = this.m_symbolCache.infoCellWidth;
        } else {
            mapServerFontSize = previewColumn.getServerWidth() * this.m_gridViewSettings.deviceToServerFontSizeRatio * this.m_gridViewSettings.devicePixelsPerServerPt;
        }
        previewColumn.setMeasuredWidth(mapServerFontSize);
    }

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
     * Fits a run of i '0' characters into the row header's inner box: rowHeaderWidth minus left
     * and right padding, by the row height f minus top and bottom padding. Example: width 40,
     * height 20 and 4 of padding on every side gives a 32 by 12 box. If either side is not
     * positive, the default size is used unshrunk.
     */
    private float calculateFontForRowIndex(SizedTextPaint sizedTextPaint, int i, float f) {
        float mapServerFontSize = mapServerFontSize(-1.0f);
        sizedTextPaint.setTextSize(mapServerFontSize);
        char[] cArr = new char[i];
        Arrays.fill(cArr, '0');
        String str = new String(cArr);
        float f2 = this.m_gridViewSettings.cellLeftPadding;
        float f3 = this.m_gridViewSettings.cellRightPadding;
        float f4 = (this.m_gridViewSettings.rowHeaderWidth - f2) - f3;
        float f5 = f - this.m_gridViewSettings.cellTopPadding;
        float f6 = this.m_gridViewSettings.cellBottomPadding;
        float f7 = f5 - f6;
        return (f7 > 0.0f && f4 > 0.0f) ? sizedTextPaint.shrinkFontToFit(str, f4, f7) : mapServerFontSize;
    }

    /**
     * Fits i lines at physical scale, then divides by scale to return a logical size. Example:
     * scale 2, height 30 and padding 4 top and bottom gives 60 - 8 - 8 = 44 physical units for the
     * fit. The result is halved. With no room left, the default size is returned.
     */
    private float calculateFontForColumnHeader(RescaleContext rescaleContext, SizedTextPaint sizedTextPaint, float f, int i) {
        float scale = rescaleContext.drawScale.getScale();
        float mapServerFontSize = scale * mapServerFontSize(-1.0f);
        sizedTextPaint.setTextSize(mapServerFontSize);
        float f2 = this.m_gridViewSettings.cellTopPadding * scale;
        float f3 = this.m_gridViewSettings.cellBottomPadding * scale;
        float f4 = this.m_gridViewSettings.cellLineSpacing * scale;
        float f5 = (f * scale) - f2;
        float f6 = f5 - f3;
        return (f6 > 0.0f ? sizedTextPaint.shrinkFontToFit(i, f4, f6) : mapServerFontSize) / scale;
    }

    /**
     * Stores the font size and rewraps the text to at most i lines across the column width less
     * left and right padding.
     */
    private void setCellText(TextWrapper textWrapper, PreviewCell previewCell, float f, int i, float f2, SizedTextPaint sizedTextPaint) {
        float f3 = (f - this.m_gridViewSettings.cellLeftPadding) - this.m_gridViewSettings.cellRightPadding;
        previewCell.setMeasuredFontSize(f2);
        previewCell.setTextLines(textWrapper.wrapText(previewCell.getText(), i, f3, sizedTextPaint));
    }

    /**
     * Contexts and the visitor hold the canvas and cell only for this call. The finally blocks
     * clear them even if drawing throws.
     */
    void draw(Canvas canvas, DrawScale drawScale, SymbolCache.ScaledCache scaledCache, PreviewRow previewRow, PreviewColumn previewColumn, PreviewCell previewCell, TextWrapper textWrapper, boolean z, int i, boolean z2, RectF rectF) {
        DrawContext drawContext = this.m_drawContext;
        drawContext.init(canvas, drawScale, scaledCache, textWrapper, z, z2);
        try {
            DrawVisitor drawVisitor = this.m_drawVisitor;
            drawVisitor.init(drawContext, previewRow, previewColumn, i, rectF);
            try {
                previewCell.accept(drawVisitor);
            } finally {
                drawVisitor.clear();
            }
        } finally {
            this.m_drawContext.clear();
        }
    }

    private void measure(MeasureContext measureContext, PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn) {
        float mapServerFontSize = mapServerFontSize(-1.0f);
        previewColumnHeaderCell.setMeasuredFontSize(mapServerFontSize);
        ObjectPool<SizedTextPaint> columnHeaderTextPaintPool = this.m_paintCache.getColumnHeaderTextPaintPool(previewColumn);
        try {
            measureContext.textStyle.init(mapServerFontSize, columnHeaderTextPaintPool, null, 0.0f, true, null);
            measureText(previewColumnHeaderCell, previewColumn, measureContext.wrapper, measureContext.textStyle);
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * Header text wraps to at most two lines. Empty or null text reserves one default line, and
     * its existing text lines are left as they were.
     */
    private void measureText(PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn, TextWrapper textWrapper, WrappedTextStyle wrappedTextStyle) {
        float f;
        CharSequence text = previewColumnHeaderCell.getText();
        float f2 = this.m_gridViewSettings.cellTopPadding;
        float f3 = this.m_gridViewSettings.cellBottomPadding;
        float f4 = this.m_gridViewSettings.cellLineSpacing;
        if (text == null || text.length() == 0) {
            f = (wrappedTextStyle.getDefaultDescent() - wrappedTextStyle.getDefaultAscent()) + f4;
        } else {
            float f5 = this.m_gridViewSettings.cellLeftPadding;
            float f6 = this.m_gridViewSettings.cellRightPadding;
            WrappedText wrapText = textWrapper.wrapText(text, 2, (previewColumn.getMeasuredWidth() - f5) - f6, wrappedTextStyle.plainTextPaint());
            previewColumnHeaderCell.setTextLines(wrapText);
            f = TextWrapper.getHeight(wrapText, f4, wrappedTextStyle);
        }
        previewColumnHeaderCell.setMeasuredHeight(f2 + f + f3);
    }

    /**
     * The background is painted before the clip so it covers the whole cell. Text is then clipped
     * to the padded area. save/restore undoes both clips.
     */
    private void draw(DrawContext drawContext, PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn, int i, RectF rectF) {
        float scale = drawContext.drawScale.getScale();
        float scale2 = drawContext.drawScale.getScale();
        float f = rectF.left + (this.m_gridViewSettings.cellLeftPadding * scale2);
        float f2 = rectF.right - (this.m_gridViewSettings.cellRightPadding * scale2);
        float f3 = rectF.top + (this.m_gridViewSettings.cellTopPadding * scale);
        float f4 = rectF.bottom - (this.m_gridViewSettings.cellBottomPadding * scale);
        drawContext.canvas.save();
        drawBackgroundColor(drawContext, i, this.m_gridViewSettings.defaultHeaderBackgroundColor, rectF);
        drawContext.canvas.clipRect(f, f3, f2, f4);
        // Arguments go in top, left, bottom, right order to match this drawText overload.
        drawText(drawContext, previewColumnHeaderCell, previewColumn, f3, f, f4, f2);
        drawContext.canvas.restore();
    }

    /**
     * Bounds arrive as top, left, bottom, right, matching the order the header draw passes them.
     * They are reordered to left, top, right, bottom for the canvas-level drawText below.
     */
    private void drawText(DrawContext drawContext, PreviewColumnHeaderCell previewColumnHeaderCell, PreviewColumn previewColumn, float f, float f2, float f3, float f4) {
        WrappedText textLines = previewColumnHeaderCell.getTextLines();
        if (textLines == null || textLines.isEmpty()) {
            return;
        }
        float scale = drawContext.drawScale.getScale();
        float measuredFontSize = previewColumnHeaderCell.getMeasuredFontSize() * scale;
        ObjectPool<SizedTextPaint> columnHeaderTextPaintPool = this.m_paintCache.getColumnHeaderTextPaintPool(previewColumn);
        try {
            drawContext.textStyle.init(measuredFontSize, columnHeaderTextPaintPool, null, 0.0f, true, null);
            drawText(drawContext.canvas, drawContext.wrapper, textLines, 2, drawContext.textStyle, previewColumnHeaderCell.getVerticalAlignment(), previewColumnHeaderCell.getHorizontalAlignment(), scale, f2, f, f4, f3);
        } finally {
            drawContext.textStyle.clear();
        }
    }

    private void measure(MeasureContext measureContext, PreviewInfoColumnHeaderCell previewInfoColumnHeaderCell) {
        previewInfoColumnHeaderCell.setMeasuredHeight(this.m_symbolCache.symbolCellHeight);
    }

    /**
     * Only Attachments and CommentThreads headers have a symbol. Any other type draws nothing, not
     * even a background.
     */
    private void draw(DrawContext drawContext, PreviewInfoColumnHeaderCell previewInfoColumnHeaderCell, PreviewColumn previewColumn, int i, RectF rectF) {
        drawContext.canvas.save();
        float f = rectF.left;
        float f2 = rectF.top;
        float f3 = rectF.right;
        float f4 = rectF.bottom;
        PreviewColumn.SpecialType specialType = (PreviewColumn.SpecialType) Assume.notNull(previewColumn.getSpecialType());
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
            drawBackgroundColor(drawContext, i, this.m_gridViewSettings.defaultHeaderBackgroundColor, rectF);
            drawSymbol(drawContext, bitmap, f, f2, f3, f4, previewInfoColumnHeaderCell.getHorizontalAlignment(), previewInfoColumnHeaderCell.getVerticalAlignment());
        }
        drawContext.canvas.restore();
    }

    /**
     * Row-index height assumes one line: padding plus the font size.
     */
    private void measure(MeasureContext measureContext, PreviewRowIndexCell previewRowIndexCell) {
        float mapServerFontSize = mapServerFontSize(-1.0f);
        previewRowIndexCell.setMeasuredFontSize(mapServerFontSize);
        previewRowIndexCell.setMeasuredHeight(this.m_gridViewSettings.cellTopPadding + mapServerFontSize + this.m_gridViewSettings.cellBottomPadding);
    }

    private void draw(DrawContext drawContext, PreviewRowIndexCell previewRowIndexCell, PreviewRow previewRow, int i, RectF rectF) {
        // Rows measured at zero or negative height are not drawn.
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
            float f = rectF.left + (this.m_gridViewSettings.cellLeftPadding * scale);
            float f2 = rectF.right - (this.m_gridViewSettings.cellRightPadding * scale);
            float f3 = rectF.top + (this.m_gridViewSettings.cellTopPadding * scale);
            float f4 = rectF.bottom - (this.m_gridViewSettings.cellBottomPadding * scale);
            drawContext.canvas.save();
            // The background is drawn before the padded clip so it fills the whole cell.
            drawBackgroundColor(drawContext, i, previewRowIndexCell.getBackgroundColor(), rectF);
            drawContext.canvas.clipRect(f, f3, f2, f4);
            drawContext.textStyle.init(measuredFontSize, rowIndexTextPaintPool, null, 0.0f, true, null);
            drawText(drawContext.canvas, drawContext.wrapper, textLines, 1, drawContext.textStyle, previewRowIndexCell.getVerticalAlignment(), previewRowIndexCell.getHorizontalAlignment(), scale, f, f3, f2, f4);
            drawContext.canvas.restore();
        } finally {
            drawContext.textStyle.clear();
        }
    }

    private void measure(MeasureContext measureContext, PreviewInfoCell previewInfoCell) {
        previewInfoCell.setMeasuredHeight(this.m_symbolCache.symbolCellHeight);
    }

    private void draw(DrawContext drawContext, PreviewInfoCell previewInfoCell, PreviewRow previewRow, PreviewColumn previewColumn, int i, RectF rectF) {
        if (previewRow.getMeasuredHeight() <= 0.0f) {
            return;
        }
        drawContext.canvas.save();
        float f = rectF.left;
        float f2 = rectF.top;
        float f3 = rectF.right;
        float f4 = rectF.bottom;
        drawBackgroundColor(drawContext, i, previewInfoCell.getBackgroundColor(), rectF);
        if (previewInfoCell.hasContent()) {
            // Every special type other than Attachments shows the comment-threads symbol.
            drawSymbol(drawContext, ((PreviewColumn.SpecialType) Assume.notNull(previewColumn.getSpecialType())) == PreviewColumn.SpecialType.Attachments ? drawContext.scaledSymbolCache.getAttachmentsBitmap() : drawContext.scaledSymbolCache.getCommentThreadsBitmap(), f, f2, f3, f4, previewInfoCell.getHorizontalAlignment(), previewInfoCell.getVerticalAlignment());
        }
        drawContext.canvas.restore();
    }

    /**
     * Precedence is image, then contacts, then message, then plain text. The message branch only
     * caches the symbol and leaves the measured height as it was.
     */
    private void measure(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow) {
        float mapServerFontSize = mapServerFontSize(previewMainGridCell.getServerFontSize());
        previewMainGridCell.setMeasuredFontSize(mapServerFontSize);
        // Image height comes from measureImage. The alt-text lines are stored for the error
        // fallback and do not change the height.
        if (previewMainGridCell.getImage() != null) {
            measureImage(measureContext, previewMainGridCell, previewColumn, previewRow);
            measureImageAltText(measureContext, previewMainGridCell, previewColumn, previewRow);
            return;
        }
        Contact[] contacts = previewMainGridCell.getContacts();
        if (contacts != null) {
            measureContacts(measureContext, previewMainGridCell, previewColumn, contacts, mapServerFontSize);
        } else {
            // Whether the row is blank can change the message shown. A null result means the cell
            // is measured as text.
            DisplayValue.Message effectiveMessage = CellDrawUtil.getEffectiveMessage(previewMainGridCell.getMessage(), previewRow.isBlank());
            if (effectiveMessage != null) {
                measureContext.scaledSymbolCache.cacheSymbol(effectiveMessage);
            } else {
                measureNormalCellText(measureContext, previewMainGridCell, previewColumn, previewRow, previewMainGridCell.getText(), mapServerFontSize);
            }
        }
    }

    private void measureNormalCellText(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow, @Nullable CharSequence charSequence, float f) {
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellTextPaintPool2 = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            measureContext.textStyle.init(f, mainCellTextPaintPool, mainCellTextPaintPool2, f, true, mainCellAvatarTextPaintPool);
            // Only null goes to the empty-cell branch; an empty string is measured as text.
            if (charSequence != null) {
                measureText(measureContext, charSequence, previewMainGridCell, previewColumn, previewRow, measureContext.textStyle);
            } else {
                measureEmptyCell(measureContext.textStyle, previewMainGridCell);
            }
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * Avatar text is sized as the cell font times avatarFontSizeFraction. Contacts use no link
     * paint. Null or empty contacts reserve one default line.
     */
    private void measureContacts(@NotNull MeasureContext measureContext, @NotNull PreviewMainGridCell previewMainGridCell, @NotNull PreviewColumn previewColumn, @Nullable Contact[] contactArr, float f) {
        float f2 = this.m_gridViewSettings.cellTopPadding;
        float f3 = this.m_gridViewSettings.cellBottomPadding;
        float f4 = this.m_gridViewSettings.cellLineSpacing;
        float f5 = f * this.m_gridViewSettings.avatarFontSizeFraction;
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            measureContext.textStyle.init(f, mainCellTextPaintPool, null, f5, true, mainCellAvatarTextPaintPool);
            WrappedText calculateContactRuns = calculateContactRuns(measureContext, previewMainGridCell, previewColumn, measureContext.textStyle.plainTextPaint(), measureContext.textStyle.avatarTextPaint(), contactArr);
            previewMainGridCell.setTextLines(calculateContactRuns);
            previewMainGridCell.setMeasuredHeight(f2 + (calculateContactRuns != null ? TextWrapper.getHeight(calculateContactRuns, f4, measureContext.textStyle) : (measureContext.textStyle.getDefaultDescent() - measureContext.textStyle.getDefaultAscent()) + f4) + f3);
        } finally {
            measureContext.textStyle.clear();
        }
    }

    /**
     * Leaves the height unchanged when less than one unit of width remains after indent and
     * padding. An image wider than the space is scaled down to it; a narrower one keeps its
     * original width. Example: a 200x100 image in 50 units gives 0.5 * 50 = 25 plus padding.
     */
    private void measureImage(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow) {
        float f;
        if (previewColumn.isPrimary() && measureContext.hasHierarchy) {
            f = previewRow.getLevel() * this.m_gridViewSettings.rowIndentSpacing;
        } else {
            f = 0.0f;
        }
        float measuredWidth = (previewColumn.getMeasuredWidth() - f) - this.m_gridViewSettings.cellLeftPadding;
        float f2 = measuredWidth - this.m_gridViewSettings.cellRightPadding;
        if (f2 < 1.0f) {
            return;
        }
        ImageReference notNull = Assume.notNull(previewMainGridCell.getImage());
        // Aspect ratio is capped at 10:1 (height to width)
        previewMainGridCell.setMeasuredHeight(((float) (Math.min((double) notNull.originalHeight / notNull.originalWidth, 10.0d) * Math.min(f2, notNull.originalWidth))) + this.m_gridViewSettings.cellTopPadding + this.m_gridViewSettings.cellBottomPadding);
    }

    /**
     * Uses the measured font size, so it must run after measure() has set it.
     */
    private void measureImageAltText(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow) {
        float measuredFontSize = previewMainGridCell.getMeasuredFontSize();
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellTextPaintPool2 = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        try {
            measureContext.textStyle.init(measuredFontSize, mainCellTextPaintPool, mainCellTextPaintPool2, 0.0f, true, null);
            previewMainGridCell.setTextLines(calculateTextRuns(measureContext, previewMainGridCell, previewColumn, previewRow, measureContext.textStyle, Assume.notNull(previewMainGridCell.getImage()).altText));
        } finally {
            measureContext.textStyle.clear();
        }
    }

    private void measureEmptyCell(WrappedTextStyle wrappedTextStyle, PreviewCell previewCell) {
        float f = this.m_gridViewSettings.cellTopPadding;
        float f2 = this.m_gridViewSettings.cellBottomPadding;
        float f3 = this.m_gridViewSettings.cellLineSpacing;
        // Null text gives one default line plus the line spacing twice. An empty non-null string
        // goes through measureText instead, where calculateTextRuns returns null and the spacing
        // is added only once.
        previewCell.setMeasuredHeight(f + (((wrappedTextStyle.getDefaultDescent() - wrappedTextStyle.getDefaultAscent()) + f3) + f3) + f2);
    }

    private void measureText(MeasureContext measureContext, CharSequence charSequence, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow, WrappedTextStyle wrappedTextStyle) {
        float f = this.m_gridViewSettings.cellTopPadding;
        float f2 = this.m_gridViewSettings.cellBottomPadding;
        float f3 = this.m_gridViewSettings.cellLineSpacing;
        WrappedText calculateTextRuns = calculateTextRuns(measureContext, previewMainGridCell, previewColumn, previewRow, wrappedTextStyle, charSequence);
        previewMainGridCell.setTextLines(calculateTextRuns);
        previewMainGridCell.setMeasuredHeight(f + (calculateTextRuns != null ? TextWrapper.getHeight(calculateTextRuns, f3, wrappedTextStyle) : (wrappedTextStyle.getDefaultDescent() - wrappedTextStyle.getDefaultAscent()) + f3) + f2);
    }

    /**
     * Returns null for null or empty text. Indent applies only to the primary column when the
     * sheet has hierarchy. Hyperlink cells are wrapped whole as a URL in the link paint. Other
     * cells use the plain paint, with their text links in the link paint.
     */
    private WrappedText calculateTextRuns(MeasureContext measureContext, PreviewMainGridCell previewMainGridCell, PreviewColumn previewColumn, PreviewRow previewRow, WrappedTextStyle wrappedTextStyle, CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return null;
        }
        float f = 0.0f;
        if (previewColumn.isPrimary() && measureContext.hasHierarchy) {
            f = 0.0f + (previewRow.getLevel() * this.m_gridViewSettings.rowIndentSpacing);
        }
        float f2 = this.m_gridViewSettings.cellLeftPadding;
        float f3 = this.m_gridViewSettings.cellRightPadding;
        float measuredWidth = ((previewColumn.getMeasuredWidth() - f) - f2) - f3;
        int i = previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1;
        return previewMainGridCell.getHyperlink() != null ? measureContext.wrapper.wrapUrl(charSequence, i, measuredWidth, wrappedTextStyle.linkTextPaint()) : measureContext.wrapper.wrapText(charSequence, previewMainGridCell.getTextLinks(), i, measuredWidth, wrappedTextStyle.plainTextPaint(), wrappedTextStyle.linkTextPaint());
    }

    private WrappedText calculateContactRuns(@NotNull MeasureContext measureContext, @NotNull PreviewMainGridCell previewMainGridCell, @NotNull PreviewColumn previewColumn, @NotNull SizedTextPaint sizedTextPaint, @NotNull SizedTextPaint sizedTextPaint2, @Nullable Contact[] contactArr) {
        if (contactArr == null || contactArr.length == 0) {
            return null;
        }
        float f = this.m_gridViewSettings.cellLeftPadding;
        float f2 = this.m_gridViewSettings.cellRightPadding;
        // Contacts are not indented for hierarchy.
        return measureContext.wrapper.wrapContacts(contactArr, previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1, (previewColumn.getMeasuredWidth() - f) - f2, sizedTextPaint, sizedTextPaint2, true);
    }

    /**
     * Zero-height rows are skipped. Image cells take precedence over messages, and messages over
     * text.
     */
    private void draw(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, int i, RectF rectF) {
        if (previewRow.getMeasuredHeight() <= 0.0f) {
            return;
        }
        ImageReference image = previewMainGridCell.getImage();
        if (image != null) {
            drawImageCell(drawContext, previewMainGridCell, previewRow, previewColumn, image, i, rectF);
            return;
        }
        DisplayValue.Message message = previewMainGridCell.getMessage();
        if (message != null) {
            drawSymbolCell(drawContext, previewMainGridCell, previewRow, message, i, rectF);
        } else {
            drawTextCell(drawContext, previewMainGridCell, previewRow, previewColumn, i, previewMainGridCell.getBackgroundColor(), rectF);
        }
    }

    private void drawSymbolCell(@NotNull DrawContext drawContext, @NotNull PreviewMainGridCell previewMainGridCell, @NotNull PreviewRow previewRow, @NotNull DisplayValue.Message message, int i, @NotNull RectF rectF) {
        drawContext.canvas.save();
        float f = rectF.left;
        float f2 = rectF.top;
        float f3 = rectF.right;
        float f4 = rectF.bottom;
        drawBackgroundColor(drawContext, i, previewMainGridCell.getBackgroundColor(), rectF);
        drawSymbol(drawContext, drawContext.scaledSymbolCache.getMessageBitmap(CellDrawUtil.getEffectiveMessage(message, previewRow.isBlank())), f, f2, f3, f4, previewMainGridCell.getHorizontalAlignment(), previewMainGridCell.getVerticalAlignment());
        drawContext.canvas.restore();
    }

    /**
     * The background color is a parameter so the image-error path can pass its own. textStyle must
     * be set up before drawText, which reads it from the context.
     */
    private void drawTextCell(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, int i, int i2, RectF rectF) {
        float logicalToPhysical = drawContext.drawScale.logicalToPhysical(previewMainGridCell.getMeasuredFontSize());
        ObjectPool<SizedTextPaint> mainCellTextPaintPool = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, false);
        ObjectPool<SizedTextPaint> mainCellTextPaintPool2 = this.m_paintCache.getMainCellTextPaintPool(previewMainGridCell, true);
        ObjectPool<SizedTextPaint> mainCellAvatarTextPaintPool = this.m_paintCache.getMainCellAvatarTextPaintPool(this.m_gridViewSettings);
        try {
            drawContext.textStyle.init(logicalToPhysical, mainCellTextPaintPool, mainCellTextPaintPool2, logicalToPhysical, true, mainCellAvatarTextPaintPool);
            drawContext.canvas.save();
            drawBackgroundColor(drawContext, i, i2, rectF);
            drawText(drawContext, previewMainGridCell, previewRow, previewColumn, rectF);
            drawContext.canvas.restore();
        } finally {
            drawContext.textStyle.clear();
        }
    }

    private void drawImageCell(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, ImageReference imageReference, int i, RectF rectF) {
        float f = rectF.left + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float f2 = rectF.right - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        float f3 = rectF.top + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding);
        float f4 = rectF.bottom - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding);
        // If the indent pushes the left edge past the right edge, nothing is drawn, not even the
        // background.
        if (previewColumn.isPrimary() && drawContext.hasHierarchy) {
            f += drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.rowIndentSpacing) * previewRow.getLevel();
            if (f > f2) {
                return;
            }
        }
        // Runs before the scaled size fields are read below and before the cache request.
        boolean calculateImageScaledSize = CellDrawUtil.calculateImageScaledSize(imageReference, f, f3, f2, f4);
        BitmapCache bitmapCache = this.m_bitmapCache;
        String str = imageReference.imageId;
        int i2 = imageReference.scaledWidth;
        int i3 = imageReference.scaledHeight;
        int i4 = imageReference.originalWidth;
        int i5 = imageReference.originalHeight;
        boolean z = false;
        // A load is requested only outside scaling, and only when the size check returned true or
        // an earlier draw left the cell dirty. Otherwise the cache is only asked for what it
        // already has.
        if (!drawContext.scalingInProgress && (calculateImageScaledSize || previewMainGridCell.isDirty())) {
            z = true;
        }
        bitmapCache.request(str, i2, i3, i4, i5, z, ScaleType.Simple, drawContext.imageRequestResult);
        // On error the cell is drawn as text, typically its alt-text lines from
        // measureImageAltText, on the image-error background. The dirty flag is cleared only when
        // the size check returned false.
        if (drawContext.imageRequestResult.error) {
            drawTextCell(drawContext, previewMainGridCell, previewRow, previewColumn, i, this.m_gridViewSettings.imageErrorBackgroundColor, rectF);
            if (!calculateImageScaledSize) {
                previewMainGridCell.setDirty(false);
                return;
            }
            return;
        }
        // Fills imageDrawDestRect, which drawImage then narrows in place.
        CellDrawUtil.calculateImageRect(imageReference, drawContext.drawScale.getScale(), f, f3, f2, f4, previewMainGridCell.getHorizontalAlignment(), previewMainGridCell.getVerticalAlignment(), drawContext.imageDrawDestRect);
        drawContext.canvas.save();
        drawBackgroundColor(drawContext, i, previewMainGridCell.getBackgroundColor(), rectF);
        if (drawContext.imageRequestResult.bitmap != null) {
            drawImage(drawContext, imageReference, drawContext.imageRequestResult.bitmap);
            if (!calculateImageScaledSize) {
                previewMainGridCell.setDirty(false);
            }
        } else {
            drawContext.canvas.drawRect(drawContext.imageDrawDestRect, drawContext.loadingImagePaint);
            // Marking the cell dirty makes the next draw outside scaling request the load again,
            // even if the size check returns false.
            previewMainGridCell.setDirty(true);
        }
        drawContext.canvas.restore();
    }

    /**
     * The listener hears every call, even when nothing is painted. Color is painted only when it
     * differs from the view background, which already shows. The clip to rectF stays on the
     * canvas, so callers wrap this in save/restore.
     */
    private void drawBackgroundColor(DrawContext drawContext, int i, int i2, RectF rectF) {
        if (SheetDrawListenerProvider.getPreviewDrawListener() != null) {
            SheetDrawListenerProvider.getPreviewDrawListener().onCellFilledWithColor(i2);
        }
        if (i != i2) {
            drawContext.canvas.clipRect(rectF);
            drawContext.canvas.drawColor(i2);
        }
    }

    /**
     * Indent is added before the left padding. Text is clipped to the padded, indented box. The
     * primary column is always left-aligned. The caller must have set up drawContext.textStyle.
     */
    private void drawText(DrawContext drawContext, PreviewMainGridCell previewMainGridCell, PreviewRow previewRow, PreviewColumn previewColumn, RectF rectF) {
        float f2 = rectF.left;
        float f3 = rectF.right;
        float f4 = rectF.top + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding);
        float f5 = rectF.bottom - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding);
        boolean isPrimary = previewColumn.isPrimary();
        WrappedText textLines = previewMainGridCell.getTextLines();
        // The clip is skipped when there is nothing to draw.
        if (textLines == null || textLines.isEmpty()) {
            return;
        }
        float logicalToPhysical = !isPrimary || !drawContext.hasHierarchy ? f2 : f2 + (drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.rowIndentSpacing) * previewRow.getLevel());
        float logicalToPhysical2 = logicalToPhysical + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float logicalToPhysical3 = f3 - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        drawContext.canvas.clipRect(logicalToPhysical2, f4, logicalToPhysical3, f5);
        HorizontalAlign horizontalAlignment = previewColumn.isPrimary() ? HorizontalAlign.LEFT : previewMainGridCell.getHorizontalAlignment();
        int i = previewMainGridCell.isWordWrap() ? Integer.MAX_VALUE : 1;
        drawText(drawContext.canvas, drawContext.wrapper, textLines, i, drawContext.textStyle, previewMainGridCell.getVerticalAlignment(), horizontalAlignment, drawContext.drawScale.getScale(), logicalToPhysical2, f4, logicalToPhysical3, f5);
    }

    /**
     * Centers the scaled size inside the destination by trimming half the slack from each side.
     * Example: a 120-wide rect and a scaled width of 100 trims 10 from left and right. The canvas
     * transform stays under the caller's save/restore.
     */
    private void drawImage(DrawContext drawContext, ImageReference imageReference, Bitmap bitmap) {
        float f;
        int i = imageReference.scaledWidth;
        int i2 = imageReference.scaledHeight;
        float width = (drawContext.imageDrawDestRect.width() - i) / 2.0f;
        float height = (drawContext.imageDrawDestRect.height() - i2) / 2.0f;
        drawContext.imageDrawDestRect.left += width;
        drawContext.imageDrawDestRect.right -= width;
        drawContext.imageDrawDestRect.top += height;
        drawContext.imageDrawDestRect.bottom -= height;
        if (bitmap.getWidth() != i) {
            f = (float) ((double) imageReference.scaledWidth / i);
            drawContext.canvas.scale(f, f);
        } else {
            f = 1.0f;
        }
        drawContext.imageDrawDestRect.left /= f;
        drawContext.imageDrawDestRect.top /= f;
        drawContext.imageDrawDestRect.right /= f;
        drawContext.imageDrawDestRect.bottom /= f;
        drawContext.canvas.drawBitmap(bitmap, null, drawContext.imageDrawDestRect, null);
    }

    /**
     * A null bitmap draws nothing. The symbol is sized to the symbol cell height less vertical
     * padding, converted to physical units, and placed in the padded box.
     */
    private void drawSymbol(DrawContext drawContext, Bitmap bitmap, float f, float f2, float f3, float f4, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign) {
        if (bitmap == null) {
            return;
        }
        drawContext.canvas.clipRect(f, f2, f3, f4);
        float logicalToPhysical = this.m_drawContext.drawScale.logicalToPhysical((this.m_symbolCache.symbolCellHeight - this.m_gridViewSettings.cellTopPadding) - this.m_gridViewSettings.cellBottomPadding);
        float logicalToPhysical2 = f + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellLeftPadding);
        float logicalToPhysical3 = f3 - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellRightPadding);
        CellDrawUtil.calculateSymbolRect(bitmap, logicalToPhysical, logicalToPhysical2, f2 + drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellTopPadding), logicalToPhysical3, f4 - drawContext.drawScale.logicalToPhysical(this.m_gridViewSettings.cellBottomPadding), horizontalAlign, verticalAlign, drawContext.imageDrawDestRect);
        drawContext.canvas.drawBitmap(bitmap, null, drawContext.imageDrawDestRect, null);
    }

    /**
     * Line spacing is multiplied by the scale f, so callers pass bounds in physical units.
     */
    private void drawText(Canvas canvas, TextWrapper textWrapper, WrappedText wrappedText, int i, WrappedTextStyle wrappedTextStyle, VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, float f, float f2, float f3, float f4, float f5) {
        textWrapper.drawLines(canvas, wrappedText, i, f2, f3, f4, f5, f * this.m_gridViewSettings.cellLineSpacing, horizontalAlign, verticalAlign, f, wrappedTextStyle, null);
    }

    /**
     * Converts a server font size to a device size through resources and
     * deviceToServerFontSizeRatio.
     */
    private float mapServerFontSize(float f) {
        return FontUtil.mapServerFontSize(this.m_context.getResources(), f, this.m_gridViewSettings.deviceToServerFontSizeRatio);
    }

    /**
     * Reused for every measure pass. clear() drops the wrapper and symbol cache; hasHierarchy is
     * simply overwritten by the next init.
     */
    private static final class MeasureContext {
        boolean hasHierarchy;
        SymbolCache.ScaledCache scaledSymbolCache;
        TextWrapper wrapper;
        final Rect scratchRect = new Rect();
        final PooledWrappedTextStyle textStyle = new PooledWrappedTextStyle();

        MeasureContext() {
        }

        void init(SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean z) {
            this.scaledSymbolCache = scaledCache;
            this.wrapper = textWrapper;
            this.hasHierarchy = z;
        }

        void clear() {
            this.wrapper = null;
            this.scaledSymbolCache = null;
        }
    }

    /**
     * Dispatches each cell type to its measure overload. Its fields are only valid between init
     * and clear.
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
     * Reused for every rescale pass; clear() drops the references taken in init.
     */
    private static final class RescaleContext {
        DrawScale drawScale;
        boolean hasHierarchy;
        SymbolCache.ScaledCache scaledSymbolCache;
        TextWrapper wrapper;

        RescaleContext() {
        }

        void init(DrawScale drawScale, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean z) {
            this.scaledSymbolCache = scaledCache;
            this.wrapper = textWrapper;
            this.hasHierarchy = z;
            this.drawScale = drawScale;
        }

        void clear() {
            this.wrapper = null;
            this.scaledSymbolCache = null;
            this.drawScale = null;
        }
    }

    /**
     * Dispatches each cell type to its draw overload, passing along the row, column, view
     * background color and cell rect.
     */
    private class DrawVisitor implements PreviewCell.Visitor {
        private RectF m_cellRect;
        private PreviewColumn m_column;
        private DrawContext m_drawContext;
        private PreviewRow m_row;
        private int m_viewBackgroundColor;

        public void init(DrawContext drawContext, PreviewRow previewRow, PreviewColumn previewColumn, int i, RectF rectF) {
            this.m_drawContext = drawContext;
            this.m_cellRect = rectF;
            this.m_row = previewRow;
            this.m_column = previewColumn;
            this.m_viewBackgroundColor = i;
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
     * Reused for every draw. Paints, the destination rect and the request result are allocated
     * once here, not per cell. That is also why imageRequestResult and imageDrawDestRect are
     * overwritten by each cell.
     */
    private static final class DrawContext {
        Canvas canvas;
        DrawScale drawScale;
        boolean hasHierarchy;
        SymbolCache.ScaledCache scaledSymbolCache;
        boolean scalingInProgress;
        TextWrapper wrapper;
        final Paint headerInfoPaint = new Paint(1);
        final Paint loadingImagePaint;
        final RectF imageDrawDestRect;
        final BitmapCache.RequestResult imageRequestResult;
        final PooledWrappedTextStyle textStyle;

        DrawContext(@NotNull final GridViewSettings gridViewSettings, @NotNull final BitmapCache bitmapCache) {
            this.headerInfoPaint.setStyle(Paint.Style.STROKE);
            this.headerInfoPaint.setColor(gridViewSettings.defaultHeaderTextColor);
            this.loadingImagePaint = new Paint(1);
            this.loadingImagePaint.setColor(gridViewSettings.imageLoadingBackgroundColor);
            this.imageDrawDestRect = new RectF();
            this.imageRequestResult = new BitmapCache.RequestResult();
            this.textStyle = new PooledWrappedTextStyle() {
                @Override // com.cytefen.android.text.WrappedTextStyle
                @NotNull
                public FallibleResult<Bitmap> getContactImage(String str, int i, int i2, boolean z) {
                    // Fills the shared imageRequestResult and returns that same object. The result
                    // is only valid until the next request on this context, and an image cell's
                    // request also overwrites it. A load is requested only when the caller allows
                    // it and no scaling is in progress. Profile images always use the configured
                    // original size and keep their aspect ratio.
                    bitmapCache.request(str, i, i2, gridViewSettings.profileImageOriginalSize, gridViewSettings.profileImageOriginalSize, (DrawContext.this.scalingInProgress || !z) ? false : true, ScaleType.PreserveAspect, DrawContext.this.imageRequestResult);
                    return DrawContext.this.imageRequestResult;
                }
            };
        }

        void init(Canvas canvas, DrawScale drawScale, SymbolCache.ScaledCache scaledCache, TextWrapper textWrapper, boolean z, boolean z2) {
            this.canvas = canvas;
            this.drawScale = drawScale;
            this.scaledSymbolCache = scaledCache;
            this.wrapper = textWrapper;
            this.hasHierarchy = z;
            this.scalingInProgress = z2;
        }

        void clear() {
            this.canvas = null;
            this.drawScale = null;
            this.wrapper = null;
            this.scaledSymbolCache = null;
        }
    }
}
