package com.cytefen.android.activity.dashboard.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ErrorUtil;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;

/**
 * Common helper functions for widget views.
 */
final class WidgetViewHelper
{
    /**
     * This is a shared scratch rect reused by locateChildView, so no allocation happens per call.
     * Calls must stay on one thread, since concurrent calls would overwrite it.
     */
    private static final Rect s_rect = new Rect();

    /**
     * Set background on specified view using the default widget background color.
     * Widgets can be shown with border or without border.
     * In case of border - a rectangle with a stroke in the widget border color is used.
     * In no border mode, the color is set directly as the view's background.
     * @param view                    widget view on which to set background
     * @param shouldUseBorderLayout   if true - widget views shown with border. Otherwise - no border.
     */
    static void setBackground(View view, boolean shouldUseBorderLayout)
    {
        setBackground(view, ContextCompat.getColor(view.getContext(), R.color.widget_background_color), shouldUseBorderLayout);
    }

    /**
     * Set background on specified view.
     * Client can specify the background color.  Otherwise default is used.
     * @param view                          widget view on which to set background
     * @param colorPrimaryOrZeroForDefault  background color, or 0 for the default widget background color
     * @param shouldUseBorderLayout         if true - widget views shown with border. Otherwise - no border.
     */
    static void setBackground(View view, int colorPrimaryOrZeroForDefault, boolean shouldUseBorderLayout)
    {
        // 0 stands for "use the default", so a fully transparent color cannot be requested through
        // this method.
        if (colorPrimaryOrZeroForDefault == 0)
        {
            colorPrimaryOrZeroForDefault = ContextCompat.getColor(view.getContext(), R.color.widget_background_color);
        }

        // Without a border, the plain color is set. With one, a rectangle drawable is filled with
        // the same color and its edge is stroked.
        if (!shouldUseBorderLayout)
        {
            view.setBackgroundColor(colorPrimaryOrZeroForDefault);
        }
        else
        {
            //create border display
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroundDrawable.setColor(colorPrimaryOrZeroForDefault);

            Resources resources = view.getResources();
            backgroundDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.widget_border_stroke_width),
                ContextCompat.getColor(view.getContext(), R.color.widget_border_color));

