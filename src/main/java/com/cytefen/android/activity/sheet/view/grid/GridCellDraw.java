/*
 * Draws and measures grid cells from display settings scaled by a DrawScale. Column header cells
 * get clipped, padded text plus lock and description icons and a two-line resize handle. Row index
 * cells get an attachment triangle, an unread-conversation dot, text and a lock icon. Main grid
 * cells get the expand/collapse caret for hierarchical rows. Column headers scale horizontal
 * padding by the grid scale and vertical padding by the header scale; row index cells do the
 * reverse. Each draw overwrites the draw context's shared image destination rect and decoration
 * path, and the width helpers convert between server and device column widths with a fixed title
 * margin.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;

/**
 * Draws cells for the grid.
 */
public class GridCellDraw extends CellDraw
{
    /**
     * Supplies display settings, the resize-indicator paint and the selected-lock paint that the
     * draw methods read on every call.
     */
    public final GridDisplayCache m_displayCache;
    /**
     * One visitor instance is reused for every header padding request;
     * initHeaderCellContentPaddings repoints its padding field at the caller's rect before each
     * visit.
     */
    public final HeaderCellPaddingVisitor m_headerCellPaddingVisitor = new HeaderCellPaddingVisitor();
    /**
     * Supplies the per-cell row index text paint pools and the attachment and unread-conversation
     * marker paints.
     */
    public final GridPaintCache m_paintCache;

    /**
     * Captured once at construction and read by the content padding methods.
     */
    public final GridViewSettings m_gridDisplaySettings;

    public GridCellDraw(Context context, GridDisplayCache gridDisplayCache, BitmapCache bitmapCache, GridPaintCache paintCache)
    {
        // The superclass receives a fresh GridDrawContext built from the same display settings and
        // bitmap cache, so a cast to GridDrawContext in the row index draw holds for that context.
        super(context, bitmapCache, paintCache, gridDisplayCache.getDisplaySettings(), new GridDrawContext(gridDisplayCache.getDisplaySettings(),
                                                                                                           bitmapCache));

        m_displayCache = gridDisplayCache;
        m_paintCache = paintCache;

        m_gridDisplaySettings = m_displayCache.getDisplaySettings();
    }

    @Override
    public boolean didClickOnExpandCollapseCaret(DrawScale drawScale, float cellContentStart, float clickXCoord, int level)
    {
        // The caret shifts right by one indent step per hierarchy level, all in physical pixels.
        float horizontalOffset = level * drawScale.logicalToPhysical(m_displayCache.getDisplaySettings().getRowIndentSpacing());
        float caretOffset = drawScale.logicalToPhysical(m_displayCache.getDisplaySettings().getExpandCollapseCaretOffset());
        float offset = cellContentStart + horizontalOffset;
        // Adding 0.5 before the int cast rounds a non-negative slop to the nearest pixel.
        int clickSlop = (int)(0.5f + drawScale.logicalToPhysical(m_displayCache.getDisplaySettings().getExpandCollapseCaretClickSlop()));

        // The hit zone runs from slop before the caret start to slop past its end. For example,
        // with scale 2, level 2, indent 10, caret offset 8, slop 4 and content start 100, offset
        // is 140 and a click hits for 132 <= x <= 164.
        return (offset - clickSlop <= clickXCoord && clickXCoord <= offset + caretOffset + clickSlop);
    }

    @Override
    public float measureColumnWidth(ColumnViewModel columnViewModel)
    {
        // Server widths become device pixels through fromServerToDeviceColumnWidth, which also
        // adds the title text margin.
        return (fromServerToDeviceColumnWidth(m_displayCache, columnViewModel.getServerWidth()));
    }

    @Override
    public float measureColumnMaxWidth(ColumnViewModel columnViewModel)
    {
        return fromServerToDeviceColumnWidth(m_displayCache, columnViewModel.getServerMaxWidth());
    }

    @Override
    public float measureColumnMinWidth(ColumnViewModel columnViewModel)
    {
        return fromServerToDeviceColumnWidth(m_displayCache, columnViewModel.getServerMinWidth());
    }

