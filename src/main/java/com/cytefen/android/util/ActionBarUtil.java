package com.cytefen.android.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.LinkedList;
import java.util.Queue;

public final class ActionBarUtil {

    /**
     * Updates minimum height and desired height of an active action bar.
     *
     * @param activity Activity has action bar attached
     * @param actionBar Support action bar of activity to update height
     */
    public static void resizeSupportActionBar(Activity activity, ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }

        // An activity declaring no configChanges is recreated on configuration changes and gets
        // its action bar from the theme again, so nothing is resized.
        if (!doesActivityHandleConfigurationChange(activity)) {
            return;
        }

        // Resolved by name in the app's own resources; when no view matches, the toolbar search
        // below is used.
        int actionBarId = activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName());
        View actionBarView = activity.findViewById(actionBarId);

        if (actionBarView == null) {
            actionBarView = findToolbar(activity.getWindow().getDecorView());
        }

        if (actionBarView == null) {
            return;
        }

        updateDesiredHeight(activity, actionBarView);
    }

    /**
     * Scans activity manifest AndroidManifest.xml and checks if Activity reports
     * configuration changes.
     * @param activity Activity to check.
     * @return true if activity reports configuration change.
     */
    public static boolean doesActivityHandleConfigurationChange(Activity activity) {
        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo
                    (activity.getComponentName(), 0);

            // Any nonzero flag counts, not only orientation or screen size.
            return activityInfo.configChanges != 0;

        } catch (PackageManager.NameNotFoundException e) {
            // The running activity's own component should always be found, so this is rethrown
            // unchecked.
            throw new RuntimeException(
                    "Unable to retrieve activity info during configuration change", e);
        }
    }

    /**
     * Returns first instance of {@link Toolbar} in the view hierarchy of specified view.
     * @param view Root view of hierarchy. Hierarchy traversed breadth first.
     * @return the first instance of {@link Toolbar} in the view hierarchy, null if not found.
     */
    public static Toolbar findToolbar(View view) {
        if (view == null) {
            return null;
        }

        // Breadth-first: the Toolbar closest to the root wins, and at equal depth the one with the
        // lowest child index.
        Queue<View> queue = new LinkedList<>();
        queue.add(view);
        while (!queue.isEmpty()) {
            View child = queue.poll();
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            } else if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.offer(group.getChildAt(i));
                }
            }
        }

        return null;
    }

    /**
     * Applies the theme's actionBarSize as both minimum and exact height. If the theme does not
     * resolve the attribute, the view is left unchanged.
     */
    public static void updateDesiredHeight(Activity activity, View actionBarView) {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(
                android.R.attr.actionBarSize, typedValue, true)) {

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Converted with the current display metrics and rounded, e.g. 48dp at density 2.0
            // becomes 96 px.
            int height = Math.round(typedValue.getDimension(displayMetrics));

            actionBarView.setMinimumHeight(height);
            actionBarView.getLayoutParams().height = height;
            // forceLayout only flags this view; it is re-measured on the next layout pass.
            actionBarView.forceLayout();
        }
    }
}
