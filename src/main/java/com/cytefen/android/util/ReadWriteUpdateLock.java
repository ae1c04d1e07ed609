package com.cytefen.android.util;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *  A read/write lock with an additional update lock that can be promoted to exclusive writing and back.
 *
 * Like {@link ReentrantReadWriteLock} it supports multiple reader threads or a single writer thread.  In addition it
 * supports a single update thread that holds a read lock and which can be promoted to exclusive writing:
 *
 * <ol>
 *     <li>Upon successful acquisition of an update lock other reader threads may still read.  Attempts by other
 *     threads to acquire the update lock will block.</li>
 *     <li>When the update thread acquires the write lock, its read locks are released first and re-acquired once the
 *     write lock is released.</li>
 * </ol>
 */
public final class ReadWriteUpdateLock
{
    /**
     *  Name used in exception messages.
     */
    public final String m_name;

    /**
     *  The main read/write lock.
     */
    public final ReentrantReadWriteLock m_mainLock;

    /**
     *  A guard to ensure serial entry to the upgrade logic.  Guards a second update lock.
     */
    public final ReentrantLock m_updateGuard;

    /**
     *  The update lock implementation.
     */
    public final UpdateLockImpl m_updateLock;

    /**
     *  The write lock implementation.
     */
    public final WriteLockImpl m_writeLock;

    /**
     *   Number of read locks held by current update thread.  Maintained for the purposes of downgrade.
     */
    public int m_updateReadHoldCount;

    /**
     * Creates a new lock.
     *
     * @param name Name to be displayed on error.
     */
    public ReadWriteUpdateLock(String name)
    {
        m_name = name;
        // Both locks are fair, so waiting threads acquire roughly in arrival order and a stream of
        // readers cannot starve a waiting writer.
        m_mainLock = new ReentrantReadWriteLock(true);
        m_updateGuard = new ReentrantLock(true);
        m_updateLock = new UpdateLockImpl();
        m_writeLock = new WriteLockImpl();
    }

    /**
     * Returns the read lock.
     *
     * @return The read lock associated with this instance.
     */
    public Lock readLock()
    {
        return m_mainLock.readLock();
    }

    /**
     *  Returns the write lock.  If the update lock is held by the current thread then the lock will be promoted
     * to write.
     *
     * @return The write lock associated with this instance.
     */
    public Lock writeLock()
    {
        return m_writeLock;
    }

    /**
     *  Returns the update lock.  Acquisition will always block if another thread holds the update lock.
     *
     * @return The update lock associated with this instance.
     */
    public Lock updateLock()
    {
        return m_updateLock;
    }

    /**
     * Raises an exception if the current thread holds this lock in neither read nor write mode.
     */
    public void ensureLocked()
    {
        // Read holds taken through the update lock count here, so an update holder passes.
        if  (m_mainLock.getReadHoldCount() == 0 && !m_mainLock.isWriteLockedByCurrentThread())
        {
            throw new IllegalStateException(m_name + " lock must be acquired");
        }
    }

    /**
     * Raises an exception if the current thread does not hold this lock in write mode.
     */
    public void ensureWriteLocked()
    {
        if (!m_mainLock.isWriteLockedByCurrentThread())
        {
            throw new IllegalStateException(m_name + " write lock must be acquired");
        }
    }

    /**
     *  Update lock implementation.
     */
    public final class UpdateLockImpl implements Lock
    {
        @Override
        public void lock()
        {
            // Guard first, then read lock, so only one update holder exists and a thread waiting
            // on the guard holds no read lock. unlock releases in reverse order.
            m_updateGuard.lock();
            m_mainLock.readLock().lock();
        }

        @Override public void unlock()
        {
            m_mainLock.readLock().unlock();
            m_updateGuard.unlock();
        }

        @Override public void lockInterruptibly() throws InterruptedException
        {
            m_updateGuard.lockInterruptibly();

            try
            {
                m_mainLock.readLock().lockInterruptibly();
            }
            catch (InterruptedException e)
            {
                // Releases the guard so a failed acquisition leaves nothing held.
                m_updateGuard.unlock();

                throw e;
            }
        }

        @Override public boolean tryLock()
        {
            if (!m_updateGuard.tryLock())
            {
                return false;
            }

            if (!m_mainLock.readLock().tryLock())
            {
                m_updateGuard.unlock();

                return false;
            }

            return true;
        }