    @Override
    public void initHeaderCellContentPaddings(RectF paddings, CellViewModel column)
    {
        // The visitor writes into this rect in logical, unscaled units. Main grid, info header and
        // info cells leave it untouched, so the caller's previous values remain.
        m_headerCellPaddingVisitor.padding = paddings;
        column.accept(m_headerCellPaddingVisitor);
    }

    @Override
    public void draw(CellDraw.DrawContext drawContext, ColumnHeaderCell cellViewModel, ColumnViewModel columnViewModel, int viewBackgroundColor, /* unused */
                     RectF cellBoundingRect)
    {
        // Hidden columns return before the canvas is saved, so no restore is owed.
        if (columnViewModel.isHidden())
        {
            return;
        }

        // This cast requires the draw context to carry a GridDisplayCache.ScaledCache.
        GridDisplayCache.ScaledCache scaledDisplayCache = (GridDisplayCache.ScaledCache)drawContext.getScaledDisplayCache();

        // DrawScale caps the column header scale at 2.25 while the grid scale may go higher, so
        // tall headers stop growing vertically at large zoom.
        float headerScale = drawContext.getDrawScale().getColumnHeaderScale();
        float gridScale = drawContext.getDrawScale().getGridScale();

        // find the padded bounding rect for the column
        float cellLeftEdgeX = cellBoundingRect.left + gridScale * m_displayCache.getDisplaySettings().getHeaderCellLeftPadding();
        float cellRightEdgeX = cellBoundingRect.right - gridScale * m_displayCache.getDisplaySettings().getHeaderCellRightPadding();
        // Vertical padding uses the capped header scale, while horizontal padding above uses the
        // grid scale so header edges stay aligned with column widths.
        float cellTopEdgeY = cellBoundingRect.top + headerScale * m_displayCache.getDisplaySettings().getHeaderCellTopPadding();
        float cellBottomEdgeY = cellBoundingRect.bottom - headerScale * m_displayCache.getDisplaySettings().getHeaderCellBottomPadding();

        // Saving first lets the restore at the end drop the clip. Text, icons and resize lines are
        // all confined to the padded rect until then.
        drawContext.getCanvas().save();
        drawContext.getCanvas().clipRect(cellLeftEdgeX, cellTopEdgeY, cellRightEdgeX, cellBottomEdgeY, Region.Op.INTERSECT);

        drawText(drawContext,
                 cellViewModel,
                 columnViewModel,
                 cellTopEdgeY,
                 cellLeftEdgeX,
                 cellBottomEdgeY,
                 cellRightEdgeX);

        // The lock icon is anchored to the bottom-right corner of the padded rect.
        if (columnViewModel.isLocked())
        {
            // draw lock icon
            drawContext.getImageDrawDestRect().right = cellRightEdgeX;
            drawContext.getImageDrawDestRect().left = drawContext.getImageDrawDestRect().right - scaledDisplayCache.getLockedSymbolDesiredWidth();
            drawContext.getImageDrawDestRect().bottom = cellBottomEdgeY;
            drawContext.getImageDrawDestRect().top = cellBottomEdgeY - scaledDisplayCache.getLockedSymbolDesiredHeight();

            Bitmap lockedSymbol = scaledDisplayCache.getLockedSymbol();

            Paint paint = null;
            // A null paint draws the bitmap unmodified; only selected columns swap in the
            // selected-lock paint.
            if (columnViewModel.isSelected())
            {
                paint = m_displayCache.getSelectedLockedSymbolPaint();
            }
            drawContext.getCanvas().drawBitmap(lockedSymbol, null, drawContext.getImageDrawDestRect(), paint);
        }

        if (columnViewModel.hasDescription())
        {
            // draw description icon
            Bitmap descriptionSymbol = columnViewModel.isSelected() ? scaledDisplayCache.getColumnSelectedDescriptionSymbol() :
                    scaledDisplayCache.getColumnUnselectedDescriptionSymbol();

            // This branch reads the lock icon's left edge, which the lock block just wrote into
            // the shared rect, so the two blocks must stay in this order. For example, with right
            // edge 200, lock width 20, padding 4 and description width 16, the lock spans 180..200
            // and the description spans 160..176.
            if (columnViewModel.isLocked())
            {
                // if there is lock icon, draw in front of it.
                drawContext.getImageDrawDestRect().right = drawContext.getImageDrawDestRect().left - scaledDisplayCache.getColumnIconsHorizontalPadding();
                drawContext.getImageDrawDestRect().left = drawContext.getImageDrawDestRect().right - scaledDisplayCache.getColumnDescriptionSymbolDesiredWidth();
            }
            else
            {
                // Without a lock, the description icon takes the bottom-right corner itself.
                drawContext.getImageDrawDestRect().right = cellRightEdgeX;
                drawContext.getImageDrawDestRect().left = cellRightEdgeX - scaledDisplayCache.getColumnDescriptionSymbolDesiredWidth();
            }
            drawContext.getImageDrawDestRect().bottom = cellBottomEdgeY;
            drawContext.getImageDrawDestRect().top = cellBottomEdgeY - scaledDisplayCache.getColumnDescriptionSymbolDesiredHeight();

            drawContext.getCanvas().drawBitmap(descriptionSymbol, null, drawContext.getImageDrawDestRect(), null);
        }

        if (columnViewModel.canResize())
        {
            // The stroke width is set on the shared resize paint at each draw, so every use of
            // that paint gets the current header scale.
            m_displayCache.getResizeIndicatorPaint().setStrokeWidth(m_displayCache.getDisplaySettings().getResizingColumnHandleLineWidth() * headerScale);

            float lineTopEdgeY = cellTopEdgeY + m_displayCache.getDisplaySettings().getResizingColumnHandleTopMargin() * headerScale;
            float lineBottomEdgeY = lineTopEdgeY + m_displayCache.getDisplaySettings().getResizingColumnHandleLineHeight() * headerScale;
            // Two parallel vertical lines are drawn inset from the right edge. For example, with
            // right edge 200, margin 3 and gap 4 at grid scale 1, they sit at x = 197 and x = 193.
            float lineRightEdgeX = cellRightEdgeX - m_displayCache.getDisplaySettings().getResizingColumnHandleRightMargin() * gridScale;
            float otherLineRightEdgeX = lineRightEdgeX - m_displayCache.getDisplaySettings().getResizingColumnHandleDistanceBetweenLines() * gridScale;
            drawContext.getCanvas().drawLine(lineRightEdgeX,
                                             lineTopEdgeY,
                                             lineRightEdgeX,
                                             lineBottomEdgeY,
                                             m_displayCache.getResizeIndicatorPaint());

            drawContext.getCanvas().drawLine(otherLineRightEdgeX,
                                             lineTopEdgeY,
                                             otherLineRightEdgeX,
                                             lineBottomEdgeY,
                                             m_displayCache.getResizeIndicatorPaint());
        }
        // This restore pairs with the save before the clip.
        drawContext.getCanvas().restore();
    }

