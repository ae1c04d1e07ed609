package com.cytefen.android.mvc

import com.cytefen.android.widgets.overflowmenu.OverflowMenu

/**
 * Implemented by view controllers that fill an overflow menu when asked.
 */
interface ViewControllerWithOverflowMenu {
    /**
     * Invoked when the overflow menu is to be created
     *
     * @param menu the overflow menu
     */
    fun onCreateOverflowMenu(menu: OverflowMenu): Boolean
}
