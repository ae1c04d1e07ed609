/*
 * Paints a framed image of a block of grid rows and columns described by a RowShadowModel. The
 * constructor sizes that image from the model's size plus the frame stroke, capped by the given
 * maximums, and precomputes the rectangles and paints. draw() fills the background, then draws the
 * cells, then the vertical and horizontal grid lines, then the rounded frame. Because of that
 * order, lines and frame sit on top of cell content. Cells are drawn by the shared CellDraw, with
 * one reusable RectF rewritten for each cell and bitmap cache requests bracketed around the whole
 * pass.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowShadowModel;
import com.cytefen.android.framework.model.CellValue;

public final class RowShadowDraw
{
    public final RowShadowModel m_model;
    public final CellDraw m_cellDraw;
    public final GridDisplayCache m_displayCache;

    /**
     * The frame rect runs through the middle of the stroke; the content rect lies just inside it;
     * the cell rect is scratch space reused for each cell.
     */
    public final RectF m_frameRect;
    public final RectF m_contentRect;
    public final RectF m_cellRect;

    public final Paint m_framePaint;
    public final Paint m_backgroundPaint;

    public final int m_width;
    public final int m_height;

    public RowShadowDraw(RowShadowModel model, CellDraw cellDraw, GridDisplayCache displayCache, int maxWidth, int maxHeight)
    {
        m_model = model;
        m_cellDraw = cellDraw;
        m_displayCache = displayCache;

        int frameWidth = displayCache.getDisplaySettings().getRowShadowFrameStrokeWidth();

        // The frame stroke is added on both sides before capping, so a 300 px wide model with a 4
        // px stroke gives 308, or maxWidth if that is smaller.
        m_width = Math.min(maxWidth, (int) model.getWidth() + 2 * frameWidth);
        m_height = Math.min(maxHeight, (int) model.getHeight() + 2 * frameWidth);

        m_frameRect = new RectF(0, 0, m_width, m_height);
        // A stroke is centred on its path, so insetting by half the width keeps the whole 4 px
        // stroke, drawn at 2, inside 0 to 4 rather than half off the image; the division is done
        // in float, so an odd width gives a .5 inset.
        m_frameRect.inset(frameWidth / 2.0f, frameWidth / 2.0f);

        m_contentRect = new RectF(0, 0, m_width, m_height);
        // The full stroke width is inset here so cell content starts where the frame stroke ends.
        m_contentRect.inset(frameWidth, frameWidth);

        m_cellRect = new RectF();

        m_framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_framePaint.setStyle(Paint.Style.STROKE);
        m_framePaint.setColor(displayCache.getDisplaySettings().getRowShadowFrameColor());
        m_framePaint.setStrokeWidth(frameWidth);

        m_backgroundPaint = new Paint();
        // This colour is also passed to CellDraw for each cell, so cells and the empty area share
        // the same default background.
        m_backgroundPaint.setColor(displayCache.getDisplaySettings().getDefaultBackgroundColor());
    }

    public int getHeight()
    {
        return m_height;
    }

    public int getWidth()
    {
        return m_width;
    }

    public void draw(Canvas canvas)
    {
        canvas.drawRect(m_contentRect, m_backgroundPaint);

        drawCells(canvas);
        drawVerticalLines(canvas);
        drawHorizontalLines(canvas);
        drawFrame(canvas);
    }

    public final void drawFrame(Canvas canvas)
    {
        // The corner radius of 4 is in canvas pixels and does not follow the draw scale.
        canvas.drawRoundRect(m_frameRect, 4, 4, m_framePaint);
    }

    public final void drawVerticalLines(Canvas canvas)
    {
        float top = m_contentRect.top;
        float bottom = m_contentRect.bottom;
        float x = m_contentRect.left;

        int firstColumn = m_model.getFirstColumn();
        int lastColumn = m_model.getLastColumn();

        // The exclusive bound means no line is drawn after the last column, whose right edge is
        // covered by the frame. Hidden columns add no width and get no line.
        for (int col = firstColumn; col < lastColumn; ++col)
        {
            ColumnViewModel column = m_model.getColumn(col);

            if (column.isHidden())
            {
                continue;
            }
            x += column.getScaledWidth(m_model.getDrawScale());
            canvas.drawLine(x, top, x, bottom, m_displayCache.getGridLinePaint());
        }
    }

    public final void drawHorizontalLines(Canvas canvas)
    {
        float left = m_contentRect.left;
        float right = m_contentRect.right;
        float y = m_contentRect.top;

        int firstRow = m_model.getFirstRow();
        int lastRow = m_model.getLastRow();

        // Collapsed child rows are skipped, so they take up no height and get no separator.
        for (int row = firstRow; row < lastRow; ++row)
        {
            GridRow gridRowModel = m_model.getRow(row);

            if (gridRowModel.isChildOfCollapsedParent())
            {
                continue;
            }
            y += gridRowModel.getScaledHeight(m_model.getDrawScale());
            canvas.drawLine(left, y, right, y, m_displayCache.getGridLinePaint());
        }
    }

    public final void drawCells(Canvas canvas)
    {
        final DrawScale drawScale = m_model.getDrawScale();
        // The try/finally makes sure endRequestSet always pairs with startRequestSet, even if
        // drawing a cell throws.
        m_cellDraw.getBitmapCache().startRequestSet();
        try
        {
            float y = m_contentRect.top;

            // Unlike the line loops, both row and column bounds here are inclusive, so the last
            // row and last column are drawn too.
            for (int row = m_model.getFirstRow(); row <= m_model.getLastRow(); ++row)
            {
                GridRow gridRowModel = m_model.getRow(row);

                if (gridRowModel.isChildOfCollapsedParent())
                {
                    continue;
                }
                // y is moved to the row's bottom edge first, and the cell top is then derived back
                // from it.
                y += gridRowModel.getScaledHeight(drawScale);
                float x = m_contentRect.left;
                for (int col = m_model.getFirstColumn(); col <= m_model.getLastColumn(); ++col)
                {
                    ColumnViewModel column = m_model.getColumn(col);

                    if (column.isHidden())
                    {
                        continue;
                    }
                    CellViewModel cellViewModel = m_model.getCell(gridRowModel.getViewModelIndex(), col);

                    // x is advanced before the rect is filled, so with x at 10 and a width of 50
                    // the cell covers 10 to 60.
                    x += column.getScaledWidth(drawScale);

                    m_cellRect.left = x - column.getScaledWidth(drawScale);
                    m_cellRect.right = x;
                    m_cellRect.top = y - gridRowModel.getScaledHeight(drawScale);
                    m_cellRect.bottom = y;
                    // Cells whose value holds an image are left undrawn and show the plain
                    // background.
                    boolean isImageCell = (cellViewModel instanceof MainGridCell)
                            && CellValue.getImage(((MainGridCell) cellViewModel).getValue()) != null;
                    if (!isImageCell)
                    {
                        m_cellDraw.draw(canvas, drawScale, m_model.getScaledDisplayCache(), gridRowModel, column, cellViewModel,
                                        m_model.getTextWrapper(), m_model.hasHierarchy(),
                                        m_backgroundPaint.getColor(), false, m_cellRect);
                    }

                    // Once a cell reaches past the content's right edge, the remaining columns in
                    // that row are not visited; later rows are still drawn.
                    if (m_cellRect.right > m_contentRect.right)
                    {
                        break;
                    }
                }
            }
        }
        finally {
            m_cellDraw.getBitmapCache().endRequestSet();
        }
    }

}
