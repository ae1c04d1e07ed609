/*
 * Optional options-menu callbacks for a controller; each returns whether the controller handled
 * the call.
 */
package com.cytefen.android.mvc;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.MainThread;

public interface ViewControllerWithMenu {
    @MainThread
    boolean onCreateOptionsMenu(Menu menu);

    @MainThread
    boolean onPrepareOptionsMenu(Menu menu);

    @MainThread
    boolean onOptionsItemSelected(MenuItem menuItem);
}