    /**
     * Info header cells need no measuring here.
     */
    @Override
    public void measure(CellDraw.MeasureContext measureContext, InfoHeaderCell cellViewModel)
    {
    }

    @Override
    public void draw(CellDraw.DrawContext drawContext, RowIndexCell cellViewModel, RowViewModel rowViewModel, int viewBackgroundColor, /* unused */
                     RectF cellBoundingRect)
    {
        // Assumes the context is the GridDrawContext type, whose decoration path is reused below.
        GridDrawContext gridDrawContext = (GridDrawContext)drawContext;

        // Rows with no positive measured height draw nothing.
        if (rowViewModel.getMeasuredHeight() <= 0)
        {
            return;
        }

        WrappedText textLines = cellViewModel.getTextLines();
        // Missing or empty text returns before any decoration, so such cells also get no
        // attachment marker or lock icon.
        if (textLines == null || textLines.isEmpty())
        {
            return;
        }

        GridDisplayCache.ScaledCache scaledDisplayCache = (GridDisplayCache.ScaledCache)gridDrawContext.getScaledDisplayCache();

        float headerScale = gridDrawContext.getDrawScale().getRowHeaderScale();
        float gridScale = gridDrawContext.getDrawScale().getGridScale();

        // The measured font size is in logical units and is scaled by the row header scale, which
        // DrawScale caps at 1.5.
        float fontSize = headerScale * cellViewModel.getMeasuredFontSize();

        // Each cell gets its text paint from a pool chosen by the paint cache for that cell.
        ObjectPool<SizedTextPaint> rowIndexTextPaintPool = m_paintCache.getRowIndexTextPaintPool(cellViewModel);

        // Try block to ensure the TextStyle is always cleared.
        try
        {
            // The text style borrows from the paint pool here, and the finally block clears it
            // even if drawing throws.
            gridDrawContext.getTextStyle().init(fontSize, rowIndexTextPaintPool, null);

            if (cellViewModel.hasExtras())
            {
                // Builds a right triangle in the cell's top-right corner, from the corner down one
                // side length, across to the top edge and back. For example, a width of 10 at
                // header scale 1.5 gives 15-pixel legs.
                gridDrawContext.decorationDrawDestPath.reset();
                gridDrawContext.decorationDrawDestPath.moveTo(cellBoundingRect.right, cellBoundingRect.top);
                gridDrawContext.decorationDrawDestPath.lineTo(cellBoundingRect.right,
                                                              cellBoundingRect.top + headerScale * m_displayCache.getDisplaySettings()
                                                                                                                 .getAttachmentTriangleWidth());

                gridDrawContext.decorationDrawDestPath.lineTo(cellBoundingRect.right -
                                                                      headerScale * m_displayCache.getDisplaySettings().getAttachmentTriangleWidth(),
                                                              cellBoundingRect.top);

                gridDrawContext.decorationDrawDestPath.lineTo(cellBoundingRect.right, cellBoundingRect.top);
                gridDrawContext.decorationDrawDestPath.close();

                // Selected cells use a separate marker paint meant for drawing over the selection
                // color.
                drawContext.getCanvas().drawPath(gridDrawContext.decorationDrawDestPath,
                                                 cellViewModel.isSelected() ? m_paintCache.getAttachmentMarkerOverSelectionPaint() :
                                                         m_paintCache.getAttachmentMarkerPaint());

                // The unread dot is only drawn for cells that also have extras, since this check
                // is nested inside that branch.
                if (cellViewModel.getHasUnreadConversations())
                {
                    // The dot's centre is inset from the top-left corner by radius plus offset on
                    // both axes, so the whole circle clears the edges. For example, radius 3 and
                    // offset 2 at scale 1.5 put the centre 7.5 pixels in, with radius 4.5.
                    float unreadDiscussionsTopMarginEdge = m_displayCache.getDisplaySettings().getUnreadConversationDotRadius() + m_displayCache.getDisplaySettings()
                                                                                                                                                 .getUnreadConversationDotOffset();
                    unreadDiscussionsTopMarginEdge *= headerScale;

                    // The same path object is reused, so it is reset before adding the circle.
                    gridDrawContext.decorationDrawDestPath.reset();
                    gridDrawContext.decorationDrawDestPath.moveTo(cellBoundingRect.left + unreadDiscussionsTopMarginEdge,
                                                                  cellBoundingRect.top + unreadDiscussionsTopMarginEdge);

                    gridDrawContext.decorationDrawDestPath.addCircle(cellBoundingRect.left + unreadDiscussionsTopMarginEdge,
                                                                     cellBoundingRect.top + unreadDiscussionsTopMarginEdge,
                                                                     m_displayCache.getDisplaySettings().getUnreadConversationDotRadius() * headerScale,
                                                                     Path.Direction.CW);
                    gridDrawContext.decorationDrawDestPath.close();

                    drawContext.getCanvas().drawPath(gridDrawContext.decorationDrawDestPath, m_paintCache.getUnreadConversationMarkerPaint());
                }
            }

            // Setup rect for cell content
            float cellLeftEdgeX = cellBoundingRect.left + m_displayCache.getDisplaySettings().getHeaderCellLeftPadding() * headerScale;
            // Here horizontal padding uses the header scale and vertical padding uses the grid
            // scale, the reverse of the column header.
            float cellRightEdgeX = cellBoundingRect.right - m_displayCache.getDisplaySettings().getHeaderCellRightPadding() * headerScale;
            float cellTopEdgeY = cellBoundingRect.top + m_displayCache.getDisplaySettings().getHeaderCellTopPadding() * gridScale;
            float cellBottomEdgeY = cellBoundingRect.bottom - m_displayCache.getDisplaySettings().getHeaderCellBottomPadding() * gridScale;

            // The decorations above are drawn before this clip, so they can reach into the
            // padding, while text and the lock icon stay inside.
            drawContext.getCanvas().save();
            drawContext.getCanvas().clipRect(cellLeftEdgeX, cellTopEdgeY, cellRightEdgeX, cellBottomEdgeY, Region.Op.INTERSECT);

            drawText(drawContext.getCanvas(),
                     gridDrawContext.getWrapper(),
                     textLines,
                     1,
                     gridDrawContext.getTextStyle(),
                     cellViewModel.getVerticalAlignment(),
                     cellViewModel.getHorizontalAlignment(),
                     headerScale,
                     cellLeftEdgeX,
                     cellTopEdgeY,
                     cellRightEdgeX,
                     cellBottomEdgeY);

            // The lock icon is anchored bottom-right of the padded rect, as in the column header.
            if (cellViewModel.isLocked())
            {
                // draw lock icon
                drawContext.getImageDrawDestRect().right = cellRightEdgeX;
                drawContext.getImageDrawDestRect().left = drawContext.getImageDrawDestRect().right - scaledDisplayCache.getLockedSymbolDesiredWidth();
                drawContext.getImageDrawDestRect().bottom = cellBottomEdgeY;
                drawContext.getImageDrawDestRect().top = cellBottomEdgeY - scaledDisplayCache.getLockedSymbolDesiredHeight();

                Bitmap lockedSymbol = scaledDisplayCache.getLockedSymbol();

                Paint paint = null;
                if (cellViewModel.isSelected())
                {
                    paint = m_displayCache.getSelectedLockedSymbolPaint();
                }
                drawContext.getCanvas().drawBitmap(lockedSymbol, null, drawContext.getImageDrawDestRect(), paint);
            }


            drawContext.getCanvas().restore();
        }
        finally
        {
            // Releases what init took from the pool, whether or not drawing succeeded.
            gridDrawContext.getTextStyle().clear();
        }

    }

