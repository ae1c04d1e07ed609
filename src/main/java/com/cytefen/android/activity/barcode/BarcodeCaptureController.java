/*
 * Runs a fullscreen, portrait-locked camera screen that reads one barcode and hands it to a
 * Listener. The host calls onCreate, then createView, then onStart; once the camera permission is
 * held, a lifecycle observer is registered so each activity resume builds and starts a new
 * BarcodeCapture and each pause releases it. The capture callback reports the first barcode, flash
 * and auto-capture toggles, or failures, and both a success and a failure end with the listener's
 * finish. onDestroy restores the saved orientation and system UI flags, removes the observer and
 * drops its references to the host, owner, listener, view and capture.
 */
package com.cytefen.android.activity.barcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.barcode.BarcodeCapture;
import com.cytefen.android.barcode.ui.CameraCaptureView;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.Assume;

import kotlinx.coroutines.CoroutineScope;

/**
 * Controller class for barcode capture.
 */
public final class BarcodeCaptureController implements ViewController, ViewControllerWithPermissions {

    /**
     * Stores the flash and auto-capture choices, read when each capture is built and written when
     * the user toggles them.
     */
    public final SharedPreferencesManager m_sharedPreferences;

    public CytefenActivity m_owner;
    public ViewControllerHost m_host;
    public CameraCaptureView m_view;

    public Listener m_listener;

    public BarcodeCapture m_barcodeCapture;

    /**
     * Never reset, so at most one barcode reaches the listener over this controller's lifetime,
     * even across pause and resume.
     */
    public boolean m_barcodeCaptured;

    /**
     * Orientation and system UI flags from before fullscreen was first enabled; meaningful only
     * while m_previousStateSaved is true.
     */
    public int m_previousOrientation;
    public int m_previousUiVisibility;
    private boolean m_previousStateSaved;


    /**
     * The listener may be null here, but cancelBarcodeScan and the success callback pass it
     * through Assume.notNull before using it.
     */
    public BarcodeCaptureController(@Nullable Listener listener) {
        m_sharedPreferences = AppController.getInstance().getSharedPreferences();
        m_listener = listener;
    }

    @Override
    public void onCreate(@NonNull CytefenActivity owner, @NonNull ViewControllerHost host) {
        m_owner = owner;
        m_host = host;
    }

    @Override
    public View createView(@NonNull ViewGroup fragmentRootView) {
        m_view = new CameraCaptureView(getActivity());
        return m_view;
    }

    @Override
    public void onStart() {
        // The initialization of barcode capture is deferred until onResume.
        if (!Assume.notNull(m_host).obtainPermissions(Permitter.PERMISSION_REQUEST_CAMERA, null)) {
            // When the permission is not held yet, the observer is added later in
            // onPermissionsGranted instead.
            return;
        }

        ((LifecycleOwner)getActivity()).getLifecycle().addObserver(m_activityLifecycleObserver);
    }

    public final void onActivityResumed() {
        initializeAndStartBarcodeCapture();
    }

    /**
     * Releases and nulls the capture on each pause so onDestroy does not release it again; the
     * next resume builds a fresh one.
     */
    public final void onActivityPaused() {
        if (m_barcodeCapture != null) {
            m_barcodeCapture.release();
            m_barcodeCapture = null;
        }
    }

