/*
 * Draws the cells of a read-only sheet grid preview by overriding the shared grid cell drawing for
 * preview use. Info header and info cells measure to the symbol cell height from the scaled
 * display cache. Their draw methods paint the attachments or comment-threads bitmap for the
 * column's special type. Column header and row index cells draw a background, clip to the padded
 * inner rectangle and draw text. Expand and collapse carets are never drawn and never hit-tested.
 * The draw methods cast the draw context's scaled display cache to SymbolCache.ScaledCache, so the
 * draw context must carry that cache type.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.view.grid.CellDraw;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel.SpecialType;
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

/**
 * CellDraw for grid previews. Overrides methods that need to be customized for the preview version of the sheet grid.
 */
public class PreviewCellDraw extends CellDraw
{
    /**
     * Supplies paddings, the header background color, the row indent and the server-to-device size
     * ratios; it is the same object handed to the superclass as its view settings.
     */
    public final GridPreviewSettings m_gridViewSettings;

    /**
     * Only read here for the fixed width of the attachments and comment-threads columns.
     */
    public final SymbolCache m_symbolCache;
    /**
     * Kept under its preview type because only that type offers getRowIndexTextPaintPool, which
     * the row index draw uses.
     */
    public final PreviewPaintCache m_paintCache;

    public PreviewCellDraw(Context context, BitmapCache bitmapCache, PreviewPaintCache paintCache, GridPreviewSettings viewSettings, SymbolCache symbolCache)
    {
        // The superclass receives a new DrawContext built from the same settings and bitmap cache
        // as this object.
        super(
            context,
            bitmapCache,
            paintCache,
            viewSettings,
            new DrawContext(viewSettings, bitmapCache)
        );

        m_gridViewSettings = viewSettings;
        m_symbolCache = symbolCache;
        m_paintCache = paintCache;
    }

    @Override
    public void measure(MeasureContext textMeasure, InfoHeaderCell cell)
    {
        // Uses the same symbol cell height as measure(MeasureContext, InfoCell), so info header
        // and info cells measure alike.
        cell.setMeasuredHeight(textMeasure.getScaledDisplayCache().getSymbolCellHeight());
    }

    @Override
    public void draw(DrawContext drawContext, InfoHeaderCell infoCell, ColumnViewModel column, int viewBackgroundColor, RectF cellRect)
    {
        Canvas canvas = drawContext.getCanvas();
        // Paired with the restore at the end so any canvas state changed by the helpers does not
        // leak into later cells.
        canvas.save();

        // Throws ClassCastException if the draw context carries any other kind of scaled display
        // cache.
        SymbolCache.ScaledCache cache = (SymbolCache.ScaledCache)drawContext.getScaledDisplayCache();

        float left = cellRect.left;
        float top = cellRect.top;
        float right = cellRect.right;
        float bottom = cellRect.bottom;

        Bitmap bitmap = null;
        SpecialType specialType = Assume.notNull(column.getSpecialType());
        // Only Attachments and CommentThreads pick a bitmap; for any other special type the bitmap
        // stays null.
        switch (specialType)
        {
            case Attachments:
                bitmap = cache.getAttachmentsBitmap();
                break;

            case CommentThreads:
                bitmap = cache.getCommentThreadsBitmap();
                break;
        }

        // With no bitmap, not even the header background is painted, so the cell keeps whatever is
        // already under it.
        if (bitmap != null)
        {
            // always high contrast on header cells
            drawBackgroundColor(drawContext, viewBackgroundColor, m_gridViewSettings.getDefaultHeaderBackgroundColor(), cellRect);

            drawSymbol(drawContext, bitmap, left, top, right, bottom, infoCell.getHorizontalAlignment(), infoCell.getVerticalAlignment());
        }

        canvas.restore();
    }

    @Override
    public void initCellContentPaddings(RectF paddings, RowViewModel row, ColumnViewModel column, MainGridCell cell, boolean hasHierarchy)
    {
        // Only the left padding depends on row and column; for example a left padding of 4 at
        // level 2 with an indent spacing of 10 gives 24 on the primary column of a hierarchical
        // sheet.
        float leftPadding = getCellContentLeftPadding(row, column, hasHierarchy);
        paddings.left = leftPadding;
        paddings.right = m_gridViewSettings.getCellRightPadding();
        paddings.top = m_gridViewSettings.getCellTopPadding();
        paddings.bottom = m_gridViewSettings.getCellBottomPadding();
    }