    /**
     * Only the caret is drawn here; the cell text is not drawn in this method.
     */
    @Override
    public void drawExpandCollapseTextCell(CellDraw.DrawContext drawContext,
                                           MainGridCell cellViewModel,
                                           RowViewModel rowViewModel,
                                           ColumnViewModel columnViewModel,
                                           RectF cellBoundingRect)
    {
        // The left edge is unpadded because content padding and indent are applied as horizontal
        // offsets, while vertical bounds use the cell's top and bottom padding.
        float cellLeftEdgeX = cellBoundingRect.left;
        float cellTopEdgeY = cellBoundingRect.top + drawContext.getDrawScale().logicalToPhysical(m_displayCache.getDisplaySettings()
                                                                                                              .getCellTopPadding());
        float cellBottomEdgeY = cellBoundingRect.bottom - drawContext.getDrawScale().logicalToPhysical(m_displayCache.getDisplaySettings()
                                                                                                                    .getCellBottomPadding());

        WrappedText textLines = cellViewModel.getTextLines();

        // Only the cell in the primary displayed column carries the caret and indentation.
        boolean isRowExpandable = cellViewModel.isInPrimaryDisplayedColumn();
        boolean isEmpty = textLines == null || textLines.isEmpty();

        float horizontalOffset = 0.0f;
        // Without hierarchy the offset stays 0, but a caret can still be drawn if the row allows
        // expansion.
        if (isRowExpandable && drawContext.getHasHierarchy())
        {
            horizontalOffset = rowViewModel.getLevel() * drawContext.getDrawScale().logicalToPhysical(m_displayCache.getDisplaySettings()
                                                                                                                    .getRowIndentSpacing());
        }

        // draw expand caret
        if (isRowExpandable && rowViewModel.isAllowExpand())
        {
            float scaledDisplayLineSpacing = drawContext.getDrawScale().logicalToPhysical(m_displayCache.getDisplaySettings().getCellLineSpacing());

            // The caret lines up with the middle of the first text line. Empty text centres it in
            // the padded bounds instead, so top 10 and bottom 50 give 30.
            float caretVerticalCenter = !isEmpty ? TextWrapper.getMiddleOfLine(textLines,
                                                                               0, // only need middle for top line
                                                                               cellTopEdgeY,
                                                                               cellBottomEdgeY,
                                                                               scaledDisplayLineSpacing,
                                                                               cellViewModel.getVerticalAlignment(),
                                                                               drawContext.getTextStyle())
                                                     : (cellTopEdgeY + cellBottomEdgeY) / 2.0f;

            drawExpandCollapseCaret(drawContext, rowViewModel.isExpanded(), cellLeftEdgeX + horizontalOffset, caretVerticalCenter);
        }
    }