    /**
     * Created once as a field so the same instance can be added on start or on permission grant
     * and removed in onDestroy.
     */
    public final LifecycleObserver m_activityLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner lifecycleOwner) {
            onActivityResumed();
        }

        @Override
        public void onPause(LifecycleOwner lifecycleOwner) {
            onActivityPaused();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onDestroy(boolean configurationChangeDestroy) {
        // Runs first, while m_owner is still set, because it reaches the activity through
        // getActivity.
        disableLockedFullscreen();

        ((LifecycleOwner)getActivity()).getLifecycle().removeObserver(m_activityLifecycleObserver);

        // Release the barcode capture.
        if (m_barcodeCapture != null) {
            m_barcodeCapture.release();
            m_barcodeCapture = null;
        }

        if (m_host != null) {
            // Invalidate the action bar and the options menu.
            m_host.invalidateActionBar();
            m_host.invalidateOptionsMenu();
            m_host = null;
        }

        m_owner = null;
        m_listener = null;
        m_view = null;
    }

    @Override
    public boolean onBackPressed() {
        // Back counts as a cancelled scan for metrics and then takes the same onCancel and finish
        // path as a permission refusal.
        MetricsEvents.makeUIAction(Action.BARCODE_SCAN_CANCELLED).report();
        cancelBarcodeScan();
        return true;
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // Hides the action bar so the camera preview takes the whole screen.
        return new ActionBarState.Builder().setVisibility(false).create();
    }

    @Override
    public boolean onPermissionsGranted(@NonNull PermissionDescriptor descriptor, @Nullable Bundle permissionRequestInfo) {
        // Only the camera request is handled here; any other descriptor returns false.
        if (descriptor == Permitter.PERMISSION_REQUEST_CAMERA) {
            // The initialization of barcode capture is deferred until onResume.
            ((LifecycleOwner)getActivity()).getLifecycle().addObserver(m_activityLifecycleObserver);
            return true;
        }
        return false;
    }

    @Override
    public void onPermissionsDenied(@NonNull PermissionDescriptor descriptor, @Nullable Bundle permissionRequestInfo) {
        cancelBarcodeScan();
    }

    @Override
    public void onPermissionsTooManyRequests(@NonNull PermissionDescriptor descriptor, @Nullable Bundle permissionRequestInfo) {
        cancelBarcodeScan();
    }

    public final void cancelBarcodeScan() {
        // onCancel is called before finish, matching the listener contract that cancellation
        // precedes completion.
        Assume.notNull(m_listener).onCancel();
        m_listener.finish();
    }

    public final void initializeAndStartBarcodeCapture() {
        // Invalidate the action bar and the options menu.
        Assume.notNull(m_host).invalidateActionBar();
        m_host.invalidateOptionsMenu();

        // Make the activity fullscreen.
        enablePortraitLockedFullscreen();

        // Use the callback for handling the failure situations.
        m_barcodeCapture = new BarcodeCapture(
                (CoroutineScope) Assume.notNull(m_owner), m_sharedPreferences.getUseFlashForBarcodeScan(),
                m_sharedPreferences.getUseAutoCaptureForBarcodeScan(),
                new BarcodeCapture.Callback() {
                    @Override
                    public CameraCaptureView getCaptureView() {
                        return Assume.notNull(m_view);
                    }

                    @Override
                    public void onSuccess(@NonNull Barcode barcode) {
                        // Only the first detected barcode is delivered to the listener.
                        if (m_barcodeCaptured) {
                            return;
                        }
                        // Set before the listener is called, so any later onSuccess returns at the
                        // check above.
                        m_barcodeCaptured = true;

                        MetricsEvents.makeUIAction(Action.BARCODE_SCAN_SUCCESS).report();
                        Assume.notNull(m_listener).onCaptureSucceeded(barcode);
                        m_listener.finish();
                    }

                    @Override
                    public void onFailure(BarcodeCapture.Callback.Failure failure, @Nullable Integer errorCode) {
                        // Every listed failure ends at cancelBarcodeScan below; a failure value
                        // not listed throws before reaching it.
                        switch (failure) {
                            case CAMERA_NOT_FOUND: {
                                Toast.makeText(getActivity(), R.string.barcode_camera_not_found, Toast.LENGTH_LONG).show();
                                break;
                            }
                            case MISSING_OCR_LIBS: {
                                // Report it in order to detect if it happens.
                                MetricsReporter.getInstance().reportException(new Exception(), "Can't start barcode detector due to missing vision dependencies.");
                                Toast.makeText(getActivity(), R.string.barcode_ocr_missing_general, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // This case has no break, so after the dialog control falls into the
                            // SECURITY_EXCEPTION case and its break, then the scan is cancelled.
                            case MISSING_PLAY_SERVICES: {
                                // Show the error dialog to resolve the issue. There is none for
                                // a code the user cannot resolve.
                                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), Assume.notNull(errorCode), 100);
                                if (errorDialog != null) {
                                    errorDialog.show();
                                }
                            }
                            case SECURITY_EXCEPTION: {
                                // NoOp, just cancel the barcode scan at the end of this method.
                            }
                            break;
                            default: {
                                throw new IllegalStateException("unexpected failure code");
                            }
                        }

                        cancelBarcodeScan();
                    }

                    @Override
                    public void onAutoCaptureEnabledChanged(boolean enabled) {
                        // Persisting the toggle makes the BarcodeCapture built on the next resume
                        // start with the same setting.
                        m_sharedPreferences.setUseAutoCaptureForBarcodeScan(enabled);
                    }

                    @Override
                    public void onFlashEnabledChanged(boolean enabled) {
                        m_sharedPreferences.setUseFlashForBarcodeScan(enabled);
                    }
                }
        );
        // Started after being assigned to m_barcodeCapture, so a later pause finds and releases
        // it.
        m_barcodeCapture.startCapture();

        MetricsEvents.makeUIAction(Action.BARCODE_SCAN_ACTIVATED).report();
    }

    public final void enablePortraitLockedFullscreen() {
        Activity activity = getActivity();
        View decorView = activity.getWindow().getDecorView();

        // Saved only once, so a second resume does not overwrite the original state with the
        // fullscreen flags already applied.
        if (!m_previousStateSaved) {
            m_previousOrientation = activity.getRequestedOrientation();
            m_previousUiVisibility = decorView.getSystemUiVisibility();
            m_previousStateSaved = true;
        }

        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The light navigation bar flag exists from API 27 (O_MR1), so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Replaces all previous system UI flags with these rather than adding to them.
        decorView.setSystemUiVisibility(uiFlags);
    }

    public final void disableLockedFullscreen() {
        // Does nothing unless fullscreen was enabled, so onDestroy before any resume leaves the
        // activity as it was; clearing the flag lets a later enable save fresh state.
        if (!m_previousStateSaved) {
            return;
        }
        m_previousStateSaved = false;
        getActivity().setRequestedOrientation(m_previousOrientation);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(m_previousUiVisibility);
    }

    /**
     * Reaches the activity through m_owner, which is set in onCreate and cleared in onDestroy, so
     * it is meant for use only between those two calls.
     */
    private Activity getActivity() {
        return Assume.notNull(m_owner).getActivity();
    }

    /**
     * Listener which is called on certain actions or barcode capture callback.
     */
    public interface Listener {
        /**
         * Called when a scan is successfully captured and the {@link Barcode} is available.
         */
        void onCaptureSucceeded(@NonNull Barcode barcode);

        /**
         * Called when the scan is cancelled before {@link #onCaptureSucceeded}.
         */
        default void onCancel() { }

        /**
         * Called when the barcode capture is done, after a capture or a cancellation.
         */
        void finish();
    }
}
