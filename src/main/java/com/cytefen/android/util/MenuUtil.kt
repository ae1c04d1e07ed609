/*
 * Sets up the view-mode switcher in an options menu and builds number spans for menu text.
 * setupViewModeMenu sets the parent item's icon and description from the current GridViewMode. It
 * then walks that item's submenu, hiding modes that getEnabledViewModeIds leaves out, checking
 * only the current mode's item, and describing each item through
 * VIEW_SWITCHER_CONTENT_DESCRIPTION_IDS. setContentDescription writes OverflowMenuItem's own
 * property directly and uses MenuItemCompat for other items. createCountSpan wraps a number inside
 * text in an OverflowMenuNumberSpan colored with the theme's colorPrimary.
 */
package com.cytefen.android.util

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import androidx.core.view.MenuItemCompat
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.ux.overflowmenu.OverflowMenuItem
import com.cytefen.android.ux.overflowmenu.OverflowMenuNumberSpan
import gnu.trove.set.hash.TIntHashSet

object MenuUtil {

    /**
     * Maps each view-mode submenu item id to its content-description string. Ids outside this map
     * get no description.
     */
    @JvmField
    val VIEW_SWITCHER_CONTENT_DESCRIPTION_IDS = mapOf(
        R.id.menu_view_mode_grid to R.string.view_mode_grid_content_description,
        R.id.menu_view_mode_list to R.string.view_mode_list_content_description,
        R.id.menu_view_mode_gantt to R.string.view_mode_gantt_content_description,
        R.id.menu_view_mode_calendar to R.string.view_mode_calendar_content_description,
        R.id.menu_view_mode_card to R.string.view_mode_card_content_description,
        R.id.menu_view_mode_mobile to R.string.view_mode_mobile_content_description
    )

    @JvmStatic
    fun setViewSwitcherItemContentDescription(
        item: MenuItem,
        context: Context,
        menuItemId: Int
    ) {
        // Returning early for ids outside the map keeps getViewSwitcherDescriptionId's
        // checkNotNull from throwing.
        if (!VIEW_SWITCHER_CONTENT_DESCRIPTION_IDS.containsKey(menuItemId)) {
            return
        }

        val viewSwitcherDescriptionId: Int = getViewSwitcherDescriptionId(menuItemId)
        val contentDescription = context.getString(viewSwitcherDescriptionId)
        setContentDescription(item, contentDescription)
    }

    @JvmStatic
    fun setContentDescription(item: MenuItem, description: CharSequence) =
        if (item is OverflowMenuItem) {
            item.contentDescription = description
        } else {
            MenuItemCompat.setContentDescription(item, description)
        }

    /**
     * Throws IllegalStateException for an id that is not in the map, so callers check the map
     * first.
     */
    fun getViewSwitcherDescriptionId(menuItemId: Int): Int {
        return checkNotNull(VIEW_SWITCHER_CONTENT_DESCRIPTION_IDS[menuItemId])
    }

    /**
     * Same as the [String] overload of [createCountSpan], with [count] converted to a string.
     */
    @JvmStatic
    fun createCountSpan(
        count: Int,
        string: String,
        resources: Resources,
        theme: Resources.Theme
    ) = createCountSpan(count.toString(), string, resources, theme)