    @Override
    public void drawExpandCollapseImageCell(CellDraw.DrawContext drawContext,
                                            MainGridCell cellViewModel,
                                            RowViewModel rowViewModel,
                                            ColumnViewModel columnViewModel,
                                            RectF cellBoundingRect)
    {
        // Unlike the text path, eligibility here comes from the column's primary flag rather than
        // the cell's.
        if (columnViewModel.isPrimary() && rowViewModel.isAllowExpand())
        {
            // The caret is centred on whatever the shared image rect holds, so the cell's image
            // must already have been placed there; this call then overwrites that rect.
            float verticalCenter = (drawContext.getImageDrawDestRect().top + drawContext.getImageDrawDestRect().bottom) / 2f;

            // Image cells get no indent; the caret starts at the cell's left edge.
            drawExpandCollapseCaret(drawContext, rowViewModel.isExpanded(), cellBoundingRect.left, verticalCenter);
        }
    }

    @Override
    public void initCellContentPaddings(RectF paddings,
                                        RowViewModel row,
                                        ColumnViewModel columnViewModel,
                                        MainGridCell cell,
                                        boolean hasHierarchy)
    {
        // All four paddings are logical, unscaled values; callers apply the draw scale.
        paddings.left = getCellContentLeftPadding(row, columnViewModel, cell, hasHierarchy);
        paddings.right = getCellContentRightPadding(row, columnViewModel, cell, hasHierarchy);
        paddings.top = m_gridDisplaySettings.getCellTopPadding();
        paddings.bottom = m_gridDisplaySettings.getCellBottomPadding();
    }

