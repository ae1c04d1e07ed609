/*
 * Draws a spreadsheet preview model as tiles for a zoomable view, and maps touches and image loads
 * back onto its cells. load measures every column and row at full scale, sums them into a content
 * size and rescales the layout to the current DrawScale. The delegate from
 * getTileDrawViewContentDelegate then finds the first row and column under each tile and calls
 * drawRange, which draws cells and grid lines until it passes the canvas clip. hitTest and
 * updateImage repeat the same left-to-right, top-to-bottom layout walk, and every walk adds the
 * header gap below row 0. load must run before drawing, and destroy clears the model and releases
 * the shared bitmap cache.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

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
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.widgets.TiledDrawView;

import java.util.List;

/**
 * Holds the caches, scale and model that drawing, hit testing and image updates share, so all
 * three agree on one layout.
 */
public final class ViewModelDraw {
    /**
     * Logical size, converted to pixels through m_drawScale each time it is used, so the gap grows
     * and shrinks with zoom.
     */
    public final float m_headerGap;
    /**
     * Starts at 1.0; after every setScale, rescaleEverything must run so that the scaled row and
     * column sizes match it.
     */
    public final DrawScale m_drawScale;
    public final CellDraw m_cellDraw;
    public final SymbolCache m_symbolCache;
    public final PreviewPaintCache m_paintCache;
    public final TextWrapper m_textWrapper;
    public final BitmapCache m_bitmapCache;
    public final SymbolScaledCache m_scaledSymbolCache;
    public final GridPreviewSettings m_gridViewSettings;
    /**
     * Reused by drawCell for every cell so that a drawing pass allocates no rectangle per cell.
     */
    public final RectF m_cellRect;

    /**
     * Null until load and again after destroy; the delegate, rescale and hitTest return early
     * while it is null.
     */
    public SheetPreviewViewModel m_model;
    /**
     * Unscaled content size set by load; the delegate multiplies it by the grid scale to get the
     * view size.
     */
    public int m_fullScaleWidth;
    public int m_fullScaleHeight;
    /**
     * May be null, in which case image loads are ignored.
     */
    public OnContentUpdatedListener  m_onContentUpdatedListener;
    /**
     * Set by the tile view and passed to each cell draw on the next pass.
     */
    public boolean m_draftMode;

    /**
     * The settings object is built first because the symbol cache, paint cache and cell drawer all
     * read it. m_imageLoadCallback is set by its field initializer, which runs before this body,
     * so it is non-null when it is registered at the end.
     */
    public ViewModelDraw(Context context, Session session) {
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();
        m_gridViewSettings = new GridPreviewSettings(theme, resources);
        m_symbolCache = new SymbolCache(resources, m_gridViewSettings);
        m_scaledSymbolCache = m_symbolCache.new ScaledCache();
        // Key 0 here pairs with releaseBitmapCache(0) in destroy.
        m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, resources.getDisplayMetrics(), 0);
        m_paintCache = new PreviewPaintCache(resources, m_gridViewSettings);
        m_cellDraw = new PreviewCellDraw(context, m_bitmapCache, m_paintCache, m_gridViewSettings, m_symbolCache);
        m_textWrapper = new TextWrapper();
        m_drawScale = new DrawScale(1.0f);
        m_cellRect = new RectF();