        @Override public boolean tryLock(long time, TimeUnit timeUnit) throws InterruptedException
        {
            // One time budget covers both acquisitions: with 100 ms given and 30 ms spent on the
            // guard, the read lock gets 70 ms.
            long startMS = SystemClock.uptimeMillis();

            if (!m_updateGuard.tryLock(time, timeUnit))
            {
                return false;
            }

            long elapsedMS = SystemClock.uptimeMillis() - startMS;

            // toMillis truncates, so a timeout under one millisecond leaves 0 and returns false
            // once the guard is taken.
            long remainingTimeMS = timeUnit.toMillis(time) - elapsedMS;

            if (remainingTimeMS <= 0)
            {
                // No more time left for read lock acquisition.

                m_updateGuard.unlock();

                return false;
            }

            if (!m_mainLock.readLock().tryLock(remainingTimeMS, TimeUnit.MILLISECONDS))
            {
                m_updateGuard.unlock();

                return false;
            }

            return true;
        }

        @Override public Condition newCondition()
        {
            // Conditions are not supported by either lock.
            throw new UnsupportedOperationException("this lock does not support conditions");
        }
    }

    /**
     *  Write lock implementation.  Performs lock promotion as needed.
     */
    public final class WriteLockImpl implements Lock
    {
        @Override public void lock()
        {
            // Promotion must come first because the main lock cannot upgrade a held read lock, and
            // waiting for the write lock would block forever. The upgrade is not atomic: another
            // writer may run between releasing the reads and taking the write lock.
            promoteFromUpdateIfHeld();
            m_mainLock.writeLock().lock();
        }

        @Override
        public void unlock()
        {
            // The write lock is released before the reads are re-acquired, so other writers may
            // get in during that gap as well.
            m_mainLock.writeLock().unlock();

            demoteToUpdateIfHeld();
        }

        @Override public void lockInterruptibly() throws InterruptedException
        {
            promoteFromUpdateIfHeld();

            try
            {
                m_mainLock.writeLock().lockInterruptibly();
            }
            catch (InterruptedException e)
            {
                // Restore promotion as acquisition did not come as requested.
                demoteToUpdateIfHeld();

                throw e;
            }
        }

        @Override public boolean tryLock()
        {
            promoteFromUpdateIfHeld();

            if (!m_mainLock.writeLock().tryLock())
            {
                // Restore promotion as acquisition did not come as requested.
                demoteToUpdateIfHeld();

                return false;
            }

            return true;
        }

        @Override public boolean tryLock(long time, TimeUnit timeUnit) throws InterruptedException
        {
            promoteFromUpdateIfHeld();

            if (!m_mainLock.writeLock().tryLock(time, timeUnit))
            {
                // Restore promotion as acquisition did not come as requested.
                demoteToUpdateIfHeld();

                return false;
            }

            return true;
        }

        @Override public Condition newCondition()
        {
            throw new UnsupportedOperationException("this lock does not support conditions");
        }

        /**
         *  If the update lock is held by the current thread, releases all of its read locks so the write lock can be
         * acquired.
         */
        public final void promoteFromUpdateIfHeld()
        {
            // Only the update holder is promoted; a plain reader calling writeLock keeps its read
            // locks and will block waiting for the write lock.
            if (m_updateGuard.isHeldByCurrentThread() && !m_mainLock.isWriteLockedByCurrentThread())
            {
                // Release the read locks as the main lock cannot upgrade a read lock to a write lock.

                m_updateReadHoldCount = m_mainLock.getReadHoldCount();

                for (int i = 0; i < m_updateReadHoldCount; ++i)
                {
                    m_mainLock.readLock().unlock();
                }
            }
        }

        /**
         *  If the update lock is held by the current thread, re-acquires the read locks released on promotion.
         */
        public final void demoteToUpdateIfHeld()
        {
            if (m_updateGuard.isHeldByCurrentThread() && !m_mainLock.isWriteLockedByCurrentThread())
            {
                // Return back to the read locks we had, so that the update lock can still be released.

                for (int i = 0; i < m_updateReadHoldCount; ++i)
                {
                    m_mainLock.readLock().lock();
                }

                // Reset so a demotion without a matching promotion re-acquires nothing.
                m_updateReadHoldCount = 0;
            }
        }
    }
}
