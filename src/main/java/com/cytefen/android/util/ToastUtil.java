/*
 * Shows short text toasts positioned next to a view, so they act as tooltips. displayTooltip
 * places the toast under the view, or above it when there is no room below. The displayFabTooltip
 * overloads resolve resource ids and hand off to doDisplayFabTooltip, which places the toast on a
 * chosen side of the anchor with a pixel gap. Both paths measure the toast's view first so its
 * size can go into the offsets. The FAB path also subtracts the status bar height, whose resource
 * id is looked up once and cached in a static field.
 */
package com.cytefen.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import com.cytefen.android.metrics.MetricsReporter;

public final class ToastUtil
{
    /**
     * Enum representing the direction in which a tool tip should be displayed
     * relative to the anchor view.
     */
    public enum FabTooltipAlignment
    {
        /**
         * The tool tip will be displayed to the left of the anchor
         */
        TO_LEFT,

        /**
         * The tool tip will be displayed to the right of the anchor
         */
        TO_RIGHT,

        /**
         * The tool tip will be displayed above the anchor
         */
        ABOVE,

        /**
         * The tool tip will be displayed below the anchor
         */
        BELOW
    }


    /** Resource id for the status_bar_height system identifier. */
    private static int s_statusBarHeightResId = -1;

    /**
     * Falls back to the view's own content description when none is given, and shows nothing when
     * both are empty.
     */
    public static void displayTooltip(View view, CharSequence contentDescription)
    {
        if (TextUtils.isEmpty(contentDescription))
        {
            contentDescription = view.getContentDescription();

            if (TextUtils.isEmpty(view.getContentDescription()))
            {
                return;
            }
        }

        final Context context = view.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Toast t = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);

        // Measuring with UNSPECIFIED specs makes the toast report its natural size before it is
        // shown, so the offsets below can use it.
        t.getView().measure(
                View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.UNSPECIFIED));
        int width = view.getWidth();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Puts the toast's right edge at the view's horizontal center. A view at x 100 that is 40
        // wide, with a toast 80 wide, gives 100 + 20 - 80 = 40.
        int x = location[0] + width / 2 - t.getView().getMeasuredWidth();
        if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        {
            // For right-to-left layouts, mirrors the offset against the screen width.
            x = dm.widthPixels - x;
        }
        int height = view.getHeight();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // Places the toast just below the view, measured from the top of the visible window frame
        // rather than from the top of the screen.
        int y = location[1] + height - rect.top;
        // If the toast would run past the bottom of the screen, it is centered in the visible
        // frame and moved above the view instead. For example, y 1790 plus a toast 150 high gives
        // 1940, which exceeds a screen 1920 high, so the toast flips above the view.
        if (y + t.getView().getMeasuredHeight() > dm.heightPixels)
        {
            x = (rect.left + rect.right) / 2 - t.getView().getMeasuredWidth() / 2;
            y = location[1] - t.getView().getMeasuredHeight() - rect.top;
        }
        t.setGravity(Gravity.TOP | Gravity.START, x, y);
        t.show();
    }

    public static void displayFabTooltip(View anchor, CharSequence text, FabTooltipAlignment alignment, @DimenRes int offsetResId)
    {
        Context context = anchor.getContext();
        int offsetPixels = context.getResources().getDimensionPixelSize(offsetResId);

        doDisplayFabTooltip(anchor, text, alignment, offsetPixels);
    }

    /**
     * Same as the CharSequence overload, except that the text is also resolved, from a string
     * resource.
     */
    public static void displayFabTooltip(View anchor, @StringRes int textResId, FabTooltipAlignment alignment, @DimenRes int offsetResId)
    {
        Context context = anchor.getContext();
        Resources r = context.getResources();
        String text = r.getString(textResId);
        int offsetPixels = r.getDimensionPixelSize(offsetResId);

        doDisplayFabTooltip(anchor, text, alignment, offsetPixels);
    }

    private static void doDisplayFabTooltip(View anchor, CharSequence text, FabTooltipAlignment alignment, int offset)
    {
        Context context = anchor.getContext();
        Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        int[] measuredToastDimensions = measureToast(context, t);
        int toastWidth = measuredToastDimensions[0];
        int toastHeight = measuredToastDimensions[1];
        int yPos = 0;     // x, y offset from the top left of the anchor view
        int xPos = 0;

        int[] anchorPosition = new int[2];      // absolute position of the anchor view
        anchor.getLocationOnScreen(anchorPosition);
        int anchorTopLeftX = anchorPosition[0];
        int anchorTopLeftY = anchorPosition[1];

        // Determine the coordinates of the top left corner of the toast dialog, based
        // on the requested alignment with the anchor view
        switch (alignment)
        {
            // Example for ABOVE: an anchor 56 wide, a toast 120 wide and 40 high, and an offset of
            // 8 give yPos -48 and xPos -32. That centers the toast over the anchor with an 8 px
            // gap.
            case ABOVE:
                yPos = -(toastHeight + offset);
                xPos = (anchor.getWidth() - toastWidth) / 2;
                break;
            case BELOW:
                yPos = anchor.getHeight() + offset;
                xPos = (anchor.getWidth() - toastWidth) / 2;
                break;
            case TO_LEFT:
                yPos = (anchor.getHeight() - toastHeight) / 2;
                xPos = -(toastWidth + offset);
                break;
            case TO_RIGHT:
                yPos = (anchor.getHeight() - toastHeight) / 2;
                xPos = anchor.getWidth() + offset;
                break;
        }

        // Converts the anchor-relative offsets to screen coordinates, then subtracts the status
        // bar height.
        t.setGravity(Gravity.TOP | Gravity.LEFT, anchorTopLeftX + xPos, anchorTopLeftY + yPos - getStatusBarHeight(context));
        t.show();
    }

    /**
     * Returns the measured width at index 0 and the height at index 1.
     */
    private static int[] measureToast(Context c, Toast t)
    {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);

        t.getView().measure(widthSpec, heightSpec);

        return new int[]{t.getView().getMeasuredWidth(), t.getView().getMeasuredHeight()};
    }

    /**
     * A cached id of -1 means the id has not been looked up yet, and 0 means the lookup failed. A
     * failure is reported once; after that the cached 0 blocks further lookups, and every call
     * returns a height of 0.
     */
    private static int getStatusBarHeight(Context context)
    {
        int height = 0;
        if (s_statusBarHeightResId == -1)
        {
            s_statusBarHeightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (s_statusBarHeightResId == 0)
            {
                MetricsReporter.getInstance().reportException(new IllegalStateException(), false, "cannot find resource id for status_bar_height");
            }
        }

        if (s_statusBarHeightResId > 0)
        {
            height = context.getResources().getDimensionPixelSize(s_statusBarHeightResId);
        }

        return height;
    }
}
