/*
 * Delivers each task outcome to the Callback by queuing a call on the given dispatcher queue, so
 * the callback runs on that queue's thread rather than the completing one.
 */
package com.cytefen.smsheet.async;

public final class DispatcherQueueCallbackInvocation extends CallbackInvocation {
  public final Dispatcher.Queue m_queue;
  public final Callback m_callback;

  public DispatcherQueueCallbackInvocation(
    final Dispatcher.Queue queue,
    final Callback callback
  ) {
    m_queue = queue;
    m_callback = callback;
  }

  @Override
  public void invokeOnDone() {
    m_queue.execute(m_callback::onDone);
  }

  @Override
  public void invokeOnException(final Throwable exception) {
    m_queue.execute(() -> m_callback.onException(exception));
  }

  @Override
  public void invokeOnCancel() {
    m_queue.execute(m_callback::onCancel);
  }
}
