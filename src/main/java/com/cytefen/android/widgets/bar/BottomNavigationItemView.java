/*
 * Renders one bottom-navigation entry: an inflated layout with an icon, a checked indicator and a
 * badge count, filled from a MenuItemImpl by initialize. The checked look comes from two paths.
 * The drawable state is derived by onCreateDrawableState from the stored item data, and the
 * indicator's visibility is set by setChecked from its argument. The menu view takes these views
 * from a pool, sets their position and click listener, and reads the item data back on click.
 */
package com.cytefen.android.widgets.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.cytefen.android.R;
import com.cytefen.android.util.Recyclable;

import java.util.Locale;

public final class BottomNavigationItemView extends RelativeLayout implements Recyclable
{
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private final ImageView m_icon;
    private final View m_checkedIndicator;
    private final TextView m_badgetCount;

    private MenuItemImpl m_itemData;
    /**
     * Stays -1 until the menu view assigns the item's index in the bar.
     */
    private int m_itemPosition = -1;

    public BottomNavigationItemView (@NonNull Context context)
    {
        this (context, null);
    }

    public BottomNavigationItemView (@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this (context, attrs, 0);
    }

    public BottomNavigationItemView (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        LayoutInflater.from (context).inflate (R.layout.design_bottom_navigation_item, this, true);

        m_icon = findViewById (R.id.icon);
        m_checkedIndicator = findViewById (R.id.navigationChecked);
        m_badgetCount = findViewById (R.id.navigationBadgeCount);
        // The badge stays hidden until setBadgeCount receives a positive count.
        m_badgetCount.setVisibility (GONE);
    }

    @Override
    public void recycle()
    {
    }

    public void initialize (MenuItemImpl itemData)
    {
        // Stored first because onCreateDrawableState, reached through setChecked, reads the
        // checked state from this field rather than from the argument.
        m_itemData = itemData;
        setCheckable (itemData.isCheckable());
        setChecked (itemData.isChecked());
        setEnabled (itemData.isEnabled());
        setIcon (itemData.getIcon());
        setTitle (itemData.getTitle());
        setId (itemData.getItemId());
        setBadgeCount (itemData.getBadgeCount());
    }

    public void setItemPosition (int position)
    {
        m_itemPosition = position;
    }

    public int getItemPosition()
    {
        return m_itemPosition;
    }

    public MenuItemImpl getItemData()
    {
        return m_itemData;
    }

    public void setTitle (CharSequence title)
    {
        // The title is used only as the icon's content description; no text view shows it.
        m_icon.setContentDescription (title);
    }

    public void setCheckable(boolean checkable)
    {
        // The flag is not stored; refreshing lets onCreateDrawableState re-read checkability from
        // the item data.
        refreshDrawableState();
    }

    public void setChecked (boolean checked)
    {
        refreshDrawableState();
        // Copies this view's refreshed state, including state_checked when the item is checkable
        // and checked, onto the icon's drawable.
        m_icon.setImageState (getDrawableState(), false);
        m_icon.invalidate();

        // Show the indicator bubble only in the "active" state.
        m_checkedIndicator.setVisibility (checked ? VISIBLE : GONE);
    }

    @SuppressLint("SetTextI18n")
    public void setBadgeCount (int badgeCount)
    {
        // Zero or negative counts hide the badge.
        if (badgeCount <= 0)
        {
            hideBadgeCount();
            return;
        }

        String label;
        // Counts of 100 or more show "99+", so 150 gives "99+" while 42 gives "42".
        if (badgeCount >= 100)
        {
            label = String.format (Locale.getDefault(), "%d+", 99);
        }
        else
        {
            label = String.format (Locale.getDefault(), "%d", badgeCount);
        }

        m_badgetCount.setText (label);
        m_badgetCount.setVisibility (VISIBLE);
    }

    @Override
    public void setEnabled (boolean enabled)
    {
        super.setEnabled (enabled);
        m_icon.setEnabled (enabled);
    }

    @Override
    public int[] onCreateDrawableState (int extraSpace)
    {
        // One extra slot is reserved so state_checked can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState (extraSpace + 1);
        if (m_itemData != null && m_itemData.isCheckable() && m_itemData.isChecked())
        {
            mergeDrawableStates (drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setIcon (@Nullable Drawable icon)
    {
        m_icon.setImageDrawable (icon);
    }

    public void setItemBackground (int background)
    {
        // A resource id of 0 clears the background instead of loading a drawable.
        final Drawable backgroundDrawable = background == 0
            ? null : ContextCompat.getDrawable (getContext(), background);
        ViewCompat.setBackground (this, backgroundDrawable);
    }

    private void hideBadgeCount()
    {
        m_badgetCount.setVisibility (GONE);
    }
}
