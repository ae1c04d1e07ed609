/*
 * Forwards ViewController callbacks to whatever getController returns, re-reading it on every
 * call, so a swapped controller takes effect at once. With no controller, each forward becomes a
 * no-op, false or null. The key, touch and configuration calls reach only controllers that also
 * implement ViewControllerWithExtras; others get false or nothing.
 */
package com.cytefen.android.framework.legacymvc;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ViewControllerDelegate {

    default void reportMetricsScreen() {
        ViewController controller = getController();
        if (controller != null) {
            controller.reportMetricsScreen();
        }
    }

    default boolean onBackPressed() {
        ViewController controller = getController();
        // Short-circuits, so a null controller reports the back press as not handled.
        return controller != null && controller.onBackPressed();
    }

    default ActionBarState onActionBarUpdate() {
        ViewController controller = getController();
        // Null when there is no controller, so callers must handle a missing ActionBarState.
        return (controller != null) ? controller.onActionBarUpdate() : null;
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
        ViewController controller = getController();
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ViewControllerWithExtras default methods invocation

    default boolean onKeyDown(int keyCode, KeyEvent event) {
        ViewController controller = getController();
        // instanceof is false for null, so this one test covers both a missing controller and one
        // without extras.
        return controller instanceof ViewControllerWithExtras && ((ViewControllerWithExtras)controller).onKeyDown(keyCode, event);
    }

    default boolean dispatchTouchEvent(MotionEvent event) {
        ViewController controller = getController();
        return controller instanceof ViewControllerWithExtras && ((ViewControllerWithExtras)controller).dispatchTouchEvent(event);
    }

    default void onConfigurationChanged(Configuration newConfig) {
        ViewController controller = getController();
        if (controller instanceof ViewControllerWithExtras) {
            ((ViewControllerWithExtras)controller).onConfigurationChanged(newConfig);
        }
    }

    /**
     * @return ViewController instance wrapped by this delegate
     */
    ViewController getController();
}
