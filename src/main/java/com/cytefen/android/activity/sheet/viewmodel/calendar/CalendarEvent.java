/*
 * Models one bar of a calendar grid: a name, a grid row index, a start and end index range, the
 * pixel span it is later given, and the tiles that cover that span. setPosition splits the span
 * into tiles of roughly equal width, resizing the tile list through ensureEnoughTiles and giving
 * each tile a type by its place in the bar. updateDisplayData fits the name into that span with
 * the stored text paint, so it relies on setPosition and setTextPaint having run first. Selection
 * changes are pushed to every tile, and each subclass dispatches itself to a two-case Visitor.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

import android.text.TextUtils;

import com.cytefen.android.util.SizedTextPaint;

import java.util.ArrayList;
import java.util.List;

public abstract class CalendarEvent
{
    public CalendarEvent(String barName, int rowIndex, int startIndex, int endIndex)
    {
        m_name = barName;
        m_gridRowIndex = rowIndex;
        m_start = startIndex;
        m_end = endIndex;

        // Starts with one tile at index 0, so a bar narrower than one tile width already has the
        // tile that setPosition marks COMPLETE.
        m_tiles = new ArrayList<>(1);
        m_tiles.add(new Tile(this, 0));
    }

    public final String getName()
    {
        return m_name;
    }

    public int getGridRowIndex()
    {
        return m_gridRowIndex;
    }

    public final int getStart()
    {
        return m_start;
    }

    public final int getEnd()
    {
        return m_end;
    }

    public final void shift(int amount)
    {
        m_start += amount;
        m_end += amount;
    }

    public void setPosition(int left, int right, int top, int bottom, int tileWidth)
    {
        m_left = left;
        m_right = right;

        double barWidth = right - left;
        // Example: left 0, right 250 and tileWidth 100 give a width of 250 and ceil(2.5) = 3
        // tiles; a zero-width bar gives 0 tiles, and the loop below then runs zero times.
        int tileCount = (int)Math.ceil(barWidth / tileWidth);
        ensureEnoughTiles(tileCount);

        if (tileCount == 1)
        {
            Tile tile = m_tiles.get(0);
            tile.setTileType(Tile.Type.COMPLETE);
            tile.setPosition(left, right, top, bottom);
        }
        else
        {
            int tileStart = left;
            // Each tile end is computed from left instead of adding a fixed step, so truncation
            // never builds up. Example for 250 px and 3 tiles: the tiles span 0–83, 83–166 and
            // 166–250, and the last end is set to right exactly.
            int tileEnd = left + (int)(barWidth / tileCount);
            for (int i = 0; i < tileCount; i++)
            {
                Tile tile = m_tiles.get(i);
                tile.setTileType(resolveTileType(i, tileCount));
                tile.setPosition(tileStart, tileEnd, top, bottom);

                tileStart = tileEnd;
                tileEnd = ((i + 1) == tileCount - 1) ? right : left + (int)(barWidth * (i + 2) / tileCount);
            }
        }
    }

    public final Tile.Type resolveTileType(int index, int count)
    {
        // Index 0 is checked first, so it is LEFT even when it is also the last index; setPosition
        // only calls this with two or more tiles.
        return (index == 0) ? Tile.Type.LEFT : (index == count - 1) ? Tile.Type.RIGHT : Tile.Type.INNER;
    }

    public int getTileCount()
    {
        return m_tiles.size();
    }

    public Tile getTile(int index)
    {
        return m_tiles.get(index);
    }

    public int getLeft()
    {
        return m_left;
    }

    public int getRight()
    {
        return m_right;
    }

    public float getMeasuredTextWidth()
    {
        return m_measuredTextWidth;
    }

    public String getTextToDisplay()
    {
        return m_textToDisplay;
    }

    public abstract <T extends Visitor> T accept(T visitor);

    public SizedTextPaint getTextPaint()
    {
        return m_textPaint;
    }

    public void setTextPaint(SizedTextPaint textPaint)
    {
        m_textPaint = textPaint;
    }

    public boolean isSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean isSelected)
    {
        // Tiles are only updated when the state actually changes.
        if (m_selected != isSelected)
        {
            m_selected = isSelected;
            for (int i = 0; i < m_tiles.size(); i++)
            {
                m_tiles.get(i).setSelected(isSelected);
            }
        }
    }

    /**
     * New tiles take indices that continue from the current size, and removal works from the end,
     * so surviving tiles keep their index and any linked view.
     */
    public final void ensureEnoughTiles(int requiredCount)
    {
        int currentTileCount = m_tiles.size();
        if (requiredCount > currentTileCount)
        {
            for (int i = currentTileCount; i < requiredCount; i++)
            {
                m_tiles.add(new Tile(this, i));
            }
        }
        else if (currentTileCount > requiredCount)
        {
            for (int i = currentTileCount - 1; i >= requiredCount; i--)
            {
                m_tiles.remove(i);
            }
        }
    }

    public void updateDisplayData(int rowGeneration, float horizontalPadding)
    {
        // rowGeneration acts as a cache key: the text is only recomputed when the caller passes a
        // new generation, so a changed span or paint with the same generation keeps the old text.
        if (m_textGeneration == rowGeneration)
        {
            return; // already done
        }

        m_textGeneration = rowGeneration;

        // Example: left 10, right 110 and padding 8 give 100 - 16 = 84 px for text.
        float cellGridWidth = m_right - m_left - 2 * horizontalPadding;
        if (cellGridWidth <= 0)
        {
            // No room for display; don't attempt it.
            m_textToDisplay = "";
            m_measuredTextWidth = 0f;
            return;
        }

        CharSequence truncatedString =
                TextUtils.ellipsize(m_name, m_textPaint, cellGridWidth, TextUtils.TruncateAt.END, false, null);

        m_textToDisplay = truncatedString.toString();

        if (TextUtils.isEmpty(m_textToDisplay) && !TextUtils.isEmpty(m_name))
        {
            // TextUtils.ellipsize can return an empty string instead of showing a single letter.
            // If the first character fits, show it on its own.
            int nextCharIndex = m_name.offsetByCodePoints(0, 1);
            // The measured prefix is one full code point, so a surrogate pair is never split.
            if (m_textPaint.measureText(m_name, 0, nextCharIndex) <= cellGridWidth)
            {
                m_textToDisplay = m_name.substring(0, nextCharIndex);
            }
        }

        m_measuredTextWidth = m_textPaint.measureText(m_textToDisplay);
    }

    public final List<Tile> m_tiles;

    /**
     * Starts at -1, so the first call with any other generation computes the text.
     */
    public int m_textGeneration = -1;

    public int m_left;
    public int m_right;
    public int m_start;
    public int m_end;
    public float m_measuredTextWidth;
    public boolean m_selected;

    public final String m_name;
    public final int m_gridRowIndex;

    public String m_textToDisplay;
    public SizedTextPaint m_textPaint;

    /**
     * Each subclass's accept calls the overload for its own type and returns the same visitor, so
     * a caller can read results off the returned visitor.
     */
    public interface Visitor
    {
        void visit(CalendarSingleEvent singleEvent);
        void visit(CalendarGroupEvent groupEvent);
    }
}
