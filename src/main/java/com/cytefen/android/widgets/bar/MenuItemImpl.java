/*
 * Represents one item of a BottomNavigationMenu. Its id, group and order are fixed, and it holds
 * title, condensed title, icon, checkable, checked, enabled, visible and badge state. The setters
 * for title, icon, checkable, enabled, visible and badge state report to the owning menu through
 * onItemsChanged; setVisible and setBadgeCount pass true, the others false. invoke sends a
 * selection to the item's own click listener, or to the menu's dispatchMenuItemSelected when no
 * listener is set. Checking is routed through the menu's setExclusiveItemChecked rather than
 * stored directly.
 */
package com.cytefen.android.widgets.bar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

/**
 * BottomNavigationView menu item
 */

public final class MenuItemImpl implements MenuItem {

    /**
     * Owning menu; every notifying setter calls onItemsChanged on it, and setTitle(int) and
     * getIcon resolve resources through its getResources.
     */
    private final BottomNavigationMenu m_menu;
    private final int m_id;
    private final int m_group;
    private final int m_ordering;
    @Nullable
    private MenuItem.OnMenuItemClickListener m_menuItemClickListener;
    /**
     * m_enabled and m_visible start false because the constructor sets neither, so a new item
     * reports disabled and hidden until setEnabled or setVisible is called.
     */
    private boolean m_enabled;
    private boolean m_visible;
    @Nullable
    private CharSequence m_title;
    @Nullable
    private CharSequence m_titleCondensed;
    @Nullable
    private Drawable m_iconDrawable;
    /**
     * Icon resource id that getIcon loads on demand; 0 means none. After any setIcon call at most
     * one of this and m_iconDrawable holds a value.
     */
    @DrawableRes
    private int m_iconResId;
    private boolean m_checkable;
    private boolean m_checked;
    /**
     * Stored as given with no range check; setBadgeCount is its only writer.
     */
    private int m_badgeCount;

    /* package */
    MenuItemImpl(BottomNavigationMenu menu, int group, int id, @IdRes int categoryOrder, int ordering,
                 @Nullable CharSequence title, @StringRes int titleResId) {

        // Only menu, id, group, order and title are stored; the remaining fields keep Java
        // defaults, so the item starts unchecked, not checkable and with a badge count of 0.
        m_menu = menu;
        m_id = id;
        m_group = group;
        m_ordering = ordering;
        m_title = title;
    }

    /**
     * A set listener fully replaces the menu's handling, and its return value becomes the result;
     * without one the menu's dispatchMenuItemSelected decides.
     */
    public boolean invoke() {
       if (m_menuItemClickListener != null) {
           return m_menuItemClickListener.onMenuItemClick(this);
       } else {
           return m_menu.dispatchMenuItemSelected(this);
       }
    }

    @Override
    public int getItemId() {
        return m_id;
    }

    @Override
    public int getGroupId() {
        return m_group;
    }

    @Override
    public int getOrder() {
        return m_ordering;
    }

    @NonNull
    @Override
    public MenuItem setTitle(CharSequence title) {
        m_title = title;
        m_menu.onItemsChanged(false);
        return this;
    }

    @NonNull
    @Override
    public MenuItem setTitle(int title) {
        // The string is resolved once at call time, so the stored title does not follow later
        // resource changes.
        m_title = m_menu.getResources().getString(title);
        m_menu.onItemsChanged(false);
        return this;
    }

    @Override
    @Nullable
    public CharSequence getTitle() {
        return m_title;
    }

    @NonNull
    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        m_titleCondensed = title;
        m_menu.onItemsChanged(false);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return m_titleCondensed;
    }

    @NonNull
    @Override
    public MenuItem setIcon(Drawable drawable) {
        // Zeroing the resource id makes getIcon return this drawable instead of loading a
        // resource.
        m_iconResId = 0;
        m_iconDrawable = drawable;
        m_menu.onItemsChanged(false);
        return this;
    }

    @NonNull
    @Override
    public MenuItem setIcon(int iconResId) {
        // Nothing is loaded here; dropping the drawable makes the next getIcon call load this
        // resource.
        m_iconDrawable = null;
        m_iconResId = iconResId;
        m_menu.onItemsChanged(false);
        return this;
    }

    @Override
    @Nullable
    public Drawable getIcon() {
        if (m_iconDrawable != null) {
            return m_iconDrawable;
        }
        // Loads the resource once with no theme, then caches the drawable and zeroes the id, so
        // later calls take the first branch and return the same Drawable object. E.g. after
        // setIcon(id), the first getIcon loads it and every following call returns that cached
        // object.
        if (m_iconResId != 0) {
            Drawable drawable = ResourcesCompat.getDrawable(m_menu.getResources(), m_iconResId,  null);
            m_iconResId = 0;
            m_iconDrawable = drawable;
            return drawable;
        }
        // Reached when neither a drawable nor a resource id is set, e.g. after setIcon(null).
        return null;
    }

    @NonNull
    @Override
    public MenuItem setIntent(Intent intent) {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public Intent getIntent() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public MenuItem setShortcut(char c, char c1) {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public char getNumericShortcut() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public MenuItem setNumericShortcut(char c) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public MenuItem setAlphabeticShortcut(char c) {
        return this;
    }

    public MenuItem setCheckable(boolean checkable) {
        // Notifies the menu only on an actual change, so repeating the same value triggers no
        // refresh.
        if (m_checkable != checkable) {
            m_checkable = checkable;
            m_menu.onItemsChanged(false);
        }
        return this;
    }

    @Override
    public boolean isCheckable() {
        return m_checkable;
    }

    /* package */
    MenuItem setCheckedInternal(boolean checked) {
        // Package path that writes the checked flag directly and notifies the menu; it is the only
        // writer of m_checked.
        m_checked = checked;
        m_menu.onItemsChanged(false);
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // The checked argument is not read; the item hands itself to the menu, and isChecked
        // changes only if the menu then calls setCheckedInternal.
        m_menu.setExclusiveItemChecked(this);
        return this;
    }

    @Override
    public boolean isChecked() {
        return m_checked;
    }

    @NonNull
    @Override
    public MenuItem setVisible(boolean visible) {
        m_visible = visible;
        // Notifies on every call, even when the value is unchanged.
        m_menu.onItemsChanged(true);
        return this;
    }

    @Override
    public boolean isVisible() {
        return m_visible;
    }

    @NonNull
    @Override
    public MenuItem setEnabled(boolean enabled) {
        m_enabled = enabled;
        m_menu.onItemsChanged(false);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return m_enabled;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @NonNull
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        // Only invoke consults the listener, and setting it does not notify the menu; passing null
        // returns selection handling to the menu.
        m_menuItemClickListener = onMenuItemClickListener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public void setShowAsAction(int i) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int i) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public MenuItem setActionView(int i) {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public View getActionView() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public ActionProvider getActionProvider() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public boolean expandActionView() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public boolean collapseActionView() {
        throw new IllegalAccessError("not implemented");
    }

    @Override
    public boolean isActionViewExpanded() {
        throw new IllegalAccessError("not implemented");
    }

    @NonNull
    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener actionExpandListener) {
        return this;
    }

    public void setBadgeCount(int count) {
        // Notifies with true on every call, even when the count is unchanged.
        m_badgeCount = count;
        m_menu.onItemsChanged(true);
    }

    public int getBadgeCount() {
        return m_badgeCount;
    }
}
