/*
 * Implements android.view.Menu as a flat list of MenuItemImpl entries and tells a weakly held
 * BottomNavigationMenuView when items change. Adds create items and call onItemsChanged. While
 * dispatch is not stopped, that forwards to dispatchPresenterUpdate; while it is stopped, the
 * change is recorded for startDispatchingItemsChanged to replay. A separate suspend flag makes
 * dispatchPresenterUpdate return without touching the view, so callers that suspend must rebuild
 * the view themselves. Submenus, intent options, removal, clear and hasVisibleItems throw
 * IllegalAccessError, group setters and close do nothing, and shortcut checks return false.
 */
package com.cytefen.android.widgets.bar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class BottomNavigationMenu implements Menu
{
    public interface Callback
    {
        boolean onMenuItemSelected (MenuItem item);
    }

    private final Context m_context;
    private final Resources m_resources;
    private final ArrayList<MenuItemImpl> m_menuItems;

    /**
     * The reference is weak so the menu does not keep the view alive; dispatch does nothing while
     * it is unset or its view has been collected.
     */
    private WeakReference<BottomNavigationMenuView> m_menuView;
    /**
     * While true, onItemsChanged only records changes in the two flags below.
     */
    private boolean m_preventDispatchingItemsChanged = false;
    private boolean m_itemsChangedWhileDispatchPrevented = false;
    private boolean m_structureChangedWhileDispatchPrevented = false;

    private Callback m_callback;
    /**
     * Checked by dispatchPresenterUpdate after dispatch is stopped, so updates raised while
     * suspended are discarded rather than replayed.
     */
    private boolean m_updateSuspended = false;


    public BottomNavigationMenu (Context context)
    {
        m_context = context;
        m_resources = context.getResources();
        m_menuItems = new ArrayList<>();
    }

    public void setCallback (Callback callback)
    {
        m_callback = callback;
    }

    public boolean performItemAction (MenuItemImpl item)
    {
        // Null or disabled items report false without invoking anything.
        if (item == null || !item.isEnabled())
        {
            return false;
        }

        return item.invoke();
    }

    @Override
    public MenuItem add (CharSequence title)
    {
        // Title-only adds use group, id and order 0, so several such items share id 0.
        return addInternal (0, 0,0, title);
    }

    @Override
    public MenuItem add (int titleRes)
    {
        return addInternal (0, 0, 0, m_resources.getString (titleRes));
    }

    @Override
    public MenuItem add (int groupId, int itemId, int order, CharSequence title)
    {
        return addInternal (groupId, itemId, order, title);
    }

    @Override
    public MenuItem add (int group, int id, int categoryOrder, int title)
    {
        return addInternal (group, id, categoryOrder, m_resources.getString (title));
    }

    @Override
    public SubMenu addSubMenu (CharSequence title)
    {
        throw new IllegalAccessError();
    }

    @Override
    public SubMenu addSubMenu (int title)
    {
        throw new IllegalAccessError();
    }

    @Override
    public SubMenu addSubMenu (int group, int id, int categoryOrder, CharSequence title)
    {
        throw new IllegalAccessError();
    }

    @Override
    public SubMenu addSubMenu (int groupId, int itemId, int order, int titleRes)
    {
        throw new IllegalAccessError();
    }

    @Override
    public int addIntentOptions (int i, int i1, int i2, ComponentName componentName, Intent[] intents, Intent intent, int i3, MenuItem[] menuItems)
    {
        throw new IllegalAccessError();
    }

    @Override
    public void removeItem (int id)
    {
        throw new IllegalAccessError();
    }

    @Override
    public void removeGroup (int groupId)
    {
        throw new IllegalAccessError();
    }

    @Override
    public void clear()
    {
        throw new IllegalAccessError();
    }

    @Override
    public void setGroupCheckable (int group, boolean checkable, boolean exclusive)
    {
    }

    @Override
    public void setGroupVisible (int group, boolean visible)
    {
    }

    @Override
    public void setGroupEnabled (int group, boolean enabled)
    {
    }

    @Override
    public boolean hasVisibleItems()
    {
        throw new IllegalAccessError();
    }

    @Override
    public MenuItem findItem (int menuId)
    {
        // A linear scan that returns the first item with the id, or null. With duplicate ids,
        // later items are never returned here.
        for (MenuItem item: m_menuItems)
        {
            if (item.getItemId() == menuId)
            {
                return item;
            }
        }

        return null;
    }

    @Override
    public int size()
    {
        return m_menuItems.size();
    }

    @Override
    public MenuItem getItem (int index)
    {
        // Out-of-range indexes throw from ArrayList.get.
        return m_menuItems.get (index);
    }

    @Override
    public void close()
    {
    }

    @Override
    public boolean performIdentifierAction (int id, int flags)
    {
        // Only the first item with the id is acted on; an unknown id returns false.
        for (MenuItemImpl item: m_menuItems)
        {
            if (item.getItemId() == id)
            {
                return performItemAction(item);
            }
        }

        return false;
    }

    @Override
    public boolean isShortcutKey (int i, KeyEvent keyEvent)
    {
        return false;
    }

    @Override
    public boolean performShortcut (int i, KeyEvent keyEvent, int i1)
    {
        return false;
    }

    @Override
    public void setQwertyMode (boolean b)
    {
    }

    /**
     * Unchecks every other checkable item in the same group and checks the given one, matched by
     * identity. Dispatch is stopped around the loop, so the changes collapse into a single replay
     * when dispatch restarts.
     */
    void setExclusiveItemChecked (MenuItem item)
    {
        int group = item.getGroupId();
        int size = m_menuItems.size();

        stopDispatchingItemsChanged();

        for (int i = 0; i < size; ++i)
        {
            MenuItemImpl currentItem = m_menuItems.get (i);
            if (currentItem.getGroupId() == group && currentItem.isCheckable())
            {
                currentItem.setCheckedInternal (currentItem == item);
            }
        }

        startDispatchingItemsChanged();
    }

    public void onItemsChanged (boolean structureChanged)
    {
        if (!m_preventDispatchingItemsChanged)
        {
            dispatchPresenterUpdate (structureChanged);
        }
        else
        {
            // Records the change so that startDispatchingItemsChanged can replay it, with
            // structure set to true if any recorded change was structural.
            m_itemsChangedWhileDispatchPrevented = true;
            if (structureChanged)
            {
                m_structureChangedWhileDispatchPrevented = true;
            }
        }
    }

    public void setMenuView (BottomNavigationMenuView menuView)
    {
        m_menuView = new WeakReference<>(menuView);
    }

    public void stopDispatchingItemsChanged()
    {
        // Flags reset only when entering the stopped state, so a nested stop keeps changes already
        // recorded. A single start ends the stopped state however many stops came before it.
        if (!m_preventDispatchingItemsChanged)
        {
            m_preventDispatchingItemsChanged = true;
            m_itemsChangedWhileDispatchPrevented = false;
            m_structureChangedWhileDispatchPrevented = false;
        }
    }

    public void startDispatchingItemsChanged()
    {
        m_preventDispatchingItemsChanged = false;

        // The structure flag is not cleared here; the next stopDispatchingItemsChanged resets it.
        if (m_itemsChangedWhileDispatchPrevented)
        {
            m_itemsChangedWhileDispatchPrevented = false;
            onItemsChanged (m_structureChangedWhileDispatchPrevented);
        }
    }

    public void setUpdateSuspended (boolean suspended)
    {
        m_updateSuspended = suspended;
    }

    Resources getResources()
    {
        return m_resources;
    }

    boolean dispatchMenuItemSelected (MenuItem item)
    {
        return m_callback != null && m_callback.onMenuItemSelected (item);
    }

    protected MenuItem addInternal (int groupId, int itemId, int order, CharSequence title)
    {
        // The caller's order becomes the category order; the plain order and flags are 0.
        final MenuItemImpl item = createNewMenuItem (groupId, itemId, order, 0, title, 0);
        m_menuItems.add (item);
        // Passing true requests a full buildMenuView rather than updateMenuView.
        onItemsChanged (true);
        return item;
    }

    private MenuItemImpl createNewMenuItem (int group, int id, int categoryOrder, int order, CharSequence title, int flags)
    {
        return new MenuItemImpl (this, group, id, categoryOrder, order, title, flags);
    }

    private void dispatchPresenterUpdate (boolean updateChildren)
    {
        try
        {
            // Dispatch is stopped while the view updates, so item changes made by buildMenuView or
            // updateMenuView are recorded. They are replayed by the finally block afterwards
            // instead of re-entering mid-update.
            stopDispatchingItemsChanged();

            if (m_menuView == null)
            {
                return;
            }

            BottomNavigationMenuView presenter = m_menuView.get();
            if (presenter == null)
            {
                return;
            }

            if (m_updateSuspended)
            {
                return;
            }

            if (updateChildren)
            {
                presenter.buildMenuView();
            }
            else
            {
                presenter.updateMenuView();
            }

        }
        finally
        {
            startDispatchingItemsChanged();
        }
    }
}
