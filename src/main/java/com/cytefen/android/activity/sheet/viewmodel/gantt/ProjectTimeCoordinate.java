package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;

/**
 * A position on the project timeline in days, with a status marking values snapped to a midnight.
 */
public final class ProjectTimeCoordinate
{
    public enum Status
    {
        BeforeMidnight
        , AfterMidnight
        , None
    }

    public double m_value;

    public Status m_status;

    /** Create a ProjectTimeCoordinate from a whole number of days (ex: 1 day after start, 3 days after start, etc.)
     *
     *  Task start and end times are considered to be located only at midnight.
     */
    public ProjectTimeCoordinate( int days )
    {
        m_value = days;
        m_status = Status.None;
    }

    /** Create a ProjectTimeCoordinate from whole days plus a proportion of a day.
     *
     *  A negative proportion marks the value as just after midnight; a proportion of 1 or more
     *  moves to the next day and marks it as just before midnight.
     */
    public ProjectTimeCoordinate( int days, float partial )
    {
        // For days=3: partial -0.5 gives 3 AfterMidnight, 0.25 gives 3.25 None, 1.0 gives 4
        // BeforeMidnight.
        if( partial < 0.f )
        {
            m_value = days;
            m_status = Status.AfterMidnight;
        }
        else if( partial < 1.f )
        {
            m_value = ( (double)days ) + partial;
            m_status = Status.None;
        }
        else
        {
            m_value = ( days + 1 );
            m_status = Status.BeforeMidnight;
        }
    }

    /** Change this ProjectTimeCoordinate by copying the value and status of another.
     *
     * @param other the coordinate to copy from
     * @return this
     */
    public ProjectTimeCoordinate assign( ProjectTimeCoordinate other )
    {
        // Copies fields rather than the reference, so both objects stay independent afterwards.
        m_value = other.m_value;
        m_status = other.m_status;
        return this;
    }

    public double getValue()
    {
        return m_value;
    }

    @NonNull
    public Status getStatus()
    {
        return m_status;
    }

    /**
     * Adds the count straight to the day value; the status is kept.
     */
    public void shift( int rows )
    {
        m_value += rows;
    }

    public void clearStatus()
    {
        m_status = Status.None;
    }
}
