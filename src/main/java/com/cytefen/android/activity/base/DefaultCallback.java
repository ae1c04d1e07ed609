package com.cytefen.android.activity.base;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Base implementation of a callback which handles common exception scenarios
 */
public abstract class DefaultCallback<T> extends BaseCallback {
    public final CallbackFuture<? extends T> m_future;
    public final CytefenActivity m_holder;

    public DefaultCallback(final CytefenActivity holder, final CallbackFuture<? extends T> future) {
        m_holder = holder;
        m_future = future;
    }

    @Override
    public final void onSuccess() {
        // Only reached through onDone, after the async work has finished, so the result is
        // expected to be available at once.
        onSuccess(AsyncUtil.getGuaranteedImmediateSuccess(m_future));
    }

    /**
     * Called when the async operation completes successfully
     *
     * @param value result of the async call
     */
    public abstract void onSuccess(final T value);

    /**
     * Called in place of onSuccess() if there were unhandled exceptions
     *
     * @param ex exception thrown during processing, can be null
     */
    public void onFailure(@Nullable final Throwable ex) { }

    /**
     * Callback that is fired when Welcome Screen is/was required
     */
    @Override
    public boolean onWelcomeScreenNeeded() {
        // Always reports the event as handled. The logout is not started here but from the
        // callback handed to errorAlert.
        m_holder.errorAlert(m_holder.getActivity().getString(R.string.welcome_error_login_again),
                () -> AppController.getInstance().getLoginStateController()
                        .initiateLogout(m_holder.getActivity(), 4));
        return true;
    }

    /**
     * Callback that is fired when Road Block Screen is/was required
     */
    @CallSuper
    @Override
    public boolean onRoadBlockScreenNeeded(final Throwable ex) {
        // Bridges to the no-argument overload, which subclasses override. Its default of false
        // leaves the error unhandled.
        return onRoadBlockScreenNeeded();
    }

    @Override
    public boolean onMfaOtpScreenNeeded(Throwable ex) {
        return onMfaOtpScreenNeeded();
    }

    /**
     * Callback that is fired when Road Block Screen is/was required
     *
     * @return true if implementer consumed the request and handled the road block
     */
    public boolean onRoadBlockScreenNeeded() {
        return false;
    }

    /**
     * Callback that is fired when a multi-factor one-time password is required.
     *
     * @return true if the event was consumed by the implementer and further processing can be skipped.
     */
    public boolean onMfaOtpScreenNeeded() {
        return false;
    }

    @CallSuper
    @Override
    public void onUnhandledException(@Nullable final Throwable ex) {
        // A null cause, from a cancel or an aborted operation, reaches onFailure without an alert.
        // A real exception defers onFailure into the alert's callback.
        if (ex == null) {
            onFailure(ex);
        } else {
            m_holder.errorAlert(getErrorMessage(ex), () -> onFailure(ex));
        }
    }

    @VisibleForTesting
    public String getErrorMessage(final Throwable ex) {
        return ErrorUtil.getErrorMessage(m_holder.getActivity(), ex);
    }

    @Override
    public void onServerUnauthorized(final CallException ex) {
        // 2001: the user's account is locked out
        if (ex.getErrorCode() == 2001) {
            // A locked account is handed to the holder. Every other 401 logs out and then closes
            // this activity.
            m_holder.onAccountLocked(ex);
        } else {
            final CytefenActivity holder = m_holder;
            final AppCompatActivity activity = holder.getActivity();
            final AppController application = AppController.getInstance();

            // Logout is started with the activity before the activity is finished.
            application.getLoginStateController().initiateLogout(activity, 3);

            holder.getActivity().finish();
        }
    }

    @CallSuper
    @Override
    public boolean onObjectNotFound() {
        return false;
    }
}
