/*
 * Holds the state of one OverflowMenu entry. Id, order and group are fixed at construction; title,
 * content description, icon, checkable, checked, visible and enabled values are stored by their
 * setters. The setters store values without notifying the owning menu. The Context resolves string
 * and drawable resources when setTitle or setIcon receives a resource id. Action views, intents,
 * sub menus and listeners are not kept: their getters return null or false, and the shortcut
 * getters throw UnsupportedOperationException.
 */
package com.cytefen.android.widgets.overflowmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OverflowMenuItem implements MenuItem {
    /**
     * Read by OverflowMenu.findItem and applied as the row view's id by OverflowMenuListAdapter.
     */
    private final int m_id;
    /**
     * Sort key OverflowMenu uses when inserting; being final, it cannot change after the item is
     * placed.
     */
    private final int m_order;
    private final int m_groupId;
    /**
     * Resolves resources in setTitle(int) and setIcon(int).
     */
    private final Context m_context;
    private CharSequence m_title;
    /**
     * Both start true, so an item is shown and enabled until setVisible or setEnabled changes
     * that. Hidden items are left out of OverflowMenu.getVisibleItems.
     */
    private boolean m_visible = true;
    private boolean m_enabled = true;
    private boolean m_checkable;
    private boolean m_checked;
    /**
     * May be null; the list adapter draws it at the start of the row text.
     */
    private Drawable m_icon;
    /**
     * When null, getContentDescription falls back to the title.
     */
    @Nullable
    private CharSequence m_contentDescription;

    /* package */
    OverflowMenuItem(Context context, int id, int order, int group) {
        // OverflowMenu.addInternal creates items through this package-private constructor and sets
        // the title right after.
        this.m_id = id;
        this.m_order = order;
        this.m_groupId = group;
        this.m_context = context;
    }

    @Override
    public int getItemId() {
        return m_id;
    }

    @Override
    public int getGroupId() {
        return m_groupId;
    }

    @Override
    public int getOrder() {
        return m_order;
    }

    @NonNull
    @Override
    public MenuItem setTitle(CharSequence title) {
        m_title = title;
        return this;
    }

    @NonNull
    @Override
    public MenuItem setTitle(int titleRes) {
        // Resolved once at call time; the stored text does not follow later resource changes.
        m_title = m_context.getString(titleRes);
        return this;
    }

    @NonNull
    @Override
    public MenuItem setContentDescription(final CharSequence contentDescription) {
        m_contentDescription = contentDescription;
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        // E.g. with title Share and no description this returns Share; setting the description
        // back to null restores that fallback.
        return m_contentDescription == null ? m_title : m_contentDescription;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return m_title;
    }

    @NonNull
    @Override
    public MenuItem setTitleCondensed(CharSequence charSequence) {
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    @NonNull
    @Override
    public MenuItem setIcon(@Nullable Drawable icon) {
        // Passing null clears the icon.
        m_icon = icon;
        return this;
    }

    @NonNull
    @Override
    public MenuItem setIcon(int icon) {
        // A zero id leaves the current icon as it is rather than clearing it.
        if (icon != 0) {
            // Loaded with the context's theme, so themed attributes in the drawable resolve
            // against it; an unknown id throws Resources.NotFoundException.
            m_icon = m_context.getResources().getDrawable(icon, m_context.getTheme());
        }
        return this;
    }

    @Override
    public Drawable getIcon() {
        return m_icon;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return null;
    }

    @Override
    public MenuItem setShortcut(char c, char c1) {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setNumericShortcut(char shortcutChar) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char shortcutChar) {
        return this;
    }
    @NonNull
    @Override
    public MenuItem setCheckable(boolean checkable) {
        // Only stored; the list adapter reads it to show or hide the row's switch.
        m_checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return m_checkable;
    }

    @NonNull
    @Override
    public MenuItem setChecked(boolean checked) {
        m_checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return m_checked;
    }

    @NonNull
    @Override
    public MenuItem setVisible(boolean visible) {
        // Only stored; OverflowMenu reads it through isVisible when getVisibleItems refills its
        // list.
        m_visible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return m_visible;
    }

    @NonNull
    @Override
    public MenuItem setEnabled(boolean enabled) {
        // Only stored; the list adapter applies it to the row view with setEnabled.
        m_enabled = enabled;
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

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        return null;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionFlags) {
        /* ignore */
    }

    @Override
    public MenuItem setShowAsActionFlags(int i) {
        return null;
    }

    @Override
    public MenuItem setActionView(View view) {
        return null;
    }

    @Override
    public MenuItem setActionView(int i) {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        return null;
    }

    @Override
    public String toString() {
        // Uses the title text, or Object's default class-and-hash form when the title is null.
        return m_title != null ? m_title.toString() : super.toString();
    }
}
