/*
 * Lays cells out in logical units and then paints them in physical pixels. A measure pass runs
 * measureColumn on every column first, because each cell's width comes from its column's measured
 * width. It then measures each row's cells and stores the wrapped lines, font size and height on
 * the cell view models, and last fits one font size across the row indexes. Drawing and URL
 * hit-testing do not wrap text again: they read those stored lines and rebuild the same paddings
 * and text style, converted by the DrawScale. The measure context, draw context and m_paddings are
 * shared, so each entry point fills them on entry and clears them in a finally block.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.model.CellValue;
import com.cytefen.android.text.PooledWrappedTextStyle;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.text.WrappedTextStyle;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.Arrays;
import java.util.List;

/**
 * Measures and draws the cells of the grid. The main grid's cells (text, contacts, messages shown
 * as symbols, images) and the info cells are handled here; column headers, row indexes, column
 * widths, paddings and the expand/collapse caret are left to the subclass. One instance holds one
 * set of contexts, so its measure, draw and hit-test calls must not overlap.
 */
public abstract class CellDraw implements CellDrawMeasure {

    /**
     * What a draw call works with: the canvas and scale of the tile being painted, the scaled
     * symbols, whether the sheet shows a hierarchy, the text style of the cell being drawn and a
     * rect for image destinations.
     */
    public static class DrawContext {
        public final DisplaySettings m_displaySettings;
        public final BitmapCache m_bitmapCache;
        /**
         * Reused for every cell drawn and for findUrlAt; clear() resets it, so a style is only
         * valid inside one call.
         */
        public final PooledWrappedTextStyle m_textStyle = new PooledWrappedTextStyle();
        /**
         * One rect serves image and symbol destinations alike; its contents hold only until the
         * next image or symbol is placed.
         */
        public final RectF m_imageDrawDestRect = new RectF();
        /**
         * Reused across requests; drawImage resets its bitmap and error fields before each one so
         * a previous cell's bitmap is not drawn again.
         */
        public final BitmapCache.RequestResult m_requestResult = new BitmapCache.RequestResult();
        public Canvas m_canvas;
        public DrawScale m_drawScale;
        public SymbolScaledCache m_scaledDisplayCache;
        public TextWrapper m_wrapper;
        public boolean m_hasHierarchy;
        /**
         * Passed to the bitmap cache with each image request.
         */
        public boolean m_scalingInProgress;

        public DrawContext(DisplaySettings displaySettings, BitmapCache bitmapCache) {
            m_displaySettings = displaySettings;
            m_bitmapCache = bitmapCache;
        }

        /**
         * Called by draw(...) at the start of each cell; everything set here stays in place until
         * clear() or the next init.
         */
        public final void init(Canvas canvas, DrawScale drawScale, SymbolScaledCache scaledDisplayCache, TextWrapper wrapper,
                boolean hasHierarchy, boolean scalingInProgress) {
            m_canvas = canvas;
            m_drawScale = drawScale;
            m_scaledDisplayCache = scaledDisplayCache;
            m_wrapper = wrapper;
            m_hasHierarchy = hasHierarchy;
            m_scalingInProgress = scalingInProgress;
        }

        /**
         * Drops the canvas, symbol cache and wrapper and resets the text style; the draw scale and
         * both flags are left as they are until the next init.
         */
        public final void clear() {
            m_canvas = null;
            m_scaledDisplayCache = null;
            m_wrapper = null;
            m_textStyle.clear();
        }

        public final Canvas getCanvas() {
            return m_canvas;
        }

        public final DrawScale getDrawScale() {
            return m_drawScale;
        }

        public final SymbolScaledCache getScaledDisplayCache() {
            return m_scaledDisplayCache;
        }

        public final boolean getHasHierarchy() {
            return m_hasHierarchy;
        }

        public final PooledWrappedTextStyle getTextStyle() {
            return m_textStyle;
        }

        public final RectF getImageDrawDestRect() {
            return m_imageDrawDestRect;
        }

        public final TextWrapper getWrapper() {
            return m_wrapper;
        }
    }

    /**
     * What a measure call works with; measured sizes are logical (unscaled).
     */
    public static class MeasureContext {
        public final PooledWrappedTextStyle textStyle = new PooledWrappedTextStyle();
        /**
         * Filled per cell by initCellContentPaddings or initHeaderCellContentPaddings, so each
         * measure step overwrites the previous cell's values.
         */
        public final RectF paddings = new RectF();
        public SymbolScaledCache scaledCache;
        public TextWrapper wrapper;
        public boolean hasHierarchy;

        /**
         * Must run before any measure step that reads the cache or wrapper; both are null again
         * after clear().
         */
        final void init(SymbolScaledCache scaledCache, TextWrapper wrapper, boolean hasHierarchy) {
            this.scaledCache = scaledCache;
            this.wrapper = wrapper;
            this.hasHierarchy = hasHierarchy;
        }

        public final SymbolScaledCache getScaledDisplayCache() {
            return scaledCache;
        }

