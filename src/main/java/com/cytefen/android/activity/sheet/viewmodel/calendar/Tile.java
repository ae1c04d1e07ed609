/*
 * One horizontal piece of an event's bar, holding its pixel bounds, a type for its place in the
 * bar and an optional linked view. Type and selection changes are forwarded to the linked view
 * when there is one. linkView copies the owner's current selection into a newly linked view, so it
 * picks up a state set while the tile was unlinked. unlinkView hands back the old view and leaves
 * the tile without one.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

import com.cytefen.android.activity.sheet.view.calendar.TileView;

public final class Tile
{
    public Tile(CalendarEvent ownerEvent, int tileIndex)
    {
        m_tileIndex = tileIndex;
        m_ownerEvent = ownerEvent;
    }

    public enum Type
    {
        LEFT,
        INNER,
        RIGHT,
        COMPLETE
    }

    public TileView getView()
    {
        return m_view;
    }

    public CalendarEvent getOwnerCalendarEvent()
    {
        return m_ownerEvent;
    }

    public int getTileIndex()
    {
        return m_tileIndex;
    }

    public Type getTileType()
    {
        return m_tileType;
    }

    public int getLeft()
    {
        return m_left;
    }

    public int getRight()
    {
        return m_right;
    }

    public int getTop()
    {
        return m_top;
    }

    public int getBottom()
    {
        return m_bottom;
    }

    public void linkView(TileView view)
    {
        m_view = view;
        if (view != null)
        {
            // Syncs the view with the owner's selection, because setSelected calls made while no
            // view was linked were not recorded on the tile.
            view.setSelected(m_ownerEvent.isSelected());
        }
    }

    public TileView unlinkView()
    {
        TileView oldView = m_view;
        m_view = null;
        return oldView;
    }

    public void setSelected(boolean selected)
    {
        if (m_view != null)
        {
            m_view.setSelected(selected);
        }
    }

    public void setTileType(Type type)
    {
        // An unchanged type skips the background update; the type starts as null, so the first
        // call always proceeds.
        if (type == m_tileType)
        {
            return;
        }

        m_tileType = type;
        if (m_view != null)
        {
            m_view.updateBackgroundType();
        }
    }

    /**
     * Unlike type and selection, new bounds are only stored here and are not pushed to the linked
     * view.
     */
    public void setPosition(int left, int right, int top, int bottom)
    {
        m_left = left;
        m_right = right;
        m_top = top;
        m_bottom = bottom;
    }

    public final CalendarEvent m_ownerEvent;
    public final int m_tileIndex;

    public Type m_tileType;
    public TileView m_view;

    public int m_left;
    public int m_right;
    public int m_top;
    public int m_bottom;
}
