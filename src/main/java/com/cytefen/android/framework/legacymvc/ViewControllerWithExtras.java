/*
 * Optional controller hooks: a configuration change does nothing by default, and the touch and key
 * handlers return false unless overridden.
 */
package com.cytefen.android.framework.legacymvc;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ViewControllerWithExtras {
    default void onConfigurationChanged(Configuration newConfig) {};
    default boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
