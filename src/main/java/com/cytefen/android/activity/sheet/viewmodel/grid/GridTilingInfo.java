package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.util.MathUtil;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Manages and generates Tiles and information to go with them.
 */
public final class GridTilingInfo {
    //boundaries are tricky, they denote the first item that makes
    //the edge of a full tile.
    //a -2, 0, 3 boundary in x would mean the first tile starts at column 2
    //and includes 0,1,2.  the second tile starts at column 3, with an offset of
    //-2 pixels on the left of the tile.  however, if the width of column 3 does
    //not span the gap of those extra 2 pixles, the NEXT tile will also start
    //with a column index of 3, because it needs those 2 pixels to be part of
    //the boundary.

    public final DrawScale m_drawScale;
    public final GridViewSettings m_gridViewSettings;

    /**
     * Tile sizes are in physical pixels, read once from the settings; they do not change with the
     * draw scale.
     */
    public final int m_tileWidth;
    public final int m_tileHeight;

    public final int m_columnHeaderStartingHeight;
    public final int m_hiddenColumnIndicatorWidth;
    public final int m_rowHeaderStartingWidth;

    /**
     * One Boundary per horizontal tile, giving that tile's column range; m_verticalBoundaries
     * gives the row range of each vertical tile.
     */
    public final List<Boundary> m_horizontalBoundaries;
    public final List<Boundary> m_verticalBoundaries;

    //scratch storage reused across calls
    public final TFloatArrayList m_columnWidths = new TFloatArrayList();
    /**
     * Shared pool for both boundary lists. Boundary objects are reused on every recalculation, so
     * callers must not keep references to them across a recalculation.
     */
    public final List<Boundary> m_spareBoundaries;

    /**
     * The three extents are only meaningful after the matching recalculate method has run.
     */
    public int m_yExtent;
    public int m_xExtent;
    public float m_logicalXExtent;

    public GridTilingInfo(@Nonnull GridViewSettings gridViewSettings, @Nonnull DrawScale initialDrawScale) {
        m_gridViewSettings = gridViewSettings;
        m_tileWidth = gridViewSettings.getTileWidth();
        m_tileHeight = gridViewSettings.getTileHeight();
        m_columnHeaderStartingHeight = gridViewSettings.getColumnHeaderStartingHeight();
        m_hiddenColumnIndicatorWidth = gridViewSettings.getHiddenColumnIndicatorWidth();
        m_rowHeaderStartingWidth = gridViewSettings.getRowHeaderStartingWidth();
        m_drawScale = initialDrawScale;
        m_horizontalBoundaries = new ArrayList<>();
        m_verticalBoundaries = new ArrayList<>();
        m_spareBoundaries = new ArrayList<>();
    }

    public int getYExtent() {
        return m_yExtent;
    }

    public int getXExtent() {
        return m_xExtent;
    }

    public int getColumnHeaderHeight() {
        return (int) (m_columnHeaderStartingHeight * m_drawScale.getColumnHeaderScale());
    }

    public int getRowHeaderWidth() {
        return (int) (m_rowHeaderStartingWidth * m_drawScale.getRowHeaderScale());
    }

    public float getLogicalXExtent() {
        return m_logicalXExtent;
    }

