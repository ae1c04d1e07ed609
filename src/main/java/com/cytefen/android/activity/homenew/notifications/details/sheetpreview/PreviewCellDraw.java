/*
 * Draws sheet grid cells for a read-only preview. Column widths come from server widths converted
 * to device pixels, while info columns (attachments and comment threads) get a fixed symbol width
 * and height. Each draw override saves the canvas, paints a background, in some cases clips to the
 * padded cell, draws a symbol bitmap or text, then restores the canvas. Paddings and the
 * primary-column indent are read from the GridPreviewSettings, symbol bitmaps from the context's
 * SymbolCache.ScaledCache, and row index paints from the PreviewPaintCache. Taps are never
 * reported as hitting an expand/collapse caret.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.view.grid.CellDraw;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;

public class PreviewCellDraw extends CellDraw
{
    /**
     * Preview-typed references to the same settings, symbol cache and paint cache handed to the
     * base class, so the overrides below can call preview-specific getters.
     */
    private final GridPreviewSettings m_gridViewSettings;
    private final SymbolCache m_symbolCache;
    private final PreviewPaintCache m_paintCache;

    PreviewCellDraw(Context context, BitmapCache bitmapCache, PreviewPaintCache paintCache, GridPreviewSettings gridPreviewSettings, SymbolCache symbolCache)
    {
        // The base class gets a new DrawContext built from the same settings and bitmap cache that
        // this class keeps.
        super(context, bitmapCache, paintCache, gridPreviewSettings,
                new DrawContext(gridPreviewSettings,
                                bitmapCache));

        m_gridViewSettings = gridPreviewSettings;
        m_symbolCache = symbolCache;
        m_paintCache = paintCache;
    }

    @Override
    protected float measureColumnMaxWidth(ColumnViewModel columnViewModel)
    {
        // Min and max column widths are both 0 here, so only measureColumnWidth below supplies a
        // real size.
        return 0;
    }

    @Override
    protected float measureColumnMinWidth(ColumnViewModel columnViewModel)
    {
        return 0;
    }

    @Override
    protected float measureColumnWidth(ColumnViewModel columnViewModel)
    {
        // Info columns use the fixed symbol width whatever their server width is.
        if (columnViewModel.getSpecialType() == ColumnViewModel.SpecialType.Attachments
                || columnViewModel.getSpecialType() == ColumnViewModel.SpecialType.CommentThreads)
        {
            return m_symbolCache.infoCellWidth;
        }

        // Other columns convert server points to device pixels: a server width of 100 with a font
        // ratio of 1.2 and 2 px per pt gives 100 × 1.2 × 2 = 240 px.
        return columnViewModel.getServerWidth()
                * m_gridViewSettings.getDeviceToServerFontSizeRatio()
                * m_gridViewSettings.getDevicePixelsPerServerPt();
    }

    @Override
    protected void measure(MeasureContext measureContext, InfoHeaderCell infoHeaderCell)
    {
        // The info header height is the height of a symbol cell
        int height = measureContext.getScaledDisplayCache().getSymbolCellHeight();
        infoHeaderCell.setMeasuredHeight(height);
    }

    @Override
    protected void measure(MeasureContext measureContext, InfoCell infoCell)
    {
        // All info cells get the standard symbol cell height, even if there is no icon.
        int height = measureContext.getScaledDisplayCache().getSymbolCellHeight();
        infoCell.setMeasuredHeight(height);
    }

    /**
     * Always false, so the preview never treats a tap as hitting an expand/collapse caret.
     */
    @Override
    public boolean didClickOnExpandCollapseCaret(DrawScale scale, float x, float y, int row)
    { return false; }

    /**
     * Draws the header of an info column: the attachments or comment threads symbol
     * on the default header background.
     */
    @Override
    protected void draw(DrawContext ctx, InfoHeaderCell cell, ColumnViewModel column, int row, RectF dstRect)
    {
        // 1. Set & get canvas
        ctx.getCanvas().save();

        // This cast throws ClassCastException if the context's display cache is not a
        // SymbolCache.ScaledCache.
        SymbolCache.ScaledCache cache = (SymbolCache.ScaledCache) ctx.getScaledDisplayCache();

        float left = dstRect.left;
        float top = dstRect.top;
        float right = dstRect.right;
        float bottom = dstRect.bottom;

        // 2. Draw the bitmap
        ColumnViewModel.SpecialType type = column.getSpecialType();
        Assume.notNull(type);
        Bitmap bitmap = null;
        // Only the two info column types map to a bitmap. Any other type leaves it null.
        switch (type)
        {
            case Attachments:
                bitmap = cache.getAttachmentsBitmap();
                break;
            case CommentThreads:
                bitmap = cache.getCommentThreadsBitmap();
                break;
        }

        // With no bitmap, both the background and the symbol are skipped, leaving the cell area
        // untouched apart from the save/restore.
        if (bitmap != null)
        {
            // 1. Background
            drawBackgroundColor(ctx, row, m_gridViewSettings.getDefaultHeaderBackgroundColor(), dstRect);

            // 1. Draw
            drawSymbol(ctx, bitmap, left, top, right, bottom,
                       cell.getHorizontalAlignment(), cell.getVerticalAlignment());
        }

        // 2. Restore canvas
        ctx.getCanvas().restore();
    }

    /**
     * Draws an info cell: the background and, when the cell has content, the attachments
     * or comment threads symbol.
     */
    @Override
    protected void draw(DrawContext ctx, InfoCell cell, RowViewModel rowViewModel, ColumnViewModel column, int row, RectF dstRect)
    {
        float measuredHeight = rowViewModel.getMeasuredHeight();
        // Rows measured at zero or negative height draw nothing and never touch the canvas.
        if (measuredHeight <= 0)
            return;

        // 1. Set & get canvas
        ctx.getCanvas().save();

        SymbolCache.ScaledCache cache = (SymbolCache.ScaledCache) ctx.getScaledDisplayCache();

        float left = dstRect.left;
        float top = dstRect.top;
        float right = dstRect.right;
        float bottom = dstRect.bottom;

        // 1. Background
        int color = cell.getBackgroundColor();
        // The background is painted even when the cell has no content, so the info column stays
        // filled.
        drawBackgroundColor(ctx, row, color, dstRect);

        if (cell.hasContent())
        {
            // 2. Get bitmap
            ColumnViewModel.SpecialType type = column.getSpecialType();
            Assume.notNull(type);
            // Any type other than Attachments falls back to the comment threads bitmap.
            Bitmap bitmap = (type==ColumnViewModel.SpecialType.Attachments) ? cache.getAttachmentsBitmap() :
                            cache.getCommentThreadsBitmap();

            // 3. Draw
            drawSymbol(ctx, bitmap, left, top, right, bottom,
                       cell.getHorizontalAlignment(), cell.getVerticalAlignment());
        }

        // 4. Restore canvas
        ctx.getCanvas().restore();
    }


    /**
     * Fills in the content paddings of a grid cell.
     */
    @Override
    protected void initCellContentPaddings(RectF rect,
                                           RowViewModel rowModel,
                                           ColumnViewModel columnModel,
                                           MainGridCell cell,
                                           boolean variableUserWidthRow)
    {
        // Only the left padding depends on the row and column, through the hierarchy indent.
        // Right, top and bottom are plain settings values, unscaled here.
        rect.left = getCellContentLeftPadding(rowModel, columnModel, variableUserWidthRow);
        rect.right = m_gridViewSettings.getCellRightPadding();
        rect.top = m_gridViewSettings.getCellTopPadding();
        rect.bottom = m_gridViewSettings.getCellBottomPadding();
    }

    /**
     * Fills in the horizontal content paddings of a header cell.
     */
    @Override
    protected void initHeaderCellContentPaddings(RectF rect, CellViewModel headerCell)
    {
        // Only left and right are set. The rect's top and bottom keep whatever the caller passed
        // in.
        rect.left = m_gridViewSettings.getHeaderCellLeftPadding();
        rect.right = m_gridViewSettings.getHeaderCellRightPadding();
    }


    /**
     * Computes the left border inset/padding of the specified cell.
     */
    private float getCellContentLeftPadding(RowViewModel rowModel, ColumnViewModel columnModel, boolean variableUserWidthRow)
    {
        float left = m_gridViewSettings.getCellLeftPadding();

        // The indent applies only to the primary column of a variable user width row. With left
        // padding 4, indent spacing 10 and level 2, the result is 4 + 10 × 2 = 24.
        float extraIndentAmount = (columnModel.isPrimary() && variableUserWidthRow)
                ? m_gridViewSettings.getRowIndentSpacing() * rowModel.getLevel()
                : 0;

        left += extraIndentAmount;
        return left;
    }

    /**
     * Draws a column header cell: the header background and the clipped header text.
     */
    @Override
    protected void draw(DrawContext ctx, ColumnHeaderCell cell, ColumnViewModel column, int row, RectF dstRect)
    {
        float scale = ctx.getDrawScale().getGridScale();
        float zoomedScale = ctx.getDrawScale().getGridScale();

        // Paddings are settings values multiplied by the grid scale, so the clip rectangle's inset
        // shrinks with zoom: at scale 0.7, a left padding of 10 insets the text by 7 px.
        float left = dstRect.left + zoomedScale * m_gridViewSettings.getCellLeftPadding();
        float right = dstRect.right - zoomedScale * m_gridViewSettings.getCellRightPadding();
        float top = dstRect.top + scale * m_gridViewSettings.getCellTopPadding();
        float bottom = dstRect.bottom - scale * m_gridViewSettings.getCellBottomPadding();

        // 1. Set & get canvas
        ctx.getCanvas().save();

        // 2. Background
        drawBackgroundColor(ctx, row, m_gridViewSettings.getDefaultHeaderBackgroundColor(), dstRect);

        // 3. Set a clipping rectangle in order to prevent drawing over the grids or opposite side
        //    of the cell and set a clipping to be within the padding of the cell
        ctx.getCanvas().clipRect(left, top, right, bottom);

        // 4. Text
        drawText(ctx, cell, column, top, left, bottom, right);

        // 5. Restore canvas
        ctx.getCanvas().restore();
    }

    /**
     * Draws a row index cell: the background and the row number on a single bold line.
     */
    @Override
    protected void draw(DrawContext ctx, RowIndexCell cell, RowViewModel rowViewModel, int row, RectF dstRect)
    {
        float measuredHeight = rowViewModel.getMeasuredHeight();
        if (measuredHeight <= 0)
            return;

        WrappedText text = cell.getTextLines();
        // A missing or empty text returns before the paint pool is fetched and before the text
        // style is set up.
        if (text == null || text.isEmpty())
        {
            return;
        }

        float zoomedScale = ctx.getDrawScale().getGridScale();

        float measuredFontSize = cell.getMeasuredFontSize();
        // The cell's measured font size is multiplied by the zoom: 12 × 0.7 = 8.4.
        float textSize = zoomedScale * measuredFontSize;

        // The paint pool is chosen per cell. The finally block clears the context's text style
        // even if drawing throws.
        ObjectPool<SizedTextPaint> pcb = m_paintCache.getRowIndexTextPaintPool(cell);
        try
        {
            float left = dstRect.left + zoomedScale * m_gridViewSettings.getCellLeftPadding();
            float right = dstRect.right - zoomedScale * m_gridViewSettings.getCellRightPadding();
            float top = dstRect.top + zoomedScale * m_gridViewSettings.getCellTopPadding();
            float bottom = dstRect.bottom - zoomedScale * m_gridViewSettings.getCellBottomPadding();

            ctx.getCanvas().save();

            // Background
            int backgroundColor = cell.getBackgroundColor();
            drawBackgroundColor(ctx, row, backgroundColor, dstRect);

            // The clip is set after the background, so the fill covers the whole cell while the
            // text stays inside the padding.
            ctx.getCanvas().clipRect(left, top, right, bottom);

            // The text style is set up for this call with the scaled size, this cell's paint pool
            // and bold on.
            ctx.getTextStyle().init(textSize,
                                    pcb,
                                    null,
                                    0,
                                    true,  // always BOLD for Row Id
                                    null);

            // Row numbers are capped at one line whatever the cell height.
            drawText(ctx.getCanvas(),
                     ctx.getWrapper(),
                     text,
                     1,     // always 1 line for Row Id
                     ctx.getTextStyle(),
                     cell.getVerticalAlignment(),
                     cell.getHorizontalAlignment(),
                     zoomedScale,
                     left,
                     top,
                     right,
                     bottom);

            ctx.getCanvas().restore();
        }
        finally
        {
            ctx.getTextStyle().clear();
        }
    }
}
