/*
 * Links a CallbackTask to the DispatcherQueue that scheduled it. On completion the task reports
 * back so the queue frees its slot and dispatches more. For execute-style tasks, a recorded
 * failure is rethrown on the thread that recorded it.
 */
package com.cytefen.smsheet.async;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatcherTask<T> extends CallbackTask<T> {
  public final AtomicReference<DispatcherQueue> m_ownerQueue;
  public final boolean m_crashOnException;

  public DispatcherTask(
    final Callable<T> callable,
    final DispatcherQueue ownerQueue,
    final boolean crashOnException
  ) {
    super(callable);
    m_ownerQueue = new AtomicReference<>(ownerQueue);
    m_crashOnException = crashOnException;
  }

  @Override
  public void done() {
    super.done();
    // Clearing the owner atomically means a repeated done call finds null and never reports to the
    // queue twice.
    DispatcherQueue queue = m_ownerQueue.getAndSet(null);
    if (queue != null) {
      queue.complete(this);
    }
  }

  @Override
  public void setException(final Throwable t) {
    super.setException(t);
    if (m_crashOnException) {
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw new RuntimeException(t);
    }
  }
}