    /**
     * obtains the grid region for use in a grid tile.  a grid region is all data
     * cells offset by the row header width/height as well as the given tile position indicies.
     *
     * @param allRows objectRows retrieves the appropriate rowObject information to pass to the cell model.
     * @param allColumns objectColumns retrieves the appropriate columnObject information to pass to the cell model.
     * @param vTileIndex vTileIndex the vertical tile position.
     * @param hTileIndex hTileIndex the horizontal tile position.
     * @param region the grid region tile to fill.  this is an out parameter, as it
     *            is an object meant to be re-used.
     */
    public void getGridRegion(@Nonnull List<RowViewModel> allRows,
                              @Nonnull List<ColumnViewModel> allColumns,
                              int vTileIndex,
                              int hTileIndex,
                              @Nonnull TileViewModel region) {

        // Clear and set the scale before any early return, so an out-of-range request still leaves
        // an empty tile at the current scale.
        region.clear();
        region.setScale(m_drawScale);

        recalculateTilesIfNecessary(allRows, allColumns);

        //too far to the right, nothing to render.
        if (hTileIndex >= m_horizontalBoundaries.size() || vTileIndex >= m_verticalBoundaries.size()) {
            return;
        }

        // This comes from the horizontal list, so it is the column range even though the local is
        // named vertical.
        Boundary vertical = m_horizontalBoundaries.get(hTileIndex);

        region.setLeftOffset(vertical.offsetInPixel);
        int startColumnIndex = vertical.startIndex;
        // endIndex is inclusive, e.g. start 2 and end 4 give 3 columns.
        int columnCount = (vertical.endIndex - startColumnIndex) + 1;

        vertical = m_verticalBoundaries.get(vTileIndex);

        region.setTopOffset(vertical.offsetInPixel);
        int startRowIndex = vertical.startIndex;
        int rowCount = (vertical.endIndex - startRowIndex) + 1;

        // Cache each column width once, so the per-row loop below does not recompute it.
        m_columnWidths.reset();
        int index = startColumnIndex;
        for (int i = 0; i < columnCount; i++) {
            m_columnWidths.add(allColumns.get(index++).getScaledWidth(m_drawScale));
        }

        for (int i = 0, row = startRowIndex; i < rowCount; i++, row++) {
            RowViewModel rowViewModel = allRows.get(row);
            //this means if rows are "hidden", just dont render them.
            float scaledRowHeight = rowViewModel.isChildOfCollapsedParent()
                                        ? 0
                                        : rowViewModel.getScaledHeight(m_drawScale);

            for (int j = 0, column = startColumnIndex; j < columnCount; j++, column++) {
                region.putCell(row, column, m_columnWidths.get(j), scaledRowHeight);
            }
        }
    }

    /**
     * obtains the grid region for use in a grid tile.  a grid region is all
     * cellViewModel title cells offset by the row header width/height as well as the given tile position indicies.
     *
     * @param objectRows objectRows retrieves the appropriate rowObject information to pass to the cell model.
     * @param objectColumns objectColumns columns retrieves the appropriate columnObject information to pass to the cell model.
     * @param vTileIndex vTileIndex the vertical tile position.
     * @param hTileIndex hTileIndex the horizontal tile position.
     * @param tile region the grid region tile to fill.  this is an out parameter, as it
     *            is an object meant to be re-used.
     */
    public void getColumnHeader(@Nonnull List<RowViewModel> objectRows,
                                @Nonnull List<ColumnViewModel> objectColumns,
                                int vTileIndex,
                                int hTileIndex,
                                @Nonnull TileViewModel tile) {
        tile.clear();
        tile.setScale(m_drawScale);

        recalculateTilesIfNecessary(objectRows, objectColumns);

        //too far to the right, nothing to render.
        if (hTileIndex >= m_horizontalBoundaries.size()) {
            return;
        }

        // Header tiles ignore the row boundaries; the top offset is just the tile origin, e.g.
        // vTileIndex 2 with a 256 px tile height gives -512.
        tile.setTopOffset(-vTileIndex * m_tileHeight);
        Boundary vertical = m_horizontalBoundaries.get(hTileIndex);

        tile.setLeftOffset(vertical.offsetInPixel);
        int startIndex = vertical.startIndex;
        int boundaryCell = (vertical.endIndex - startIndex) + 1;

        // Guarantees at least one column is emitted.
        if (boundaryCell <= 0) {
            boundaryCell = 1;//account for left or right
        }

        // Row 0 supplies the header height, so objectRows must not be empty. The boundary loops
        // start at index 1, leaving index 0 for the header.
        RowViewModel target = objectRows.get(0);

        for (int i = startIndex; i < startIndex + boundaryCell; i++) {
            ColumnViewModel column = objectColumns.get(i);
            float scaledWidth = column.getScaledWidth(m_drawScale);
            float scaledHeight = target.getScaledHeight(m_drawScale);

            tile.putCell(0, i, scaledWidth, scaledHeight);
        }
    }

    /**
     * Dividing by the grid scale turns the physical position into a 1.0-scale position.
     */
    public float getLogicalPositionFromColumn(@Nonnull List<ColumnViewModel> allColumns, int toThisColumn) {
        float y = getPhysicalPositionFromColumn(allColumns, toThisColumn);
        return y / m_drawScale.getGridScale();
    }

