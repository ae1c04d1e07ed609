/*
 * Routes options menu callbacks to whatever getController returns, but only when it implements
 * ViewControllerWithMenu. Otherwise, including when it is null, each call returns false.
 * ViewControllerSwitcherBase supplies getController as the top of its back stack.
 */
package com.cytefen.android.framework.legacymvc;

import android.view.Menu;
import android.view.MenuItem;

public interface ViewControllerWithMenuDelegate extends ViewControllerWithMenu {
    @Override
    default public boolean onCreateOptionsMenu(Menu menu) {
        ViewController vc = this.getController();
        return vc instanceof ViewControllerWithMenu && ((ViewControllerWithMenu)vc).onCreateOptionsMenu(menu);
    }

    @Override
    default public boolean onPrepareOptionsMenu(Menu menu) {
        ViewController vc = this.getController();
        return vc instanceof ViewControllerWithMenu && ((ViewControllerWithMenu)vc).onPrepareOptionsMenu(menu);
    }

    @Override
    default public boolean onOptionsItemSelected(MenuItem menuItem) {
        ViewController vc = this.getController();
        return vc instanceof ViewControllerWithMenu && ((ViewControllerWithMenu)vc).onOptionsItemSelected(menuItem);
    }

    ViewController getController();
}