    public final void drawExpandCollapseCaret(CellDraw.DrawContext drawContext,
                                              boolean expanded,
                                              float horizontalStart,
                                              float verticalCenterLine)
    {
        // The caret size comes from the scaled cache, so it is already in physical pixels.
        GridDisplayCache.ScaledCache scaledDisplayCache = (GridDisplayCache.ScaledCache)drawContext.getScaledDisplayCache();

        // draw the icon into the center
        Bitmap symbol = expanded ? scaledDisplayCache.getExpandCaretOpen() : scaledDisplayCache.getExpandCaretClosed();

        int width;
        int height;
        // Open and closed carets can differ in size, so each has its own width and height.
        if (expanded)
        {
            width = scaledDisplayCache.getOpenCaretDesiredWidth();
            height = scaledDisplayCache.getOpenCaretDesiredHeight();
        }
        else
        {
            width = scaledDisplayCache.getCloseCaretDesiredWidth();
            height = scaledDisplayCache.getCloseCaretDesiredHeight();
        }

        // The left and top edges are rounded to whole pixels. For example, a start of 12.6 gives
        // 13, and a centre of 30.3 with height 9 gives (int)(30.3 - 4.5 + 0.5) = 26, so the rect
        // is 13..13+width by 26..35.
        float dstLeft = (int) (0.5f + horizontalStart);
        float dstTop = (int) (verticalCenterLine - (float)height / 2.0f + 0.5f);
        drawContext.getImageDrawDestRect().left = dstLeft;
        drawContext.getImageDrawDestRect().top = dstTop;
        drawContext.getImageDrawDestRect().right = dstLeft + width;
        drawContext.getImageDrawDestRect().bottom = dstTop + height;
        drawContext.getCanvas().drawBitmap(symbol, null, drawContext.getImageDrawDestRect(), null);
    }

    public final float getCellContentLeftPadding(RowViewModel row,
                                                 ColumnViewModel columnViewModel,
                                                 MainGridCell cell,
                                                 boolean hasHierarchy)
    {
        // Every cell starts with the base left padding.
        float left = m_gridDisplaySettings.getCellLeftPadding();

        // Hierarchy indentation applies to both the primary displayed column and the primary
        // column. For example, base 4, caret offset 12, indent 10 and level 2 give 4 + 12 + 20 =
        // 36.
        if ((cell.isInPrimaryDisplayedColumn() || columnViewModel.isPrimary()) && hasHierarchy)
        {
            left += (m_gridDisplaySettings.getExpandCollapseCaretOffset() + m_gridDisplaySettings.getRowIndentSpacing() * row.getLevel());
        }

        return left;
    }