    @Override
    public void draw(DrawContext drawContext, InfoCell infoCell, RowViewModel row, ColumnViewModel column, int viewBackgroundColor, RectF cellRect)
    {
        // Rows measured at zero or negative height are skipped entirely, background included.
        if (row.getMeasuredHeight() <= 0)
        {
            return;
        }

        Canvas canvas = drawContext.getCanvas();
        canvas.save();

        SymbolCache.ScaledCache cache = (SymbolCache.ScaledCache)drawContext.getScaledDisplayCache();

        float left = cellRect.left;
        float top = cellRect.top;
        float right = cellRect.right;
        float bottom = cellRect.bottom;

        // The background is painted even when the cell has no content, unlike the info header
        // draw.
        drawBackgroundColor(drawContext, viewBackgroundColor, infoCell.getBackgroundColor(), cellRect);

        if (infoCell.hasContent())
        {
            SpecialType specialType = Assume.notNull(column.getSpecialType());
            // Any special type other than Attachments falls through to the comment-threads bitmap,
            // whereas the header switch leaves other types blank.
            Bitmap bitmap = specialType == SpecialType.Attachments ? cache.getAttachmentsBitmap() : cache.getCommentThreadsBitmap();

            drawSymbol(drawContext, bitmap, left, top, right, bottom, infoCell.getHorizontalAlignment(), infoCell.getVerticalAlignment());
        }

        canvas.restore();
    }

    @Override
    public boolean didClickOnExpandCollapseCaret(DrawScale drawScale, float rowStart, float xCoordinate, int indentLevel)
    {
        // Always false, so a tap in the preview never counts as hitting a caret.
        return false;
    }

    @Override
    public void drawExpandCollapseTextCell(DrawContext drawContext, MainGridCell cell, RowViewModel row, ColumnViewModel column, RectF cellRect)
    {
        // The preview draws no expand or collapse caret.
    }

    @Override
    public void drawExpandCollapseImageCell(DrawContext drawContext, MainGridCell cell, RowViewModel row, ColumnViewModel column, RectF cellRect)
    {
        // The preview draws no expand or collapse caret.
    }

    @Override
    public void draw(DrawContext drawContext, ColumnHeaderCell headerCell, ColumnViewModel column, int viewBackgroundColor, RectF cellRect)
    {
        // Both axes read the same grid scale, so paddings scale uniformly.
        float verticalGridScale = drawContext.getDrawScale().getGridScale();
        float horizontalGridScale = drawContext.getDrawScale().getGridScale();

        // Paddings are in unscaled units and are multiplied by the grid scale; for example a left
        // edge of 100, padding 4 and scale 0.7 give an inner left edge of 102.8.
        float innerLeftEdge = cellRect.left + m_gridViewSettings.getCellLeftPadding() * horizontalGridScale;
        float innerRightEdge = cellRect.right - m_gridViewSettings.getCellRightPadding() * horizontalGridScale;
        float innerTopEdge = cellRect.top + m_gridViewSettings.getCellTopPadding() * verticalGridScale;
        float innerBottomEdge = cellRect.bottom - m_gridViewSettings.getCellBottomPadding() * verticalGridScale;

        Canvas canvas = drawContext.getCanvas();
        canvas.save();

        // always high contrast on header cells
        drawBackgroundColor(drawContext, viewBackgroundColor, m_gridViewSettings.getDefaultHeaderBackgroundColor(), cellRect);

        // Clipping comes after the background so the background fills the whole cell while the
        // header text stays inside the padded area.
        canvas.clipRect(innerLeftEdge, innerTopEdge, innerRightEdge, innerBottomEdge);

        drawText(drawContext, headerCell, column, innerTopEdge, innerLeftEdge, innerBottomEdge, innerRightEdge);

        canvas.restore();
    }

    @Override
    public void measure(MeasureContext textMeasure, InfoCell cell)
    {
        cell.setMeasuredHeight(textMeasure.getScaledDisplayCache().getSymbolCellHeight());
    }

