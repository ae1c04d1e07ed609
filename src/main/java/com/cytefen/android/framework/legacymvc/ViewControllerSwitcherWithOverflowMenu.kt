/*
 * Adds overflow menus to the view controller switcher. When the current controller implements
 * ViewControllerWithOverflowMenu and its menu item is tapped, the controller fills a new
 * OverflowMenu. That menu is shown in a popup anchored to the item. Choices in the popup go back
 * through the activity's normal options handling. listPopupWindow holds the popup on screen so a
 * handled choice can close it.
 */
package com.cytefen.android.framework.legacymvc

import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cytefen.android.framework.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.ux.overflowmenu.OverflowMenu
import com.cytefen.android.ux.overflowmenu.OverflowMenuItem
import com.cytefen.android.ux.overflowmenu.OverflowMenuListAdapter
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup

/**
 * A ViewControllerSwitcherBase that shows OverflowMenus for ViewControllerWithOverflowMenu Controllers.
 */
open class ViewControllerSwitcherWithOverflowMenu(owner: CytefenActivity, host: ViewControllerHost) : ViewControllerSwitcherBase(owner, host) {
    /**
     * Used as the context for inflating views, as the source of the anchor view and as the
     * receiver of popup item clicks.
     */
    private val activity: AppCompatActivity = m_activity.activity

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Reading the property once lets the type check and the later calls use the same
        // controller.
        val controller = controller
        if (controller is ViewControllerWithOverflowMenu) {
            val controllerWithMenu = controller as ViewControllerWithOverflowMenu
            val overflowMenuItemId = controllerWithMenu.overflowMenuItemId
            if (overflowMenuItemId == item.itemId) {
                val overflowMenu = OverflowMenu(activity)
                // A controller that can't fill the menu gets the default handling, and no popup is
                // shown.
                if (!controllerWithMenu.onCreateOverflowMenu(overflowMenu)) {
                    return super.onOptionsItemSelected(item)
                }
                // The anchor is the view whose id equals the menu item's id.
                val overflowMenuPopup = OverflowMenuPopup(
                    activity,
                    activity.findViewById(item.itemId),
                    createOverflowMenuListAdapter(overflowMenu)
                )
                showOverflowPopup(overflowMenuPopup)
                // True marks the tap as consumed.
                return true
            }
        }

        // Default
        return super.onOptionsItemSelected(item)
    }

    fun createOverflowMenuListAdapter(overflowMenu: OverflowMenu): OverflowMenuListAdapter {
        // Only the menu's visible items are listed.
        val adapter = OverflowMenuListAdapter(activity, overflowMenu.visibleItems, object : OverflowMenuListAdapter.Callback {
            override fun onItemClicked(menuItem: OverflowMenuItem) {
                // A click is dispatched as if it were a normal options item. The popup closes only
                // when the activity reports it handled, so an unhandled item leaves it open.
                if (activity.onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu()
                }
            }

            // Checking or unchecking an item follows the same path as a click, so the activity
            // must read the item's checked state itself.
            override fun onItemChecked(menuItem: OverflowMenuItem, checked: Boolean) {
                if (activity.onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu()
                }
            }
        })

        // Null header or footer text yields a null view, which is passed on as is.
        adapter.setHeader(createOverflowHeader(overflowMenu.header))
        adapter.setFooter(createOverflowFooter(overflowMenu.footer))

        return adapter
    }

    fun createOverflowHeader(headerText: String?): View? {
        if (headerText == null) {
            return null
        }

        val header = View.inflate(activity, R.layout.overflow_menu_header, null)

        val title = header.findViewById<View>(R.id.title) as TextView
        val subtitle = header.findViewById<View>(R.id.subtitle)
        // The header layout has a subtitle, but only the title is used here.
        subtitle.visibility = View.GONE
        title.text = headerText

        return header
    }

    fun createOverflowFooter(footerText: String?): View? {
        if (footerText == null) {
            return null
        }

        val footer = View.inflate(activity, R.layout.overflow_menu_footer, null)

        val text = footer.findViewById<View>(R.id.text) as TextView
        text.text = footerText

        return footer
    }

    /**
     * The popup currently shown, or null when none is open.
     */
    private var listPopupWindow: OverflowMenuPopup? = null

    private fun showOverflowPopup(listPopup: OverflowMenuPopup) {
        listPopupWindow = listPopup
        listPopup.callback = object : OverflowMenuPopup.Callback {
            // Clears the reference however the popup closes, so a later dismissal doesn't act on a
            // stale popup.
            override fun onDismiss() {
                listPopupWindow = null
            }
        }
        listPopup.show()
    }

    private fun dismissOverflowMenu() {
        // With no popup open, this does nothing.
        if (listPopupWindow != null) {
            listPopupWindow?.dismiss()
            listPopupWindow = null
        }
    }
}
