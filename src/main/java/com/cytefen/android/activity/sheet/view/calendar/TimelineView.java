/*
 * Draws the timeline beside the calendar by passing the visible scrolled window and today's date
 * to a TimelineDisplay, whose model is replaced whenever setData is called.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import com.cytefen.android.activity.sheet.view.timeline.TimelineDisplay;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;

/**
 * View to display the timeline next to the calendar
 *
 */
// Virtual view: no standard View constructors defined
@SuppressLint("ViewConstructor")
public final class TimelineView extends NestedScrollableView
{
    public final TimelineDisplay m_timelineDisplay;

    /**
     * Constructor
     *
     * @param context context
     * @param displayCache display cache
     */
    public TimelineView(Context context, DisplayCache displayCache)
    {
        super(context, displayCache, false);

        m_timelineDisplay = new TimelineDisplay(displayCache.getViewSettings().getTimelineSettings(),getDrawScale());
        // Lets the draw override below run for this view.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (getData() == null)
        {
            return;
        }
        // The drawn area is the visible window in content coordinates: scroll offset plus the
        // view's size.
        final int left = getScrollX();
        final int top = getScrollY();
        final int right = left + this.getWidth();
        final int bottom = top + this.getHeight();

        m_timelineDisplay.draw(canvas, left, top, right, bottom, getData().getToday(), true);
    }

    @Override
    public void setData(GridViewModelData data)
    {
        super.setData(data);
        if (data != null)
        {
            m_timelineDisplay.setModel(data.getTimelineCache(),data.getHoursInWorkingDay());
        }
        else
        {
            // Clearing the data also clears the timeline model, and draw then returns early.
            m_timelineDisplay.setModel(null,0.0);
        }
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }

    /**
     * A zero vertical extent keeps this view from scrolling up or down.
     */
    @Override
    public int getScrollExtentY()
    {
        // Timeline does not scroll vertically
        return 0;
    }

}