    public float getPhysicalPositionFromColumn(@Nonnull List<ColumnViewModel> allColumns, int toThisColumn) {
        int index = 0;
        // Finds the first tile whose inclusive endIndex reaches the target. The boundary list must
        // be non-empty, and the target must not exceed the last endIndex, or get(index) below goes
        // out of range.
        for (; index < m_horizontalBoundaries.size(); ++index) {
            if (toThisColumn > m_horizontalBoundaries.get(index).endIndex) {
                continue;
            }

            break;
        }

        // Tile origin plus its (zero or negative) offset, e.g. tile 2 of 512 px with offset -30
        // starts at 994; widths of earlier columns in that tile are added next.
        float aligned = m_tileWidth * index;
        aligned += m_horizontalBoundaries.get(index).offsetInPixel;

        for (int startIndex = m_horizontalBoundaries.get(index).startIndex; startIndex < toThisColumn; startIndex++) {
            ColumnViewModel column = allColumns.get(startIndex);
            // Hidden columns add no width to the position.
            if (column.isHidden()) {
                continue;
            }

            aligned += column.getScaledWidth(m_drawScale);
        }
        return aligned;
    }

    /**
     * Retrieves the column index based on the X coordinate (scroll position).
     * local to the item taking up the full canvas visible region, not the grid itself.
     * useful for finding touch events to columns to issue actions.
     *
     * @param columns all columns in this grid.
     * @param scrollXAction the scrollXAction position on this device.
     * @param prioritizeTouchingHiddenColumnArea if true and the touch is occurring in the hidden column touch region, coming back will take an adjacent column.
     * @return column index.
     */
    public int getColumnFromPhysical(@Nonnull List<ColumnViewModel> columns, final int scrollXAction,
                                     final boolean prioritizeTouchingHiddenColumnArea) {
        // With no boundaries computed yet, every point maps to column 0.
        if (m_horizontalBoundaries.size() <= 0) {
            return 0;
        }

        // e.g. 1300 with a 512 px tile gives tile 2 and mod 276; anything past the last tile maps
        // to the last column.
        int horizontalIndex = scrollXAction / m_tileWidth;
        if (horizontalIndex >= m_horizontalBoundaries.size()) {
            return columns.size() - 1;
        }

        int mod = scrollXAction % m_tileWidth;
        Boundary vertical = m_horizontalBoundaries.get(horizontalIndex);
        float runningSum = vertical.offsetInPixel;

        //final index is the column index that holds the point in physical space.
        for (int finalIndex = vertical.startIndex; finalIndex <= vertical.endIndex; finalIndex++) {
            float currentWidth = runningSum;

            ColumnViewModel column = columns.get(finalIndex);
            if (column.isHidden() == false) {
                runningSum += column.getScaledWidth(m_drawScale);
            }

            //start hidden column indicator check
            if (prioritizeTouchingHiddenColumnArea && column.isHidden() == false) {
                // The touch zone straddles the column edge: half the indicator width plus the
                // touch extension on each side, converted to physical pixels.
                float halfHCAreaWidth = m_drawScale.logicalToPhysical((m_gridViewSettings.getHiddenColumnIndicatorWidth()
                                                                       + m_gridViewSettings.getHiddenColumnAreaTouchExtend()) / 2);
                if (column.isHasRightHiddenIndicator()) {
                    float rightHCStart = runningSum - halfHCAreaWidth;
                    float rightHCEnd = runningSum + halfHCAreaWidth;

                    //if the current touch position is in the hidden column area, the click takes the next column
                    //as the adjustment meant it past the edge of the column.
                    if (columns.size() > finalIndex + 1 && MathUtil.isBetween(rightHCStart, rightHCEnd, mod)) {
                        return finalIndex + 1;
                    }
                }

                // finalIndex > 1 keeps the result at least 1, so column 0 is never returned from
                // here.
                if (column.isHasLeftHiddenIndicator() && finalIndex > 1) {
                    float leftHCStart = currentWidth - halfHCAreaWidth;
                    float leftHCEnd = currentWidth + halfHCAreaWidth;

                    if (MathUtil.isBetween(leftHCStart, leftHCEnd, mod)) {
                        return finalIndex - 1;
                    }
                }
            }
            //end hidden column indicator check

            if (mod < runningSum) {
                return finalIndex;
            }
        }

        // The point lies past the last column's edge in this tile.
        return vertical.endIndex;
    }

