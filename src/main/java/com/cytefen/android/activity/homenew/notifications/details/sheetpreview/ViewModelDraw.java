/*
 * Lays out a sheet preview model as a grid of rows and columns and draws it, tile by tile, onto a
 * Canvas at an adjustable scale. load measures everything once at scale 1 to fix the full-scale
 * size, then rescales every row and column to the shared DrawScale, which drawing, hit testing and
 * image updates all read. The TiledDrawView delegate finds the first row and column touching a
 * tile and passes them to drawRange, which draws each cell through the CellDraw and adds grid
 * lines. Each pass over the rows adds the header gap after row 0. When the bitmap cache reports a
 * loaded image, the cells showing it are mapped back to scaled rectangles and passed to the
 * content-updated listener.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.activity.sheet.view.grid.CellDraw;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.HitTest;
import com.cytefen.android.activity.sheet.view.grid.SymbolScaledCache;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.testing.drawlistener.SheetDrawListenerProvider;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.widgets.TiledDrawView;

import java.util.List;

/**
 * Draws a view model onto a Canvas, and manages scaling of the drawing.
 */
final class ViewModelDraw {

    /**
     * Null until load and again after destroy; every public entry point returns early while it is
     * null.
     */
    private SheetPreviewViewModel m_model;
    /**
     * Set by the tile view and passed to every CellDraw.draw call.
     */
    private boolean m_draftMode;

    private final SymbolCache m_symbolCache;
    /**
     * Inner instance of m_symbolCache, so it shares that cache's state.
     */
    private final SymbolScaledCache m_scaledSymbolCache;
    private final CellDraw m_cellDraw;

    private final TextWrapper m_textWrapper;
    private final DrawScale m_drawScale;

    /**
     * Reused for every drawn cell so drawing allocates no rectangle per cell.
     */
    private final RectF m_cellRect;
    private final GridPreviewSettings m_gridViewSettings;
    /**
     * Held in logical units; each use converts it through a DrawScale.
     */
    private final float m_headerGap;

    private final PreviewPaintCache m_paintCache;

    private final BitmapCache m_bitmapCache;

    /**
     * Construct a ViewModelDraw
     * @param context The context used for theme and resources
     * @param session The session used to obtain the bitmap cache
     */
    ViewModelDraw(@NonNull Context context, @NonNull Session session) {
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();

        m_gridViewSettings = new GridPreviewSettings(theme, resources);
        m_symbolCache = new SymbolCache(resources, m_gridViewSettings);
        m_scaledSymbolCache = m_symbolCache.new ScaledCache();
        // Key 0 pairs with releaseBitmapCache(0) in destroy.
        m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, resources.getDisplayMetrics(), 0);
        m_paintCache = new PreviewPaintCache(resources, m_gridViewSettings);
        m_cellDraw = new PreviewCellDraw(context, m_bitmapCache, m_paintCache, m_gridViewSettings, m_symbolCache);
        m_textWrapper = new TextWrapper();
        m_drawScale = new DrawScale(1f);
        m_cellRect = new RectF();
        m_headerGap = m_gridViewSettings.getHeaderGap();