        final void clear() {
            scaledCache = null;
            wrapper = null;
            textStyle.clear();
        }
    }

    /**
     * From a pass over the rows: the longest row index text and the lowest data row, which together
     * decide the row index font.
     */
    public static class MeasureResults {
        /**
         * Length in characters of the longest row index text, for example 3 for "128"; 0 when no
         * row index was seen.
         */
        public int largestRowIndexNameLength;
        /**
         * Starts at Float.MAX_VALUE so that the first positive height lowers it; if no row counts,
         * it stays there, and normalizeRowHeaderCellTextSize then keeps the default font.
         */
        public float smallestRowHeight = Float.MAX_VALUE;
    }

    public final Context m_context;
    public final BitmapCache m_bitmapCache;
    public final PaintProvider m_paintProvider;
    public final DisplaySettings m_displaySettings;
    /**
     * Its text style is also borrowed by findUrlAt, so a hit-test must not run while a draw is in
     * progress.
     */
    public final DrawContext m_drawContext;
    /**
     * Shared by measureRows and the single-cell measureCell; each of them clears it in a finally
     * block.
     */
    public final MeasureContext m_measureContext = new MeasureContext();
    /**
     * Content paddings used while drawing and hit-testing, kept apart from the measure context's
     * paddings so that a draw does not overwrite them mid-measure.
     */
    public final RectF m_paddings = new RectF();

    public CellDraw(Context context, BitmapCache bitmapCache, PaintProvider paintProvider, DisplaySettings displaySettings,
            DrawContext drawContext) {
        m_context = context;
        m_bitmapCache = bitmapCache;
        m_paintProvider = paintProvider;
        m_displaySettings = displaySettings;
        m_drawContext = drawContext;
    }

    public final BitmapCache getBitmapCache() {
        return m_bitmapCache;
    }

    public abstract float measureColumnWidth(ColumnViewModel columnViewModel);

    public abstract float measureColumnMaxWidth(ColumnViewModel columnViewModel);

    public abstract float measureColumnMinWidth(ColumnViewModel columnViewModel);

    /**
     * Fills paddings in logical units; callers subtract them from the logical column width.
     */
    public abstract void initHeaderCellContentPaddings(RectF paddings, CellViewModel headerCell);

    /**
     * Logical paddings for a main cell; drawMainCell and findUrlAt convert them with
     * logicalToPhysical, and measureMainCell uses them as they are.
     */
    public abstract void initCellContentPaddings(RectF paddings, RowViewModel row, ColumnViewModel columnViewModel, MainGridCell cell,
            boolean hasHierarchy);

    public abstract void draw(DrawContext drawContext, ColumnHeaderCell cell, ColumnViewModel column, int viewBackgroundColor,
            RectF cellBoundingRect);

    public abstract void draw(DrawContext drawContext, RowIndexCell cell, RowViewModel row, int viewBackgroundColor, RectF cellBoundingRect);

    public abstract void measure(MeasureContext measureContext, InfoHeaderCell cell);

    public abstract void drawExpandCollapseTextCell(DrawContext drawContext, MainGridCell cell, RowViewModel row, ColumnViewModel column,
            RectF cellBoundingRect);

    public abstract void drawExpandCollapseImageCell(DrawContext drawContext, MainGridCell cell, RowViewModel row, ColumnViewModel column,
            RectF cellBoundingRect);

    // ---------------------------------------------------------------------------------------------
    // Measuring

    @Override
    public void measureEverything(List<ColumnViewModel> columns, List<RowViewModel> rows, SymbolScaledCache scaledCache,
            TextWrapper wrapper, boolean isHierarchyView, Integer measureStartRowIndex) {
        // A null delegate means no links are processed and no callbacks or main-thread posts are
        // made.
        measureRows(columns, rows, null, scaledCache, wrapper, isHierarchyView, measureStartRowIndex);
    }

    @Override
    public void remeasureRowsAndLinkifyCells(List<ColumnViewModel> columns, List<RowViewModel> rows,
            GridViewModelData.LinkifyDelegate linkifyDelegate, SymbolScaledCache scaledCache, TextWrapper wrapper, boolean isHierarchyView,
            Integer measureStartRowIndex) {
        measureRows(columns, rows, linkifyDelegate, scaledCache, wrapper, isHierarchyView, measureStartRowIndex);
    }

