/*
 * Shows calendar events as pooled tile child views laid over a timeline, inside a view that
 * scrolls and scales. setData gives the event layout to the visible-tile tracker,
 * recalculateTilePositions gives every event pixel bounds from the DrawScale, and redrawViews
 * attaches or detaches tile views as tiles enter or leave an enlarged visible rectangle. Scroll,
 * scale and size changes run these same steps again. Measure and layout touch only the currently
 * visible tiles. A tap on a tile first selects its event and a second tap reports the row, while a
 * tap on empty space clears the selection.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cytefen.android.activity.sheet.view.timeline.TimelineDisplay;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarLayout;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarRow;
import com.cytefen.android.activity.sheet.viewmodel.calendar.Tile;
import com.cytefen.android.util.ObjectPool;

import java.util.List;

/**
 * The only constructor takes a DisplayCache, so the view can't be inflated from XML and the lint
 * check for the standard constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public final class CalendarDataView extends NestedScrollableView {
    /**
     * Drawn beneath the tiles in draw; setData gives it its model.
     */
    public final TimelineDisplay m_timelineDisplay;

    /**
     * One renderer shared by every pooled TileView; it is told about scale, scroll and width
     * changes before tiles are laid out or drawn.
     */
    public final TileRenderer m_tileRenderer;
    /**
     * Tile views go back here in setData and redrawViews and are taken out again for newly visible
     * tiles, so scrolling reuses views instead of creating one per tile.
     */
    public final ObjectPool<TileView> m_tileViewPool;

    // cache layout parameters
    public int m_heightMeasureSpec;
    /**
     * Total content height in pixels, written by recalculateTilePositions and returned as the
     * vertical scroll extent.
     */
    public int m_yExtent;

    // handle clicking
    public CytefenCalendarView.OnRowClickListener m_onRowClickListener;

    /**
     * Compared by reference, so only the same CalendarEvent instance counts as already selected.
     */
    public CalendarEvent m_selectedEvent;

    public final View.OnClickListener m_onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TileView tileView = (TileView) view;

            // A tap on an unselected event only selects it; the row click is reported only when
            // the tapped event is already the selected one.
            if (m_selectedEvent != tileView.getOwnerCalendarEvent()) {
                setSelectedEvent(tileView.getOwnerCalendarEvent());
            } else if (m_onRowClickListener != null) {
                m_onRowClickListener.onRowClick(tileView.getGridRowIndex());
            }
        }
    };

    /**
     * Returns false with no listener, so the long press is left unconsumed; otherwise it selects
     * the event first and then reports the long press.
     */
    public final View.OnLongClickListener m_onViewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (m_onRowClickListener != null) {
                TileView tileView = (TileView) view;

                if (m_selectedEvent != tileView.getOwnerCalendarEvent()) {
                    setSelectedEvent(tileView.getOwnerCalendarEvent());
                }

                m_onRowClickListener.onRowLongPress(tileView.getGridRowIndex());
                return true;
            }

            return false;
        }
    };

    // avoid garbage collection
    public final Rect m_visibleRect = new Rect();
    /**
     * Tracks which tiles lie inside m_visibleRect and which were added or removed by the last
     * recalculation.
     */
    public final VisibleTiles m_visibleTiles = new VisibleTiles();

    /**
     * getDrawScale comes from the superclass, so the scale exists before the timeline and the
     * renderer are built. The pool factory reads m_tileRenderer only when it creates a view, after
     * the field is set.
     */
    public CalendarDataView(Context context, DisplayCache displayCache) {
        super(context, displayCache, true);

        m_timelineDisplay = new TimelineDisplay(displayCache.getViewSettings().getTimelineSettings(), getDrawScale());
        m_tileRenderer = new TileRenderer(displayCache, getDrawScale());
        m_tileViewPool = new ObjectPool<>(
                512,
                () -> new TileView(getContext(), getDisplayCache(), m_tileRenderer)
        );

        // Attach on click listener so that we can catch when the user clicks outside of a TileView
        // and clear the selection.
        this.setOnClickListener((view) -> {
            CalendarDataView.this.setSelectedEvent(null);
        });
    }

    /**
     * Passing null returns every tile view to the pool and removes all children.
     */
    public void onDestroy() {
        setData(null);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        DrawScale drawScale = getDrawScale();

        // Bar height at the current vertical scale, rounded to whole pixels for the renderer.
        final int verticalViewSpace = Math.round(drawScale.getPhysicalBarHeight());

        // The renderer gets the current scale before the children are positioned. Each visible
        // tile's view is then laid out at the bounds that recalculateTilePositions stored.
        m_tileRenderer.onScaleChanged(drawScale.getScaleX(), drawScale.getScaleY(), verticalViewSpace);

        List<Tile> visibleTiles = m_visibleTiles.getAll();
        for (int i = 0, end = visibleTiles.size(); i < end; i++) {
            Tile tile = visibleTiles.get(i);
            View rowView = tile.getView();
            rowView.layout(tile.getLeft(), tile.getTop(), tile.getRight(), tile.getBottom());
        }
    }

    /**
     * Each visible tile view is measured exactly to its tile width and to the cached bar-height
     * spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        List<Tile> visibleTiles = m_visibleTiles.getAll();
        for (int i = 0, end = visibleTiles.size(); i < end; i++) {
            measureTileView(visibleTiles.get(i));
        }
    }

    /**
     * The timeline is painted before super.draw so that the tile children paint over it; with no
     * data only the children are drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        if (getData() != null) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();

            m_timelineDisplay.draw(canvas, scrollX, scrollY, scrollX + getWidth(), scrollY + getHeight(),
                    getData().getToday(), false);
        }

        super.draw(canvas);
    }

    /**
     * The timeline model is cleared with zero working hours when data is null.
     */
    @Override
    public void setData(GridViewModelData data) {
        super.setData(data);

        if (data != null) {
            m_timelineDisplay.setModel(data.getTimelineCache(), data.getHoursInWorkingDay());
        } else {
            m_timelineDisplay.setModel(null, 0);
        }

        // This runs before the tile set is replaced, so views linked to the previous tiles are
        // unlinked and pooled while getAll still lists those tiles.
        final List<Tile> tiles = m_visibleTiles.getAll();

        for (int i = 0, end = tiles.size(); i < end; i++) {
            m_tileViewPool.free(tiles.get(i).unlinkView());
        }

        CalendarLayout calendarLayout = (data != null) ? data.getCalendarLayout() : null;

        m_visibleTiles.setData(calendarLayout);

        // Children are dropped, positions are computed for the new layout, and then views are
        // allocated for whatever is visible.
        removeAllViews();
        recalculateTilePositions();
        redrawViews(true);
    }

    /**
     * The renderer always receives the new horizontal scroll, even with no data.
     * redrawViews(false) swaps tiles without requesting a layout.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        m_tileRenderer.onScrollChanged(getScrollX());

        if (hasData()) {
            redrawViews(false);

            // Only a horizontal scroll invalidates the tiles already on screen; a purely vertical
            // scroll leaves their content alone.
            if (oldl != l) {
                List<Tile> visibleTiles = m_visibleTiles.getAll();

                for (int i = 0, end = visibleTiles.size(); i < end; i++) {
                    visibleTiles.get(i).getView().invalidateOnScroll();
                }
            }
        }
    }

    @Override
    public void onScale(float previousScaleX, float previousScaleY) {
        // Nothing happens without data or when both previous scale values are exactly 1.0.
        if (hasData() && (previousScaleX != 1.0f || previousScaleY != 1.0f)) {
            recalculateTilePositions();
            redrawViews(true);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The renderer learns the new width before the tiles are positioned again.
        super.onSizeChanged(w, h, oldw, oldh);

        m_tileRenderer.onDisplayWidthChanged(w);

        if (hasData()) {
            recalculateTilePositions();
            redrawViews(true);

            // Vertical scroll is clamped after the extent is recomputed. For example, extent 408
            // and height 300 give a maximum of 108, so a scrollY of 200 moves to 108; content
            // shorter than the view gives 0.
            int maxScrollY = Math.max(0, getScrollExtentY() - getHeight());

            if (getScrollY() > maxScrollY) {
                scrollTo(getScrollX(), maxScrollY);
            }
        }
    }

    @Override
    public int getScrollExtentY() {
        return m_yExtent;
    }

    public void setOnRowClickListener(CytefenCalendarView.OnRowClickListener listener) {
        m_onRowClickListener = listener;
    }

    /**
     * Grows the on-screen rectangle on every side by one eighth of the larger view dimension. For
     * example, on 1080×1920 the margin is 240 px, so tiles get views shortly before they scroll
     * into sight.
     */
    public void updateVisibleRect() {
        getLocalVisibleRect(m_visibleRect);

        int horVisibleMargin = Math.max(getWidth(), getHeight()) / 8;

        m_visibleRect.left -= horVisibleMargin;
        m_visibleRect.right += horVisibleMargin;
        m_visibleRect.top -= horVisibleMargin;
        m_visibleRect.bottom += horVisibleMargin;
    }

    /**
     * The child set changes only when recalculateVisibleTiles reports a change. Removed tiles are
     * freed to the pool first, so added tiles can reuse those same views.
     */
    public void redrawViews(boolean forceLayout) {
        updateVisibleRect();

        if (m_visibleTiles.recalculateVisibleTiles(m_visibleRect, getDrawScale().getPhysicalRowHeight())) {
            final List<Tile> removedTiles = m_visibleTiles.getRemovedTiles();

            for (int i = 0, end = removedTiles.size(); i < end; i++) {
                TileView childView = removedTiles.get(i).unlinkView();
                removeView(childView);
                m_tileViewPool.free(childView);
            }

            final List<Tile> addedTiles = m_visibleTiles.getAddedTiles();

            for (int i = 0, end = addedTiles.size(); i < end; i++) {
                Tile tile = addedTiles.get(i);

                TileView tileView = m_tileViewPool.alloc();

                // The view is rendered for its tile before linking and before it is attached as a
                // child.
                m_tileRenderer.renderTile(tile, tileView);

                tile.linkView(tileView);

                addTileView(tileView);
            }
        }

        if (forceLayout) {
            requestLayout();
        }
    }

    /**
     * Row r spans from padding + r·rowHeight down to (r+1)·rowHeight, so the vertical margin sits
     * above each bar. For example, rowHeight 40 and padding 8 give row 0 the range 8..40 and row 1
     * the range 48..80. The x bounds come from each event's start and end dates.
     */
    public void recalculateTilePositions() {
        CalendarLayout calendarLayout = (getData() != null)
                ? getData().getCalendarLayout()
                : null;

        DrawScale drawScale = getDrawScale();

        float y = drawScale.getPhysicalRowHeight();
        float top = drawScale.getPhysicalVerticalPadding();

        // The exact bar-height spec is cached here for measureTileView, so positions must be
        // computed before any tile is measured.
        m_heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(drawScale.getPhysicalBarHeight()),
                MeasureSpec.EXACTLY);

        int totalRowCount = (calendarLayout != null) ? calendarLayout.getRowCount() : 0;

        for (int row = 0; row < totalRowCount; ++row, y += drawScale.getPhysicalRowHeight(), top += drawScale.getPhysicalRowHeight()) {
            CalendarRow calendarRow = calendarLayout.getRow(row);

            // Both edges are accumulated as floats and truncated only here, which keeps rounding
            // error from growing row by row.
            int scaledTop = (int) top;
            int scaledBottom = (int) y;

            for (int i = 0, end = calendarRow.size(); i < end; ++i) {
                CalendarEvent calendarEvent = calendarRow.get(i);

                calendarEvent.setPosition((int) drawScale.getPhysicalXForDate(calendarEvent.getStart()),
                        (int) drawScale.getPhysicalXForDate(calendarEvent.getEnd()),
                        scaledTop, scaledBottom, 2048);
            }
        }

        // Equals rows × rowHeight + padding, rounded up. For example, 10 rows of 40 with padding 8
        // give 408.
        m_yExtent = (int) Math.ceil(totalRowCount * drawScale.getPhysicalRowHeight() +
                drawScale.getPhysicalVerticalPadding());
    }

    /**
     * Width comes from the tile's own bounds and height from the spec that
     * recalculateTilePositions cached.
     */
    public void measureTileView(Tile tile) {
        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(tile.getRight() - tile.getLeft(), MeasureSpec.EXACTLY);

        tile.getView().measure(widthMeasureSpec, m_heightMeasureSpec);
    }

    public void addTileView(View view) {
        ViewGroup.LayoutParams params = generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Uses the unscaled bar height from the settings; the real size comes from
        // measureTileView.
        params.height = (int) getDisplayCache().getViewSettings().getBarHeight();

        addView(view, params);
        view.setOnClickListener(m_onViewClickListener);
        view.setOnLongClickListener(m_onViewLongClickListener);
    }

    /**
     * Finds the first event whose grid row matches, scanning rows in order, and targets its first
     * tile. The x offset puts the tile's left edge a quarter of the width in from the left: with
     * width 800, tile left 1000 and extent 3000 it gives 800 (maximum 2200). Both offsets are
     * clamped to the range from 0 to the maximum scroll. With no data or no match the result is
     * (0, 0).
     */
    public Point resolvePositionToScroll(int gridRowIndex) {
        if (getData() != null) {

            int rowCount = getData().getCalendarLayout().getRowCount();

            for (int row = 0; row < rowCount; ++row) {
                CalendarRow calendarRow = getData().getCalendarLayout().getRow(row);

                for (int i = 0, end = calendarRow.size(); i < end; ++i) {
                    CalendarEvent calendarEvent = calendarRow.get(i);

                    if (calendarEvent.getGridRowIndex() == gridRowIndex) {
                        Tile tile = calendarEvent.getTile(0);

                        int containerWidth = getWidth();
                        int maxScrollOffsetX = Math.max(getScrollExtentX(), containerWidth) - containerWidth;
                        int optimalScrollOffsetX = tile.getLeft() - containerWidth / 4;
                        int scrollOffsetX = Math.min(Math.max(0, optimalScrollOffsetX), maxScrollOffsetX);

                        int containerHeight = getHeight();
                        int maxScrollOffsetY = Math.max(getScrollExtentY(), containerHeight) - containerHeight;
                        // The bar's vertical margin is left visible above the tile.
                        int optimalScrollOffsetY = (int) (tile.getTop() - getDisplayCache().getViewSettings().getBarVerticalMargin());
                        int scrollOffsetY = Math.min(Math.max(0, optimalScrollOffsetY), maxScrollOffsetY);

                        return new Point(scrollOffsetX, scrollOffsetY);
                    }
                }
            }
        }

        return new Point(0, 0);
    }

    /**
     * Uses the plain on-screen rectangle without the redraw margin. Among visible tiles that
     * intersect it, the smallest top wins and ties go to the smaller left. Returns -1 without data
     * or with no intersecting tile.
     */
    public int getTopLeftTaskRowIndex() {
        if (hasData()) {
            Rect visibleRect = new Rect();
            getLocalVisibleRect(visibleRect);

            Tile minTile = null;

            for (Tile current : m_visibleTiles.getAll()) {
                if (current.getRight() > visibleRect.left && /* hor intersection */
                        current.getLeft() < visibleRect.right &&
                        current.getTop() < visibleRect.bottom && /* ver intersection */
                        current.getBottom() > visibleRect.top &&
                        (minTile == null || current.getTop() < minTile.getTop() || /* smaller top */
                                ((current.getTop() == minTile.getTop()) && (current.getLeft() < minTile.getLeft())))) { /* same level but more to the left */
                    minTile = current;
                }
            }

            if (minTile != null) {
                return minTile.getOwnerCalendarEvent().getGridRowIndex();
            }
        }

        return -1;
    }

    public void scrollToToday() {
        // Without data the target is day 0.
        int today = (getData() != null) ? getData().getToday() : 0;

        float xPosToday = getDrawScale().getPhysicalXForDate(today);
        // Centers today: with width 800 and today at x 2000 the offset is 1600. Clamping to the
        // extent minus the width, then to 0, keeps it in range, and content narrower than the view
        // scrolls to 0.
        int scrollX = (int) (xPosToday - getWidth() / 2);

        // set the scroll to center screen at the "today" position, if possible
        scrollTo(Math.max(0, Math.min(scrollX, getScrollExtentX() - getWidth())), getScrollY());
    }

    /**
     * Setting the same instance again does nothing. Deselecting the old event always reports
     * onRowSelectionCleared, even when another event takes its place; the new selection itself is
     * not reported to the listener.
     */
    public void setSelectedEvent(final CalendarEvent ev) {
        if (m_selectedEvent == ev) {
            return;
        }

        if (m_selectedEvent != null) {
            m_selectedEvent.setSelected(false);

            if (m_onRowClickListener != null) {
                m_onRowClickListener.onRowSelectionCleared();
            }
        }

        m_selectedEvent = ev;

        if (m_selectedEvent != null) {
            m_selectedEvent.setSelected(true);
        }
    }
}
