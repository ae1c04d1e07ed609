/*
 * Delivers one task outcome to a callback, choosing where it runs.
 */
package com.cytefen.smsheet.async;

public abstract class CallbackInvocation {

  public abstract void invokeOnDone();

  public abstract void invokeOnException(Throwable exception);

  public abstract void invokeOnCancel();
}