            view.setBackground(backgroundDrawable);
        }
    }

    /**
     * Create new or update existing widget title view with specified widget and cell display context.
     * @param titleView       existing title view to be updated (or null), hidden if widget's title is null.
     * @param parent          parent to contain the created view
     * @param widget          widget with optional title
     * @param cellDisplayContext The Cell display content.
     * @param sideMargin      view margin left and right
     * @param textVerticalMargin view margin bottom
     * @return created, updated or passed in title view; null if none was passed in and the widget has no title.
     */
    @Nullable
    static WidgetHeaderView resetTitleView(@Nullable WidgetHeaderView titleView, LinearLayout parent, Widget widget, CellDisplayContext cellDisplayContext, int sideMargin, int textVerticalMargin)
    {
        // These params are only applied when the view is first created; a reused title view keeps
        // its existing params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (widget.getTitle() != null)
        {
            if (titleView == null)
            {
                //inflate and add view to the widget's child views at the 0 position.
                titleView = (WidgetHeaderView)layoutInflater.inflate(cellDisplayContext.shouldUseMobileStyle() ? R.layout.view_widget_header_mobile : R.layout.view_widget_header, parent, false);
                layoutParams.setMargins(sideMargin, 0, sideMargin, textVerticalMargin);
                // Index 0 places the title above any content already in the parent. Margins apply
                // to the sides and bottom only.
                parent.addView(titleView, 0, layoutParams);
            }
            else
            {
                titleView.setVisibility(View.VISIBLE);
            }

            titleView.setData(widget, cellDisplayContext);
        }
        else if (titleView != null)
        {
            // GONE rather than INVISIBLE, so a hidden title takes no space; the view is returned
            // and kept for reuse.
            titleView.setVisibility(View.GONE);
        }

        return titleView;
    }

    /**
     * Create, update or hide existing widget error view.
     * @param widgetErrorView existing widget error view (or null) to update or hide. If no error - specified existing error view shall be hidden.
     * @param error     if not null - error passed in with host view to show error
     * @param hostView  host view to show or hide error view.
     * @param defaultErrorNumber default error string resource - used if no localized message is available
     * @param displayData display data
     * @param sideMargin  view margin left and right
     * @param textVerticalMargin view margin top
     * @return created, updated or passed in error view
     */
    @Nullable
    static TextView resetErrorView(@Nullable TextView widgetErrorView, CallException error, ViewGroup hostView, int defaultErrorNumber, DisplayData displayData, int sideMargin, int textVerticalMargin)
    {
        // These params are only applied to a newly created error view. That view is appended after
        // the host's existing children.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (error != null)
        {
            if (widgetErrorView == null)
            {
                widgetErrorView = new TextView(hostView.getContext());
                // The single-argument setTextAppearance requires API level 23 or higher.
                widgetErrorView.setTextAppearance(displayData.errorTextAppearanceResourceId);
                widgetErrorView.setSingleLine(false);
                widgetErrorView.setGravity(Gravity.CENTER);
                widgetErrorView.setBackgroundColor(Color.TRANSPARENT);
                layoutParams.setMargins(sideMargin, textVerticalMargin, sideMargin, 0);
                hostView.addView(widgetErrorView, layoutParams);
            }
            else
            {
                widgetErrorView.setVisibility(View.VISIBLE);
            }

            // A localized message from the error wins. Otherwise the code-based mapping below is
            // used, falling back to the caller's default string.
            String errorMessage = ErrorUtil.getLocalizedMessage(hostView.getContext(), error);
            widgetErrorView.setText(errorMessage == null ? hostView.getResources().getString(getErrorMessage(error, defaultErrorNumber)) : errorMessage);
        }
        else if (widgetErrorView != null)
        {
            widgetErrorView.setVisibility(View.GONE);
        }

        return widgetErrorView;
    }

    /**
     * Error code 1170 maps to the unpublished-dashboard message. Every other code returns the
     * caller's default resource.
     */
    private static int getErrorMessage(CallException error, int defaultErrorNumber)
    {
        switch (error.getErrorCode())
        {
            case 1170:
                return R.string.unpublished_dashboard;
        }

        return defaultErrorNumber;
    }


    /**
     * Iterate through specified view's direct child views to locate a view of the specified class at the location.
     * @param x         horizontal location (relative to passed in host) where to locate child view
     * @param y         vertical location (relative to passed in host) where to locate child view
     * @param host      widget host view
     * @param viewClass view class to match
     * @param <T>       view type
     * @return view of specified class at the specified location, or null if no matching view found
     */
    @Nullable
    static <T extends View> T locateChildView(float x, float y, ViewGroup host, @NonNull Class<T> viewClass)
    {
        // Coordinates are truncated toward zero, so 10.9 is tested as 10.
        int dxInt = (int)x;
        int dyInt = (int)y;

        int childCount = host.getChildCount();
        // Only direct children are searched, in index order. The first matching child that
        // contains the point wins, even if a later sibling overlaps it.
        for (int i = 0; i < childCount; i++)
        {
            View child = host.getChildAt(i);
            if (viewClass.isInstance(child))
            {
                // The drawing rect is in the child's own coordinates. Offsetting by left and top
                // moves it into the host's coordinates so it can be compared with x and y.
                child.getDrawingRect(s_rect);
                s_rect.offset(child.getLeft(), child.getTop());

                if (s_rect.contains(dxInt, dyInt))
                {
                    // The isInstance check above guarantees this unchecked cast.
                    return (T)child;
                }
            }
        }
        return null;
    }

    /**
     * Widget view expand action helper class.
     */
    static final class ExpandButton
    {
        private final ViewGroup m_parentView;
        private Button m_expandButton;
        private ViewGroup m_expandHitArea;

        /**
         * init must be called before the other methods take effect; until then, every method does
         * nothing.
         */
        ExpandButton(ViewGroup parentView)
        {
            m_parentView = parentView;
        }

        void setWidgetListener(WidgetActionListener listener)
        {
            // No listener is installed when the layout has no expand button. The parent must
            // implement WidgetView, since the click handler casts it.
            if (m_expandButton != null)
            {
                //set listener on button and on button's hit area.
                View.OnClickListener clickListener = (View v) ->
                {
                    // A null listener is tolerated, and the click is then ignored.
                    if (listener != null)
                    {
                        listener.onExpandView(m_parentView, ((WidgetView)m_parentView).getWidget());
                    }
                };

                m_expandButton.setOnClickListener(clickListener);
                // A layout holding expand_button must also hold expand_button_hit_area, or this
                // call dereferences null.
                m_expandHitArea.setOnClickListener(clickListener);
            }
        }

        /**
         * Try to locate expand button on the specified host.
         */
        void init()
        {
            m_expandButton = (Button)m_parentView.findViewById(R.id.expand_button);
            if (m_expandButton != null)
            {
                m_expandHitArea = m_parentView.findViewById(R.id.expand_button_hit_area);
            }
        }

        /**
         * Both references are cleared after hiding, so later show, zoom, listener and rect calls
         * do nothing until init runs again.
         */
        void neverShow()
        {
            hide();
            m_expandButton = null;
            m_expandHitArea = null;
        }

        void hide()
        {
            // Visibility is toggled on the hit area, not on the button itself.
            if (m_expandHitArea != null)
            {
                m_expandHitArea.setVisibility(View.GONE);
            }
        }

        void show()
        {
            if (m_expandHitArea != null)
            {
                m_expandHitArea.setVisibility(View.VISIBLE);
            }
        }

        void setZoomScale(float scale, DisplayData displayData)
        {
            if (m_expandHitArea != null)
            {
                //treat specified scale not bigger than 100% for layout
                scale = Math.min(scale, 1.0f);

                //get unscaled image size and min size
                int imageSize = displayData.expandButtonImageSize;
                // Example: with an image size of 48 and a minimum of 24, scale 0.75 gives 36.
                // Scale 0.25 gives 12, which is raised to 24. Scale 2.0 is capped at 1 and gives
                // 48.
                int minImageSize = displayData.expandButtonImageMinSize;

                //compute layout image size based on scale
                int layoutImageSize = Math.max((int) (scale * (float) imageSize), minImageSize);

                //set image size
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_expandButton.getLayoutParams();
                // The button's params must be FrameLayout params, so its parent must be a
                // FrameLayout. Only the button is resized; the hit area is not.
                layoutParams.width = layoutImageSize;
                layoutParams.height = layoutImageSize;
                m_expandButton.setLayoutParams(layoutParams);
            }
        }

        /**
         * Fills rect with the hit area's bounds in its parent's coordinates. Returns false and
         * leaves rect untouched when there is no hit area.
         */
        boolean getDrawingRect(Rect rect)
        {
            boolean hasExpandButton = m_expandHitArea != null;
            if (hasExpandButton)
            {
                m_expandHitArea.getDrawingRect(rect);
                rect.offset(m_expandHitArea.getLeft(), m_expandHitArea.getTop());
            }

            return hasExpandButton;
        }
    }
}
