/*
 * Lays out one BottomNavigationItemView per menu item in a single row and tracks which position is
 * active. buildMenuView returns old views to a pool, creates one per item, marks each item
 * checkable and checks the active one. updateMenuView re-initialises the views in place unless the
 * item count changed. Clicks report a metrics action, try the menu's item action and, if that
 * returns false, make the clicked position active. initialize must supply the menu before any
 * build, click or setCurrent.
 */
package com.cytefen.android.widgets.bar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.ObjectPool;

public final class BottomNavigationMenuView extends ViewGroup
{
    private final int m_activeItemMaxWidth;
    private final int m_itemHeight;
    private final OnClickListener m_onClickListener;
    private final int[] m_tempChildWidths;
    private final ObjectPool<BottomNavigationItemView> m_itemPool;

    private BottomNavigationMenu m_menu;
    private BottomNavigationItemView[] m_buttons;
    private int m_activeButton;
    private int m_itemBackgroundRes;


    public BottomNavigationMenuView (@NonNull Context context)
    {
        this (context, null);
    }

    public BottomNavigationMenuView (@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super (context, attrs);

        final Resources resources = getResources();
        m_activeItemMaxWidth = resources.getDimensionPixelSize (R.dimen.bottom_navigation_active_item_max_width);
        m_itemHeight = resources.getDimensionPixelSize (R.dimen.bottom_navigation_height);
        // Every button shares this listener. The item's id must be one that actionFromMenuId
        // knows, or the click throws.
        m_onClickListener = itemView -> {
            final BottomNavigationItemView navigationItemView = (BottomNavigationItemView)itemView;
            final int itemPosition = navigationItemView.getItemPosition();

            Action currentAction = actionFromMenuId (navigationItemView.getId());
            MetricsEvents.makeUIAction (currentAction).report();

            if (!m_menu.performItemAction (navigationItemView.getItemData()))
            {
                activateNewButton (itemPosition);
            }
        };

        m_tempChildWidths = new int[6];
        m_itemPool = new ObjectPool<>(6, () -> new BottomNavigationItemView(getContext()));
    }


    public void setCurrent(int menuId)
    {
        // If the menu handles the id through the item's action, the active position is left
        // unchanged.
        if (m_menu.performIdentifierAction (menuId, 0))
        {
            return;
        }

        for (BottomNavigationItemView button: m_buttons)
        {
            MenuItemImpl itemData = button.getItemData();
            if (itemData.getItemId() == menuId)
            {
                activateNewButton (button.getItemPosition());
                return;
            }
        }
    }

    public MenuItem getCurrent()
    {
        // Reads from the menu, so the returned item follows m_activeButton rather than the state
        // of the item views.
        return m_menu.getItem (m_activeButton);
    }

    public void initialize (BottomNavigationMenu menu)
    {
        m_menu = menu;
    }


    // ViewGroup
    //

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize (widthMeasureSpec);
        int visibleCount = getChildCount();

        int heightSpec = MeasureSpec.makeMeasureSpec (m_itemHeight, MeasureSpec.EXACTLY);
        // Children share the width equally, capped at m_activeItemMaxWidth, and leftover pixels go
        // one per child starting from the first. For example, a width of 1000 with three children
        // and a large cap gives itemWidth 333 and extra 1, so the widths are 334, 333 and 333.
        int itemWidth = Math.min (width / (visibleCount == 0 ? 1 : visibleCount), m_activeItemMaxWidth);
        int extra = width - (itemWidth * visibleCount);
        for (int i = 0; i < visibleCount; ++i)
        {
            m_tempChildWidths[i] = itemWidth;
            if (extra > 0)
            {
                m_tempChildWidths[i]++;
                extra--;
            }
        }

        int totalWidth = 0;
        for (int i = 0; i < visibleCount; ++i)
        {
            View child = getChildAt (i);

            if (child.getVisibility() != GONE)
            {
                int widthSpec = MeasureSpec.makeMeasureSpec (m_tempChildWidths[i], MeasureSpec.EXACTLY);
                child.measure (widthSpec, heightSpec);
                LayoutParams params = child.getLayoutParams();
                params.width = child.getMeasuredWidth();
                totalWidth += child.getMeasuredWidth();
            }
        }

