package com.cytefen.android.activity.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

/**
 * The behavior of the grid's expandable toolbar (ExpandableToolbar), named by its layout. The
 * toolbar holds two scrolling lists, and it says which one drags the sheet with
 * {@link #setCurrentScrollingChild(View)}: nested scrolls that start in any other child are left
 * to that child. {@link #cancelAnimation()} stops the toolbar view's running animation, so that a
 * translation set afterwards stays.
 */
public class GridToolbarBehavior extends CustomBottomSheetBehavior<View>
{
    @Nullable private WeakReference<View> m_sheet;
    @Nullable private WeakReference<View> m_currentScrollingChild;

    public GridToolbarBehavior()
    {
        super();
    }

    public GridToolbarBehavior(@NonNull Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection)
    {
        m_sheet = new WeakReference<>(child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public void setCurrentScrollingChild(@Nullable View scrollingChild)
    {
        m_currentScrollingChild = scrollingChild == null ? null : new WeakReference<>(scrollingChild);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
            @NonNull View directTargetChild, @NonNull View target, int axes, int type)
    {
        View current = m_currentScrollingChild == null ? null : m_currentScrollingChild.get();
        if (current != null && current != target)
        {
            return false;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public boolean isNestedScrollingCheckEnabled()
    {
        // The scrolling child is chosen by setCurrentScrollingChild rather than found at layout.
        return m_currentScrollingChild == null;
    }

    public void cancelAnimation()
    {
        View sheet = m_sheet == null ? null : m_sheet.get();
        if (sheet != null)
        {
            sheet.animate().cancel();
        }
    }
}
