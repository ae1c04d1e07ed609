/*
 * Stores timeline units keyed by their start position, so the unit covering a given position is
 * found with one floor lookup.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import java.util.Map;
import java.util.TreeMap;

/**
 * Manages the various units used for the Timeline section of Gantt/Calendar charts
 */
public final class Timeline
{
    public static final class Unit
    {
        public final int start;
        public final int end;
        public final String name;

        public Unit(int start, int end, String name)
        {
            this.start = start;
            this.end = end;
            this.name = name;
        }
    }

    /**
     * Keyed by each unit's start; inserting a unit with an existing start replaces the old one.
     */
    public final TreeMap<Integer, Unit> m_unitMap;

    public Timeline()
    {
        m_unitMap = new TreeMap<>();
    }

    public void insertUnit(Unit unit)
    {
        m_unitMap.put(unit.start, unit);
    }

    /**
     * Takes the unit with the greatest start at or below pos and accepts it only if its inclusive
     * end reaches pos: with units 0-6 and 7-13, pos 9 gives the second unit and pos 20 gives null.
     */
    public Unit getUnitContaining(int pos)
    {
        Map.Entry<Integer, Unit> floor = m_unitMap.floorEntry(pos);
        if (floor == null)
        {
            return null;
        }
        else
        {
            Unit unit = floor.getValue();
            if (unit.end < pos)
            {
                return null;
            }
            return unit;
        }
    }

    public void clear()
    {
        m_unitMap.clear();
    }
}
