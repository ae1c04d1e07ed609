/*
 * Extends the view-controller switcher so that the action_more options item opens a popup overflow
 * menu filled by the current controller, when that controller supports one. The controller fills
 * an OverflowMenu, which becomes a list adapter with optional header and footer views and is shown
 * in an OverflowMenuPopup anchored at the menu item's view. Taps and check changes in the popup go
 * back through the activity's onOptionsItemSelected, and the popup closes only when that returns
 * true. _listPopupWindow holds the popup on screen and is cleared both by an explicit dismiss and
 * by the popup's own dismiss callback.
 */
package com.cytefen.android.activity.sheet

import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithOverflowMenu
import com.cytefen.android.widgets.overflowmenu.OverflowMenu
import com.cytefen.android.widgets.overflowmenu.OverflowMenuItem
import com.cytefen.android.widgets.overflowmenu.OverflowMenuListAdapter
import com.cytefen.android.widgets.overflowmenu.OverflowMenuPopup

open class ViewControllerSwitcherWithOverflowMenu(owner: CytefenActivity, host: ViewControllerHost) : ViewControllerSwitcherBase(owner, host) {
    private val _activity = m_activity.activity
    /**
     * Popup currently on screen, or null when none is showing.
     */
    private var _listPopupWindow: OverflowMenuPopup? = null

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val currentVC = this.controller

        // Both the controller type and the action_more id must match; any other case falls through
        // to the base handling below.
        if (currentVC is ViewControllerWithOverflowMenu) {
            if (item != null && item.itemId == R.id.action_more) {
                val menu = OverflowMenu(_activity)
                currentVC.onCreateOverflowMenu(menu)
                val listPopupWindow = OverflowMenuPopup(_activity, _activity.findViewById(item.itemId), createOverflowMenuListAdapter(menu))
                showOverflowPopup(listPopupWindow)
                return true
            }
        }

        return super<ViewControllerSwitcherBase>.onOptionsItemSelected(item)
    }

    private fun createOverflowMenuListAdapter(menu: OverflowMenu): OverflowMenuListAdapter {
        val result = OverflowMenuListAdapter(_activity, menu.getVisibleItems(), object : OverflowMenuListAdapter.Callback {
            override fun onItemClicked(menuItem: OverflowMenuItem) {
                // Only a handled item closes the popup; an unhandled one leaves it open.
                if (_activity.onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu()
                }
            }

            override fun onItemChecked(menuItem: OverflowMenuItem, checked: Boolean) {
                if (_activity.onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu()
                }
            }
        })

        result.setHeader(createOverflowHeader(menu.getHeader()))
        result.setFooter(createOverflowFooter(menu.getFooter()))
        return result
    }

    private fun createOverflowHeader(text: String?): View? {
        var result: View? = null

        // A null header text yields no header view, and that null is passed on to setHeader.
        if (text != null) {
            result = View.inflate(_activity, R.layout.overflow_menu_header, null)
            val title = result!!.findViewById<TextView>(R.id.title)
            val subtitle = result.findViewById<View>(R.id.subtitle)
            // Only a title is shown, so the subtitle is removed from the layout rather than left
            // empty.
            subtitle.setVisibility(View.GONE)
            title.text = text
        }

        return result
    }

    private fun createOverflowFooter(text: String?): View? {
        var result: View? = null

        if (text != null) {
            result = View.inflate(_activity, R.layout.overflow_menu_footer, null)
            // footer text view
            val textView = result!!.findViewById<TextView>(2131363118)
            textView.text = text
        }

        return result
    }

    private fun showOverflowPopup(overflowMenuPopup: OverflowMenuPopup) {
        _listPopupWindow = overflowMenuPopup
        // Clears the stored reference when the popup closes by any route, so a later
        // dismissOverflowMenu does not act on a stale popup.
        overflowMenuPopup.setCallback(object : OverflowMenuPopup.Callback {
            override fun onDismiss() {
                _listPopupWindow = null
            }
        })
        overflowMenuPopup.show()
    }

    private fun dismissOverflowMenu() {
        if (_listPopupWindow != null) {
            _listPopupWindow!!.dismiss()
        }

        // Cleared even when no popup was stored, leaving the field null after every call.
        _listPopupWindow = null
    }
}
