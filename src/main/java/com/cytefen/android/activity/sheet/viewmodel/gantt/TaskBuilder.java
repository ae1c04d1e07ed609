/*
 * Collects one row's gantt properties through chained setters, and build then picks the task kind
 * and creates it. Fields persist between builds, so a reused builder carries over any value that
 * is not set again. build returns a Milestone when the milestone flag is set, a TaskGroup only
 * when strict and parent-row are both set, and a SingleTask otherwise. The critical path flag is
 * passed on only in strict mode.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.util.ConvertedServerColor;

public final class TaskBuilder
{
    /**
     * setRowName reuses this to compose each name without allocating a new builder.
     */
    public final StringBuilder  m_taskNameBuilder = new StringBuilder();

    public String   m_name;
    public ProjectTimeCoordinate m_start;
    public ProjectTimeCoordinate m_end;

    @ColorInt public int  m_color;
    public boolean m_isColorSet;
    public String   m_label;
    public float    m_percentComplete;

    public boolean  m_isStrict;
    public boolean  m_isParentRow;
    public boolean  m_isOnCriticalPath;
    public boolean  m_isMilestone;


    @NonNull
    public TaskBuilder setStrict( boolean isStrict )
    {
        m_isStrict = isStrict;
        return this;
    }

    @NonNull
    public TaskBuilder setTimes( @NonNull ProjectTimeCoordinate start, @NonNull ProjectTimeCoordinate end )
    {
        m_start              = start;
        m_end                = end;
        return this;
    }

    public TaskBuilder setPercentComplete( float percentComplete )
    {
        // Clamps to 0..1: 1.5 stores 1.0 and -0.2 stores 0.0. NaN fails both tests and is stored
        // as is.
        if( percentComplete > 1.0f )
        {
            m_percentComplete = 1.0f; // bind such that 1 => 100%
        }
        else if( percentComplete < 0.0f )
        {
            m_percentComplete = 0.0f; // bind such that 0 => 0%
        }
        else
        {
            m_percentComplete = percentComplete;
        }

        return this;
    }

    @NonNull
    public TaskBuilder setRowName( int rowNum, @Nullable String name )
    {
        int nameBuilderLength = m_taskNameBuilder.length();

        // Clean the string builder if it already has some values
        if( nameBuilderLength > 0 )
        {
            m_taskNameBuilder.delete( 0, nameBuilderLength );
        }
        // We append e.g. "12 | Cookies" when displaying the collapsed row
        m_taskNameBuilder.append( rowNum ).append( " | " ).append( name != null
                                                                 ? name
                                                                 : "<\u2026>" );
        // Row 12 with a null name yields "12 | <…>".
        m_name = m_taskNameBuilder.toString();

        return this;
    }

    @NonNull
    public TaskBuilder setIsParentRow( boolean isParentRow )
    {
        m_isParentRow = isParentRow;
        return this;
    }

    @NonNull
    public TaskBuilder setLabel( @NonNull String label )
    {
        m_label = label;
        return this;
    }

    @NonNull
    public TaskBuilder setTaskColor( @NonNull ConvertedServerColor color )
    {
        m_color = color.getColor();
        m_isColorSet = color.isSet();
        return this;
    }

    @NonNull
    public TaskBuilder setIsOnCriticalPath( boolean isOnCriticalPath )
    {
        m_isOnCriticalPath = isOnCriticalPath;
        return this;
    }

    @NonNull
    public TaskBuilder setIsMilestone( boolean isMilestone )
    {
        m_isMilestone = isMilestone;
        return this;
    }

    @NonNull public Task build()
    {
        // With strict false, every kind of task is built off the critical path.
        final boolean isOnCriticalPath = m_isStrict ? m_isOnCriticalPath : false;

        if( m_isMilestone )
        {
            // The start and end objects go to the task without copies. Here the start loses its
            // midnight status, and Milestone then copies it into the end, so both coordinates that
            // were set are changed.
            m_start.clearStatus();

            return new Milestone( m_name
                                , m_start
                                , m_end
                                , m_label
                                , isOnCriticalPath
                                );
        }
        else if( m_isStrict && m_isParentRow )
        {
            return new TaskGroup( m_name
                                , m_start
                                , m_end
                                , m_label
                                , m_percentComplete
                                , isOnCriticalPath
                                );
        }
        else
        {
            // A non-strict parent row ends here and is drawn as a plain bar with the row's color.
            return new SingleTask( m_name
                                 , m_start
                                 , m_end
                                 , m_label
                                 , m_percentComplete
                                 , m_color
                                 , m_isColorSet
                                 , isOnCriticalPath
                                 );
        }
    }
}