    /**
     * generates a row header tile based on vertical and horizontal indicies.
     *
     * @param objectRows objectRows the rows for this tiling scheme.
     * @param objectColumns objectColumns the columns for this tiling scheme.
     * @param vTileIndex vTileIndex the vertical tile position.
     * @param hTileIndex hTileIndex the horizontal tile position.
     * @param tile rowHeaderTile rowHeaderTile out parameter.  will be filled with the correct tile information.
     */
    public void getRowHeader(@Nonnull List<RowViewModel> objectRows,
                             @Nonnull List<ColumnViewModel> objectColumns,
                             int vTileIndex,
                             int hTileIndex,
                             @Nonnull TileViewModel tile) {
        tile.clear();
        tile.setScale(m_drawScale);

        recalculateTilesIfNecessary(objectRows, objectColumns);

        if (vTileIndex >= m_verticalBoundaries.size()) {
            return;
        }

        // Row header tiles ignore the column boundaries; the left offset is just the tile origin.
        tile.setLeftOffset(-hTileIndex * m_tileWidth);
        Boundary horizontal = m_verticalBoundaries.get(vTileIndex);

        tile.setTopOffset(horizontal.offsetInPixel);
        int startIndex = horizontal.startIndex;
        int boundaryCell = (horizontal.endIndex - startIndex) + 1;

        if (boundaryCell <= 0) {
            boundaryCell = 1;//account for boundaries == the same index
        }

        // Column 0 supplies the row-header width, so objectColumns must not be empty.
        ColumnViewModel target = objectColumns.get(0);

        for (int i = startIndex; i < startIndex + boundaryCell; i++) {
            RowViewModel rowObject = objectRows.get(i);
            float scaledWidth = target.getScaledWidth(m_drawScale);

            float scaledHeight = rowObject.isChildOfCollapsedParent()
                                     ? 0
                                     : rowObject.getScaledHeight(m_drawScale);

            tile.putCell(i, 0, scaledWidth, scaledHeight);
        }
    }

    /**
     * returns the logical Y position of a given row index if the grid was in its logical form (1.0 scale)
     *
     * @param allRows objectRows the rows for this tiling scheme.
     * @param toThisRow toThisRow the index to acquire the position of.
     * @return the logical position of the target row.
     */

    public float getLogicalPositionFromRow(@Nonnull List<RowViewModel> allRows, int toThisRow) {
        float y = getPhysicalPositionFromRow(allRows, toThisRow);
        return y / m_drawScale.getGridScale();
    }

    /**
     * returns the physical Y position of a given rowObject index.
     *
     * @param allRows objectRows retrieves information about the rows.
     * @param toThisRow toThisRow the rowObject index.
     * @return returns the physical Y position of a given rowObject index.
     */
    public float getPhysicalPositionFromRow(@Nonnull List<RowViewModel> allRows, int toThisRow) {
        int index = 0;
        // Same search as for columns: the list must be non-empty and toThisRow must not exceed the
        // last endIndex.
        for (; index < m_verticalBoundaries.size(); ++index) {
            if (toThisRow > m_verticalBoundaries.get(index).endIndex) {
                continue;
            }

            break;
        }

        float y = m_tileHeight * index;
        y += m_verticalBoundaries.get(index).offsetInPixel;

        for (int startIndex = m_verticalBoundaries.get(index).startIndex; startIndex < toThisRow; startIndex++) {
            RowViewModel row = allRows.get(startIndex);
            //this means if rows are "hidden", just dont render them.
            if (row.isChildOfCollapsedParent()) {
                continue;
            }

            y += row.getScaledHeight(m_drawScale);
        }
        return y;
    }

    /**
     * Returns the Bottom Y position of a given rowObject index .
     *
     * @param allRows objectRows retrieves information about the rows.
     * @param toThisRow toThisRow the rowObject index.
     * @return The bottom Y position of the specified row.
     */
    public float getBottomPhysicalPositionFromRow(@Nonnull List<RowViewModel> allRows, int toThisRow) {
        // Takes the top of the next row, so toThisRow + 1 must still fall inside a boundary.
        float yPosition = getPhysicalPositionFromRow(allRows, toThisRow + 1);
        return yPosition - 1;//subtracts a pixel for line weight
    }

