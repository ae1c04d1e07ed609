/*
 * Options menu callbacks that a controller can implement to build, prepare and handle its menu.
 */
package com.cytefen.android.framework.legacymvc;

import android.view.Menu;
import android.view.MenuItem;

public interface ViewControllerWithMenu {
    boolean onCreateOptionsMenu(Menu menu);
    boolean onPrepareOptionsMenu(Menu menu);
    boolean onOptionsItemSelected(MenuItem item);
}
