/*
 * Delivers each task outcome to the Callback by posting it to an Android Handler, so it runs later
 * on that handler's looper thread.
 */
package com.cytefen.smsheet.async;

import android.os.Handler;

public final class HandlerCallbackInvocation extends CallbackInvocation {
  public final Handler m_handler;
  public final Callback m_callback;

  public HandlerCallbackInvocation(
    final Handler handler,
    final Callback callback
  ) {
    m_handler = handler;
    m_callback = callback;
  }

  @Override
  public void invokeOnDone() {
    m_handler.post(m_callback::onDone);
  }

  @Override
  public void invokeOnException(final Throwable t) {
    m_handler.post(() -> m_callback.onException(t));
  }

  @Override
  public void invokeOnCancel() {
    m_handler.post(m_callback::onCancel);
  }
}
