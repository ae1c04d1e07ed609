package com.cytefen.android.util;

import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;
import java.util.concurrent.Future;

/**
 *   Tracks the state of a callback which will update a model on completion thus needing special handling as the model
 * may be updated and no longer need the call, or cancelled.
 *
 * Only the most recently set call dispatches to its receiver; results of superseded or detached calls are dropped.
 */
public final class PendingModelCall
{
    /**
     *  The callback factory to use to generate callbacks for the call.
     */
    final public CallbackFactory m_callbackFactory;

    /**
     *  Flags controlling behavior.
     */
    final public EnumSet<Option> m_options;

    /**
     *  The current pending call if any.
     */
    public CallbackFuture<?> m_futureResult;

    /**
     *  Flags control the behavior.
     */
    public enum Option
    {
        /**
         *   A pending call is cancelled when a new one replaces it.
         */
        CancelOnReset;
    }

    /**
     * The set is stored as given, not copied, so later changes to it change how setCurrent
     * behaves.
     */
    public PendingModelCall(CallbackFactory callbackFactory, EnumSet<Option> options)
    {
        m_callbackFactory = callbackFactory;
        m_options = options;
    }

    /**
     *  Replaces the pending call with the current one and schedules invocation of the callback.
     *
     * @param futureResult The future resulting from the call.
     * @param callback The callback to be invoked at completion, if the call is still the current one.
     */
    synchronized public void setCurrent(final CallbackFuture<?> futureResult, final Callback callback)
    {
        // Without CancelOnReset the earlier call keeps running, but its result is still dropped
        // because the identity check below fails once the field is replaced.
        if (m_futureResult != null && (m_options.contains(Option.CancelOnReset)))
        {
            // Cancel any prior operation.
            m_futureResult.cancel(true);
        }

        // New operation -- stash.
        m_futureResult = futureResult;

        // Provide a callback gated by whether the operation has been reset in the interim.
        futureResult.addCallback(
            m_callbackFactory.createCallback(
                new Callback()
                {
                    @Override
                    public void onDone()
                    {
                        // Locks the outer instance, so the receiver's callback runs while this
                        // lock is held and can safely call setCurrent or detach.
                        synchronized (PendingModelCall.this)
                        {
                            // Compares identity against the future captured by this setCurrent; a
                            // later setCurrent, detach or detachAndCancel makes this false and the
                            // result is silently dropped.
                            if (m_futureResult == futureResult)
                            {
                                // Cleared before dispatch so a new call set from inside the
                                // receiver's callback is not wiped out afterwards.
                                m_futureResult = null;

                                // Not been superseded.  Dispatch to receiver.
                                callback.onDone();
                            }
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        synchronized (PendingModelCall.this)
                        {
                            if (m_futureResult == futureResult)
                            {
                                m_futureResult = null;

                                // Not been superseded.  Dispatch cancel to receiver.
                                callback.onCancel();
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable ex)
                    {
                        synchronized (PendingModelCall.this)
                        {
                            if (m_futureResult == futureResult)
                            {
                                m_futureResult = null;

                                // Not been superseded.  Dispatch exception to receiver.
                                callback.onException(ex);
                            }
                        }
                    }
                }));
    }

    /**
     * Cancels current call.
     */
    @Deprecated
    synchronized public void cancel() {
        detachAndCancel();
    }

    /**
     * Signals the current invocation so that if any callback is scheduled after this point it will not be invoked.
     */
    synchronized public void detachAndCancel()
    {
        if (m_futureResult != null)
        {
            // Any further dispatch for this call is no longer needed.

            Future<?> futureResult = m_futureResult;

            // Cleared before cancelling so the cancel notification for this future fails the
            // identity check and the receiver gets no onCancel.
            m_futureResult = null;

            futureResult.cancel(true);
        }
    }

    /**
     *  Detaches from the current call, if any, and returns the future.
     *
     * @return The future operation associated with the current call, or null if none.
     */
    synchronized public CallbackFuture<?> detach()
    {
        // Does not cancel; the caller takes over the future, and its completion will no longer
        // reach the receiver.
        CallbackFuture<?> futureResult = m_futureResult;

        m_futureResult = null;

        return futureResult;
    }

    /**
     * Cancels the current call without clearing the pending call.
     */
    synchronized public void cancelCall()
    {
        // The field stays set, so any onCancel delivered for this future still passes the identity
        // check and reaches the receiver.
        if (m_futureResult != null)
        {
            m_futureResult.cancel(true);
        }
    }
}
