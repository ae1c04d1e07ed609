/*
 * Holds the drawing state shared by the tile views of the calendar, which they read through the
 * DrawInfoProvider getters, and prepares each tile before it is drawn. renderTile runs the visitor
 * on the tile's owning event to pick a text paint and background color, gives them to the event
 * and the TileView, and clears the pressed state. onScaleChanged bumps a generation counter when
 * the scale changes and, when the height changes, refits the font and recomputes the baseline. The
 * other two callbacks just store the scroll offset and display width.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import android.graphics.Paint;

import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarGroupEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarSingleEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.Tile;
import com.cytefen.android.util.SizedTextPaint;

/**
 * Renders a tile.
 */
public final class TileRenderer implements TileView.DrawInfoProvider
{
    public final DisplayCache m_displayCache;

    public final DrawScale m_drawScale;

    public float m_baseline;

    public int m_scrollX;

    public int m_displayWidth;

    /**
     * Incremented on each scale change; TileView passes it to updateDisplayData, so an event can
     * tell its text layout was made at an older scale.
     */
    public int m_generation;

    /**
     * One visitor serves every tile, and its fields hold only the result of the last accept call,
     * so they must be read straight after accept.
     */
    public final EventDisplayVisitor m_eventDisplayVisitor;

    /**
     * The -1 starting values make the first onScaleChanged call count as a change for any other
     * values passed in.
     */
    public int m_lastHeight = -1;

    public float m_lastScaleX = -1;

    public float m_lastScaleY = -1;

    public float m_barHorizontalPadding;

    public TileRenderer(DisplayCache displayCache, DrawScale drawScale)
    {
        m_displayCache = displayCache;
        m_drawScale = drawScale;
        m_eventDisplayVisitor = new EventDisplayVisitor();
    }

    public void renderTile(Tile tile, TileView tileView)
    {
        CalendarEvent parentEvent = tile.getOwnerCalendarEvent();

        parentEvent.accept(m_eventDisplayVisitor);
        parentEvent.setTextPaint(m_eventDisplayVisitor.textPaint);

        tileView.setDisplayData(tile, m_eventDisplayVisitor.backgroundColor);

        // View.setPressed calls dispatchSetPressed, which in TileView also clears the pressed
        // state of the event's other tile views.
        tileView.setPressed(false);
        tileView.setContentDescription(parentEvent.getName());
    }

    /**
     * Handles scale changes for this view.
     * @param scaleX The new x-axis scaling value
     * @param scaleY The new y-axis scaling value
     * @param viewHeight The new height of the view being rendered
     */
    public void onScaleChanged(float scaleX, float scaleY, int viewHeight)
    {
        if (m_lastScaleX != scaleX || m_lastScaleY != scaleY)
        {
            m_generation++;

            m_lastScaleX = scaleX;
            m_lastScaleY = scaleY;
        }

        if (m_lastHeight != viewHeight)
        {
            m_lastHeight = viewHeight;

            // Bar padding is scaled vertically, e.g. padding 4 at scaleY 2 with a physical bar
            // height of 40 leaves 40 - 16 = 24 px for text.
            float verticalPadding = m_displayCache.getViewSettings().getBarPadding() * m_drawScale.getScaleY();

            int heightWithoutPadding = (int) (m_drawScale.getPhysicalBarHeight() - (2 * verticalPadding));

            // If padding uses up the whole bar, the font, baseline and horizontal padding keep
            // their old values, and because m_lastHeight is already updated they are not retried
            // until the height changes.
            if (heightWithoutPadding > 0)
            {
                SizedTextPaint textPaint = m_displayCache.getSingleEventTextPaint();
                SizedTextPaint eventGroupTextPaint = m_displayCache.getEventGroupTextPaint();

                textPaint.adjustFontToFit(heightWithoutPadding);
                // The group paint gets the same size, so both kinds of bar show text of matching
                // height.
                eventGroupTextPaint.setTextSize(textPaint.getTextSize());
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Centers the text vertically: ascent is negative, so bar 40, ascent -18, descent
                // 5 gives (40 + 18 - 5) / 2 = 26.5, truncated to 26.
                m_baseline = (int) ((m_drawScale.getPhysicalBarHeight() - fm.ascent - fm.descent) / 2);

                // Unlike the vertical padding, this value is not multiplied by a scale.
                m_barHorizontalPadding = m_displayCache.getViewSettings().getBarPadding();
            }
        }

    }

    /**
     * Handles scroll updates
     * @param scrollX The new x-coordinate of the view
     */
    public void onScrollChanged(int scrollX)
    {
        m_scrollX = scrollX;
    }

    /**
     * Handles display width updates
     * @param displayWidth The new width of the view being rendered
     */
    public void onDisplayWidthChanged(int displayWidth)
    {
        m_displayWidth = displayWidth;
    }

    @Override
    public float getBaselineY()
    {
        return m_baseline;
    }

    @Override
    public float getHorizontalPadding()
    {
        return m_barHorizontalPadding;
    }

    @Override
    public int getScrollX()
    {
        return m_scrollX;
    }

    @Override
    public int getGeneration()
    {
        return m_generation;
    }

    @Override
    public int getDisplayWidth()
    {
        return m_displayWidth;
    }

    public final class EventDisplayVisitor implements CalendarEvent.Visitor
    {
        public SizedTextPaint textPaint;
        public int backgroundColor;

        @Override
        public void visit(CalendarGroupEvent groupEvent)
        {
            textPaint = m_displayCache.getEventGroupTextPaint();
            backgroundColor = m_displayCache.getViewSettings().getBarGroupBackgroundColor();
        }

        @Override
        public void visit(CalendarSingleEvent singleEvent)
        {
            // A single event whose bar color is dark uses the group text paint. Without a bar
            // color it uses the single-event paint.
            textPaint = (singleEvent.hasBarColor() && m_displayCache.isColorDark(singleEvent.getBarColor()))
                ? m_displayCache.getEventGroupTextPaint()
                : m_displayCache.getSingleEventTextPaint();

            backgroundColor = singleEvent.hasBarColor()
                ? singleEvent.getBarColor()
                : m_displayCache.getViewSettings().getBarBackgroundColor();
        }
    }
}
