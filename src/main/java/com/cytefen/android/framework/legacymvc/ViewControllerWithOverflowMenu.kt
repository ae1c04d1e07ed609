package com.cytefen.android.framework.legacymvc

import com.cytefen.android.ux.overflowmenu.OverflowMenu

/**
 * A ViewController that has extra options that the activity should show in an overflow menu.
 */
interface ViewControllerWithOverflowMenu {
    /**
     * @return The ID of the MenuItem that should open the OverflowMenu.
     */
    val overflowMenuItemId: Int

    /**
     * Populates an OverflowMenu object.
     *
     * @return true if the controller was able to populate OverflowMenu.
     */
    fun onCreateOverflowMenu(menu: OverflowMenu): Boolean
}
