package com.cytefen.android.activity.sheet.view.grid;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.TileViewModel;
import com.cytefen.smsheet.ColumnType;

/**
 * Renders a tile of grid data. This class isn't thread safe, as it makes use of shared state to increase performance.
 *
 * @see TileViewModel
 */
@SuppressLint ("ViewConstructor")
public final class TilePainter
{
    public final Paint m_horizontalGridLinePaint;
    public final Paint m_verticalGridLinePaint;
    public final int m_backgroundColor;
    public final CytefenGridView.Type m_type;
    public final CellDraw m_cellDraw;
    public final GridDisplayCache m_displayCache;

    public final GridStateMachine m_gridStateMachine;

    public final Path m_cutPath;

    /** The line that highlights where the rows will be dropped. */
    public final RectF m_moveRect;

    /** The line / rectangle used to draw the dashed rectangle for cut rows. */
    public final RectF m_cutRect;
    public final RectF m_drawRect;

    public final RectF m_cellRect;
    // This is a scratch rectangle reused by header backgrounds, selection borders and the dropdown
    // symbol within a single cell.
    public final RectF m_tempRect;

    public final CellDrawOperation m_cellDrawOperation;
    // This is passed to CellDraw for every cell drawn.
    public boolean m_scalingInProgress = false;

    /**
     * Construct a new TilePainter.
     *
     * @param gridStateMachine the {@link GridStateMachine} used when drawing cells.
     * @param displayCache the cache from which paints/colors are provided during drawing.
     * @param type the type of cells this TilePainter draws.
     * @param cellDraw the {@link CellDraw} used to draw grid cells during rendering.
     */
    public TilePainter(GridStateMachine gridStateMachine, GridDisplayCache displayCache, CytefenGridView.Type type, CellDraw cellDraw)
    {
        m_gridStateMachine = gridStateMachine;

        m_displayCache = displayCache;
        m_cellDraw = cellDraw;

        // Column headers use the header paint for horizontal lines, and row headers use it for
        // vertical lines. Every other line uses the normal grid line paint.
        m_horizontalGridLinePaint = type == CytefenGridView.Type.COLUMN_HEADER ? displayCache.getGridLineHeaderPaint() : displayCache.getGridLinePaint();
        m_verticalGridLinePaint = type == CytefenGridView.Type.ROW_HEADER ? displayCache.getGridLineHeaderPaint() : displayCache.getGridLinePaint();

        m_cutPath = new Path();
        m_cutRect = new RectF();
        m_moveRect = new RectF();
        m_drawRect = new RectF();
        m_cellRect = new RectF();
        m_tempRect = new RectF();
        m_type = type;
        switch (type)
        {
        case COLUMN_HEADER:
            m_backgroundColor = displayCache.getDisplaySettings().getDefaultHeaderBackgroundColor();
            break;
        case ROW_HEADER:
            m_backgroundColor = displayCache.getDisplaySettings().getDefaultHeaderBackgroundColor();
            break;
        // The main grid and any other type fall back to the default background colour.
        case MAIN_GRID:
        default:
            m_backgroundColor = displayCache.getDisplaySettings().getDefaultBackgroundColor();
            break;
        }

        m_cellDrawOperation = new CellDrawOperation();
    }

    /**
     * Draw the given tile to the given canvas.
     *
     * @param canvas the canvas to which the tile should be drawn.
     * @param cellsToDraw a view-model tile of cells to be drawn.
     */
    public void drawTile(final Canvas canvas, TileViewModel cellsToDraw)
    {
        canvas.save();

        float realHeight = cellsToDraw.getRealHeight() + cellsToDraw.getTopOffset();
        canvas.clipRect(0, 0, cellsToDraw.getRealWidth() + cellsToDraw.getLeftOffset(), realHeight, Region.Op.INTERSECT);
        canvas.drawColor(m_backgroundColor);
        // Vertical lines must be drawn before the horizontal ones and both before the cut and move
        // lines. drawVerticalLines sets m_cutRect.left and right, and drawHorizontalLines sets its
        // top and bottom and m_moveRect. drawCutRowLines and drawMoveRowLines only read those
        // shared rectangles.
        drawVerticalLines(canvas, cellsToDraw);
        drawHorizontalLines(canvas, cellsToDraw);
        if (m_type == CytefenGridView.Type.MAIN_GRID && cellsToDraw.getData() != null)
        {
            cellsToDraw.getData().getBitmapCache().startRequestSet();
        }
        // endRequestSet runs in finally, so every startRequestSet on the bitmap cache is paired
        // even if a cell draw throws. Both calls use the same type and null-data check, so they
        // stay balanced.
        try
        {
            drawCells(canvas, cellsToDraw);
        }
        finally
        {
            if (m_type == CytefenGridView.Type.MAIN_GRID && cellsToDraw.getData() != null)
            {
                cellsToDraw.getData().getBitmapCache().endRequestSet();
            }
        }
        drawHiddenLines(canvas, cellsToDraw);

        // Cut line needs to occur before the dashes to get the drop layering correct
        drawCutRowLines(canvas, cellsToDraw);
        drawMoveRowLines(canvas, cellsToDraw);

        canvas.restore();
    }

