package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app bar's scroll behaviour with a switch: while scrolling is off the app bar stays where it
 * is, and scrolls of the view with the ignored id (a toolbar list in the sheet) never move it.
 */
public class AppBarScrollBehavior extends AppBarLayout.Behavior {
    private boolean m_shouldScroll = true;
    private int m_ignoreScrollViewId = View.NO_ID;

    public AppBarScrollBehavior() {
    }

    public AppBarScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getShouldScroll() {
        return m_shouldScroll;
    }

    public void setShouldScroll(boolean shouldScroll) {
        m_shouldScroll = shouldScroll;
    }

    public void setIgnoreScrollViewId(int id) {
        m_ignoreScrollViewId = id;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        if (!m_shouldScroll || (target != null && target.getId() != View.NO_ID && target.getId() == m_ignoreScrollViewId)) {
            return false;
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull android.view.MotionEvent ev) {
        return m_shouldScroll && super.onInterceptTouchEvent(parent, child, ev);
    }
}
