package com.cytefen.android.activity.sheet.viewmodel.gantt;

import androidx.annotation.NonNull;

/**
 * Abstract representation of a gantt chart task.
 *
 * Tasks fall into one of these categories, each dispatched through Visitor:
 *
 * - NullTask
 *      Has only a message for display.
 *
 * - SingleTask
 *      Has a name, start, end, label, progress and bar color.
 *
 * - Milestone
 *      Has a name, label and a single point in time.
 *
 * - TaskGroup
 *      Has a name, start, end, label and progress; never on the critical path.
 */
public abstract class Task
{
    /**
     * Final, so each task keeps one cache for its lifetime and callers update it in place.
     */
    public final TaskRenderCache m_renderCache = new TaskRenderCache();

    /**
     * A new Task subclass needs a new overload here and in every implementer.
     */
    public interface Visitor
    {
        void visit( @NonNull NullTask task );
        void visit( @NonNull TaskGroup task );
        void visit( @NonNull Milestone task );
        void visit( @NonNull SingleTask task );
    }

    /**
     * Implemented by subclasses as:
     * <code>visitor.visit( this );</code>
     * @param visitor who will call the subclasses matching visit() method
     * @return the visitor
     */
    public abstract <T extends Visitor> T accept( final T visitor );

    /**
     * Moves the task's time coordinates by the given count; NullTask ignores it.
     */
    public abstract void shift( int rows );

    @NonNull
    public TaskRenderCache getRenderCache()
    {
        return m_renderCache;
    }
}