    public final float getCellContentRightPadding(RowViewModel row,
                                                  ColumnViewModel columnViewModel,
                                                  MainGridCell cell,
                                                  boolean hasHierarchy)
    {
        // Contacts shown with friendly display and multi-picklists drop the right padding entirely
        // and return 0.
        boolean shouldPadBeRemoved = (cell.containsContacts() && columnViewModel.shouldShowFriendlyContacts()) || cell.containsMultiPicklist();

        if (shouldPadBeRemoved)
        {
            return 0;
        }

        float right = m_displayCache.getDisplaySettings().getCellRightPadding();

        return right;
    }

    /**
     * Converts server width to Device width
     */
    public static float fromServerToDeviceColumnWidth(GridDisplayCache gridDisplayCache, float serverWidth)
    {
        // Scales by the font-size ratio and pixels per server point, then adds the title margin.
        // For example, width 100, ratio 1.2, 2 pixels per point and margin 10 give 100 * 2.4 + 10
        // = 250.
        float width = serverWidth * gridDisplayCache.getDisplaySettings().getDeviceToServerFontSizeRatio() * gridDisplayCache
                .getDisplaySettings()
                .getDevicePixelsPerServerPt();
        width += getColumnTitleTextMarginRight(gridDisplayCache);
        return width;
    }

    public static float fromDeviceToServerColumnWidth(GridDisplayCache gridDisplayCache, float deviceWidth)
    {
        // The exact inverse of the conversion above: it removes the margin first, then divides, so
        // (250 - 10) / 2.4 gives back 100.
        return (deviceWidth - getColumnTitleTextMarginRight(gridDisplayCache)) / (gridDisplayCache.getDisplaySettings()
                                                                                                  .getDeviceToServerFontSizeRatio() * gridDisplayCache.getDisplaySettings()
                                                                                                                                                      .getDevicePixelsPerServerPt());
    }

    /**
     * Right margin reserved beside the column title text.
     */
    public static float getColumnTitleTextMarginRight(GridDisplayCache gridDisplayCache)
    {
        // This is the same margin added to converted column widths and used as the column header's
        // right text padding, which keeps the title area consistent with the column width.
        return gridDisplayCache.getDisplaySettings().getGridCellHorizontalPadding() + gridDisplayCache.getDisplaySettings().getHeaderCellTextRightPadding();
    }

    /**
     * Its padding field must be set before accept; each visit writes into that rect rather than
     * returning a value.
     */
    public class HeaderCellPaddingVisitor implements CellViewModel.Visitor
    {
        public RectF padding;

        @Override
        public void visit(MainGridCell cell)
        {
        }

        @Override
        public void visit(RowIndexCell cell)
        {
            // Row index cells use the header left and right paddings and zero vertical padding.
            padding.left = m_displayCache.getDisplaySettings().getHeaderCellLeftPadding();
            padding.right = m_displayCache.getDisplaySettings().getHeaderCellRightPadding();

            padding.top = 0f;
            padding.bottom = 0f;
        }

        @Override
        public void visit(ColumnHeaderCell cell)
        {
            padding.left = m_displayCache.getDisplaySettings().getHeaderCellLeftPadding();
            // The column header's right padding equals the title margin that width conversion
            // adds, so the title's available width matches the server width.
            padding.right = getColumnTitleTextMarginRight(m_displayCache);

            padding.top = 0f;
            padding.bottom = 0f;
        }

        @Override
        public void visit(InfoHeaderCell cell)
        {
        }

        @Override
        public void visit(InfoCell cell)
        {
        }
    }

    /**
     * Adds a reusable Path for cell decorations. Each shape resets it before use, so one object
     * serves every cell without allocating per draw.
     */
    public static final class GridDrawContext extends DrawContext
    {
        public final Path decorationDrawDestPath = new Path();

        public GridDrawContext(DisplaySettings displaySettings, BitmapCache bitmapCache)
        {
            super(displaySettings, bitmapCache);
        }
    }
}