    public int getRowFromPhysical(@Nonnull List<RowViewModel> objectRows, int scrollYAction) {
        if (m_verticalBoundaries.size() <= 0) {
            return 0;
        }

        int vTileIndex = scrollYAction / m_tileHeight;
        if (vTileIndex >= m_verticalBoundaries.size()) {
            return objectRows.size() - 1;
        }

        int mod = scrollYAction % m_tileHeight;
        Boundary horizontal = m_verticalBoundaries.get(vTileIndex);
        float yCurrent = horizontal.offsetInPixel;
        // A point exactly on the tile's top edge maps to the tile's start row.
        if (mod == 0) {
            return horizontal.startIndex;
        }

        for (int startIndex = horizontal.startIndex; startIndex <= horizontal.endIndex; startIndex++) {

            RowViewModel row = objectRows.get(startIndex);

            if (!row.isChildOfCollapsedParent()) {
                yCurrent += row.getScaledHeight(m_drawScale);
            }

            if (mod < yCurrent) {
                return startIndex;
            }

        }

        return horizontal.endIndex;
    }

    /**
     * ensures that the necessary boundary data from objectRows and columns are correctly updated.
     * must, must, must be called before anything uses the boundary scheme to acquire information.
     *
     * @param objectRows objectRows as the list of rowdata.
     * @param objectColumns objectColumns as the list of columndata.
     */
    public void recalculateTilesIfNecessary(@Nonnull List<RowViewModel> objectRows,
                                            @Nonnull List<ColumnViewModel> objectColumns) {
        recalculateTiles(objectRows, objectColumns, false, false);
    }

    /**
     * recalculate tiles.
     *
     * @param objectRows objectRows as the list of rowdata.
     * @param objectColumns objectColumns as the list of columndata.
     * @param reCalculateVertical if true, a forced recalculation only touches the vertical boundaries.
     * @param forceRecalculate if true, we will re calculate vertical and horizontal.
     */
    public void recalculateTiles(@Nonnull List<RowViewModel> objectRows,
                                 @Nonnull List<ColumnViewModel> objectColumns,
                                 final boolean reCalculateVertical,
                                 final boolean forceRecalculate) {
        // Columns are rebuilt when empty, or when forced without reCalculateVertical. Rows are
        // rebuilt when empty or on any force, so (true, true) rebuilds rows only.
        if (m_horizontalBoundaries.isEmpty() || (!reCalculateVertical && forceRecalculate)) {
            recalculateHorizontalBoundaries(objectColumns);
        }

        if (m_verticalBoundaries.isEmpty() || forceRecalculate) {
            recalculateVerticalBoundaries(objectRows);
        }
    }

    /**
     * refreshes the tiling for rows based on row heights.
     *
     * @param rows the rows for this sheet.
     */
    public void refreshRowHeights(@Nonnull List<RowViewModel> rows) {
        // Always rebuilds the row boundaries, whether or not they already exist.
        recalculateVerticalBoundaries(rows);
    }

    /**
     * recycles all H boundaries to be reused.
     */
    public final void recycleHorizontalBoundaries() {
        m_spareBoundaries.addAll(m_horizontalBoundaries);
        m_horizontalBoundaries.clear();
    }

    /**
     * recycles all V boundaries to be reused.
     */
    public final void recycleVerticalBoundaries() {
        m_spareBoundaries.addAll(m_verticalBoundaries);
        m_verticalBoundaries.clear();
    }

    /**
     * attempts to reuse a boundary that was given to the spare list.
     */
    public final Boundary getBoundary(int startIndex, int endIndex, float offset) {
        Boundary boundary;
        if (!m_spareBoundaries.isEmpty()) {
            // Taking from the end avoids shifting the ArrayList.
            boundary = m_spareBoundaries.remove(m_spareBoundaries.size() - 1);
        } else {
            boundary = new Boundary();
        }

        boundary.setData(startIndex, endIndex, offset);
        return boundary;
    }