    /**
     * Columns get their widths first, then each row from measureStartRowIndex on (all rows when it
     * is null) gets the height of its tallest cell; row 0, the header row, gets at least the column
     * header height. Cells the linkify delegate asks for have their links found before they are
     * measured, and the delegate hears on the main thread which rows changed, then that the pass is
     * complete. Finally the row index font is fitted to
     * the longest index in the lowest row.
     */
    public final void measureRows(List<ColumnViewModel> columns, List<RowViewModel> rows, GridViewModelData.LinkifyDelegate linkifyDelegate,
            SymbolScaledCache scaledCache, TextWrapper wrapper, boolean isHierarchyView, Integer measureStartRowIndex) {
        MeasureContext measureContext = m_measureContext;
        measureContext.init(scaledCache, wrapper, isHierarchyView);
        try {
            // Runs before the columns are measured, because special columns take their width from
            // this cache's symbol cell height.
            scaledCache.init();
            for (ColumnViewModel column : columns) {
                measureColumn(column, scaledCache);
            }
            // A negative start is clamped, so -3 behaves like 0 and every row is measured.
            int start = measureStartRowIndex == null ? 0 : Math.max(0, measureStartRowIndex);
            int changedFirst = -1;
            int changedLast = -1;
            MeasureResults results = new MeasureResults();
            // The loop visits every row, including rows before start, so the row index results
            // cover the whole sheet and not only the rows measured again.
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                RowViewModel row = rows.get(rowIndex);
                if (rowIndex >= start) {
                    // Kept to tell whether this pass changed the row's height.
                    float oldHeight = row.getMeasuredHeight();
                    float height = 0f;
                    for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
                        // A row may have no cell for a column; such gaps add nothing to the
                        // height.
                        CellViewModel cell = row.getCell(columnIndex);
                        if (cell == null) {
                            continue;
                        }
                        // Links are processed before measuring, so the wrapped text below already
                        // contains the links the delegate asked for.
                        if (linkifyDelegate != null && cell instanceof MainGridCell && row instanceof GridRow
                                && linkifyDelegate.shouldLinkifyCell((GridRow) row, (MainGridCell) cell)) {
                            ((MainGridCell) cell).processTextLinks();
                        }
                        measureCell(row, columns.get(columnIndex), cell, measureContext);
                        height = Math.max(height, cell.getMeasuredHeight());
                    }
                    // Row 0 is the header row; its height never falls below the column header
                    // starting height even when all its cells are shorter.
                    if (rowIndex == 0) {
                        height = Math.max(height, m_displaySettings.getColumnHeaderStartingHeight());
                    }
                    row.setMeasuredHeight(height);
                    // The changed range spans from the first to the last changed row, for example
                    // rows 3 and 7 give 3..7, with unchanged rows between them included.
                    if (height != oldHeight) {
                        changedFirst = changedFirst < 0 ? rowIndex : changedFirst;
                        changedLast = rowIndex;
                    }
                }
                // Runs after setMeasuredHeight, so measured rows contribute their new height and
                // rows before start contribute their previous one.
                collectRowIndexResults(row, rowIndex, results);
            }
            boolean fontChanged = normalizeRowHeaderCellTextSize(columns, rows, wrapper, results.largestRowIndexNameLength,
                    results.smallestRowHeight);
            // When only the font changed, changedFirst is still -1 and the range passed is 0..0
            // with fontChanged true.
            if (linkifyDelegate != null && (changedFirst >= 0 || fontChanged)) {
                new RemeasureRowsLinkifyOne(linkifyDelegate).invoke(Math.max(changedFirst, 0), Math.max(changedLast, 0), fontChanged);
            }
            if (linkifyDelegate != null) {
                // Posted on every pass that has a delegate, even when no row or font changed.
                Dispatcher.main(new RemeasureRowsCompleteRunnable(linkifyDelegate));
            }
        } finally {
            // Runs on every path, including exceptions, so the cache and wrapper are not held
            // after the pass.
            measureContext.clear();
        }
    }

    private static void collectRowIndexResults(RowViewModel row, int rowIndex, MeasureResults results) {
        // Row 0 and rows whose first cell is not a row index are skipped.
        if (rowIndex == 0 || !(row.getCell(0) instanceof RowIndexCell)) {
            return;
        }
        String text = row.getCell(0).getText();
        results.largestRowIndexNameLength = Math.max(results.largestRowIndexNameLength, text == null ? 0 : text.length());
        // Rows of zero height are left out, so they cannot shrink the row index font to nothing.
        if (row.getMeasuredHeight() > 0) {
            results.smallestRowHeight = Math.min(results.smallestRowHeight, row.getMeasuredHeight());
        }
    }

    /**
     * Widths are logical; the subclass maps server widths to device widths. The row index column
     * starts at the row header's width and the attachment and comment columns are one symbol cell
     * wide.
     */
    public final void measureColumn(ColumnViewModel column, SymbolScaledCache scaledCache) {
        // The min and max widths are set for every column, hidden or special ones included.
        column.setPhysicalMinWidth(measureColumnMinWidth(column));
        column.setPhysicalMaxWidth(measureColumnMaxWidth(column));
        ColumnViewModel.SpecialType specialType = column.getSpecialType();
        if (specialType == ColumnViewModel.SpecialType.RowIndex) {
            column.setMeasuredWidth(m_displaySettings.getRowHeaderStartingWidth());
        } else if (specialType != null) {
            // Every other special type gets a width equal to the symbol cell height, which makes
            // its cells square.
            column.setMeasuredWidth(scaledCache.getSymbolCellHeight());
        } else {
            // A hidden column measures 0 wide, which leaves 0 or less for its cells' text, so they
            // wrap nothing.
            column.setMeasuredWidth(column.isHidden() ? 0f : measureColumnWidth(column));
        }
    }

    @Override
    public void measureCell(RowViewModel row, ColumnViewModel column, MainGridCell cell, SymbolScaledCache scaledCache, TextWrapper wrapper,
            boolean isHierarchyView) {
        // Measures one main cell outside a full pass, with the same shared context, so it must not
        // run inside measureRows.
        MeasureContext measureContext = m_measureContext;
        measureContext.init(scaledCache, wrapper, isHierarchyView);
        try {
            measureMainCell(measureContext, row, column, cell);
        } finally {
            measureContext.clear();
        }
    }

    private void measureCell(RowViewModel row, ColumnViewModel column, CellViewModel cell, MeasureContext measureContext) {
        if (cell instanceof MainGridCell) {
            measureMainCell(measureContext, row, column, (MainGridCell) cell);
        } else if (cell instanceof InfoHeaderCell) {
            measure(measureContext, (InfoHeaderCell) cell);
        } else if (cell instanceof InfoCell) {
            measure(measureContext, (InfoCell) cell);
        } else if (cell instanceof RowIndexCell) {
            // The default font is set here, and normalizeRowHeaderCellTextSize may replace it
            // later; the height stays top padding + font size + bottom padding, for example 4 + 14
            // + 4 = 22.
            float fontSize = mapServerFontSize(-1f);
            cell.setMeasuredFontSize(fontSize);
            cell.setMeasuredHeight(m_displaySettings.getCellTopPadding() + fontSize + m_displaySettings.getCellBottomPadding());
        } else if (cell instanceof ColumnHeaderCell) {
            measureColumnHeader(measureContext, (ColumnHeaderCell) cell, column);
        }
    }

    private void measureColumnHeader(MeasureContext measureContext, ColumnHeaderCell cell, ColumnViewModel column) {
        float fontSize = mapServerFontSize(-1f);
        cell.setMeasuredFontSize(fontSize);
        initHeaderCellContentPaddings(measureContext.paddings, cell);
        // Uses the column's measured width, so measureColumn must already have run for this
        // column.
        float width = column.getMeasuredWidth() - measureContext.paddings.left - measureContext.paddings.right;
        PooledWrappedTextStyle style = measureContext.textStyle;
        try {
            style.init(fontSize, m_paintProvider.getColumnHeaderTextPaintPool(column), null);
            String text = cell.getText();
            // Null or empty text, or no width left, keeps the lines null; the height then falls
            // back to one default line.
            WrappedText lines = text == null || text.isEmpty() || width <= 0
                    ? null
                    : measureContext.wrapper.wrapText(text, 2, width, style.plainTextPaint());
            cell.setTextLines(lines);
            // The height uses the header paddings from the display settings, while the width above
            // used the subclass's paddings.
            cell.setMeasuredHeight(m_displaySettings.getHeaderCellTopPadding() + textHeight(lines, style)
                    + m_displaySettings.getHeaderCellBottomPadding());
        } finally {
            style.clear();
        }
    }

    /**
     * Precedence: an image, then contacts, then a message shown as a symbol, then text. An image's
     * height follows its aspect ratio (at most 10:1) at the width it can have; text and contacts
     * wrap to the cell's width (one line unless the cell wraps words).
     */
    private void measureMainCell(MeasureContext measureContext, RowViewModel row, ColumnViewModel column, MainGridCell cell) {
        float fontSize = mapServerFontSize(cell.getServerFontSize());
        cell.setMeasuredFontSize(fontSize);
        initCellContentPaddings(measureContext.paddings, row, column, cell, measureContext.hasHierarchy);
        RectF paddings = measureContext.paddings;
        float width = column.getMeasuredWidth() - paddings.left - paddings.right;
        // Integer.MAX_VALUE lets the wrapper use as many lines as the text needs.
        int lineCount = cell.isWordWrap() ? Integer.MAX_VALUE : 1;
        Object value = cell.getValue();

        ImageReference image = CellValue.getImage(value);
        if (image != null) {
            // With less than one unit of width, or an image of unknown width, the cell keeps only
            // its paddings as height.
            if (width >= 1f && image.originalWidth > 0) {
                // The ratio is capped at 10. A 400×1000 image in 300 units of width gives 2.5 ×
                // 300 = 750 plus paddings, and a 100×5000 image gives 10 × 100 = 1000, because the
                // width is never taken above the original 100.
                double ratio = Math.min((double) image.originalHeight / image.originalWidth, 10.0d);
                cell.setMeasuredHeight((float) (ratio * Math.min(width, image.originalWidth)) + paddings.top + paddings.bottom);
            } else {
                cell.setMeasuredHeight(paddings.top + paddings.bottom);
            }
            return;
        }

        PooledWrappedTextStyle style = measureContext.textStyle;
        try {
            Contact[] contacts = CellValue.getContacts(value);
            if (contacts != null) {
                // Contact avatars use a separate paint at fontSize times the avatar fraction, and
                // the same style is rebuilt when the cell is drawn.
                style.init(fontSize, m_paintProvider.getMainCellTextPaintPool(cell, false), null,
                        fontSize * m_displaySettings.getAvatarFontSizeFraction(), true, m_paintProvider.getMainCellAvatarTextPaintPool());
                // An empty contact array keeps the lines null, so the cell is one default line
                // tall.
                WrappedText lines = contacts.length == 0 || width <= 0
                        ? null
                        : measureContext.wrapper.wrapContacts(contacts, lineCount, width, false, style.plainTextPaint(), style.avatarTextPaint(), true);
                cell.setTextLines(lines);
                cell.setMeasuredHeight(paddings.top + textHeight(lines, style) + paddings.bottom);
                return;
            }

            // Which message counts depends on whether the row is blank; a message replaces any
            // text.
            DisplayValue.Message message = CellDrawUtil.getEffectiveMessage(CellValue.getMessage(value), row.isBlank());
            if (message != null) {
                // Caches the symbol during measurement, so drawMainCell can get its bitmap from
                // the same cache later.
                measureContext.scaledCache.cacheSymbol(message);
                cell.setMeasuredHeight(measureContext.scaledCache.getSymbolCellHeight());
                return;
            }

            style.init(fontSize, m_paintProvider.getMainCellTextPaintPool(cell, false), m_paintProvider.getMainCellTextPaintPool(cell, true));
            String text = cell.getText();
            WrappedText lines = null;
            if (text != null && !text.isEmpty() && width > 0) {
                // A hyperlink cell wraps its whole text as one URL in the link paint; other cells
                // wrap with the text links set on the cell, which measureRows may just have
                // processed.
                lines = cell.getHyperlink() != null
                        ? measureContext.wrapper.wrapUrl(text, lineCount, width, style.linkTextPaint())
                        : measureContext.wrapper.wrapText(text, cell.getTextLinks(), lineCount, width, style.plainTextPaint(),
                                style.linkTextPaint());
            }
            cell.setTextLines(lines);
            cell.setMeasuredHeight(paddings.top + textHeight(lines, style) + paddings.bottom);
        } finally {
            // Clears the style on every path, including the early contact and message returns.
            style.clear();
        }
    }

    /**
     * Null lines still count as one line: descent minus ascent of the default font plus the line
     * spacing, so an empty cell is as tall as a line of its font.
     */
    private float textHeight(WrappedText lines, PooledWrappedTextStyle style) {
        float lineSpacing = m_displaySettings.getCellLineSpacing();
        return lines != null
                ? TextWrapper.getHeight(lines, lineSpacing, style)
                : style.getDefaultDescent() - style.getDefaultAscent() + lineSpacing;
    }

    /**
     * Server font sizes are points on the web grid, turned into device pixels and scaled by the
     * font ratio (the default size gives the theme's small text); a negative size stands for the
     * engine's default one.
     */
    public final float mapServerFontSize(float serverFontSize) {
        // Any negative size becomes -1, so -5 and -1 give the same default font.
        return FontUtil.mapServerFontSize(m_context.getResources(), serverFontSize < 0 ? -1f : serverFontSize,
                m_displaySettings.getDeviceToServerFontSizeRatio());
    }

    /**
     * Fits one font size for every row index: the longest index, as zeros, into the row header's
     * width and the lowest data row's height, less the paddings. Returns whether the size changed.
     */
    public final boolean normalizeRowHeaderCellTextSize(List<ColumnViewModel> columns, List<RowViewModel> rows, TextWrapper wrapper,
            int largestRowIndexNameLength, float smallestRowHeight) {
        // With fewer than two rows there is only the header row and no row index to fit.
        if (columns.isEmpty() || rows.size() < 2) {
            return false;
        }
        float defaultSize = mapServerFontSize(-1f);
        // Column 0 is taken as the row index column.
        float columnWidth = columns.get(0).getMeasuredWidth();
        float widthToFit = columnWidth - m_displaySettings.getHeaderCellLeftPadding() - m_displaySettings.getHeaderCellRightPadding();
        // The height budget is the lowest counted row less the cell paddings; it stays huge when
        // no row was counted, which the check below catches.
        float heightToFit = smallestRowHeight - m_displaySettings.getCellTopPadding() - m_displaySettings.getCellBottomPadding();
        boolean changed = false;
        RowIndexCell first = null;
        // The first row index cell found picks the paint pool and may be null when no row has one.
        for (int i = 1; i < rows.size() && first == null; i++) {
            if (rows.get(i).getCell(0) instanceof RowIndexCell) {
                first = (RowIndexCell) rows.get(i).getCell(0);
            }
        }
        ObjectPool<SizedTextPaint> pool = m_paintProvider.getRowIndexTextPaintPool(first);
        // The paint is allocated from a pool and returned in the finally block below.
        SizedTextPaint paint = pool.alloc();
        try {
            paint.setTextSize(defaultSize);
            float fontSize = defaultSize;
            // Only when there is text, room and a counted row does the font shrink; an index of
            // length 4 is measured as "0000".
            if (largestRowIndexNameLength > 0 && widthToFit > 0 && heightToFit > 0 && smallestRowHeight != Float.MAX_VALUE) {
                char[] zeros = new char[largestRowIndexNameLength];
                Arrays.fill(zeros, '0');
                fontSize = paint.shrinkFontToFit(new String(zeros), widthToFit, heightToFit);
            }
            paint.setTextSize(fontSize);
            for (int i = 1; i < rows.size(); i++) {
                CellViewModel cell = rows.get(i).getCell(0);
                if (!(cell instanceof RowIndexCell)) {
                    continue;
                }
                // Reports a change when any row index cell had a different font size before.
                changed |= cell.getMeasuredFontSize() != fontSize;
                cell.setMeasuredFontSize(fontSize);
                String text = cell.getText();
                // Each index is wrapped again to one line with the fitted paint, so the stored
                // lines match the new size.
                cell.setTextLines(text == null || text.isEmpty() || widthToFit <= 0 ? null : wrapper.wrapText(text, 1, widthToFit, paint));
            }
        } finally {
            pool.free(paint);
        }
        return changed;
    }

    @Override
    public void rescaleEverything(DrawScale drawScale, List<ColumnViewModel> columns, List<RowViewModel> rows, SymbolScaledCache scaledCache,
            TextWrapper wrapper, boolean isHierarchyView) {
        // The symbol cache is rescaled first, so the full measure from row 0 reads the new symbol
        // sizes.
        scaledCache.rescale(drawScale);
        measureEverything(columns, rows, scaledCache, wrapper, isHierarchyView, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Hit testing

    @Override
    public int findUrlAt(float x, float y, DrawScale drawScale, RowViewModel row, ColumnViewModel column, MainGridCell cell,
            TextWrapper wrapper, boolean isHierarchyViewVisible, float cellLeft, float cellTop, float cellRight, float cellBottom) {
        WrappedText lines = cell.getTextLines();
        // -1 means no URL; cells showing a message draw a symbol, so text there cannot be hit.
        if (lines == null || lines.isEmpty() || CellValue.getMessage(cell.getValue()) != null) {
            return -1;
        }
        // The same paddings, font conversion and style as drawMainCell, so the hit geometry
        // matches what was drawn.
        initCellContentPaddings(m_paddings, row, column, cell, isHierarchyViewVisible);
        float fontSize = drawScale.logicalToPhysical(cell.getMeasuredFontSize());
        // Borrows the draw context's text style, which draw(...) also uses, so calls must not
        // overlap.
        PooledWrappedTextStyle style = m_drawContext.getTextStyle();
        try {
            style.init(fontSize, m_paintProvider.getMainCellTextPaintPool(cell, false), m_paintProvider.getMainCellTextPaintPool(cell, true));
            // The line count follows the same word-wrap rule as measuring and drawing.
            return wrapper.findUrlAt(x, y, lines, cell.isWordWrap() ? Integer.MAX_VALUE : 1,
                    cellLeft + drawScale.logicalToPhysical(m_paddings.left), cellTop + drawScale.logicalToPhysical(m_paddings.top),
                    cellRight - drawScale.logicalToPhysical(m_paddings.right), cellBottom - drawScale.logicalToPhysical(m_paddings.bottom),
                    drawScale.logicalToPhysical(m_displaySettings.getCellLineSpacing()), horizontalAlignment(column, cell),
                    cell.getVerticalAlignment(), drawScale.getGridScale(), style);
        } finally {
            style.clear();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Drawing

    /**
     * Draws one cell into cellBoundingRect (physical pixels) of the canvas.
     */
    public void draw(Canvas canvas, DrawScale drawScale, SymbolScaledCache scaledDisplayCache, RowViewModel row, ColumnViewModel column,
            CellViewModel cell, TextWrapper wrapper, boolean hasHierarchy, int viewBackgroundColor, boolean scalingInProgress,
            RectF cellBoundingRect) {
        DrawContext drawContext = m_drawContext;
        // Every branch below reads the canvas and scale from this context.
        drawContext.init(canvas, drawScale, scaledDisplayCache, wrapper, hasHierarchy, scalingInProgress);
        try {
            if (cell instanceof MainGridCell) {
                drawMainCell(drawContext, (MainGridCell) cell, row, column, viewBackgroundColor, cellBoundingRect);
            } else if (cell instanceof ColumnHeaderCell) {
                draw(drawContext, (ColumnHeaderCell) cell, column, viewBackgroundColor, cellBoundingRect);
            } else if (cell instanceof RowIndexCell) {
                draw(drawContext, (RowIndexCell) cell, row, viewBackgroundColor, cellBoundingRect);
            } else if (cell instanceof InfoCell) {
                draw(drawContext, (InfoCell) cell, row, column, viewBackgroundColor, cellBoundingRect);
            } else if (cell instanceof InfoHeaderCell) {
                draw(drawContext, (InfoHeaderCell) cell, column, viewBackgroundColor, cellBoundingRect);
            }
        } finally {
            // Clears the context on every path, so no canvas is held between cells.
            drawContext.clear();
        }
    }

    protected final void drawBackgroundColor(DrawContext drawContext, int viewBackgroundColor, int cellColor, RectF rect) {
        // A color of 0 or one equal to the view background draws nothing.
        if (cellColor == 0 || cellColor == viewBackgroundColor) {
            return;
        }
        // A new Paint is created for every filled background.
        Paint paint = new Paint();
        paint.setColor(cellColor);
        drawContext.getCanvas().drawRect(rect, paint);
    }

    /**
     * An info cell's height is the symbol cell height.
     */
    public void measure(MeasureContext measureContext, InfoCell cell) {
        cell.setMeasuredHeight(measureContext.scaledCache.getSymbolCellHeight());
    }

    /**
     * An info column's header draws nothing here; a subclass that shows symbols there draws them.
     */
    public void draw(DrawContext drawContext, InfoHeaderCell cell, ColumnViewModel column, int viewBackgroundColor, RectF rect) {
    }

    public void draw(DrawContext drawContext, InfoCell cell, RowViewModel row, ColumnViewModel column, int viewBackgroundColor,
            RectF rect) {
        // Rows of zero height draw nothing.
        if (row.getMeasuredHeight() <= 0) {
            return;
        }
        drawBackgroundColor(drawContext, viewBackgroundColor, cell.getBackgroundColor(), rect);
    }

    private void drawMainCell(DrawContext drawContext, MainGridCell cell, RowViewModel row, ColumnViewModel column, int viewBackgroundColor,
            RectF rect) {
        // Rows of zero height and hidden columns draw nothing.
        if (row.getMeasuredHeight() <= 0 || column.isHidden()) {
            return;
        }
        Canvas canvas = drawContext.getCanvas();
        DrawScale scale = drawContext.getDrawScale();
        // Saves the canvas so that the clip below can be undone by restore in the finally block.
        canvas.save();
        try {
            // The background fills the whole cell rect before the clip; the clip then keeps
            // content inside the cell.
            drawBackgroundColor(drawContext, viewBackgroundColor, cell.getBackgroundColor(), rect);
            canvas.clipRect(rect);
            initCellContentPaddings(m_paddings, row, column, cell, drawContext.getHasHierarchy());
            // Paddings are logical, so each one is converted to physical pixels before it is added
            // to or taken from the cell's physical edges.
            float left = rect.left + scale.logicalToPhysical(m_paddings.left);
            float top = rect.top + scale.logicalToPhysical(m_paddings.top);
            float right = rect.right - scale.logicalToPhysical(m_paddings.right);
            float bottom = rect.bottom - scale.logicalToPhysical(m_paddings.bottom);

            Object value = cell.getValue();
            ImageReference image = CellValue.getImage(value);
            if (image != null) {
                // Images get their own caret variant, and text and messages get the text variant.
                drawImage(drawContext, image, left, top, right, bottom);
                drawExpandCollapseImageCell(drawContext, cell, row, column, rect);
                return;
            }
            DisplayValue.Message message = CellDrawUtil.getEffectiveMessage(CellValue.getMessage(value), row.isBlank());
            if (message != null) {
                // The bitmap may be missing from the cache; the symbol is then skipped, but the
                // caret is still drawn.
                Bitmap symbol = drawContext.getScaledDisplayCache().getMessageBitmap(message);
                if (symbol != null) {
                    CellDrawUtil.calculateSymbolRect(symbol, drawContext.getScaledDisplayCache().getSymbolHeight(), left, top,
                            right, bottom, horizontalAlignment(column, cell), cell.getVerticalAlignment(), drawContext.getImageDrawDestRect());
                    canvas.drawBitmap(symbol, null, drawContext.getImageDrawDestRect(), null);
                }
                drawExpandCollapseTextCell(drawContext, cell, row, column, rect);
                return;
            }
            WrappedText lines = cell.getTextLines();
            if (lines != null && !lines.isEmpty()) {
                PooledWrappedTextStyle style = drawContext.getTextStyle();
                float fontSize = scale.logicalToPhysical(cell.getMeasuredFontSize());
                // Picks the same style the cell was measured with, contacts with avatar paint and
                // text with link paint, so the stored lines draw at matching widths.
                boolean hasContacts = CellValue.getContacts(value) != null;
                try {
                    if (hasContacts) {
                        style.init(fontSize, m_paintProvider.getMainCellTextPaintPool(cell, false), null,
                                fontSize * m_displaySettings.getAvatarFontSizeFraction(), true,
                                m_paintProvider.getMainCellAvatarTextPaintPool());
                    } else {
                        style.init(fontSize, m_paintProvider.getMainCellTextPaintPool(cell, false),
                                m_paintProvider.getMainCellTextPaintPool(cell, true));
                    }
                    drawContext.m_wrapper.drawLines(canvas, lines, cell.isWordWrap() ? Integer.MAX_VALUE : 1, left, top, right, bottom,
                            scale.logicalToPhysical(m_displaySettings.getCellLineSpacing()), horizontalAlignment(column, cell),
                            cell.getVerticalAlignment(), scale.getGridScale(), style);
                    // The caret is centred on the first line, which is measured with this style.
                    drawExpandCollapseTextCell(drawContext, cell, row, column, rect);
                } finally {
                    style.clear();
                }
            } else {
                // Empty cells still draw the caret.
                drawExpandCollapseTextCell(drawContext, cell, row, column, rect);
            }
        } finally {
            canvas.restore();
        }
    }

    /**
     * Asks the bitmap cache for the image at the size it fits in; until it is loaded the area shows
     * the loading paint. The cache tells its load callbacks when the bitmap arrives.
     */
    private void drawImage(DrawContext drawContext, ImageReference image, float left, float top, float right, float bottom) {
        float width = right - left;
        float height = bottom - top;
        if (width < 1 || height < 1 || image.originalWidth <= 0 || image.originalHeight <= 0) {
            return;
        }
        // The fit factor is never above 1, so images are shrunk but never enlarged. An 800×400
        // image in a 200×300 area gives min(1, 0.25, 0.75) = 0.25, so it is drawn 200×100.
        float fit = Math.min(1f, Math.min(width / image.originalWidth, height / image.originalHeight));
        // Rounded to whole pixels and at least 1 in each direction.
        int drawWidth = Math.max(1, Math.round(image.originalWidth * fit));
        int drawHeight = Math.max(1, Math.round(image.originalHeight * fit));
        RectF dest = drawContext.getImageDrawDestRect();
        // The image is anchored at the top-left of the padded area.
        dest.set(left, top, left + drawWidth, top + drawHeight);
        BitmapCache.RequestResult result = drawContext.m_requestResult;
        result.bitmap = null;
        result.error = false;
        m_bitmapCache.request(image.imageId, drawWidth, drawHeight, image.originalWidth, image.originalHeight, drawContext.m_scalingInProgress,
                ScaleType.Simple, result);
        // A null bitmap, whether still loading or after an error, shows the loading paint over the
        // destination.
        if (result.bitmap != null) {
            drawContext.getCanvas().drawBitmap(result.bitmap, null, dest, null);
        } else {
            drawContext.getCanvas().drawRect(dest, m_paintProvider.getLoadingImagePaint());
        }
    }

    /**
     * Draws the symbol fitted to the symbol height and aligned inside the given bounds; a null
     * symbol draws nothing.
     */
    protected final void drawSymbol(DrawContext drawContext, Bitmap symbol, float left, float top, float right, float bottom,
            HorizontalAlign horizontalAlign, VerticalAlign verticalAlign) {
        if (symbol == null) {
            return;
        }
        CellDrawUtil.calculateSymbolRect(symbol, drawContext.getScaledDisplayCache().getSymbolHeight(), left, top, right, bottom,
                horizontalAlign, verticalAlign, drawContext.getImageDrawDestRect());
        drawContext.getCanvas().drawBitmap(symbol, null, drawContext.getImageDrawDestRect(), null);
    }

    /**
     * Draws a column header's text in at most two lines, with the column's header paint, inside
     * the given (already padded) bounds.
     */
    protected final void drawText(DrawContext drawContext, ColumnHeaderCell cell, ColumnViewModel column, float top, float left,
            float bottom, float right) {
        WrappedText lines = cell.getTextLines();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Headers are scaled by the column header scale rather than the grid scale.
        float scale = drawContext.getDrawScale().getColumnHeaderScale();
        PooledWrappedTextStyle style = drawContext.getTextStyle();
        try {
            // The measured font size is logical and is multiplied by the header scale here.
            style.init(cell.getMeasuredFontSize() * scale, m_paintProvider.getColumnHeaderTextPaintPool(column), null, 0f, true, null);
            drawText(drawContext.getCanvas(), drawContext.getWrapper(), lines, 2, style, cell.getVerticalAlignment(),
                    cell.getHorizontalAlignment(), scale, left, top, right, bottom);
        } finally {
            style.clear();
        }
    }

    /**
     * Draws up to lineCount wrapped lines; the line spacing is scaled with the text.
     */
    protected final void drawText(Canvas canvas, TextWrapper wrapper, WrappedText lines, int lineCount, WrappedTextStyle style,
            VerticalAlign verticalAlign, HorizontalAlign horizontalAlign, float scale, float left, float top, float right, float bottom) {
        // The line spacing is scaled with the text: at scale 2 a spacing of 3 becomes 6.
        wrapper.drawLines(canvas, lines, lineCount, left, top, right, bottom, scale * m_displaySettings.getCellLineSpacing(),
                horizontalAlign, verticalAlign, scale, style);
    }

    /**
     * The primary column is always left aligned, so its indentation reads as the hierarchy.
     */
    private static HorizontalAlign horizontalAlignment(ColumnViewModel column, MainGridCell cell) {
        return column.isPrimary() ? HorizontalAlign.LEFT : cell.getHorizontalAlignment();
    }
}
