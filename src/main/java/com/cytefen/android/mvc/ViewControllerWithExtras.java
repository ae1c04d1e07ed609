package com.cytefen.android.mvc;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.MainThread;

/**
 * Allows implementing some additional things like key events, touch events, etc
 */
public interface ViewControllerWithExtras {

    /**
     * Runs onKeyDown event on the view controller
     *
     * @param keyCode code of the key being pressed
     * @param event KeyEvent instance
     * @return true if the key event was handled, else false
     */
    @MainThread
    default boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving this unoverridden gives the same result as a controller without this interface:
        // the delegate returns false.
        return false;
    }

    /**
     * Runs dispatchTouchEvent on the view controller
     *
     * @param event MotionEvent instance
     * @return true if the touch event was handled, else false
     */
    @MainThread
    default boolean dispatchTouchEvent(MotionEvent event) {
        // Default false, matching what ViewControllerDelegate returns for controllers that do not
        // implement this interface.
        return false;
    }

    /**
     * Runs onConfigurationChanged event on the view controller
     *
     * @param newConfig information about device's new configuration
     */
    @MainThread
    default void onConfigurationChanged(Configuration newConfig) {
    }
}