    public final void recalculateHorizontalBoundaries(@Nonnull List<ColumnViewModel> objectColumns) {
        recycleHorizontalBoundaries();

        float tileWidth = m_tileWidth;
        // Starts at 1: column 0 is the header and is never part of a data tile.
        int columnStart = 1;
        float offsetInPixel = 0;

        int columnCount = objectColumns.size();
        float logicalXExtent = 0;//simple running sum of columns, so we don't have to recalculate all the time.

        for (int i = 1; i < columnCount; i++) {
            ColumnViewModel columnObject = objectColumns.get(i);
            // The logical extent sums unscaled measured widths. Hidden columns are counted, since
            // nothing here checks isHidden.
            logicalXExtent += columnObject.getMeasuredWidth();//simply using the logical (measured) here.
            float columnPhysicalWidth = columnObject.getMeasuredWidth() * m_drawScale.getGridScale();
            tileWidth -= columnPhysicalWidth;

            // A column may close several tiles. With 100 px tiles and widths 60 then 70, column 2
            // leaves -30. That closes tile (1..2), and the next tile starts at column 2 with
            // offset -40, the 40 px already drawn. A 250 px column gives offsets -100, then -200,
            // one tile further each pass.
            while (tileWidth <= 0) {

                m_horizontalBoundaries.add(getBoundary(columnStart, i, -offsetInPixel));
                // An exact fit means the next tile starts cleanly at the following column;
                // otherwise the column that overflowed starts it again.
                columnStart = i + (tileWidth == 0
                                       ? 1
                                       : 0);

                offsetInPixel = tileWidth < 0
                                    ? columnPhysicalWidth + tileWidth
                                    : 0;

                tileWidth += m_tileWidth;
            }

        }

        //leftovers, "undersized" tiles
        if (tileWidth > 0 && tileWidth != m_tileWidth) {
            m_horizontalBoundaries.add(getBoundary(columnStart, columnCount - 1, -offsetInPixel));
        }

        // Tile count times the tile width, minus the unused room in the last tile, e.g. 3 tiles of
        // 512 with 40 left gives 1496; the cast truncates.
        m_xExtent = (int) ((m_horizontalBoundaries.size() * m_tileWidth) - (tileWidth < m_tileWidth
                                                                                ? tileWidth
                                                                                : 0));

        m_logicalXExtent = logicalXExtent;
    }

    public final void recalculateVerticalBoundaries(@Nonnull List<RowViewModel> rowObjects) {
        recycleVerticalBoundaries();

        // Despite its name, this holds the remaining height in the current tile.
        float tileWidth = m_tileHeight;//starting tile width

        int rowStart = 1;//start at 1, unless its our cutoff
        float renderStartOffset = 0;// for rect positioning info.
        int rowCount = rowObjects.size();
        for (int i = 1; i < rowCount; i++) {
            RowViewModel rowObject = rowObjects.get(i);

            // Collapsed children take zero height, so they join the current tile without using
            // space.
            float rowHeight = rowObject.isChildOfCollapsedParent()
                                  ? 0
                                  : rowObject.getScaledHeight(m_drawScale);

            tileWidth -= rowHeight;

            while (tileWidth <= 0) {
                m_verticalBoundaries.add(getBoundary(rowStart, i, -renderStartOffset));

                rowStart = i + (tileWidth == 0
                                    ? 1
                                    : 0);//if we exceed EXACTLY, then we are the start of the next tile, otherwise,
                // if we are past (negative offset) then we will render in the next tile as well
                //and tell the next tile the correct index from which to depict a cell.  this is
                //how three tiles can be depicting the same cell, for instance.

                renderStartOffset = tileWidth < 0
                                        ? rowHeight + tileWidth
                                        : 0;

                tileWidth += m_tileHeight;
            }
        }

        //leftovers, "undersized" tiles
        if (tileWidth > 0 && tileWidth != m_tileHeight) {
            m_verticalBoundaries.add(getBoundary(rowStart, rowCount - 1, -renderStartOffset));
        }

        // Same as the width extent: full tiles minus the unused room in the last one.
        m_yExtent = (int) ((m_verticalBoundaries.size() * m_tileHeight) - (tileWidth < m_tileHeight
                                                                               ? tileWidth
                                                                               : 0));
    }

    /**
     * simple data class to aid in knowing what rows/columns start/end per tile.
     */
    public static final class Boundary {
        public int startIndex;
        public int endIndex;
        public float offsetInPixel;

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (this == obj) {
                return true;
            }

            if (obj instanceof Boundary == false) {
                return false;
            }

            Boundary that = (Boundary) obj;
            return startIndex == that.startIndex &&
                   endIndex == that.endIndex &&
                   offsetInPixel == that.offsetInPixel;
        }

        public void setData(int newStartIndex, int newEndIndex, float newOffsets) {
            startIndex = newStartIndex;
            endIndex = newEndIndex;
            offsetInPixel = newOffsets;
        }
    }

}
