package com.cytefen.android.util;

import androidx.annotation.NonNull;

import com.cytefen.android.logger.Logger;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A collection of listeners. Using this class protects you from issues with notifying the
 * listeners when they decide to change the set of listeners while being notified (e.g., by
 * removing themselves).
 * <p>The listeners in this class are maintained in a reference-counted set, so addListener()
 * may be used to set a commonly used listener without knowing the internals of the container,
 * and only remove the listener if it was set by the current context (e.g., on stop()).</p>
 * <p> Exceptions thrown from listeners are logged, and the last one is re-thrown </p>
 * @param <Listener> Type of the listener (e.g. Runnable)
 */
public final class ListenerSet<Listener>
{
    /**
     * Listener callback box for invoking listeners.
     * @param <Listener> Generic type.
     */
    public interface ListenerCall<Listener>
    {
        /**
         * Relay a listener callback from the delivery thread.
         * @param listener The listener to callback.
         */
        void executeOn(Listener listener);
    }

    /**
     * Registered listeners and their reference counts.
     */
    @NonNull public final TObjectIntMap<Listener> m_listeners = new TObjectIntHashMap<>();

    /**
     * Cached iteration array, reused between notifications.
     * <p>WARNING: The entries of the cached array are nulled while idle to avoid holding old references.
     */
    @NonNull public final AtomicReference<Listener[]> m_cachedIterationList = new AtomicReference<>();

    /**
     * Add a listener to the set.
     * @param listener  Listener to add. Will not add a second copy of the listener, but will
     *                  increase its reference count.
     * @return True if the listener is newly added to the set.
     */
    public boolean addListener(@NonNull Listener listener)
    {
        synchronized (m_listeners)
        {
            return m_listeners.adjustOrPutValue(listener, 1, 1) == 1;
        }
    }

    /**
     * Remove the listener from the set. If the helper holds more than one reference to the listener
     * it will remain after the removal.
     * @param listener  Listener to remove.
     * @return Returns true if the listener has been removed as a result of this operation.
     * False indicates the listener is still valid, and will continue to be called.
     */
    public boolean removeListener(@NonNull Listener listener)
    {
        synchronized (m_listeners)
        {
            // A listener that was never added gets -1 inserted here. That still reaches the
            // removal below and returns true, so nothing is left behind.
            int references = m_listeners.adjustOrPutValue(listener, -1, -1);
            if (references > 0)
            {
                return false;
            }

            // Delete the listener entirely only when it is reduced to zero.
            m_listeners.remove(listener);
        }
        return true;
    }

    /**
     * Is the listener set empty?
     * @return True if so.
     */
    public boolean isEmpty()
    {
        synchronized (m_listeners)
        {
            return m_listeners.isEmpty();
        }
    }

    /**
     * Invoke the target listeners, calling executeOn() of the call object on each listener in the set.
     * @param call A helper object to relay listener information from the delivery thread. The
     * proxy avoids the need to multiply implement each listener type.
     */
    public void forEachListener(@NonNull ListenerCall<Listener> call)
    {
        // Takes the cached array atomically. A concurrent or reentrant call then sees null and
        // builds its own array instead of sharing one that is being iterated.
        Listener[] iterationList = m_cachedIterationList.getAndSet(null);
        try
        {
            if (iterationList == null)
            {
                // A zero-length array gives keys() no room, so it returns a new array holding the
                // listeners.
                iterationList = emptyArray();
            }

            int size;
            synchronized (m_listeners)
            {
                // Size and keys are read under one lock so the count matches the snapshot.
                // Listeners run after the lock is released, so they may add or remove listeners.
                size = m_listeners.size();
                iterationList = m_listeners.keys(iterationList);
            }

            // The array may be longer than the number of listeners; only the first size entries are used.
            callListeners(iterationList, size, call);
        }
        finally
        {
            if (iterationList != null)
            {
                // While the iteration list is being reused, ensure its contents aren't holding
                // references to the old set of listeners.
                for (int ii = 0; ii < iterationList.length; ++ii)
                {
                    iterationList[ii] = null;
                }
            }
            // Only one array is cached. After nested calls, whichever call finishes last decides
            // which array is kept.
            m_cachedIterationList.set(iterationList);
        }
    }

    /**
     * Every listener is called even if earlier ones throw. Each superseded RuntimeException is
     * logged, and only the last one is rethrown after the loop. Errors and checked exceptions are
     * not caught.
     */
    public void callListeners(Listener[] iterationList, int size, ListenerCall<Listener> call)
    {
        RuntimeException lastException = null;
        for (int ii = 0; ii < size; ++ii)
        {
            try
            {
                call.executeOn(iterationList[ii]);
            }
            catch (RuntimeException ex)
            {
                if (lastException != null)
                {
                    Logger.e(lastException, "exception calling listener");
                }
                lastException = ex;
            }
        }
        if (lastException != null)
        {
            throw lastException;
        }
    }

    /**
     * Zero length, so sharing one instance across all sets never exposes entries.
     */
    public static final Object[] s_emptyArray = {};

    @NonNull
    @SuppressWarnings("unchecked")
    public Listener[] emptyArray()
    {
        // The runtime type is Object[]. Inside this class Listener erases to Object, so the cast
        // does not fail here.
        return (Listener[]) s_emptyArray;
    }
}
