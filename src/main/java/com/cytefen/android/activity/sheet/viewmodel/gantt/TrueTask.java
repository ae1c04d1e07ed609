/*
 * Holds the state shared by milestones, single tasks and task groups: name, label, start and end
 * coordinates, progress, critical path flag, selection state and dependency links to other rows.
 * Dependency.calculate fills the two link lists through the add methods. Drawing code reads them
 * back through the getters, which return an empty list before any link is added. shift moves both
 * coordinates by the same number of rows.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class TrueTask extends Task
{
    @NonNull public final String m_name;
    @NonNull public final String m_label;
    @NonNull public final ProjectTimeCoordinate m_start;
    @NonNull public final ProjectTimeCoordinate m_end;

    @Nullable
    public List<Dependency> m_sourceDependencies;

    @Nullable
    public List<Dependency> m_destinationDependencies;

    @NonNull
    public Selection m_selection;

    public final boolean m_inCriticalPath;

    public final float m_percentComplete;

    @NonNull
    public final String getGanttName()
    {
        return m_name;
    }

    @NonNull
    public final String getLabel()
    {
        return m_label;
    }

    public final double getStart()
    {
        return m_start.getValue();
    }

    public final double getEnd()
    {
        return m_end.getValue();
    }

    public final boolean isInCriticalPath() { return m_inCriticalPath; }

    @NonNull public Selection getSelection()
    {
        return m_selection;
    }

    public Iterable<Dependency> getSourceDependencies()
    {
        return m_sourceDependencies == null ? Collections.<Dependency>emptyList()
                                            : m_sourceDependencies;
    }

    public Iterable<Dependency> getDestinationDependencies()
    {
        return m_destinationDependencies == null ? Collections.<Dependency>emptyList()
                                                 : m_destinationDependencies;
    }

    public float getPercentComplete()
    {
        return m_percentComplete;
    }

    public final boolean shouldDecorateLeft()
    {
        // A start built with a proportion of 1 or more is BeforeMidnight. An end built with a
        // negative proportion is AfterMidnight.
        return m_start.getStatus() == ProjectTimeCoordinate.Status.BeforeMidnight;
    }

    public final boolean shouldDecorateRight()
    {
        return m_end.getStatus() == ProjectTimeCoordinate.Status.AfterMidnight;
    }

    public void setSelection( @NonNull Selection s )
    {
        m_selection = s;
    }

    public TrueTask( @NonNull String name
                   , @NonNull ProjectTimeCoordinate start
                   , @NonNull ProjectTimeCoordinate end
                   , @NonNull String label
                   , float percentComplete
                   , boolean isInCriticalPath)
    {
        m_name = name;
        m_label = label;
        m_start = start;
        m_end = end;
        // Every task starts as NORMAL until setSelection changes it.
        m_selection = Selection.NORMAL;
        m_percentComplete = percentComplete;
        m_inCriticalPath = isInCriticalPath;
    }

    @Override
    public final void shift( int rows )
    {
        // Adds rows to both coordinate values in place.
        m_start.shift( rows );
        m_end.shift( rows );
    }

    public void addSourceDependency( @NonNull Dependency dependency )
    {
        // Each list is created on its first add; LinkedList keeps insertion order and accepts
        // duplicates.
        if( m_sourceDependencies == null ) m_sourceDependencies = new LinkedList<Dependency>();
        m_sourceDependencies.add( dependency );
    }

    public void
    addDestinationDependency( @NonNull Dependency dependency )
    {
        if( m_destinationDependencies == null ) m_destinationDependencies = new LinkedList<Dependency>();
        m_destinationDependencies.add( dependency );
    }
}
