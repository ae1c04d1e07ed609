/*
 * Listener for the three ways an asynchronous task can end.
 */
package com.cytefen.smsheet.async;

public interface Callback {

  void onDone();

  void onException(Throwable exception);

  void onCancel();
}