        m_headerGap = m_gridViewSettings.getHeaderGap();
        m_bitmapCache.addLoadCallback(m_imageLoadCallback);
    }

    /**
     * Clearing the model turns later delegate calls into no-ops, and the callback is removed
     * before the cache is released so late loads no longer reach this object.
     */
    public void destroy() {
        m_model = null;
        m_bitmapCache.removeLoadCallback(m_imageLoadCallback);
        BitmapCacheRepository.releaseBitmapCache(0);
    }

    /**
     * Must run before the first draw, since the delegate and hitTest rely on the measured and
     * scaled sizes it produces.
     */
    public void load(SheetPreviewViewModel model) {
        m_model = model;

        List<ColumnViewModel> columns = m_model.getColumns();
        List<RowViewModel> rows = m_model.getRows();
        m_cellDraw.measureEverything(columns, rows, m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy(), null);

        float fullScaleContentWidth = 0;
        for (int i = 0, size = columns.size(); i < size; i++) {
            fullScaleContentWidth += columns.get(i).getMeasuredWidth();
        }
        // Rounds to the nearest pixel, e.g. columns of 80.3 and 40.4 sum to 120.7, plus 0.5 gives
        // 121.2, truncated to 121.
        m_fullScaleWidth = (int) (0.5f + fullScaleContentWidth);

        float fullScaleContentHeight = 0;
        for (int i = 0, size = rows.size(); i < size; i++) {
            fullScaleContentHeight += rows.get(i).getMeasuredHeight();
        }
        // The header gap is counted once, below row 0, matching the extra space that every layout
        // walk inserts there.
        m_fullScaleHeight = (int) (fullScaleContentHeight + m_drawScale.logicalToPhysical(m_headerGap) + 0.5f);

        // Runs after measuring so that getScaledWidth and getScaledHeight reflect the current
        // scale rather than stale values.
        m_cellDraw.rescaleEverything(m_drawScale, m_model.getColumns(), m_model.getRows(), m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy());
    }

    /**
     * Each call returns a new delegate, but all of them read and change this object's model and
     * scale.
     */
    public TiledDrawView.ContentDelegate getTileDrawViewContentDelegate() {
        return new TiledDrawView.ContentDelegate() {
            // this helps reduce allocations
            private final Rect m_scratchRect = new Rect();

            @Override public int getWidth() {
                // Rounds up so a partial pixel still belongs to the content, e.g. 121 at scale 1.5
                // gives 181.5, reported as 182.
                return (int) Math.ceil(m_fullScaleWidth * m_drawScale.getGridScale());
            }
            @Override public int getHeight() {
                return (int) Math.ceil(m_fullScaleHeight * m_drawScale.getGridScale());
            }
            // Tile coordinates are in scaled content space; the translate makes the canvas draw in
            // those same coordinates, so the clip bounds read next are in content space too.
            @Override public void drawTile(int left, int top, int right, int bottom, Canvas canvas) {
                if (m_model == null) {
                    return;
                }

                canvas.translate(-left, -top);
                canvas.getClipBounds(m_scratchRect);

                int currentRowIndex = 0;
                float currentRowTop = 0;
                int numRows = m_model.getRows().size();
                for (; currentRowIndex < numRows; currentRowIndex += 1) {
                    RowViewModel currentRow = m_model.getRows().get(currentRowIndex);
                    // For example, with row 0 at 20 plus a 4-pixel gap and row 1 at 20, a tile top
                    // of 30 skips row 0 (bottom 24) and stops at row 1, whose top is 24.
                    float currentRowBottom = currentRowTop + currentRow.getScaledHeight(m_drawScale);

                    if (currentRowIndex == 0) {
                        currentRowBottom += m_drawScale.logicalToPhysical(m_headerGap);
                    }

                    if (currentRowBottom > top) {
                        break;
                    }

                    currentRowTop = currentRowBottom;
                }

                // The tile lies entirely below the last row, so there is nothing to draw.
                if (currentRowIndex == numRows) {
                    return;
                }

                int currentColumnIndex = 0;
                float currentColumnLeft = 0;
                int numColumns = m_model.getColumns().size();
                for (; currentColumnIndex < numColumns; currentColumnIndex += 1) {
                    ColumnViewModel currentColumn = m_model.getColumns().get(currentColumnIndex);
                    float currentColumnRight = currentColumnLeft + currentColumn.getScaledWidth(m_drawScale);

                    // Columns have no gap, so the first column whose right edge passes the tile's
                    // left edge starts the range.
                    if (currentColumnRight > left) {
                        break;
                    }

                    currentColumnLeft = currentColumnRight;
                }

                if (currentColumnIndex == numColumns) {
                    return;
                }

                // The row and column counts are passed as the end limits; drawRange itself stops
                // once it passes the clip edges.
                drawRange(canvas, m_model, currentRowIndex, numRows, currentColumnIndex, numColumns, currentColumnLeft, currentRowTop, m_scratchRect);
            }
            @Override public double getCurrentScale() {
                return m_drawScale.getGridScale();
            }
            // The comparison skips a full rescale when the scale has not changed.
            @Override public void setScale(double scale) {
                if (m_model == null) {
                    return;
                }

                if (scale != m_drawScale.getGridScale()) {
                    m_drawScale.setScale((float) scale);
                    m_cellDraw.rescaleEverything(m_drawScale, m_model.getColumns(), m_model.getRows(), m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy());
                }
            }
            @Override public void setDraftMode(boolean draftMode) {
                m_draftMode = draftMode;
            }
            // Largest scale at which the whole content fits the viewport, capped at 1; e.g.
            // content 1200x500 in a 600x400 viewport gives min(0.5, 0.8) = 0.5.
            @Override public double getMinScale(int width, int height) {
                return Math.min(1, Math.min((width / (double) m_fullScaleWidth), (height / (double) m_fullScaleHeight)));
            }
            // Allows zooming until the tighter dimension holds three info cells, but never below
            // 1; e.g. info cells of 50x20 in a 600x300 viewport give min(4, 5) = 4.
            @Override public double getMaxScale(int width, int height) {
                return Math.max(1, Math.min((width / (double) (m_symbolCache.infoCellWidth * 3.0f)), (height / (double) (m_symbolCache.infoCellHeight * 3.0f))));
            }
        };
    }

    public int getFullScaleWidth() {
        return m_fullScaleWidth;
    }

    public int getFullScaleHeight() {
        return m_fullScaleHeight;
    }

    public void setOnContentUpdatedListener(OnContentUpdatedListener onContentUpdatedListener) {
        m_onContentUpdatedListener = onContentUpdatedListener;
    }

    /**
     * Same as the delegate's setScale, for callers that hold this object rather than the delegate.
     */
    public void rescale(float scale) {
        if (m_model == null) {
            return;
        }

        if (m_drawScale.getGridScale() != scale) {
            m_drawScale.setScale(scale);
            m_cellDraw.rescaleEverything(m_drawScale, m_model.getColumns(), m_model.getRows(), m_scaledSymbolCache, m_textWrapper, m_model.hasHierarchy());
        }
    }

    /**
     * x and y are scaled content coordinates. Both ends of each band are inclusive, so a point on
     * a boundary matches the earlier row or column, and row 0's band includes the header gap.
     * Returns false when the point is outside the grid, and true for any cell it finds, even one
     * whose visit does nothing.
     */
    public boolean hitTest(final int x, final int y, final HitTest.HitHandler hitHandler) {
        if (m_model == null) {
            return false;
        }

        float currentRowTop = 0;
        float currentRowBottom = 0;
        int currentRowIndex = 0;

        int rows = m_model.getRows().size();
        for (; currentRowIndex < rows; currentRowIndex += 1) {
            RowViewModel currentRow = m_model.getRows().get(currentRowIndex);
            currentRowBottom = currentRowTop + currentRow.getScaledHeight(m_drawScale);

            if (currentRowIndex == 0) {
                currentRowBottom += m_drawScale.logicalToPhysical(m_headerGap);
            }

            if (currentRowTop <= y && currentRowBottom >= y) {
                break;
            }

            currentRowTop = currentRowBottom;
        }

        if (currentRowIndex == rows) {
            return false;
        }

        float currentColumnLeft = 0;
        float currentColumnRight = 0;
        int currentColumnIndex = 0;

        int columns = m_model.getColumns().size();
        for (; currentColumnIndex < columns; currentColumnIndex += 1) {
            ColumnViewModel currentColumn = m_model.getColumns().get(currentColumnIndex);
            currentColumnRight = currentColumnLeft + currentColumn.getScaledWidth(m_drawScale);

            if (currentColumnLeft <= x && currentColumnRight >= x) {
                break;
            }

            currentColumnLeft = currentColumnRight;
        }

        if (currentColumnIndex == columns) {
            return false;
        }

        final float finalCurrentColumnLeft = currentColumnLeft;
        final float finalCurrentRowTop = currentRowTop;
        final float finalCurrentColumnRight = currentColumnRight;
        final float finalCurrentRowBottom = currentRowBottom;
        final int finalStartColumn = currentColumnIndex;
        final int finalStartRow = currentRowIndex;
        final RowViewModel gridRow = m_model.getRows().get(currentRowIndex);

        // Column headers report row -1. Main grid cells first look for a hyperlink under the
        // point, using cell bounds whose bottom includes the gap when the cell is in row 0. The
        // remaining kinds of cell are ignored.
        gridRow.getCell(currentColumnIndex).accept(new CellViewModel.Visitor() {
            @Override
            public void visit(ColumnHeaderCell columnCell) {
                hitHandler.onHit(columnCell, finalStartColumn, -1, false);
            }

            @Override
            public void visit(MainGridCell mainGridCell) {
                CellHyperlink touchedHyperlink = mainGridCell.getTouchedHyperlink(x, y, gridRow, m_model.getColumns().get(finalStartColumn), finalCurrentColumnLeft, finalCurrentRowTop, finalCurrentColumnRight, finalCurrentRowBottom, m_textWrapper, m_model.hasHierarchy(), m_drawScale, m_cellDraw);
                hitHandler.onHit(mainGridCell, touchedHyperlink, false, false, finalStartRow, finalStartColumn);
            }

            @Override
            public void visit(RowIndexCell rowIndexCell) {

            }

            @Override
            public void visit(InfoCell cell) {

            }

            @Override
            public void visit(InfoHeaderCell mainGridCell) {

            }
        });
        return true;
    }

    /**
     * The request set brackets every bitmap request made during the pass, and the finally block
     * closes it even if a draw throws. Column 0 is drawn first as its own vertical strip with no
     * grid lines; the remaining columns are then drawn row by row with grid lines starting at
     * gridLeft.
     */
    public final void drawRange(Canvas canvas, SheetPreviewViewModel model, int startRow, int endRow, int startColumn, int endColumn, float startLeft, float currentRowTop, Rect clipBounds) {
        m_bitmapCache.startRequestSet();
        try {
            float currentColumnLeft = startLeft;
            float currentColumnRight;

            if (startColumn == 0) {
                ColumnViewModel column = model.getColumns().get(0);
                currentColumnRight = currentColumnLeft + column.getScaledWidth(m_drawScale);

                // Skips the strip when column 0 lies wholly left of the clip, but column 0 is
                // still stepped over below.
                if (currentColumnRight >= clipBounds.left) {
                    int currentRowIndex = startRow;
                    float firstColumnRowTop = currentRowTop;
                    while (currentRowIndex < endRow) {
                        RowViewModel gridRow = model.getRows().get(currentRowIndex);
                        float rowBottom = firstColumnRowTop + gridRow.getScaledHeight(m_drawScale);

                        float rowBottomWithMargin = rowBottom;
                        if (currentRowIndex == 0) {
                            rowBottomWithMargin += m_drawScale.logicalToPhysical(m_headerGap);
                        }

                        if (rowBottomWithMargin < clipBounds.top) {
                            break;
                        }

                        // The cell rect ends at rowBottom, not at the gap, so the gap below row 0
                        // is never painted by a cell.
                        drawCell(canvas, model, gridRow, column, gridRow.getCell(0), currentColumnLeft, firstColumnRowTop, currentColumnRight, rowBottom);

                        // The row that crosses the bottom edge is drawn, and only then does the
                        // strip stop.
                        if (rowBottomWithMargin > clipBounds.bottom) {
                            break;
                        }

                        firstColumnRowTop = rowBottomWithMargin;
                        ++currentRowIndex;
                    }
                }

                currentColumnLeft = currentColumnRight;
                startColumn ++;
            } 

            // left edge of the remaining columns in every row
            float gridLeft = currentColumnLeft;

            int currentRow = startRow;
            while (currentRow < endRow) {
                RowViewModel gridRow = model.getRows().get(currentRow);
                float rowHeight = gridRow.getScaledHeight(m_drawScale);
                float rowBottom = currentRowTop + rowHeight;

                float rowBottomWithMargin = rowBottom;
                if (currentRow == 0) {
                    rowBottomWithMargin += m_drawScale.logicalToPhysical(m_headerGap);
                }

                if (rowBottomWithMargin < clipBounds.top) {
                    break;
                }

                // Compute the x of the right edge of the grid in the current row
                int currentColumn = startColumn;
                while (currentColumn < endColumn) {
                    ColumnViewModel column = model.getColumns().get(currentColumn);
                    CellViewModel gridCell = gridRow.getCell(currentColumn);
                    currentColumnRight = currentColumnLeft + column.getScaledWidth(m_drawScale);

                    // When a column ends left of the clip, the rest of this row is skipped.
                    if (currentColumnRight < clipBounds.left) {
                        break;
                    }

                    drawCell(canvas, model, gridRow, column, gridCell, currentColumnLeft, currentRowTop, currentColumnRight, rowBottom);

                    // draw the left edge only when it lies inside the clip bounds
                    if (currentColumnLeft >= clipBounds.left)
                        canvas.drawLine(currentColumnLeft, currentRowTop, currentColumnLeft, rowBottom, m_paintCache.getGridLinePaint());

                    // A column that crosses the right edge is drawn without its right line, and
                    // currentColumnLeft moves to its right edge so the horizontal lines still
                    // reach it.
                    if (currentColumnRight > clipBounds.right) {
                        currentColumnLeft = currentColumnRight;
                        break;
                    }

                    canvas.drawLine(currentColumnRight, currentRowTop, currentColumnRight, rowBottom, m_paintCache.getGridLinePaint());
                    currentColumnLeft = currentColumnRight;
                    ++currentColumn;
                }

                // Horizontal lines run from gridLeft to wherever the column walk stopped, so they
                // cover exactly the cells drawn in this row.
                if (currentRowTop >= clipBounds.top)
                    canvas.drawLine(gridLeft, currentRowTop, currentColumnLeft, currentRowTop, m_paintCache.getGridLinePaint());

                // When the row crosses the clip bottom, its bottom line would fall outside the
                // clip, so drawing ends before it.
                if (rowBottom > clipBounds.bottom) {
                    break;
                }

                canvas.drawLine(gridLeft, rowBottom, currentColumnLeft, rowBottom, m_paintCache.getGridLinePaint());

                // Also stops when only row 0's header gap extends past the clip bottom.
                if (rowBottomWithMargin > clipBounds.bottom) {
                    break;
                }

                // The next row starts below the gap, and its columns restart at gridLeft.
                currentRowTop = rowBottomWithMargin;
                currentColumnLeft = gridLeft;

                ++currentRow;
            }
        } finally {
            m_bitmapCache.endRequestSet();
        }
    }

    /**
     * The shared rect is overwritten on each call, so it is only valid until the next cell is
     * drawn.
     */
    public final void drawCell(Canvas canvas, SheetPreviewViewModel model, RowViewModel gridRow, ColumnViewModel column, CellViewModel gridCell, float currentColumnLeft, float currentRowTop, float currentColumnRight, float rowBottom) {
        m_cellRect.set(currentColumnLeft, currentRowTop, currentColumnRight, rowBottom);
        m_cellDraw.draw(canvas, m_drawScale, m_scaledSymbolCache, gridRow, column, gridCell, m_textWrapper, model.hasHierarchy(), m_gridViewSettings.getDefaultBackgroundColor(), m_draftMode, m_cellRect);
    }

    /**
     * Walks the whole grid in scaled content coordinates and reports every cell that needs the
     * image, so the listener may be called several times. Left and top are truncated and right and
     * bottom rounded up, e.g. 12.4 to 57.6 becomes 12 to 58. Row 0's gap is added after its cells,
     * so row 0's rectangles exclude the gap.
     */
    public final void updateImage(SheetPreviewViewModel model, String imageId, OnContentUpdatedListener onContentUpdatedListener) {

        float currentRowTop = 0;
        float currentRowBottom;
        float currentColumnLeft;
        float currentColumnRight;

        int rows = model.getRows().size();
        for (int i = 0; i < rows; i += 1) {
            RowViewModel currentRow = model.getRows().get(i);
            currentRowBottom = currentRowTop + currentRow.getScaledHeight(m_drawScale);

            currentColumnLeft = 0;

            int columns = model.getColumns().size();
            for (int j = 0; j < columns; j += 1) {
                currentColumnRight = currentColumnLeft + model.getColumns().get(j).getScaledWidth(m_drawScale);

                CellViewModel gridCell = currentRow.getCell(j);
                if (cellNeedsImage(gridCell, imageId)) {
                    onContentUpdatedListener.onContentUpdated((int) currentColumnLeft, (int) currentRowTop, (int) Math.ceil(currentColumnRight), (int) Math.ceil(currentRowBottom));
                }

                currentColumnLeft = currentColumnRight;

            }

            if (i == 0) {
                currentRowBottom += m_drawScale.logicalToPhysical(m_headerGap);
            }

            currentRowTop = currentRowBottom;
        }
    }

    /**
     * Only main grid cells qualify. A cell that holds the image reports only while it is dirty;
     * any other cell qualifies when its wrapped text references the image, and null text lines
     * count as no reference.
     */
    public final boolean cellNeedsImage(CellViewModel gridCell, String imageId) {
        if (! (gridCell instanceof MainGridCell)) {
            return false;
        }

        MainGridCell mainGridCell = (MainGridCell) gridCell;
        if (mainGridCell.containsImage(imageId)) {
            return mainGridCell.isDirty();
        }

        WrappedText textLines = gridCell.getTextLines();
        return (textLines != null && TextWrapper.containsImage(textLines, imageId));
    }

    /**
     * Called for each loaded image and ignored until both a listener and a model are present.
     */
    public final BitmapCache.LoadCallback m_imageLoadCallback = new BitmapCache.LoadCallback() {
        @Override
        public void onLoaded(String imageId, int width, int height, ScaleType scaleType) {
            if (m_onContentUpdatedListener != null && m_model != null) {
                updateImage(m_model, imageId, m_onContentUpdatedListener);
            }
        }
    };

    /**
     * Receives a rectangle in scaled content coordinates that covers the area to redraw.
     */
    public interface OnContentUpdatedListener {
        void onContentUpdated(int left, int top, int right, int bottom);
    }
}