    /**
     * Returns [string] with [number] marked in the primary color. When [string] is blank,
     * the number followed by a space is used as the text instead.
     */
    @JvmStatic
    fun createCountSpan(
        number: String,
        string: String,
        resources: Resources,
        theme: Resources.Theme
    ): Spannable {
        // Blank text falls back to the number plus a space. For example, number "3" with string ""
        // gives "3 ", and the span covers index 0 to 1.
        val contentDescription = string.ifBlank { "$number " }
        val span: Spannable = SpannableString(contentDescription)
        // Only the first occurrence is marked. For "Comments (12)" with number "12", index is 10
        // and endIndex is 12. If the number is absent, the text is returned without a span.
        val index = contentDescription.indexOf(number)
        if (index >= 0) {
            val endIndex = index + number.length
            val value = TypedValue()
            // Passing true resolves references, so value.data holds the final color rather than a
            // reference to it.
            theme.resolveAttribute(R.attr.colorPrimary, value, true)
            val markerColor = value.data
            // The left margin is used only when the number sits inside caller text. In the blank
            // fallback the number leads the text, so the margin is 0.
            val marginLeft =
                if (string.isNotBlank()) resources.getDimensionPixelSize(R.dimen.overflow_number_left_margin) else 0

            span.setSpan(
                OverflowMenuNumberSpan(markerColor, marginLeft, 0),
                index,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return span
    }

    @JvmStatic
    fun setupViewModeMenu(menu: Menu, context: Context, data: GridViewModelData, currentMode: GridViewMode) {
        val enabledViewModeIds = getEnabledViewModeIds(data)
        // Throws if the menu has no view-mode item, so the menu must already be inflated.
        val viewMode = checkNotNull(menu.findItem(R.id.menu_view_mode))
        val viewModeContentDescription = context.getString(R.string.view_mode_content_description)
        setContentDescription(viewMode, viewModeContentDescription)

        val modeItemId = when (currentMode) {
            GridViewMode.Grid -> {
                viewMode.setIcon(R.drawable.ic_action_bar_grid_view)
                R.id.menu_view_mode_grid
            }
            GridViewMode.List -> {
                viewMode.setIcon(R.drawable.ic_action_bar_list_view)
                R.id.menu_view_mode_list
            }
            GridViewMode.Gantt -> {
                viewMode.setIcon(R.drawable.ic_action_bar_gantt_view)
                R.id.menu_view_mode_gantt
            }
            GridViewMode.Calendar -> {
                viewMode.setIcon(R.drawable.ic_action_bar_calendar_view)
                R.id.menu_view_mode_calendar
            }
            GridViewMode.Card -> {
                viewMode.setIcon(R.drawable.ic_action_bar_card_view)
                R.id.menu_view_mode_card
            }
            GridViewMode.Mobile -> {
                viewMode.setIcon(R.drawable.ic_action_bar_mobile_view)
                R.id.menu_view_mode_mobile
            }
            // ListActionView leaves the icon unchanged and uses NO_ID as the current id.
            GridViewMode.ListActionView -> View.NO_ID
        }

        // A null submenu leaves only the parent item updated.
        val viewModeMenu: SubMenu? = menu.findItem(R.id.menu_view_mode).subMenu
        if (viewModeMenu != null) {
            for (i in 0 until viewModeMenu.size()) {
                val currentItem = checkNotNull(viewModeMenu.getItem(i))
                val itemId = currentItem.itemId
                // The grid item is always visible because getEnabledViewModeIds always adds it.
                currentItem.isVisible = enabledViewModeIds.contains(itemId)
                val checked = modeItemId == itemId

                // Only the current mode's item is made checkable, so the others show no check
                // mark.
                currentItem.isCheckable = checked
                currentItem.isChecked = checked

                setViewSwitcherItemContentDescription(currentItem, context, itemId)
            }
        }
    }

    /**
     * With list and card enabled and the other flags off, the result is {grid, list, card}.
     */
    fun getEnabledViewModeIds(data: GridViewModelData): TIntHashSet {
        val values = TIntHashSet()
        values.add(R.id.menu_view_mode_grid)
        if (data.isListViewEnabled) {
            values.add(R.id.menu_view_mode_list)
        }
        if (data.isGanttEnabled) {
            values.add(R.id.menu_view_mode_gantt)
        }
        if (data.isCalendarEnabled) {
            values.add(R.id.menu_view_mode_calendar)
        }
        if (data.isCardViewEnabled) {
            values.add(R.id.menu_view_mode_card)
        }
        if (data.isMobileViewEnabled) {
            values.add(R.id.menu_view_mode_mobile)
        }
        return values
    }
}
