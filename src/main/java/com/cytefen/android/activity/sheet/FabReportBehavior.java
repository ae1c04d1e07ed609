package com.cytefen.android.activity.sheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * Behavior for the Fab layout.  Applies changes as required when the appbar is scrolled on or off screen.
 */
public class FabReportBehavior extends CoordinatorLayout.Behavior {
    public final View m_fabContainer;
    public final View m_fab;
    public View m_parent;

    public FabReportBehavior(View fabContainer, View fab) {
        super();

        m_fabContainer = fabContainer;
        m_fab = fab;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target,
                                       int axes, int type) {
        // Only vertical nested scrolls are accepted. When this returns false, the pre-scroll and
        // stop callbacks below are not sent to this behavior.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Marking the AppBarLayout as a dependency puts it in getDependencies, which
        // onNestedPreScroll searches.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        AppBarLayout appBar = findFirstDependency(coordinatorLayout.getDependencies(child));

        View fabContainer = m_fabContainer;

        // when the appbar is closed if you scroll on the report, the whole content view will move up just because of the action bar.
        // In this case, hide the fab by moving down.
        if (appBar != null && appBar.getBottom() <= 0) {
            // Adds each dy so the container follows the scroll. After scrolls of 10 and 15 px it
            // sits 25 px lower, and an upward (negative) dy moves it back.
            fabContainer.setTranslationY(Math.max(0f, fabContainer.getTranslationY() + dy));
        } else if (fabContainer.getTranslationY() != 0) {
            // Once the app bar is visible again, the container snaps back to its resting position.
            fabContainer.setTranslationY(0);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);

        float padding = m_fabContainer.getPaddingBottom();
        float margin = ((ViewGroup.MarginLayoutParams) m_fabContainer.getLayoutParams()).bottomMargin;

        // Center of the fab will hit the bottom.
        if (padding + margin + m_fab.getHeight() / 2 <= m_fabContainer.getTranslationY()) {
            // Moves it past its own height plus the bottom padding and margin, so it ends fully
            // off screen.
            m_fabContainer.setTranslationY(padding + margin + m_fabContainer.getHeight());
        } else {
            m_fabContainer.setTranslationY(0);
        }
    }

    public void attachBehaviorTo(View parent) {
        // Detaching first means the behavior is attached to only one parent at a time.
        detachBehavior();

        // parent must be a direct child of a CoordinatorLayout, or this cast throws.
        CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        fabLayoutParams.setBehavior(this);

        // save the parent so detachBehavior can remove the behavior later.
        m_parent = parent;
    }

    public void detachBehavior() {
        if (m_parent != null) {
            CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) m_parent.getLayoutParams();
            fabLayoutParams.setBehavior(null);
            m_parent = null;
        }
    }

    private AppBarLayout findFirstDependency(@NonNull List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }

    public void reset() {
        m_fabContainer.setTranslationY(0);
    }
}
