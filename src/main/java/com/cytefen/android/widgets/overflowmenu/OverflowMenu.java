/*
 * Keeps a single-level list of OverflowMenuItem objects sorted by order behind the Menu interface.
 * Every add overload funnels into addInternal, which creates the item, sets its title, inserts it
 * after any items of equal order and marks the visible list stale. getVisibleItems refills a
 * second list with the items whose isVisible is true, but only while the stale flag is set, and
 * hasVisibleItems reads that list. Sub menus, removal and group operations throw
 * UnsupportedOperationException, while clear, close and shortcut handling do nothing. Header and
 * footer are plain stored strings for the caller to display.
 */
package com.cytefen.android.widgets.overflowmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple menu implementation that only handles a single level of menu items
 * Only implements the methods required for the app
 */

public final class OverflowMenu implements Menu {
    private final Context m_context;
    /**
     * All items in ascending order, hidden ones included; size, getItem and findItem work on this
     * list.
     */
    private final List<OverflowMenuItem> m_overflowMenuItems = new ArrayList<>();
    /**
     * Visible subset refilled by getVisibleItems; the same list object is always returned, so a
     * caller holding it sees later refills.
     */
    private final List<OverflowMenuItem> m_visibleMenuItems = new ArrayList<>();
    /**
     * Set by onItemsChanged after each add; while it is false, getVisibleItems returns the list
     * without refilling it.
     */
    private boolean m_visibilityChanged;
    @Nullable
    private String m_header;
    @Nullable
    private String m_footer;

    public OverflowMenu(Context context) {
        m_context = context;
    }

    @NonNull
    @Override
    public MenuItem add(@Nullable CharSequence title) {
        // Uses 0 for id, order and group, so such an item sorts among order-0 items, after those
        // already added.
        return addInternal(0, 0, 0, title);
    }

    @NonNull
    @Override
    public MenuItem add(int titleRes) {
        return add(m_context.getString(titleRes));
    }

    @NonNull
    @Override
    public MenuItem add(int group, int id, int order, @Nullable CharSequence title) {
        // addInternal takes id, order, group, so the Menu argument order of group, id, order is
        // rearranged here.
        return addInternal(id, order, group, title);
    }

    @NonNull
    @Override
    public MenuItem add(int group, int id, int order, int titleRes) {
        return addInternal(id, order, group, m_context.getString(titleRes));
    }

    @NonNull
    @Override
    public SubMenu addSubMenu(@Nullable CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public SubMenu addSubMenu(int group, int id, int order, @Nullable CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public SubMenu addSubMenu(int group, int id, int order, int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addIntentOptions(int i, int i1, int i2, ComponentName componentName, Intent[] intents, Intent intent, int i3, MenuItem[] menuItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeGroup(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        /* ignore */
    }

    @Override
    public void setGroupCheckable(int i, boolean b, boolean b1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupVisible(int i, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupEnabled(int i, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasVisibleItems() {
        return !getVisibleItems().isEmpty();
    }

    @Override
    public void close() {
        /* ignore */
    }

    @Nullable
    @Override
    public MenuItem findItem(int id) {
        // Linear scan in sorted order; with duplicate ids the earliest item in the list wins, and
        // null means no item has the id.
        for (MenuItem item : m_overflowMenuItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        // Counts hidden items too.
        return m_overflowMenuItems.size();
    }

    @Override
    public MenuItem getItem(int size) {
        // The argument is an index into the sorted list; ArrayList throws
        // IndexOutOfBoundsException when it is out of range.
        return m_overflowMenuItems.get(size);
    }

    @Override
    public void setQwertyMode(boolean qwertyMode) {
        /* ignore */
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent keyEvent, int flags) {
        return false;
    }

    void onItemsChanged() {
        m_visibilityChanged = true;
    }

    public List<OverflowMenuItem> getVisibleItems() {
        if (!m_visibilityChanged) {
            return m_visibleMenuItems;
        }

        // Refills in list order, so the visible items stay sorted by order.
        m_visibleMenuItems.clear();
        for (OverflowMenuItem item : m_overflowMenuItems) {
            if (item.isVisible()) {
                m_visibleMenuItems.add(item);
            }
        }
        return m_visibleMenuItems;
    }

    @NonNull
    private MenuItem addInternal(int id, int order, int group, @Nullable CharSequence title) {
        final OverflowMenuItem overflowMenuItem = new OverflowMenuItem(m_context, id, order, group);
        overflowMenuItem.setTitle(title);

        // insert into menu items by menu item order
        int binarySearch = Collections.binarySearch(m_overflowMenuItems, overflowMenuItem, Comparator.comparingInt(OverflowMenuItem::getOrder));
        // A negative result encodes the insertion point as -(point) - 1. E.g. with orders [1, 3,
        // 5] and a new order 2 the search returns -2, so the item goes in at index 1.
        if (binarySearch < 0) {
            m_overflowMenuItems.add(-binarySearch - 1, overflowMenuItem);
        } else {
            // For an equal order the item goes after the existing equals.
            while (binarySearch < m_overflowMenuItems.size() && m_overflowMenuItems.get(binarySearch).getOrder() == order) {
                binarySearch++;
            }
            // The search may land on any equal element, so the loop walks forward past the rest.
            // E.g. with orders [1, 3, 3, 5] and a new 3, a hit at index 1 or 2 ends at 3, giving
            // [1, 3, 3, 3, 5].
            m_overflowMenuItems.add(binarySearch, overflowMenuItem);
        }

        // Marks the visible list stale so the new item can appear in getVisibleItems.
        onItemsChanged();

        return overflowMenuItem;
    }

    public void setHeader(@Nullable String header) {
        m_header = header;
    }

    @Nullable
    public String getHeader() {
        return m_header;
    }

    @Nullable
    public String getFooter() {
        return m_footer;
    }

    public void setFooter(@Nullable String footer) {
        m_footer = footer;
    }
}
