package com.cytefen.android.ux.overflowmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * {@link Menu} implementation built from {@link OverflowMenuItem}s, with an optional header and footer.
 */
public final class OverflowMenu implements Menu {
    public final Context m_context;

    /**
     * All items sorted by ascending order; size and getItem use this list, so hidden items are
     * included.
     */
    public final List<OverflowMenuItem> m_overflowMenuItems = new ArrayList<>();
    /**
     * Cache filled by getVisibleItems; the same instance is cleared and refilled, so a list
     * returned earlier changes on the next rebuild.
     */
    public final List<OverflowMenuItem> m_visibleMenuItems = new ArrayList<>();
    public boolean m_visibilityChanged;
    public String m_header;
    public String m_footer;

    public OverflowMenu(Context context) {
        m_context = context;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Id, order and group are all 0.
        return addInternal(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(m_context.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // Menu passes (groupId, itemId, order), while addInternal takes (itemId, order, groupId).
        return addInternal(itemId, order, groupId, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(itemId, order, groupId, m_context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // we don't support sub-menus
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        // we don't support sub-menus
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        // we don't support sub-menus
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        // we don't support sub-menus
        throw new UnsupportedOperationException();
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // we don't support intent menu items
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(int itemId) {
        // we don't support the removal of menu items
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeGroup(int groupId) {
        // we don't support the removal of menu groups items
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // not supported; does nothing
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // we don't support groups
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        // we don't support groups
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        // we don't support groups
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasVisibleItems() {
        return !getVisibleItems().isEmpty();
    }

    @Override
    public MenuItem findItem(int id) {
        for (MenuItem item : m_overflowMenuItems) {
            // Returns the first match in order; ids can repeat, for example 0 from
            // add(CharSequence).
            if (item.getItemId() == id) {
                return item;
            }
        }

        return null;
    }

    @Override
    public int size() {
        return m_overflowMenuItems.size();
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        // we don't support shortcut keys
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // we don't support the execution of this method
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        // no apparent use
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // we don't support this
        return false;
    }

    @Override
    public void close() {
        // no apparent use
    }

    @Override
    public MenuItem getItem(int index) {
        return m_overflowMenuItems.get(index);
    }

    /**
     * Marks the list of visible items as needing to be rebuilt after menu items were added.
     */
    public void onItemsChanged() {
        m_visibilityChanged = true;
    }

    /**
     * Returns the list of items that are currently visible so that they can be rendered.
     *
     * @return the list of currently visible menu items.
     */
    public List<OverflowMenuItem> getVisibleItems() {
        if (!m_visibilityChanged) {
            return m_visibleMenuItems;
        }

        m_visibleMenuItems.clear();

        // Copies in stored order, so visible items keep their sort by order.
        for (OverflowMenuItem item : m_overflowMenuItems) {
            if (item.isVisible()) {
                m_visibleMenuItems.add(item);
            }
        }

        return m_visibleMenuItems;
    }

    public MenuItem addInternal(int itemId, int order, int groupId, CharSequence title) {
        OverflowMenuItem newItem = new OverflowMenuItem(m_context, itemId, order, groupId);
        newItem.setTitle(title);

        Comparator<OverflowMenuItem> comparator = (item, other) -> Integer.compare(item.getOrder(), other.getOrder());
        // binarySearch needs the list sorted by this comparator, and inserting at its result keeps
        // it sorted. Example: orders [0, 10, 20] and new order 15 give -3, so the item goes in at
        // index 2. For an equal order, it goes after the existing equals.
        int index = Collections.binarySearch(m_overflowMenuItems, newItem, comparator);

        if (index < 0) {
            m_overflowMenuItems.add((-index) - 1, newItem);
        } else {
            while (index < m_overflowMenuItems.size() && m_overflowMenuItems.get(index).getOrder() == order) {
                index++;
            }
            m_overflowMenuItems.add(index, newItem);
        }

        onItemsChanged();

        return newItem;
    }

    public void setHeader(String header) {
        m_header = header;
    }

    public String getHeader() {
        return m_header;
    }

    public String getFooter() {
        return m_footer;
    }

    public void setFooter(String footer) {
        m_footer = footer;
    }
}
