/*
 * Each submit wraps the callable in a DispatcherTask and stores it as pending, then
 * dispatchAvailable moves tasks into the running set while slots are granted and hands each to the
 * executor. When a task finishes, its done hook calls complete, which frees its slot or pending
 * entry and dispatches again. Shutdown only refuses new work. The queue counts as terminated once
 * both stores are empty, and waiters are woken from dispatchAvailable.
 */
package com.cytefen.smsheet.async;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class DispatcherQueue implements Dispatcher.Queue {
  public final Executor m_taskExecutor;
  public final RunningSet m_runningSet;
  public final PendingQueue m_pendingQueue;
  public final ReentrantLock m_lock;
  public final Condition m_terminatedCondition;
  public final AtomicBoolean m_shuttingDown;

  public DispatcherQueue(
    final Executor taskExecutor,
    final PendingQueue pendingQueue,
    final RunningSet runningSet
  ) {
    m_taskExecutor = taskExecutor;
    m_runningSet = runningSet;
    m_pendingQueue = pendingQueue;
    m_lock = new ReentrantLock();
    m_terminatedCondition = m_lock.newCondition();
    m_shuttingDown = new AtomicBoolean(false);
  }

  /**
   * The task yields null, and a failure is rethrown on the running thread instead of being kept in
   * the future.
   */
  @Override
  public void execute(final Runnable command) {
    doSubmit(Executors.callable(command, null), true);
  }

  @Override
  public <T> CallbackFuture<T> submit(final Callable<T> callable) {
    return doSubmit(callable, false);
  }

  @Override
  public CallbackFuture<?> submit(final Runnable runnable) {
    return doSubmit(Executors.callable(runnable), false);
  }

  /**
   * Tasks already queued still run; nothing is cancelled.
   */
  @Override
  public void shutdown() {
    m_shuttingDown.set(true);
  }

  @Override
  public boolean isShutdown() {
    return m_shuttingDown.get();
  }

  @Override
  public boolean isTerminated() {
    return m_shuttingDown.get()
      && m_pendingQueue.isEmpty()
      && m_runningSet.isEmpty();
  }

  /**
   * Returns false as soon as one wait times out before termination is seen; otherwise loops until
   * it is.
   */
  @Override
  public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
    while (!isTerminated()) {
      if (!waitForTermination(timeout, unit)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Called from a task's done hook once the task has finished, whether it ran or was cancelled
   * while still pending.
   */
  public void complete(final DispatcherTask task) {
    if (m_runningSet.remove(task) || m_pendingQueue.remove(task)) {
      // Only reaction should be to watch for more work.
      dispatchAvailable();
      return;
    }
    // A task cancelled between leaving the pending queue and joining the running set is in
    // neither; dispatchAvailable frees its slot once it has added it.
    if (task.isCancelled()) {
      return;
    }
    throw new IllegalStateException("unexpected task completion");
  }

  public final <T> CallbackFuture<T> doSubmit(final Callable<T> callable, final boolean crashOnException) {
    if (m_shuttingDown.get()) {
      throw new RejectedExecutionException();
    }

    // A coalescing pending store may return a task that is already waiting; then no new task is
    // made and the caller gets that one.
    DispatcherTask<T> task = m_pendingQueue.getExisting(callable);
    if (task == null) {
      task = new DispatcherTask<>(callable, this, crashOnException);
      m_pendingQueue.add(task);
    }

    dispatchAvailable();

    return task;
  }

  public final void dispatchAvailable() {
    for (; ; ) {
      // A slot is reserved before a task is taken, so a task leaving the pending store always has
      // a place to run; if none is pending, the finally block gives the slot back.
      RunReservation reservation = m_runningSet.reserveAdd();
      if (reservation == null) {
        // No free running slot.
        break;
      }
      try {
        DispatcherTask task = m_pendingQueue.removeFirst();
        if (task == null) {
          break;
        }

        m_runningSet.add(reservation, task);
        if (task.isCancelled()) {
          // Cancelled meanwhile: its completion may have missed it, so its slot is freed here.
          m_runningSet.remove(task);
        }
        submitTask(task);
      } finally {
        m_runningSet.closeReservation(reservation);
      }
    }

    // Wakes awaitTermination waiters once shutdown is set and both stores are empty.
    if (isTerminated()) {
      signalTermination();
    }
  }

  public final void submitTask(final DispatcherTask task) {
    try {
      m_taskExecutor.execute(task);
    } catch (RejectedExecutionException e) {
      try {
        // Recording the rejection completes the task, and its done hook then frees the running
        // slot through complete.
        task.setException(e);
      } catch (RuntimeException rethrown) {
        // The failure is already recorded in the task; it must not abort dispatching here.
      }
    }
  }

  public final void signalTermination() {
    m_lock.lock();
    try {
      m_terminatedCondition.signalAll();
    } finally {
      m_lock.unlock();
    }
  }

  public final boolean waitForTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
    m_lock.lock();
    try {
      // signalTermination takes the same lock, so a signal cannot slip in between this check and
      // the await.
      if (isTerminated()) {
        return true;
      }
      return m_terminatedCondition.await(timeout, unit);
    } finally {
      m_lock.unlock();
    }
  }

  public interface PendingQueue {
    <T> DispatcherTask<T> getExisting(Callable<T> callable);

    void add(DispatcherTask task);

    boolean remove(DispatcherTask task);

    DispatcherTask removeFirst();

    boolean isEmpty();
  }

  /**
   * reserveAdd claims a slot and add fills it with a task; closeReservation must follow every
   * granted reservation so that an unfilled slot is released.
   */
  public interface RunningSet {
    RunReservation reserveAdd();

    void add(RunReservation reservation, DispatcherTask task);

    boolean remove(DispatcherTask task);

    boolean isEmpty();

    void closeReservation(RunReservation reservation);
  }

  public interface RunReservation {
  }
}
