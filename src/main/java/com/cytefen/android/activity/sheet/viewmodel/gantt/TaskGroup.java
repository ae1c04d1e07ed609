/*
 * A task that spans grouped rows and is kept off the critical path.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;

/**
 * Represents a grouping of Gantt tasks.
 */
final public class TaskGroup extends TrueTask
{
    public TaskGroup( @NonNull String name
                    , @NonNull ProjectTimeCoordinate start
                    , @NonNull ProjectTimeCoordinate end
                    , @NonNull String label
                    , float completePercent
                    , boolean isOnCriticalPath )
    {
        // The isOnCriticalPath argument is ignored and false is always passed;
        // Dependency.calculate likewise clears any link that touches a group.
        super( name, start, end, label, completePercent, false /*groups are never on the critical path*/ );
    }

    @Override
    public <T extends Visitor> T accept( T visitor )
    {
        visitor.visit( this );
        return visitor;
    }
}
