package com.cytefen.android.ux.overflowmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

/**
 * {@link MenuItem} implementation with support for icons, badges, etc.
 */
@SuppressWarnings("TypeMayBeWeakened")
public class OverflowMenuItem implements MenuItem {
    public final Context m_context;
    /**
     * Changeable by the host.
     */
    public SubType m_subType = SubType.SUBTYPE_GENERIC;
    /**
     * Independent of m_subType; setting badge text does not change the sub type.
     */
    public String m_badgeText;
    public final int m_id;
    /**
     * Final because OverflowMenu places an item by order only when it is added.
     */
    public final int m_order;
    public final int m_groupId;
    public CharSequence m_title;
    public CharSequence m_contentDescription;
    public Drawable m_icon;
    /**
     * Checkable and checked are stored independently; setChecked does not require checkable.
     */
    public boolean m_checkable;
    public boolean m_checked;
    /**
     * Both start true: a new item is shown and enabled until set otherwise. Hidden items are left
     * out of OverflowMenu.getVisibleItems.
     */
    public boolean m_visible = true;
    public boolean m_enabled = true;

    /**
     * Creates a new {@link OverflowMenuItem}.
     *
     * @param context The {@link Context} to use to load resources, etc...
     * @param id      The ID of this menu item.
     * @param order   The order of this menu item.
     * @param groupId The group ID of this menu item.
     */
    public OverflowMenuItem(Context context, int id, int order, int groupId) {
        m_id = id;
        m_order = order;
        m_groupId = groupId;
        m_context = context;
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

    @Override
    public MenuItem setTitle(CharSequence title) {
        m_title = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolved once with m_context; the stored string does not follow later configuration
        // changes.
        m_title = m_context.getString(title);
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        m_contentDescription = contentDescription;
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        // Falls back to the title when no description is set; both can be null.
        return m_contentDescription == null ? m_title : m_contentDescription;
    }

    @Override
    public CharSequence getTitle() {
        return m_title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        // we don't support condensed titles
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // we don't support condensed titles
        return null;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        m_icon = icon;
        return this;
    }

    @Override
    public MenuItem setIcon(int drawableResId) {

        // Zero leaves the current icon in place rather than clearing it; setIcon(null) clears it.
        // The context theme is used, so themed drawable attributes resolve.
        if (drawableResId != 0) {
            m_icon = ResourcesCompat.getDrawable(m_context.getResources(), drawableResId, m_context.getTheme());
        }

        return this;
    }

    @Override
    public Drawable getIcon() {
        return m_icon;
    }

    /**
     * Reading throws even though the setter silently ignores the value.
     */
    @Override
    public char getNumericShortcut() {
        // we don't support shortcuts
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        // we don't support shortcuts
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        // we don't support shortcuts
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        // we don't support shortcuts
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        // we don't support shortcuts
        return this;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        m_checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return m_checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        m_checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return m_checked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        m_visible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return m_visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        m_enabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return m_enabled;
    }

    @Override
    public boolean hasSubMenu() {
        // we don't support submenus
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        // we don't support submenus
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        // we don't support intents
        return this;
    }

    @Override
    public Intent getIntent() {
        // we don't support intents
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        // we don't support click listeners
        return this;
    }
    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        // we don't provide context menus
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // show-as-action flags are ignored
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        // show-as-action flags are ignored
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        // we don't provide action views
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // we don't provide action views
        return this;
    }

    @Override
    public View getActionView() {
        // we don't provide action views
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        // we don't provide action views
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        // we don't provide action views
        return null;
    }

    @Override
    public boolean expandActionView() {
        // we don't provide action views
        return false;
    }

    @Override
    public boolean collapseActionView() {
        // we don't provide action views
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        // we don't provide action views
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        // we don't provide action views
        return this;
    }

    @Override
    public String toString() {
        // Uses Object's default form when no title is set.
        return m_title != null ? m_title.toString() : super.toString();
    }

    /**
     * @return what this item represents, if set; {@code SUBTYPE_GENERIC} is the default.
     */
    public SubType getSubType() {
        return m_subType;
    }

    /**
     * Sets what this item represents.
     *
     * @param subType what this item represents.
     */
    public void setSubType(SubType subType) {
        m_subType = subType;
    }

    /**
     * @return what text, if set; will be displayed as a badge.
     */
    public String getBadgeText() {
        return m_badgeText;
    }

    /**
     * Sets what text, if any, to display as a badge.
     *
     * @param badgeText what text, if any, to display as a badge.
     */
    public void setBadgeText(String badgeText) {
        m_badgeText = badgeText;
    }

    public enum SubType {
        /**
         * The default type; no special attributes.
         */
        SUBTYPE_GENERIC,

        /**
         * An accessory badge to display next to the text.
         */
        SUBTYPE_WITH_BADGE,
    }
}
