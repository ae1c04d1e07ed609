package com.cytefen.android.activity.sheet.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarEvent;
import com.cytefen.android.activity.sheet.viewmodel.calendar.Tile;
import com.cytefen.android.util.Recyclable;

/**
 * A view that draws a tile.
 */
// Virtual view: no standard View constructors defined
@SuppressLint("ViewConstructor")
public final class TileView extends View implements Recyclable
{
    // Cache
    public final DisplayCache m_displayCache;

    public final DrawInfoProvider m_drawInfoProvider;

    // Dirty tracking
    public boolean m_updateText;

    // Model
    public Tile m_tile;

    public float m_lastTextX;

    // segue between setPressed and dispatchSetPressed.
    public boolean m_isDispatchingSetPressed;

    public TileView(Context context, DisplayCache displayCache, DrawInfoProvider drawInfoProvider)
    {
        super(context);
        m_displayCache = displayCache;
        m_drawInfoProvider = drawInfoProvider;
        setBackground(m_displayCache.createTileBackground());
    }

    public void setDisplayData(Tile tile, int color)
    {
        m_tile = tile;

        // a background which maps default and pressed state to the colors
        // we want to display

        int colorPressed = m_displayCache.getBrighterColor(color);

        TileBackgroundStateListDrawable backgroundDrawables = (TileBackgroundStateListDrawable) getBackground();

        final Paint colorPaint = m_displayCache.getSolidColorPaint(color);
        final Paint pressedColorPaint = m_displayCache.getSolidColorPaint(colorPressed);

        backgroundDrawables.setBackgrounds(colorPaint, pressedColorPaint, pressedColorPaint);
        backgroundDrawables.setType(tile.getTileType());

        m_updateText = true;
        setSelected(tile.getOwnerCalendarEvent().isSelected());
    }

    public void invalidateOnScroll()
    {
        if (getTextXPosition(m_tile.getOwnerCalendarEvent(),m_tile.getTileIndex())!= m_lastTextX)
        {
            invalidate();
        }
    }

    public void updateBackgroundType()
    {
        ((TileBackgroundStateListDrawable)getBackground()).setType(m_tile.getTileType());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        m_updateText = true;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (m_tile == null)
        {
            return;
        }

        CalendarEvent event = m_tile.getOwnerCalendarEvent();

        if (m_updateText)
        {
            event.updateDisplayData(m_drawInfoProvider.getGeneration(), m_drawInfoProvider.getHorizontalPadding());
            m_updateText = false;
        }

        m_lastTextX = getTextXPosition(event, m_tile.getTileIndex());

        canvas.drawText(event.getTextToDisplay(), m_lastTextX, m_drawInfoProvider.getBaselineY(), event.getTextPaint());
    }

    public int getGridRowIndex()
    {
        return m_tile.getOwnerCalendarEvent().getGridRowIndex();
    }

    public CalendarEvent getOwnerCalendarEvent()
    {
        return m_tile.getOwnerCalendarEvent();
    }

    @Override
    public void dispatchSetPressed(boolean pressed)
    {
        super.dispatchSetPressed(pressed);

        if (m_tile == null)
        {
            return;
        }

        CalendarEvent event = m_tile.getOwnerCalendarEvent();
        m_isDispatchingSetPressed = true;

        int tileCount = event.getTileCount();

        for(int i = 0 ; i < tileCount; i++)
        {
            TileView tileView = event.getTile(i).getView();

            if (tileView != null && !tileView.m_isDispatchingSetPressed)
            {
                tileView.setPressed(pressed);
            }
        }

        m_isDispatchingSetPressed = false;
    }

    // Returns the position (relative to the tile at 'index') to draw the text of the calendar event bar.
    public final float getTextXPosition(CalendarEvent event, int index)
    {
        float resultAbsolute = calculateTextX(event);

        // Since the view is being dragged around, but the content in a view is always layed out beginning a 0,
        // transform from model space to view space.

        float currentTileLeft = event.getTile(index).getLeft();

        return resultAbsolute - currentTileLeft;
    }

    // Returns the absolute x position at which to draw the text of the calendar event.  There are four cases:
    //
    // 1. The calendar event crosses both edges of the visible area (left and right are offscreen)
    // 2. The calendar event crosses only the right edge (left is in view)
    // 3. The calendar event crosses only the left edge (right is in view and left is not)
    // 4. The calendar event lies inside the currently visible area.
    public final float calculateTextX(CalendarEvent event)
    {
        int visibleRightEdge = m_drawInfoProvider.getScrollX() + m_drawInfoProvider.getDisplayWidth();
        int visibleLeftEdge = m_drawInfoProvider.getScrollX();

        boolean eventLeftEdgeVisible = (event.getLeft() > visibleLeftEdge);
        boolean eventRightEdgeVisible = (event.getRight() < visibleRightEdge);

        float padding = m_drawInfoProvider.getHorizontalPadding();

        float resultAbsolute;

        if (eventLeftEdgeVisible && eventRightEdgeVisible)
        {
            // center the text within the full rectangle
            resultAbsolute = (event.getLeft() + event.getRight() - event.getMeasuredTextWidth())/2.0f;
        }
        else if (eventLeftEdgeVisible)
        {
            // center the text within the region which is from the left edge of the event, to the
            // right edge of the screen.
            resultAbsolute = (event.getLeft() + padding + visibleRightEdge - event.getMeasuredTextWidth())/2;

            // if we are drawing beyond the left edge of the event, align the text to it's left side
            if (resultAbsolute < event.getLeft() + padding)
            {
                resultAbsolute = event.getLeft() + padding;
            }
        }
        else if (eventRightEdgeVisible)
        {
            // center the text within the region which is from the left edge of the screen to the
            // right edge of the event
            resultAbsolute = (visibleLeftEdge + event.getRight() - padding - event.getMeasuredTextWidth())/2;

            // if we are drawing beyond the right edge of the event, align the text to it's right side
            if (resultAbsolute + event.getMeasuredTextWidth() > event.getRight() - padding)
            {
                resultAbsolute = event.getRight() - padding - event.getMeasuredTextWidth();
            }
        }
        else
        {
            // center the text within the visible rectangle
            resultAbsolute = (visibleLeftEdge + visibleRightEdge - event.getMeasuredTextWidth())/2;
        }

        return resultAbsolute;
    }

    @Override
    public void recycle()
    {

    }

    public interface DrawInfoProvider
    {
        float getBaselineY();
        float getHorizontalPadding();
        int getScrollX();
        int getDisplayWidth();
        int getGeneration();
    }
}