        // The bar reports exactly the summed child widths, whatever the parent allowed, and the
        // fixed item height.
        setMeasuredDimension (
            resolveSizeAndState (totalWidth, MeasureSpec.makeMeasureSpec (totalWidth, MeasureSpec.EXACTLY), 0),
            resolveSizeAndState (m_itemHeight, heightSpec, 0));
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
        int count = getChildCount();
        int width = r - l;
        int height = b - t;
        // x advances by each visible child's width. In RTL the children are placed from the right
        // edge, so with width 500 and 100-wide children the first sits at 400–500 instead of
        // 0–100.
        for (int i = 0, x = 0; i < count; ++i)
        {
            View child = getChildAt (i);
            if (child.getVisibility() != GONE)
            {
                if (ViewCompat.getLayoutDirection (this) == ViewCompat.LAYOUT_DIRECTION_RTL)
                {
                    child.layout (width - x - child.getMeasuredWidth(), 0, width - x, height);
                }
                else
                {
                    child.layout (x, 0, x + child.getMeasuredWidth(), height);
                }

                x += child.getMeasuredWidth();
            }
        }
    }


    public void setItemBackgroundRes (int resId)
    {
        // The value is stored for buttons made by later builds and applied at once to existing
        // ones.
        m_itemBackgroundRes = resId;
        if (m_buttons == null)
        {
            return;
        }

        for (BottomNavigationItemView item : m_buttons)
        {
            item.setItemBackground (resId);
        }
    }

    public void buildMenuView()
    {
        // Clean existing items.
        if (m_buttons != null)
        {
            // Old views go back to the pool before removal so the loop below can reuse them.
            for (BottomNavigationItemView item : m_buttons)
            {
                m_itemPool.free (item);
            }
        }
        removeAllViews();

        if (m_menu.size() == 0)
        {
            m_buttons = null;
            return;
        }

        m_buttons = new BottomNavigationItemView[m_menu.size()];

        for (int i = 0; i < m_menu.size(); ++i)
        {
            // Suspending updates makes any dispatch raised by setCheckable return without
            // rebuilding while this build is running.
            m_menu.setUpdateSuspended (true);
            m_menu.getItem (i).setCheckable (true);
            m_menu.setUpdateSuspended (false);
            BottomNavigationItemView item = getNewItem();
            m_buttons[i] = item;
            item.setItemBackground (m_itemBackgroundRes);
            item.initialize ((MenuItemImpl)m_menu.getItem (i));
            item.setItemPosition (i);
            item.setOnClickListener (m_onClickListener);
            addView (item);
        }

        // Keeps the previous active position when it still fits and otherwise clamps it to the
        // last item; for example, active 4 with 3 items becomes 2.
        m_activeButton = Math.min(m_menu.size() - 1, m_activeButton);
        m_menu.getItem (m_activeButton).setChecked (true);
    }

    public void updateMenuView()
    {
        int count = m_menu.size();
        // A missing or differently sized button array needs a full rebuild; otherwise the views
        // are refreshed in place.
        if (m_buttons == null || count != m_buttons.length)
        {
            buildMenuView();
            return;
        }

        for (int i = 0; i < count; ++i)
        {
            m_menu.setUpdateSuspended (true);
            if (m_menu.getItem (i).isChecked())
            {
                // The last checked item found becomes active.
                m_activeButton = i;
            }
            m_buttons[i].initialize ((MenuItemImpl)m_menu.getItem (i));
            m_menu.setUpdateSuspended (false);
        }
    }

    private void activateNewButton (int itemPosition)
    {
        // Reselecting the active position does nothing.
        if (m_activeButton == itemPosition)
        {
            return;
        }

        m_menu.getItem (itemPosition).setChecked (true);
        m_activeButton = itemPosition;
    }

    private BottomNavigationItemView getNewItem()
    {
        return m_itemPool.alloc();
    }

    private Action actionFromMenuId (int id)
    {
        switch (id)
        {
            case R.id.menu_home:
                return Action.TAB_SWITCH_HOME;
            case R.id.menu_favorites:
                return Action.TAB_SWITCH_FAVORITES;
            case R.id.menu_recents:
                return Action.TAB_SWITCH_RECENTS;
            case R.id.menu_search:
                return Action.TAB_SWITCH_SEARCH;
            case R.id.menu_notifications:
                return Action.TAB_SWITCH_NOTIFICATIONS;
        }
        // Ids other than these five throw, and a click on such an item propagates the exception.
        throw new IllegalArgumentException("Unsupported item id " + id);
    }
}
