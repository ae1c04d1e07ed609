/*
 * Keeps a scrolling child exactly as tall as the space from its top to the bottom of the parent
 * CoordinatorLayout. The base AppBarLayout behavior positions the child first. A change in the app
 * bar or in either floating container then resizes it. Any ConstraintLayout sibling also counts as
 * a dependency, and setEnabled can turn all of this off.
 */
package com.cytefen.android.activity.sheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.cytefen.android.R;

/**
 * The ResizeOnScrollViewBehavior ensures that the child view fills the remaining height of its parent, which changes as the toolbar scrolls in and out.
 */
public class ResizeOnScrollViewBehavior extends AppBarLayout.ScrollingViewBehavior
{

    /**
     * When false, onDependentViewChanged returns false at once, skipping both the base positioning
     * and the resize.
     */
    public boolean isEnabled = true;

    public ResizeOnScrollViewBehavior()
    {
        super();
    }

    public ResizeOnScrollViewBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public void setEnabled(boolean bool)
    {
        isEnabled = bool;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        if (!isEnabled)
        {
            return false;
        }
        final ViewGroup.LayoutParams params = dependency.getLayoutParams();

        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        // The base call runs first, so child.getTop() below reads the position it has just
        // applied.
        final boolean handled = super.onDependentViewChanged(parent, child, dependency);
        
        if (behavior instanceof AppBarLayout.Behavior || dependency.getId() == R.id.floating_ui_container || dependency.getId() == R.id.floating_fab_container)
        {
            // For example, a parent 1000 pixels tall with the child's top at 200 gives 800;
            // nothing is done when the child is already 800 tall.
            final int requiredHeight = parent.getHeight() - child.getTop();
            if (child.getHeight() != requiredHeight)
            {
                // The child is measured at the new height with its current width before the layout
                // params change, so its measured size matches at once.
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(requiredHeight, View.MeasureSpec.EXACTLY);
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        heightSpec);
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                lp.height = requiredHeight;
                child.setLayoutParams(lp);
            }
        }

        return handled;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
        // Adding ConstraintLayout widens the dependencies, but only the app bar and the two
        // floating containers lead to a resize.
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof ConstraintLayout;
    }

}