        // The callback is a field initializer, so it already exists here even though it is
        // declared further down.
        m_bitmapCache.addLoadCallback(m_imageLoadCallback);
    }

    void destroy() {
        m_model = null;
        // Unregisters before releasing so no load callback reaches this object after teardown.
        m_bitmapCache.removeLoadCallback(m_imageLoadCallback);
        BitmapCacheRepository.releaseBitmapCache(0);
    }

    /**
     * Load model into this ViewModelDraw.  Pre-computes sizes and scale factors for easy drawing.  The size
     * of the full-scale model can be retrieved using getFullScaleWidth() and getFullScaleHeight().
     */
    public void load(@NonNull SheetPreviewViewModel model) {
        m_model = model;

        List<ColumnViewModel> columns = m_model.getColumns();
        List<RowViewModel> rows = m_model.getRows();

        // First measure everything, so we can know the full-scale dimensions of the content
        m_cellDraw.measureEverything(columns, rows, m_scaledSymbolCache, m_textWrapper,
                m_model.hasHierarchy(), null);
        // Full-scale width is the sum of measured column widths, rounded to nearest by adding 0.5
        // and truncating: 100.4 + 50.3 = 150.7 gives 151.
        int length = columns.size();
        float measuredWidth = 0f;
        for (int i = 0; i < length; i++) {
            measuredWidth += columns.get(i).getMeasuredWidth();
        }
        m_fullScaleWidth = (int) (measuredWidth + 0.5f);
        length = rows.size();
        float measuredHeight = 0f;
        for (int i = 0; i < length; i++) {
            measuredHeight += rows.get(i).getMeasuredHeight();
        }
        // The header gap is counted once. It is converted at full scale.
        m_fullScaleHeight = (int) (measuredHeight
                + new DrawScale(1f).logicalToPhysical(m_headerGap)
                + 0.5f);

        // Rescale so the values in each ColumnViewModel/RowViewModel match the current draw scale.
        m_cellDraw.rescaleEverything(m_drawScale, m_model.getColumns(), m_model.getRows(),
                m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy());
    }

    /**
     * Each call returns a new delegate with its own scratch rectangle; all of them share this
     * object's model and scale.
     */
    TiledDrawView.ContentDelegate getTileDrawViewContentDelegate() {
        return new TiledDrawView.ContentDelegate() {
            private final Rect m_scratchRect = new Rect();

            @Override
            public int getWidth() {
                // Rounded up so the last fractional pixel is included: 151 at scale 1.5 is 226.5,
                // reported as 227.
                return (int) Math.ceil(m_fullScaleWidth * m_drawScale.getGridScale());
            }

            @Override
            public int getHeight() {
                return (int) Math.ceil(m_fullScaleHeight * m_drawScale.getGridScale());
            }

            @Override
            public void drawTile(int left, int top, int right, int bottom, Canvas canvas) {
                if (m_model == null) {
                    return;
                }

                // After this translation the canvas works in content coordinates, so the clip
                // bounds read next are in the same space as the row and column offsets.
                canvas.translate(-left, -top);
                canvas.getClipBounds(m_scratchRect);

                float y = 0f;
                int startRow;
                int rowCount = m_model.getRows().size();
                // Finds the first row whose bottom edge lies below the tile top, leaving y at that
                // row's top. With heights 20, 20, 20, a header gap of 5 and top 30: row 0 ends at
                // 25, so y becomes 25; row 1 ends at 45 > 30, so startRow is 1 and y is 25.
                for (startRow = 0; startRow < rowCount; startRow++) {
                    RowViewModel gridRow = m_model.getRows().get(startRow);

                    float height = gridRow.getScaledHeight(m_drawScale);
                    float newY = y + height;
                    if (startRow == 0) {
                        newY += m_drawScale.logicalToPhysical(m_headerGap);
                    }
                    if (newY > top) {
                        break;
                    }
                    y = newY;
                }

                // Every row ends at or above the tile top, so the tile lies below the content.
                if (startRow == rowCount) {
                    // nothing to draw in range...
                    return;
                }

                float x = 0f;
                int startColumn;
                int columnCount = m_model.getColumns().size();
                // Same search across columns, leaving x at the left edge of the first column that
                // reaches past the tile's left edge.
                for (startColumn = 0; startColumn < columnCount; startColumn++) {
                    float newX = x + m_model.getColumns().get(startColumn).getScaledWidth(m_drawScale);
                    if (newX > left) {
                        break;
                    }
                    x = newX;
                }
                if (startColumn == columnCount) {
                    // nothing to draw in range...
                    return;
                }
                // The end indexes are the full counts; drawRange stops by itself once it passes
                // the clip rectangle.
                drawRange(canvas, m_model, startRow, rowCount, startColumn, columnCount, x, y, m_scratchRect);
            }

            @Override
            public double getCurrentScale() {
                return m_drawScale.getGridScale();
            }

            @Override
            public void setScale(double scale) {
                if (m_model == null) {
                    return;
                }
                // Rescaling walks every row and column, so it is skipped when the scale is
                // unchanged.
                if (scale != m_drawScale.getGridScale()) {
                    m_drawScale.setScale((float) scale);
                    m_cellDraw.rescaleEverything(m_drawScale, m_model.getColumns(), m_model.getRows(),
                            m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy());
                }
            }

            @Override
            public void setDraftMode(boolean isDraftMode) {
                m_draftMode = isDraftMode;
            }

            @Override
            public double getMinScale(int width, int height) {
                // The scale at which the whole content fits both dimensions, capped at 1: width
                // 300 over full width 600 gives 0.5, height 800 over 400 gives 2, so the result is
                // 0.5.
                return Math.min(1f, Math.min((double) width / m_fullScaleWidth,
                        (double) height / m_fullScaleHeight));
            }

            @Override
            public double getMaxScale(int width, int height) {
                final int maxCellTextLines = 3;
                // Never below 1; otherwise the smaller of width over three info-cell widths and
                // height over three info-cell heights: width 900 with cell width 50 gives 6,
                // height 600 with cell height 40 gives 5, so 5.
                return Math.max(1f, Math.min((double) width / (m_symbolCache.infoCellWidth * maxCellTextLines),
                        (double) height / (m_symbolCache.infoCellHeight * maxCellTextLines)));
            }
        };
    }

    int getFullScaleWidth() {
        return m_fullScaleWidth;
    }

    int getFullScaleHeight() {
        return m_fullScaleHeight;
    }

    void setOnContentUpdatedListener(@Nullable OnContentUpdatedListener listener) {
        m_onContentUpdatedListener = listener;
    }

    /**
     * Set the scale.  Recalculates cell sizes and layouts for new scale.
     */
    void rescale(float drawScale) {
        // With no model the scale is not stored either; a later load rescales to whatever
        // m_drawScale already holds.
        if (m_model == null) {
            return;
        }
        if (m_drawScale.getGridScale() != drawScale) {
            m_drawScale.setScale(drawScale);
            m_cellDraw.rescaleEverything(m_drawScale, m_model.getColumns(), m_model.getRows(),
                    m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy());
        }
    }

    /**
     * Perform a hit test of the given point against the scaled grid, reporting the hit cell to the handler.
     */
    boolean hitTest(final int x, final int y, final HitTest.HitHandler hitHandler) {
        SheetPreviewViewModel localModel = m_model;
        if (localModel == null) {
            return false;
        }

        // first, find the row containing y.
        float cellY = 0f;
        int startRow;
        int rowCount = localModel.getRows().size();
        // Both bounds are inclusive, so a point exactly on a row boundary hits the upper row. A
        // negative y matches no row.
        for (startRow = 0; startRow < rowCount; startRow++) {
            RowViewModel gridRow = m_model.getRows().get(startRow);
            float newY = cellY + gridRow.getScaledHeight(m_drawScale);
            if (startRow == 0) {
                newY += m_drawScale.logicalToPhysical(m_headerGap);
            }
            if (cellY <= y && newY >= y) {
                break;
            }
            cellY = newY;
        }
        // Reached when y is negative or below the last row.
        if (startRow == rowCount) {
            // point is outside the grid
            return false;
        }

        // Then, the column containing x.
        float cellX = 0f;
        int startColumn;
        int columnCount = m_model.getColumns().size();
        for (startColumn = 0; startColumn < columnCount; startColumn++) {
            float newX = cellX + m_model.getColumns().get(startColumn).getScaledWidth(m_drawScale);
            if (cellX <= x && newX >= x) {
                break;
            }
            cellX = newX;
        }
        if (startColumn == columnCount) {
            // point is outside the grid
            return false;
        }

        final RowViewModel gridRow = m_model.getRows().get(startRow);
        final int finalStartColumn = startColumn;
        final int finalStartRow = startRow;
        final float finalCellY = cellY;
        final float finalCellX = cellX;
        // The cell's right and bottom edges; row 0's bottom includes the header gap, as in the
        // search above.
        final float finalNewX = cellX + m_model.getColumns().get(startColumn).getScaledWidth(m_drawScale);
        final float finalNewY = cellY + gridRow.getScaledHeight(m_drawScale)
                + (startRow == 0 ? m_drawScale.logicalToPhysical(m_headerGap) : 0f);
        gridRow.getCell(startColumn).accept(new CellViewModel.Visitor() {
            @Override
            public void visit(ColumnHeaderCell cell) {
                // Column headers carry no row, so -1 is reported.
                hitHandler.onHit(cell, finalStartColumn, -1, false);
            }

            @Override
            public void visit(MainGridCell cell) {
                // The cell bounds and the shared text wrapper let the cell work out which
                // hyperlink, if any, sits under the point.
                CellHyperlink cellHyperlink = cell.getTouchedHyperlink(x, y, gridRow,
                        m_model.getColumns().get(finalStartColumn),
                        finalCellX, finalCellY, finalNewX, finalNewY, m_textWrapper,
                        m_model.hasHierarchy(), m_drawScale, m_cellDraw);
                hitHandler.onHit(cell, cellHyperlink, false, false, finalStartRow, finalStartColumn);
            }

            // Row index and info cells report nothing, yet hitTest still returns true because the
            // point lay inside the grid.
            @Override
            public void visit(RowIndexCell cell) {

            }

            @Override
            public void visit(InfoHeaderCell cell) {

            }

            @Override
            public void visit(InfoCell cell) {

            }
        });

        return true;
    }

    private void drawRange(@NonNull Canvas canvas, @NonNull SheetPreviewViewModel localModel, int startRow,
                           int endRow, int startColumn, int endColumn, float topLeftX,
                           float topLeftY, @NonNull Rect drawRect) {
        // Draw the cells
        float y = topLeftY;

        // The request set is closed in finally, so it is also closed on the early return inside
        // the row loop below and if drawing throws.
        m_bitmapCache.startRequestSet();
        try {
            // if we need to, draw the row indexes.
            float x;
            // Column 0 is drawn as its own pass down the rows; startColumn is then advanced so the
            // main loop skips it.
            if (startColumn == 0) {
                x = topLeftX;

                ColumnViewModel rowIndexColumn = localModel.getColumns().get(0);
                x += rowIndexColumn.getScaledWidth(m_drawScale);

                // Column 0 is drawn only when its right edge reaches the clip's left edge.
                if (x >= drawRect.left) {
                    float rowY = y;
                    for (int i = startRow; i < endRow; i++) {
                        RowViewModel gridRow = localModel.getRows().get(i);

                        float cellHeight = gridRow.getScaledHeight(m_drawScale);
                        float newY = rowY + cellHeight;
                        if (i == 0) {
                            newY += m_drawScale.logicalToPhysical(m_headerGap);
                        }
                        if (newY < drawRect.top) {
                            break;
                        }

                        CellViewModel cellData = gridRow.getCell(0);
                        // The cell gets the row's height alone; the header gap below row 0 is left
                        // blank but still moves rowY.
                        drawCell(canvas, localModel, gridRow, rowIndexColumn, cellData, topLeftX, rowY, x, rowY + cellHeight);
                        if (newY > drawRect.bottom) {
                            break;
                        }
                        rowY = newY;
                    }
                }
                startColumn++;
            }
            else {
                x = topLeftX;
            }

            // Main pass: one row at a time, cells from left to right, ending once a row reaches
            // past the clip bottom.
            for (int rowIndex = startRow; rowIndex < endRow; rowIndex++) {
                RowViewModel gridRow = localModel.getRows().get(rowIndex);

                float cellHeight = gridRow.getScaledHeight(m_drawScale);
                float newY = y + cellHeight;
                if (rowIndex == 0) {
                    newY += m_drawScale.logicalToPhysical(m_headerGap);
                }
                if (newY < drawRect.top) {
                    return;
                }

                float startX = x;
                for (int i = startColumn; i < endColumn; i++) {
                    ColumnViewModel gridColumn = localModel.getColumns().get(i);
                    CellViewModel cellData;
                    cellData = gridRow.getCell(i);

                    float cellWidth = gridColumn.getScaledWidth(m_drawScale);
                    float newX = x + cellWidth;
                    if (newX < drawRect.left) {
                        break;
                    }
                    drawCell(canvas, localModel, gridRow, gridColumn, cellData, x, y, newX, y + cellHeight);

                    // A cell's left grid line is drawn only when that edge lies inside the clip;
                    // the right line is drawn only when the loop continues past this cell.
                    if (x >= drawRect.left) {
                        canvas.drawLine(x, y, x, y + cellHeight, m_paintCache.getGridLinePaint());
                    }
                    x = newX;
                    if (newX > drawRect.right) {
                        break;
                    }
                    canvas.drawLine(newX, y, newX, y + cellHeight, m_paintCache.getGridLinePaint());
                }

                // The row's top line runs from the first drawn cell to the right edge reached, and
                // only when that top lies inside the clip.
                if (y >= drawRect.top) {
                    canvas.drawLine(startX, y, x, y, m_paintCache.getGridLinePaint());
                }

                if (y + cellHeight > drawRect.bottom) {
                    break;
                }
                // Skipped for a row that crosses the clip bottom, where the loop has already
                // stopped.
                canvas.drawLine(startX, y + cellHeight, x, y + cellHeight, m_paintCache.getGridLinePaint());

                x = startX;
                y = newY;
                if (newY > drawRect.bottom) {
                    break;
                }
            }

        } finally {
            m_bitmapCache.endRequestSet();
        }
    }

    /**
     * All cells draw into the same m_cellRect, so the rectangle is valid only during this call.
     */
    private void drawCell(@NonNull Canvas canvas, @NonNull SheetPreviewViewModel localModel,
                          @NonNull RowViewModel gridRow, @NonNull ColumnViewModel gridColumn,
                          @NonNull CellViewModel cellData, float x1, float y1, float x2, float y2) {
        m_cellRect.set(x1, y1, x2, y2);
        m_cellDraw.draw(canvas, m_drawScale, m_scaledSymbolCache, gridRow, gridColumn, cellData,
                m_textWrapper, localModel.hasHierarchy(),
                m_gridViewSettings.getDefaultBackgroundColor(), m_draftMode, m_cellRect);

        if (SheetDrawListenerProvider.getPreviewDrawListener() != null) {
            // Coordinates are truncated to ints; the row and column indexes are found by searching
            // the model's lists.
            SheetDrawListenerProvider.getPreviewDrawListener().onDrawCell((int)x1, (int)y1, (int)x2, (int)y2,
                    localModel.getRows().indexOf(gridRow), localModel.getColumns().indexOf(gridColumn),
                    cellData.getText());
        }
    }

    interface OnContentUpdatedListener {
        /**
         * Bounds are in scaled content coordinates, the same space as the delegate's width and
         * height.
         */
        void onContentUpdated(int left, int top, int right, int bottom);
    }

    private OnContentUpdatedListener m_onContentUpdatedListener;

    private int m_fullScaleWidth;
    private int m_fullScaleHeight;

    private final BitmapCache.LoadCallback m_imageLoadCallback = new BitmapCache.LoadCallback() {
        @Override
        public void onLoaded(String imageId, int width, int height, ScaleType scaleType) {
            // A load reported while no listener or no model is set produces no update.
            if (m_onContentUpdatedListener != null && m_model != null) {
                updateImage(m_model, imageId, m_onContentUpdatedListener);
            }
        }
    };

    private void updateImage(@NonNull SheetPreviewViewModel localModel, String imageId,
                             OnContentUpdatedListener updatedListener) {
        float y1 = 0f;
        final int rowCount = localModel.getRows().size();
        // Walks every cell. Row 0's rectangle excludes the header gap, which is added only to the
        // next row's top.
        for (int i = 0; i < rowCount; i++) {
            RowViewModel gridRow = localModel.getRows().get(i);
            float y2 = y1 + gridRow.getScaledHeight(m_drawScale);
            float x1 = 0f;

            final int columnCount = localModel.getColumns().size();
            for (int j = 0; j < columnCount; j++) {
                float x2 = x1 + localModel.getColumns().get(j).getScaledWidth(m_drawScale);
                if (cellNeedsImage(gridRow.getCell(j), imageId)) {
                    // Left and top are truncated and right and bottom rounded up so the rectangle
                    // covers partial pixels: x1 10.6 and x2 40.2 give 10 and 41. Each matching
                    // cell is reported on its own.
                    updatedListener.onContentUpdated((int) x1, (int) y1, (int) Math.ceil(x2), (int) Math.ceil(y2));
                }
                x1 = x2;
            }
            if (i == 0) {
                y1 = y2 + m_drawScale.logicalToPhysical(m_headerGap);
            }
            else {
                y1 = y2;
            }
        }
    }

    private boolean cellNeedsImage(CellViewModel baseCell, String imageId) {
        if (!(baseCell instanceof MainGridCell)) {
            // only main grid cells will contain images
            return false;
        }
        MainGridCell cell = (MainGridCell) baseCell;
        boolean needImage = cell.containsImage(imageId);
        // A cell that holds the image itself needs a redraw only when it is dirty; the text lines
        // are not checked then.
        if (needImage) {
            return cell.isDirty();
        }
        // Otherwise the image may sit in the wrapped text lines; a cell with no text lines does
        // not need it.
        WrappedText textLines = cell.getTextLines();
        if (textLines != null) {
            return TextWrapper.containsImage(textLines, imageId);
        }

        return false;
    }
}
