package com.cytefen.android.model;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.util.ReadWriteUpdateLock;

/**
 * Provides a base for the transaction implementation tht commits the results on end().  Computation time should be
 * spent in prepareCommit() and short-lived mallocs in cleanup().
 */
public abstract class StandardMemoryUpdater implements Transactional
{
    public final ReadWriteUpdateLock m_lock;

    public StandardMemoryUpdater(ReadWriteUpdateLock lock)
    {
        m_lock = lock;
    }

    @Override
    public final void init()
    {
        // Held until close(), so close() must follow init() even when end() is never reached.
        m_lock.updateLock().lock();
    }

    public void prepareCommit()
    {}

    @Override
    public final void end()
    {
        // do preparatory work without the lock
        prepareCommit();

        // run the commit with the write lock
        m_lock.writeLock().lock();
        // The write lock covers only commit() and is released even if commit() throws.
        try
        {
            commit();
        }
        finally
        {
            m_lock.writeLock().unlock();
        }
    }

    public abstract void commit();

    public void cleanup()
    {}

    @Override
    public final void close()
    {
        // cleanup() still runs under the update lock.
        cleanup();
        m_lock.updateLock().unlock();
    }
}