    @Override
    public void draw(DrawContext drawContext, RowIndexCell rowIndexCell, RowViewModel row, int viewBackgroundColor, RectF cellRect)
    {
        if (row.getMeasuredHeight() <= 0)
        {
            return;
        }

        // Only the background and the wrapped text are drawn.
        WrappedText textLines = rowIndexCell.getTextLines();
        // Empty or absent text returns before anything is drawn, so such a row index cell also
        // gets no background.
        if (textLines == null || textLines.isEmpty())
        {
            return;
        }

        float gridScale = drawContext.getDrawScale().getGridScale();

        // The measured font size is in unscaled units; for example 12 at grid scale 0.7 draws at
        // 8.4.
        float textSize = gridScale * rowIndexCell.getMeasuredFontSize();

        ObjectPool<SizedTextPaint> paintPool = m_paintCache.getRowIndexTextPaintPool(rowIndexCell);
        // The finally block clears the shared text style even if drawing throws, so the next cell
        // does not start from this cell's style.
        try
        {
            float innerLeftEdge = cellRect.left + gridScale * m_gridViewSettings.getCellLeftPadding();
            float innerRightEdge = cellRect.right - gridScale * m_gridViewSettings.getCellRightPadding();
            float innerTopEdge = cellRect.top + gridScale * m_gridViewSettings.getCellTopPadding();
            float innerBottomEdge = cellRect.bottom - gridScale * m_gridViewSettings.getCellBottomPadding();

            Canvas canvas = drawContext.getCanvas();
            canvas.save();

            // The background covers the full cell rectangle before the clip narrows drawing to the
            // padded inner area.
            drawBackgroundColor(drawContext, viewBackgroundColor, rowIndexCell.getBackgroundColor(), cellRect);

            canvas.clipRect(innerLeftEdge, innerTopEdge, innerRightEdge, innerBottomEdge);

            drawContext.getTextStyle().init(textSize, paintPool, null, 0, true, null);

            drawText(canvas,
                drawContext.getWrapper(),
                textLines,
                1,
                drawContext.getTextStyle(),
                rowIndexCell.getVerticalAlignment(),
                rowIndexCell.getHorizontalAlignment(),
                gridScale,
                innerLeftEdge,
                innerTopEdge,
                innerRightEdge,
                innerBottomEdge);

            canvas.restore();
        }
        finally
        {
            drawContext.getTextStyle().clear();
        }
    }

    @Override
    public float measureColumnWidth(ColumnViewModel column)
    {
        // Attachments and comment-threads columns get a fixed width regardless of their server
        // width.
        if (column.getSpecialType() == SpecialType.Attachments || column.getSpecialType() == SpecialType.CommentThreads)
        {
            return m_symbolCache.infoCellWidth;
        }

        // For example a server width of 100 with a font size ratio of 1.2 and 2 device pixels per
        // server point gives 240 pixels.
        return column.getServerWidth() * m_gridViewSettings.getDeviceToServerFontSizeRatio() * m_gridViewSettings.getDevicePixelsPerServerPt();
    }

    @Override
    public float measureColumnMinWidth(ColumnViewModel column)
    {
        // Returns 0 for every column, as measureColumnMaxWidth also does.
        return 0.0f;
    }

    @Override
    public float measureColumnMaxWidth(ColumnViewModel column)
    {
        return 0.0f;
    }

    @Override
    public void initHeaderCellContentPaddings(RectF paddings, CellViewModel cell)
    {
        // Only the horizontal paddings are set; top and bottom keep whatever values the caller put
        // in the rectangle.
        paddings.left = m_gridViewSettings.getHeaderCellLeftPadding();
        paddings.right = m_gridViewSettings.getHeaderCellRightPadding();
    }

    /**
     * Indents by row level only on the primary column of a sheet with hierarchy; every other cell
     * gets the plain left padding.
     */
    public final float getCellContentLeftPadding(RowViewModel row, ColumnViewModel column, boolean hasHierarchy)
    {
        float padding = m_gridViewSettings.getCellLeftPadding();
        if (column.isPrimary() && hasHierarchy)
        {
            int level = row.getLevel();
            padding += level * m_gridViewSettings.getRowIndentSpacing();
        }
        return padding;
    }
}
