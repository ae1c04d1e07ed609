/*
 * A task at a single point in time, with no progress.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;

final public class Milestone extends TrueTask
{
    public Milestone( @NonNull String name
                    , @NonNull ProjectTimeCoordinate start
                    , @NonNull ProjectTimeCoordinate end
                    , @NonNull String label
                    , boolean isOnCriticalPath )
    {
        // assign overwrites the passed end object with start's value and status, which gives the
        // milestone zero length.
        super( name, start, end.assign( start ), label, 0.0f /*percentComplete*/, isOnCriticalPath );
    }

    @Override
    public <T extends Visitor> T accept( T visitor )
    {
        visitor.visit( this );
        return visitor;
    }
}