    /**
     * Draws the horizontal grid lines.
     *
     * @param canvas the canvas to draw the grid lines to.
     * @param cellsToDraw the {@link TileViewModel} to use as a basis for drawing.
     */
    public final void drawHorizontalLines(Canvas canvas, TileViewModel cellsToDraw)
    {
        float tileRight = cellsToDraw.getRealWidth() + cellsToDraw.getLeftOffset();
        float yTop = cellsToDraw.getTopOffset();
        float yBottom = yTop;
        canvas.drawLine(0, yTop, tileRight, yBottom, m_horizontalGridLinePaint);
        // The cut rectangle's top is taken from the first cut row only, and its bottom moves down
        // with each later cut row. For cut rows at heights 20 and 30 starting at y=10, the
        // rectangle spans 10 to 60.
        boolean hasSetCutRectTop = false;

        TileViewModel.MoveRowModel moveRowModel = cellsToDraw.getMoveRowModel();
        int rowCount = cellsToDraw.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            RowViewModel row = cellsToDraw.getRow(rowIndex);
            // Children of collapsed parents take no height and get no grid line.
            if (!row.isChildOfCollapsedParent())
            {
                if (moveRowModel.isDropRow(row))
                {
                    final Paint dropRowPaint = m_displayCache.getDropTargetPaint();
                    // The drop line is pushed down by half its stroke so the whole stroke sits
                    // inside the drop row. With a stroke of 4 and a row boundary at y=50, the line
                    // is centred at 52 and covers 50 to 54.
                    float top = yBottom + dropRowPaint.getStrokeWidth() / 2;
                    m_moveRect.set(0, top, tileRight, top);
                }
                yBottom += row.getScaledHeight(cellsToDraw.getScale());
                if (moveRowModel.isCutRow(rowIndex))
                {
                    if (!hasSetCutRectTop)
                    {
                        m_cutRect.top = yTop;
                        hasSetCutRectTop = true;
                    }
                    m_cutRect.bottom = yBottom;
                }
                canvas.drawLine(0, yBottom, tileRight, yBottom, m_horizontalGridLinePaint);
                yTop = yBottom;
            }
        }
    }

    /**
     * Draw the lines for hidden rows on the row header.
     *
     * @param canvas the canvas on which to draw the rows.
     * @param cellsToDraw the {@link TileViewModel} to use as a basis for drawing.
     */
    public final void drawHiddenLines(Canvas canvas, TileViewModel cellsToDraw)
    {
        float tileRight = cellsToDraw.getRealWidth() + cellsToDraw.getLeftOffset();
        float yTop = cellsToDraw.getTopOffset();
        // -1 is a sentinel so the first hidden run draws. After that, consecutive collapsed rows
        // share the same yTop, because yTop does not advance for them, and only one line is drawn
        // per run.
        float lastDrawnOffset = -1;
        int rowCount = cellsToDraw.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            RowViewModel row = cellsToDraw.getRow(rowIndex);
            if (row.isChildOfCollapsedParent())
            {
                // Hidden-row markers are drawn only on the row header. On other tiles, collapsed
                // rows just take no height.
                if (m_type == CytefenGridView.Type.ROW_HEADER && lastDrawnOffset != yTop)
                {
                    // Offset the line up half the stroke so it does not overlap the line making up the bottom of the header
                    float yBottom = yTop - m_displayCache.getGridLineHiddenRowPaint().getStrokeWidth() / 2;
                    canvas.drawLine(0, yBottom, tileRight, yBottom, m_displayCache.getGridLineHiddenRowPaint());
                    lastDrawnOffset = yTop;
                }
            }
            else
            {
                yTop += row.getScaledHeight(cellsToDraw.getScale());
            }
        }
    }

    /**
     * Draws the vertical grid lines.
     *
     * @param canvas the canvas to draw the grid lines to.
     * @param cellsToDraw the {@link TileViewModel} to use as a basis for drawing.
     */
    public final void drawVerticalLines(Canvas canvas, TileViewModel cellsToDraw)
    {
        float tileBottom = cellsToDraw.getRealHeight() + cellsToDraw.getTopOffset();
        float xLeft = cellsToDraw.getLeftOffset();
        float xRight = xLeft;
        canvas.drawLine(xLeft, 0, xRight, tileBottom, m_verticalGridLinePaint);
        int columnCount = cellsToDraw.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
        {
            ColumnViewModel column = cellsToDraw.getColumn(columnIndex);
            xRight += column.getScaledWidth(cellsToDraw.getScale());
            canvas.drawLine(xRight, 0, xRight, tileBottom, m_verticalGridLinePaint);
        }
        // The cut rectangle starts at x=0, not at the left offset, so it also covers the offset
        // area. It ends at the right edge of the last column.
        m_cutRect.left = 0;
        m_cutRect.right = xRight;
    }

    // m_moveRect is only updated by drawHorizontalLines when a drop row is in this tile. The
    // hasDropRow check gates drawing of the shared rectangle.
    public final void drawMoveRowLines(Canvas canvas, TileViewModel cellsToDraw)
    {
        TileViewModel.MoveRowModel moveRowModel = cellsToDraw.getMoveRowModel();

        if (!moveRowModel.hasDropRow())
        {
            return;
        }

        canvas.drawLine(m_moveRect.left, m_moveRect.top, m_moveRect.right, m_moveRect.bottom, m_displayCache.getDropTargetPaint());
    }

    public final void drawCutRowLines(Canvas canvas, TileViewModel cellsToDraw)
    {
        if (m_gridStateMachine.getSelectionStyle() != GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.CUT_PASTE)
        {
            return;
        }
        TileViewModel.MoveRowModel moveRowModel = cellsToDraw.getMoveRowModel();

        // m_cutRect keeps values from earlier tiles. This check keeps a tile with no cut rows from
        // drawing them.
        if (!moveRowModel.tileContainsCutRows())
        {
            return;
        }

        // Draw cut fill paint before strokes to layer fill behind the mark-up
        final Paint cutFillPaint = m_displayCache.getCutFillPaint();
        canvas.drawRect(m_cutRect, cutFillPaint);

        // Column headers get only the cut fill and no outline.
        if (m_type == CytefenGridView.Type.COLUMN_HEADER)
        {
            return;
        }

        final Paint cutLinePaint = m_displayCache.getCutLinePaint();
        // Despite its name, this is half the stroke width. It insets each line so the whole stroke
        // lies inside the cut rectangle. A stroke of 4 gives 2.
        final float cutLineStrokeWidth = cutLinePaint.getStrokeWidth() / 2;

        // Draw the top cut line
        if (moveRowModel.tileContainsFirstCutRow())
        {
            float top = m_cutRect.top + cutLineStrokeWidth;
            drawCutLine(canvas, m_cutRect.left + cutLineStrokeWidth, top, m_cutRect.right, top);
        }

        // Draw the bottom cut line
        if (moveRowModel.tileContainsLastCutRow())
        {
            float bottom = m_cutRect.bottom - cutLineStrokeWidth;
            drawCutLine(canvas, m_cutRect.left + cutLineStrokeWidth, bottom, m_cutRect.right, bottom);
        }

        // Draw the left cut line
        if (m_type == CytefenGridView.Type.ROW_HEADER
            && moveRowModel.cutRowsExists()
            && cellsToDraw.getFirstColumn() == 0 && cellsToDraw.getLeftOffset() == 0)
        {
           float left = m_cutRect.left + cutLineStrokeWidth;
           drawCutLine(canvas, left, m_cutRect.top + cutLineStrokeWidth, left, m_cutRect.bottom - cutLineStrokeWidth);
        }

        // Draw the right cut line
        if (moveRowModel.tileContainsLastColumnBelongingToCutRows())
        {
            float right = m_cutRect.right - cutLineStrokeWidth;
            drawCutLine(canvas, right, m_cutRect.top + cutLineStrokeWidth, right, m_cutRect.bottom - cutLineStrokeWidth);
        }
    }

    public void setScalingInProgress(boolean scalingInProgress)
    {
        this.m_scalingInProgress = scalingInProgress;
    }

    /**
     * Helper for drawing cut lines.
     */
    public final void drawCutLine(Canvas canvas, float startX, float startY, float endX, float endY)
    {
        // The path is rewound and reused instead of allocated for each line. This is part of the
        // shared state that keeps the painter from being thread safe.
        m_cutPath.rewind();
        m_cutPath.moveTo(startX, startY);
        m_cutPath.lineTo(endX, endY);
        canvas.drawPath(m_cutPath, m_displayCache.getCutLinePaint());
    }

    public final void forEachVisualCell(CellOperation op, TileViewModel cellsToDraw)
    {
        // With no grid data, no cells are visited and the tile shows only the background and the
        // lines.
        if (cellsToDraw.getData() == null)
        {
            return;
        }

        float yTop = cellsToDraw.getTopOffset();
        int rowCount = cellsToDraw.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            RowViewModel row = cellsToDraw.getRow(rowIndex);
            if (!row.isChildOfCollapsedParent())
            {
                float yBottom = yTop + row.getScaledHeight(cellsToDraw.getScale());
                float xLeft = cellsToDraw.getLeftOffset();
                int columnCount = cellsToDraw.getColumnCount();
                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
                {
                    ColumnViewModel column = cellsToDraw.getColumn(columnIndex);
                    // Hidden columns are skipped without advancing xLeft, so they take no width.
                    // Later columns shift left to close the gap.
                    if (column.isHidden())
                    {
                        continue;
                    }
                    CellViewModel cell = cellsToDraw.getCell(rowIndex, columnIndex);

                    float xRight = xLeft + column.getScaledWidth(cellsToDraw.getScale());
                    // If no source column is given, the tile column itself is passed to the
                    // operation.
                    ColumnViewModel sourceColumn = cellsToDraw.getSourceColumn(rowIndex, columnIndex);
                    if (sourceColumn == null)
                    {
                        sourceColumn = column;
                    }
                    // Returning false only breaks the column loop. yTop still advances and the
                    // next row is processed.
                    if (!op.process(rowIndex, row, yTop, yBottom, columnIndex, sourceColumn, xLeft, xRight, cell))
                    {
                        break;
                    }
                    xLeft = xRight;
                }
                yTop += row.getScaledHeight(cellsToDraw.getScale());
            }
        }
    }

    public interface CellOperation
    {
        /**
         * Perform an operation on a cell. The order of calls to process will be stable (none of new cursor, swapping cursor, relayout etc)
         * while a forEachVisualCell is running across the grid.
         *
         * @param rowIndex the index of this row in the tile.
         * @param row the row model.
         * @param yTop the top of this row in tile-local pixels.
         * @param yBottom the bottom of this row in tile-local pixels.
         * @param columnIndex the index of this column in the tile.
         * @param column the column which is visually in this column of the tile. If the column has a swap
         * in effect, the grid column that has this swap will not be returned.
         * @param xLeft the left of this column in tile-local pixels.
         * @param xRight the right of this cell in tile-local pixels.
         * @param intoCell an instance of CellViewModel provided for convenience to allow CellOperations to fill out
         * this model without having to allocate extra cell view models. Must not be retained.
         * @return true to continue processing the row, false to skip the rest of the row.
         */
        public boolean process(
                int rowIndex,
                RowViewModel row,
                float yTop,
                float yBottom,
                int columnIndex,
                ColumnViewModel column,
                float xLeft,
                float xRight,
                CellViewModel intoCell);
    }

    public final void drawCells(Canvas canvas, TileViewModel cellsToDraw)
    {
        // The single CellDrawOperation is re-initialised for each tile, so drawing is not
        // re-entrant across tiles.
        m_cellDrawOperation.init(canvas, cellsToDraw);
        forEachVisualCell(m_cellDrawOperation, cellsToDraw);
    }

    /**
     * Operation implementation to be passed to forEachVisualCell that does our actual drawing.
     */
    public final class CellDrawOperation implements CellOperation
    {
        public Canvas m_canvas;
        public TileViewModel m_cellsToDraw;

        public void init(Canvas canvas, TileViewModel cellsToDraw)
        {
            m_canvas = canvas;
            m_cellsToDraw = cellsToDraw;
        }

        @Override
        public boolean process(
                int rowIndexInTile,
                RowViewModel row,
                float yTop,
                float yBottom,
                int columnIndexInTile,
                ColumnViewModel column,
                float xLeft,
                float xRight,
                CellViewModel cell)
        {
            // Tile-local indices are turned into grid indices. For example, first row 40 plus tile
            // row 3 gives grid row 43.
            final int rowInGrid = m_cellsToDraw.getFirstRow() + rowIndexInTile;
            final int columnInGrid = m_cellsToDraw.getFirstColumn() + columnIndexInTile;

            final float gridLineHeaderStrokeWidthHalved = m_displayCache.getDisplaySettings().getGridLineHeaderStrokeWidth() / 2;
            // The cell rectangle is inset on each side by half the grid line padding, so content
            // does not cover the grid lines. With a padding of 2, a 100-wide cell gets 98 pixels
            // for content.
            final float gridLineStrokeWidthHalved = m_displayCache.getDisplaySettings().getGridLinePadding() / 2;

            final ColumnType.SystemType columnSystemType = column.getSystemType();
            final boolean isCellEditable = column.isSelectionUnlocked() & row.isSelectionUnlocked();

            final boolean isSelected = isSelected(rowInGrid, columnInGrid);
            final boolean isCutPasteSelection = m_gridStateMachine.getSelectionStyle() == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.CUT_PASTE;

            final GridViewModelData gridViewModelData = m_cellsToDraw.getData();

            m_drawRect.left = xLeft;
            m_drawRect.top = yTop;
            m_drawRect.right = xRight;
            m_drawRect.bottom = yBottom;

            // m_drawRect keeps the full cell bounds for highlights and borders. m_cellRect is the
            // inset copy handed to CellDraw.
            m_cellRect.set(m_drawRect);

            m_cellRect.left += gridLineStrokeWidthHalved;
            m_cellRect.top += gridLineStrokeWidthHalved;
            m_cellRect.right -= gridLineStrokeWidthHalved;
            m_cellRect.bottom -= gridLineStrokeWidthHalved;

            // This is true when the structure is editable or the cell's row or column is selected.
            // It chooses between the normal and the read-only selection paints, both for header
            // backgrounds and for main grid borders.
            final boolean shouldNotLockHeaderBackground = gridViewModelData.isStructureEditable() || m_gridStateMachine.isColumnSelected(columnInGrid) || m_gridStateMachine.isRowSelected(rowInGrid);

            if (m_type == CytefenGridView.Type.COLUMN_HEADER || m_type == CytefenGridView.Type.ROW_HEADER)
            {
                m_tempRect.set(m_cellRect);
                if (isSelected)
                {
                    if (isCutPasteSelection)
                    {
                        // A cut/paste selection keeps half the header stroke clear on the right.
                        // Other selections fill the full cell bounds.
                        m_tempRect.right = m_cellRect.right - gridLineHeaderStrokeWidthHalved;
                        drawHeaderBackground(m_tempRect, m_displayCache.getHighlightPaint());
                    }
                    else
                    {
                        final Paint headerSelectionPaint = shouldNotLockHeaderBackground ? m_displayCache.getHeaderSelectionHeaderPaint() : m_displayCache.getHeaderSelectionReadOnlyPaint();
                        drawHeaderBackground(m_drawRect, headerSelectionPaint);
                    }
                }
                else
                {
                    boolean followsSelection;
                    if (m_type == CytefenGridView.Type.COLUMN_HEADER)
                    {
                        // An unselected header is marked when it is in the same column or row as
                        // the current selection.
                        followsSelection = columnInGrid == m_gridStateMachine.getSelectionColumn();
                        // Unselected headers are trimmed by half the header stroke on the side
                        // facing the grid, bottom for column headers and right for row headers, so
                        // the header separator line stays visible.
                        m_tempRect.bottom = m_cellRect.bottom - gridLineHeaderStrokeWidthHalved;
                    }
                    else
                    {
                        followsSelection = rowInGrid == m_gridStateMachine.getSelectionRow();
                        m_tempRect.right = m_cellRect.right - gridLineHeaderStrokeWidthHalved;
                    }
                    final Paint cellSelectionHeaderPaint = followsSelection ? m_displayCache.getCellSelectionHeaderPaint() : m_displayCache.getNoSelectionHeaderPaint();
                    // This mutates a paint shared through the display cache, so the stroke width
                    // persists for every later user of that paint.
                    cellSelectionHeaderPaint.setStrokeWidth(gridLineHeaderStrokeWidthHalved);
                    drawHeaderBackground(m_tempRect, cellSelectionHeaderPaint);
                }

            }
            else
            {
                // On the main grid, the cell passed in is cast to MainGridCell.
                MainGridCell mainGridCell = (MainGridCell) cell;
                // Multi-picklist cells are always tokenized. Other cells are tokenized only while
                // the edit bar is shown and the cell is selected.
                mainGridCell.setShouldTokenize(mainGridCell.containsMultiPicklist() || (m_gridStateMachine.getEditBarState().shouldShowEditBar() && isSelected));
                mainGridCell.setInPrimaryDisplayedColumn(m_cellsToDraw.getColumn(columnIndexInTile).isPrimary());
            }

            m_cellDraw.draw(
                    m_canvas,
                    m_cellsToDraw.getScale(),
                    gridViewModelData.getScaledDisplayCache(),
                    row,
                    column,
                    cell,
                    gridViewModelData.getTextWrapper(),
                    gridViewModelData.hasHierarchy(),
                    m_backgroundColor,
                    m_scalingInProgress,
                    m_cellRect);

            // Decorations are drawn after CellDraw so selection borders, highlights and
            // hidden-column indicators sit on top of the cell content.
            if (m_type == CytefenGridView.Type.MAIN_GRID)
            {
                ColumnType.CellType cellType = column.getCellType();
                boolean isDropdown = column.hasPreferredContacts()
                                     || cellType == ColumnType.CellType.SYMBOL
                                     || cellType == ColumnType.CellType.FREE_LIST;

                boolean isEditable = !gridViewModelData.isReadOnly() && ((MainGridCell) cell).isEditable();

                final Paint selectionPaint = shouldNotLockHeaderBackground ? m_displayCache.getHeaderSelectionCellBorderPaint() : m_displayCache.getCellSelectionReadOnlyBorderPaint();
                drawMainCellDecorations(rowInGrid, columnInGrid, isEditable, isDropdown, isCutPasteSelection, selectionPaint);
            }
            else if (m_type == CytefenGridView.Type.COLUMN_HEADER)
            {
                if (column.isHasRightHiddenIndicator())
                {
                    // The indicator width is logical and is converted to physical pixels with the
                    // tile scale. It is drawn as a strip on the right edge of the header cell.
                    m_canvas.drawRect(m_drawRect.right - m_cellsToDraw.getScale().logicalToPhysical(m_displayCache.getDisplaySettings().getHiddenColumnIndicatorWidth()), m_drawRect.top, m_drawRect.right, m_drawRect.bottom, m_displayCache.getHiddenColumnPaint());
                }
                if (column.isHasLeftHiddenIndicator())
                {
                    m_canvas.drawRect(m_drawRect.left, m_drawRect.top, m_drawRect.left + m_cellsToDraw.getScale().logicalToPhysical(m_displayCache.getDisplaySettings().getHiddenColumnIndicatorWidth()), m_drawRect.bottom, m_displayCache.getHiddenColumnPaint());
                }
            }

            // This always returns true, so every visible column in the row is processed.
            return true;
        }

        public final boolean isSelected(int rowInGrid, int columnInGrid)
        {
            if (m_type == CytefenGridView.Type.COLUMN_HEADER)
            {
                return m_gridStateMachine.isColumnSelected(columnInGrid);
            }
            else if (m_type == CytefenGridView.Type.ROW_HEADER)
            {
                return m_gridStateMachine.isRowSelected(rowInGrid);
            }
            else
            {
                return m_gridStateMachine.isCellSelected(columnInGrid, rowInGrid);
            }
        }

        /**
         * Draw the header cell background.
         *
         * @param rectF the {@link RectF} to draw.
         * @param paint the {@link Paint} to use when drawing.
         */
        public final void drawHeaderBackground(final RectF rectF, final Paint paint)
        {
            m_canvas.drawRect(rectF, paint);
        }

        /**
         * Draw the decorations associated with a main cell.
         *
         * @param rowInGrid the row inside the grid.
         * @param columnInGrid the column inside the grid.
         * @param isEditable true if the cell is editable.
         * @param isDropdown true if the cell has a dropdown attached.
         * @param isCutPasteMode true if the decorations are to be displayed in cut/paste mode, false otherwise.
         * @param selectionPaintHeader the paint used to draw the border of a selected row or column.
         */
        public final void drawMainCellDecorations(
                final int rowInGrid,
                final int columnInGrid,
                boolean isEditable,
                boolean isDropdown,
                boolean isCutPasteMode,
                Paint selectionPaintHeader)
        {
            float gridScale = m_cellsToDraw.getScale().getGridScale();
            float selectionStroke = m_displayCache.getDisplaySettings().getCellSelectionBorderStrokeWidth() * gridScale;

            // The border rectangle is inset by half the selection stroke so the stroke stays
            // inside the cell. A stroke width of 2 at grid scale 1.5 gives a stroke of 3 and an
            // inset of 1.5.
            m_tempRect.top = m_drawRect.top + selectionStroke / 2;
            m_tempRect.bottom = m_drawRect.bottom - selectionStroke / 2;
            m_tempRect.left = m_drawRect.left + selectionStroke / 2;
            m_tempRect.right = m_drawRect.right - selectionStroke / 2;

            // A whole row or column selection takes precedence over single-cell selection styling.
            if (m_gridStateMachine.isRowSelected(rowInGrid) || m_gridStateMachine.isColumnSelected(columnInGrid))
            {
                if (isCutPasteMode)
                {
                    m_canvas.drawRect(m_drawRect, m_displayCache.getHighlightPaint());
                }
                else if (selectionPaintHeader != null)
                {
                    Paint selectionInsetPaintHeader = m_displayCache.getHeaderSelectionCellInsetPaint();
                    float inset = m_displayCache.getDisplaySettings().getHeaderSelectionCellInsetWidth();
                    // This centres the inset line just inside the outer stroke. With a stroke of 3
                    // and an inset of 2, the padding is 2.5. The outer stroke covers top-1.5 to
                    // top+1.5 and the inset line covers top+1.5 to top+3.5, so the two lines abut.
                    float strokePadding = selectionStroke / 2 + inset / 2;

                    selectionPaintHeader.setStrokeWidth(selectionStroke);
                    selectionInsetPaintHeader.setStrokeWidth(inset);

                    // When both the row and the column are selected, the row outline wins. Each
                    // cell draws top and bottom edges, and only the last visible column adds the
                    // right edge, so together they form one outline around the row.
                    if (m_gridStateMachine.isRowSelected(rowInGrid))
                    {
                        // top
                        m_canvas.drawLine(m_tempRect.left, m_tempRect.top, m_tempRect.right, m_tempRect.top, selectionPaintHeader);
                        m_canvas.drawLine(m_tempRect.left, m_tempRect.top + strokePadding, m_tempRect.right, m_tempRect.top + strokePadding, selectionInsetPaintHeader);
                        // bottom
                        m_canvas.drawLine(m_tempRect.left, m_tempRect.bottom, m_tempRect.right, m_tempRect.bottom, selectionPaintHeader);
                        m_canvas.drawLine(m_tempRect.left, m_tempRect.bottom - strokePadding, m_tempRect.right, m_tempRect.bottom - strokePadding, selectionInsetPaintHeader);

                        int rightmostColumnViewModelInGrid = m_cellsToDraw.getData().getColumnViewModelIndexOfLastVisibleGridColumn();
                        if (columnInGrid == rightmostColumnViewModelInGrid)
                        {
                            // right
                            m_canvas.drawLine(m_tempRect.right, m_tempRect.top, m_tempRect.right, m_tempRect.bottom, selectionPaintHeader);
                            m_canvas.drawLine(m_tempRect.right - strokePadding, m_tempRect.top + strokePadding, m_tempRect.right - strokePadding, m_tempRect.bottom - strokePadding, selectionInsetPaintHeader);
                        }

                    }
                    else
                    {
                        // left
                        m_canvas.drawLine(m_tempRect.left, m_tempRect.top, m_tempRect.left, m_tempRect.bottom, selectionPaintHeader);
                        m_canvas.drawLine(m_tempRect.left + strokePadding, m_tempRect.top, m_tempRect.left + strokePadding, m_tempRect.bottom, selectionInsetPaintHeader);
                        // right
                        m_canvas.drawLine(m_tempRect.right, m_tempRect.top, m_tempRect.right, m_tempRect.bottom, selectionPaintHeader);
                        m_canvas.drawLine(m_tempRect.right - strokePadding, m_tempRect.top, m_tempRect.right - strokePadding, m_tempRect.bottom, selectionInsetPaintHeader);

                        if (rowInGrid == m_cellsToDraw.getData().getRowViewModelIndexOfLastVisibleRow())
                        {
                            // bottom
                            m_canvas.drawLine(m_tempRect.left, m_tempRect.bottom, m_tempRect.right, m_tempRect.bottom, selectionPaintHeader);
                            m_canvas.drawLine(m_tempRect.left + strokePadding, m_tempRect.bottom - strokePadding, m_tempRect.right - strokePadding, m_tempRect.bottom - strokePadding, selectionInsetPaintHeader);
                        }

                    }
                }
            }
            else
            {
                if (m_gridStateMachine.isCellSelected(columnInGrid, rowInGrid))
                {
                    GridDisplayCache.ScaledCache scale = m_cellsToDraw.getData().getScaledDisplayCache();
                    if (m_gridStateMachine.isSavingOrUpdating())
                    {
                        // Darken the entire grid cell area except the selection border.
                        m_canvas.drawRect(m_drawRect, m_displayCache.getDisabledOverlayPaint());
                    }
                    Paint selectionPaint = null;

                    // The error and invalid selection styles use the error border whether or not
                    // the cell is editable.
                    if (m_gridStateMachine.getSelectionStyle() == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.ERROR
                        || m_gridStateMachine.getSelectionStyle() == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID
                        || m_gridStateMachine.getSelectionStyle() == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID_MIXEDCONTENT)
                    {
                        selectionPaint = m_displayCache.getCellSelectionErrorBorderPaint();
                    }
                    else
                    {
                        selectionPaint = isEditable ? m_displayCache.getCellSelectionBorderPaint() : m_displayCache.getCellSelectionReadOnlyBorderPaint();
                    }
                    selectionPaint.setStrokeWidth(selectionStroke);

                    m_canvas.drawRect(m_tempRect, selectionPaint);

                    // m_tempRect is reused for the dropdown symbol, so this must come after the
                    // border has been drawn with it. The symbol is centred vertically and placed a
                    // scaled offset in from the cell's right edge.
                    if (isDropdown && isEditable)
                    {
                        float y = (m_drawRect.bottom + m_drawRect.top) / 2;
                        m_tempRect.top = y - scale.getDropdownSymbolDesiredHeight() / 2;
                        m_tempRect.bottom = y + scale.getDropdownSymbolDesiredHeight() / 2;
                        m_tempRect.right = m_drawRect.right - gridScale * m_displayCache.getDisplaySettings().getDropdownSymbolOffset();
                        m_tempRect.left = m_tempRect.right - scale.getDropdownSymbolDesiredWidth();
                        Bitmap dropdownSymbolBitmap = scale.getDropdownSymbol();
                        m_canvas.drawBitmap(dropdownSymbolBitmap, null, m_tempRect, null);
                    }
                }
                else if (m_gridStateMachine.isCellPreselected(columnInGrid, rowInGrid))
                {
                    // The undercoat is drawn first so the highlight is layered over it.
                    m_canvas.drawRect(m_drawRect, m_displayCache.getHighlightUndercoatPaint());
                    m_canvas.drawRect(m_drawRect, m_displayCache.getHighlightPaint());
                }
            }
        }

    }
}
