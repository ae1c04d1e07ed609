package com.cytefen.android.activity.sheet.viewmodel;

/**
 * This class tracks the Gantt display state for each sheet described by the {@link #getKeyPrefix()}.
 * and stores it to a {@link android.os.Bundle} when called upon.
 */
public final class GanttDisplayState extends ScrollState
{
    @Override
    public String getKeyPrefix()
    {
        // Must differ from the prefix returned by GridDisplayState.
        return "GanttDisplayState";
    }
}
