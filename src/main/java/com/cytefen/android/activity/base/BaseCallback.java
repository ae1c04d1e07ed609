package com.cytefen.android.activity.base;

import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.smsheet.async.Callback;

/**
 * Base implementation of a callback which handles common exception scenarios
 * It is up to subclasses to implement logic appropriate for their context
 */
public abstract class BaseCallback implements Callback {
    /**
     * Clear UI indicating that work is in progress
     */
    public abstract void clearProgress();

    /**
     * Sets up UI required to login/re-login
     */
    public abstract void onServerUnauthorized(final CallException ex);

    /**
     * Called in place of onSuccess() if there were unhandled exceptions
     *
     * @param ex exception thrown during processing, can be null
     */
    public abstract void onUnhandledException(@Nullable final Throwable ex);

    /**
     * Callback that is fired when the server requires the Welcome Screen
     *
     * @return true if the event was handled
     */
    public abstract boolean onWelcomeScreenNeeded();

    /**
     * Called when the async operation completes successfully
     */
    public abstract void onSuccess();

    /**
     * Callback that is fired when the requested object was not found
     *
     * @return true if the event was handled; otherwise onUnhandledException() is called
     */
    public boolean onObjectNotFound() {
        return false;
    }

    /**
     * Callback that is fired when Road Block Screen needed
     */
    public boolean onRoadBlockScreenNeeded(final Throwable ex) {
        return false;
    }

    /**
     * Callback that is fired when a multi-factor one-time password is required.
     *
     * @param ex exception reported by the server.
     * @return true if the event was consumed by the implementer and further processing can be skipped.
     */
    public boolean onMfaOtpScreenNeeded(final Throwable ex) {
        return false;
    }

    @Override
    public final void onDone() {
        // Progress is cleared before any outcome handler runs, on completion, cancel and exception
        // alike.
        clearProgress();
        onSuccess();
    }

    @Override
    public final void onCancel() {
        clearProgress();
        // A cancel is reported as an unhandled exception with a null cause, so implementers must
        // accept null.
        onUnhandledException(null);
    }

    @Override
    public final void onException(final Throwable ex) {
        clearProgress();

        // Aborted operations are treated like a cancel and are not reported
        if (ex instanceof Transactional.AbortedException) {
            // Aborted work ends the same way as a cancel: null cause, no metrics report.
            onUnhandledException(null);
        } else {
            // Every other exception is reported to metrics, including ones a hook later consumes.
            AppController.getInstance().getMetricsReporter().reportException(ex, "async error");
            if (!handleException(ex)) {
                onUnhandledException(ex);
            }
        }
    }

    /**
     * Maps HTTP status plus API error code to a hook. Returns true only when that hook consumed
     * the event. A 401 always counts as handled, whatever its API code. Anything that is not a
     * CallException, and any unmatched pair, returns false.
     */
    public boolean handleException(final Throwable ex) {
        if (ex instanceof CallException) {
            final CallException ce = (CallException) ex;
            final int errorCode = ce.getHttpError();
            final int apiError = ce.getErrorCode();
            final boolean welcomeScreenNeeded = (errorCode == 400) &&
                    (apiError == 5347);

            if (errorCode == 401) {
                onServerUnauthorized(ce);
                return true;
            } else if ((errorCode == 404) &&
                    (apiError == 1006)) {
                return onObjectNotFound();
            } else if (welcomeScreenNeeded) {
                return onWelcomeScreenNeeded();
            } else if ((errorCode == 403) &&
                    (apiError == 1361)) {
                // Both 403 cases differ only by API error code. Any other 403 falls through to
                // false.
                return onRoadBlockScreenNeeded(ex);
            } else if ((errorCode == 403) &&
                    (apiError == 1362)) {
                return onMfaOtpScreenNeeded(ex);
            }
        }
        return false;
    }
}
