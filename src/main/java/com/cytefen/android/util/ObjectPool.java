package com.cytefen.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple object pool container.
 * <p>Use this object pool as a field in your parent class to replace expensive allocations.
 * This pool is persistent, it retains its contents and will keep the allocated objects live until released.</p>
 * <p>When you need an object use {@link #alloc} to get a previously allocated instance or a new one if none are available.
 * Once you are done with it, return it with {@link #free}.</p>
 */
public final class ObjectPool<T extends Recyclable>
{
    /**
     * Callback allocating any object necessary.
     * @param <T>   Type of object this class allocates.
     */
    public interface Factory<T>
    {
        /** Create a new configured object. */
        T create();
    }

    /**
     * Caps only idle objects kept for reuse. alloc() creates new objects without limit when the
     * pool is empty.
     */
    public final int m_idleCapacity;
    public final List<T> m_objects;
    public final Factory<T> m_factory;

    /**
     * Create an instance that will hold up to {@code idleCapacity} reusable objects.
     * @param idleCapacity Maximum number of idle objects to retain.
     * @param factory Factory callback used to manufacture new instances when the pool is empty.
     */
    public ObjectPool(int idleCapacity, Factory<T> factory)
    {
        m_idleCapacity = idleCapacity;
        m_factory = factory;
        // The idle capacity is also the initial list capacity. A negative value makes ArrayList
        // throw.
        m_objects = new ArrayList<>(idleCapacity);
    }

    /**
     * Get a configured instance from the pool, initializes a new instance using the supplied factory if necessary.
     * @return Useable instance of the parameterized type.
     */
    public synchronized T alloc()
    {
        if (m_objects.size() > 0)
        {
            // Taking from the end avoids shifting the list and reuses the most recently freed
            // object first.
            return m_objects.remove(m_objects.size() - 1);
        }
        return m_factory.create();
    }

    /**
     * Return an object to the pool.
     * @param object    Object to retain for reuse.
     */
    public synchronized void free(T object)
    {
        // Null is ignored, so callers may free an object they never obtained.
        if (object == null)
        {
            return;
        }

        // De-configure the object to release all its references, thereby allowing for GC if it is not kept for reuse.
        object.recycle();

        // When the pool is full the recycled object is dropped. Callers must free each object
        // once, since a repeated free would store it twice.
        if (m_objects.size() < m_idleCapacity)
        {
            m_objects.add(object);
        }
    }
}
