/*
 * Menu callbacks that forward to getController only when it implements ViewControllerWithMenu. For
 * any other controller, including null, every call returns false, meaning not handled. The
 * controller is looked up again on each call, so the answer follows whichever controller is
 * current.
 */
package com.cytefen.android.mvc;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.MainThread;

import com.cytefen.android.framework.legacymvc.ViewController;

public interface ViewControllerWithMenuDelegate extends ViewControllerWithMenu {

    @Override
    @MainThread
    default boolean onCreateOptionsMenu(Menu menu) {
        ViewController controller = getController();
        return controller instanceof ViewControllerWithMenu
                && ((ViewControllerWithMenu) controller).onCreateOptionsMenu(menu);
    }

    @Override
    @MainThread
    default boolean onPrepareOptionsMenu(Menu menu) {
        ViewController controller = getController();
        return controller instanceof ViewControllerWithMenu &&
                ((ViewControllerWithMenu) controller).onPrepareOptionsMenu(menu);
    }

    @Override
    @MainThread
    default boolean onOptionsItemSelected(MenuItem menuItem) {
        ViewController controller = getController();
        return controller instanceof ViewControllerWithMenu
                && ((ViewControllerWithMenu) controller).onOptionsItemSelected(menuItem);
    }

    ViewController getController();
}
