/*
 * Models one link between two gantt rows and caches the polyline drawn for it. calculate registers
 * the link with both row tasks and forces it off the critical path when either task is a
 * TaskGroup. Drawing code calls checkCache with the current generation, which empties the cached
 * route when the generation has changed. It then rebuilds the route with kinkDown or zigZagDown,
 * which use moveTo and lineTo, and may move its y values with translate. getCachedPoints and
 * getCachedPointsSize expose the stored x,y pairs.
 */
package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;

import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.smsheet.Value;

public final class Dependency
{
    @NonNull public final Value.Predecessor.Type m_type;

    public final int m_sourceRow;
    public final int m_destinationRow;

    public boolean m_inCriticalPath;

    public int m_pointsCacheGeneration;
    public int m_pointsSize;
    /**
     * Holds up to four x,y pairs: zigZagDown writes all eight floats, kinkDown writes six.
     */
    public final float[] m_cachedPoints;

    public
    Dependency( int sourceRow, int destinationRow, @NonNull Value.Predecessor.Type type, boolean isOnCriticalPath )
    {
        m_sourceRow = sourceRow;
        m_destinationRow = destinationRow;
        m_type = type;
        m_inCriticalPath = isOnCriticalPath;
        m_cachedPoints = new float[8];
    }

    public int
    getSourceRow()
    {
        return m_sourceRow;
    }

    public int
    getDestinationRow()
    {
        return m_destinationRow;
    }

    /**
     * Register this dependency with its source and destination tasks and update our critical path state
     */
    public void
    calculate( GridViewModelData gridModel )
    {
        // Both rows must hold a TrueTask, or the cast throws. The source task records this link
        // among its destination dependencies, and the destination task among its source ones. Each
        // call appends again.
        TrueTask sourceTask = (TrueTask) gridModel.getGridRow( m_sourceRow ).getTask();
        TrueTask destinationTask = (TrueTask) gridModel.getGridRow( m_destinationRow ).getTask();

        // This dependency can't be critical if either of its tasks is a group.
        if( sourceTask instanceof TaskGroup || destinationTask instanceof TaskGroup ) {
            m_inCriticalPath = false;
        }
        sourceTask.addDestinationDependency( this );
        destinationTask.addSourceDependency( this );
    }

    @NonNull
    public Value.Predecessor.Type getType()
    {
        return m_type;
    }

    public boolean isInCriticalPath()
    {
        return m_inCriticalPath;
    }

    public void checkCache( int generation )
    {
        // A changed generation marks the cached route empty; the floats stay in the array but are
        // ignored until the route is rebuilt.
        if( generation != m_pointsCacheGeneration ) {
            m_pointsCacheGeneration = generation;
            m_pointsSize = 0;
        }
    }

    public int
    getCachedPointsSize()
    {
        return m_pointsSize;
    }

    public float[] getCachedPoints()
    {
        return m_cachedPoints;
    }

    public void
    translate( float basisY, int sign )
    {
        // Only the y values, at odd indices, change: with sign -1 and basisY 100, a y of 20
        // becomes 80.
        for( int index = 0; index < m_pointsSize; index += 2 ) {
            m_cachedPoints[( index + 1 )] = m_cachedPoints[( index + 1 )] * sign + basisY;
        }
    }

    public void kinkDown( float sourceX, float sourceZeroes, float destinationX, float destinationZeroes )
    {
        moveTo( sourceX, sourceZeroes );
        lineTo( destinationX, sourceZeroes );
        lineTo( destinationX, destinationZeroes );
    }

    public void zigZagDown( float sourceX, float sourceZeroes, float destinationX, float destinationZeroes )
    {
        moveTo( sourceX, sourceZeroes );
        final float middle = ( sourceZeroes + destinationZeroes ) / 2;
        lineTo( sourceX, middle );
        lineTo( destinationX, middle );
        lineTo( destinationX, destinationZeroes );
    }

    public final void moveTo( float x, float y )
    {
        m_cachedPoints[0] = x;
        m_cachedPoints[1] = y;
        m_pointsSize = 2;
    }

    public final void lineTo( float x, float y )
    {
        m_cachedPoints[m_pointsSize++] = x;
        m_cachedPoints[m_pointsSize++] = y;
    }
}
