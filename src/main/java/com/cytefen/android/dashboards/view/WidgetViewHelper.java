/*
 * Builds and refreshes the views around a dashboard widget: its background, its header, its error
 * views and its expand button, and finds which child lies under a touch point. The reset methods
 * share one pattern: the caller passes the view it got last time (or null), the method creates and
 * attaches it on first need or else only shows or hides it, and it returns the view for the caller
 * to keep and pass back next time. ExpandButton wraps the expand control of one parent view; init
 * must run first, because its other methods do nothing while the button fields are null.
 */
package com.cytefen.android.dashboards.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ColorUtil;

public final class WidgetViewHelper
{
    /**
     * Scratch rectangle shared by every call to locateChildView; each call overwrites it, so its
     * contents mean something only right after that call.
     */
    public static final Rect s_rect = new Rect();

    public static void setBackground(@NonNull View view, @NonNull Widget widget, boolean useBackgroundDrawable, int defaultColor)
    {
        // The widget's own background color wins; defaultColor is used only when the widget sets
        // none.
        int color = widget.getBackgroundColor() != null ? widget.getBackgroundColor() : defaultColor;
        if (!useBackgroundDrawable)
        {
            view.setBackgroundColor(color);
        }
        else
        {
            // Bordered variant: a rectangle filled with the same color and stroked with the border
            // width and border color taken from resources.
            GradientDrawable dr = new GradientDrawable();
            dr.setShape(GradientDrawable.RECTANGLE);
            dr.setColor(color);
            dr.setStroke(view.getResources().getDimensionPixelSize(R.dimen.widget_border_stroke_width), ContextCompat.getColor(view.getContext(), R.color.widget_border_color));
            view.setBackground(dr);
        }
    }

    @Nullable
    public static WidgetHeaderView resetTitleView(@Nullable WidgetHeaderView titleView, @NonNull LinearLayout parent, @NonNull Widget widget, @NonNull CellDisplayContext displayCtx, int titleHorizontalSpacing, int titleBottomSpacing)
    {
        // Margins are applied to these params only when the header is first created; a reused
        // header keeps the params it was added with.
        LayoutParams layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (widget.getTitle() != null)
        {
            if (titleView == null)
            {
                // The layout is chosen only on first creation; a reused header is never
                // re-inflated, so a later change of style does not switch its layout.
                int titleLayoutResId = displayCtx.shouldUseMobileStyle() ? R.layout.view_widget_header_mobile : R.layout.view_widget_header;
                titleView = (WidgetHeaderView)inflater.inflate(titleLayoutResId, parent, false);
                layoutParams.setMargins(titleHorizontalSpacing, 0, titleHorizontalSpacing, titleBottomSpacing);
                // Inserted at index 0 so the header sits above whatever the parent already holds.
                parent.addView(titleView, 0, layoutParams);
            }
            else
            {
                titleView.setVisibility(View.VISIBLE);
            }

            // Runs for both new and reused headers, so the header always shows the current
            // widget's data.
            titleView.setData(widget, displayCtx);
        }
        else if (titleView != null)
        {
            // A widget without a title hides the header rather than removing it, so a later title
            // can reuse it; with no header yet, null is returned.
            titleView.setVisibility(View.GONE);
        }

        return titleView;
    }

    public static boolean shouldUseCompactChartErrorView(CellDisplayContext displayCtx, @Nullable ChartWidget chartWidget)
    {
        // Mobile style never uses the compact layout, whatever the widget size.
        if(displayCtx.shouldUseMobileStyle())
        {
            return false;
        }
        if(chartWidget != null)
        {
            // Compact when either dimension is small: width 25 with height 60 is compact, width 30
            // with height 41 is not.
            return chartWidget.getWidth() <= 25 || chartWidget.getHeight() <= 40;
        }

        return false;
    }

    @NonNull
    public static View resetUnrecognizedChartErrorView(@Nullable View errorTitleView, @NonNull ViewGroup parent, @Nullable ChartWidget chartWidget,
                                                        @NonNull CellDisplayContext displayCtx, @ColorInt int textColor)
    {
        Context context = parent.getContext();

        if (errorTitleView == null)
        {
            // The layout is decided only on first inflation; a view passed back in keeps its
            // layout even if size or style changed since.
            if(shouldUseCompactChartErrorView(displayCtx, chartWidget))
            {
                // With attachToRoot true, inflate returns parent itself, so from here on the view
                // that is searched, given the listener and returned is parent.
                errorTitleView = LayoutInflater.from(context).inflate(R.layout.invalid_chart_type_error_compact_view, parent, true);
            }
            else
            {
                // Only the full layout has title and description texts to tint; the compact layout
                // keeps its own colors.
                errorTitleView = LayoutInflater.from(context).inflate(R.layout.invalid_chart_type_error_view, parent, true);
                ((AppCompatTextView) errorTitleView.findViewById(R.id.chart_error_update_title)).setTextColor(textColor);
                ((AppCompatTextView) errorTitleView.findViewById(R.id.chart_error_update_desc)).setTextColor(textColor);
            }
        }

        // Set on every call, replacing any earlier listener; a tap shows a dialog asking to update
        // the app, and its positive button only dismisses it.
        errorTitleView.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setTitle(R.string.charts_update_app_to_access_chart_title)
                .setMessage(R.string.charts_update_app_to_access_chart_message)
                .setPositiveButton(R.string.charts_update_app_ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show());

        return errorTitleView;
    }

    @Nullable
    public static TextView resetErrorView(@Nullable TextView errorView, @Nullable CallException exception, @NonNull ViewGroup parent, int resId, @NonNull DisplayData displayData,
                                   int titleHorizontalSpacing, int titleBottomSpacing, @ColorInt int textColor, @ColorInt int bkgColor)
    {
        if (exception != null)
        {
            // Fills the parent; the margins set on creation leave the horizontal spacing at both
            // sides and titleBottomSpacing above.
            LayoutParams layoutParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            if (errorView == null)
            {
                // Styled only when first created; later calls just toggle visibility and update
                // the text, so style arguments passed later have no effect.
                errorView = new TextView(parent.getContext());
                errorView.setTextAppearance(displayData.errorTextAppearanceResourceId);
                errorView.setTextColor(textColor);
                errorView.setSingleLine(false);
                errorView.setGravity(Gravity.CENTER);
                errorView.setBackgroundColor(bkgColor);

                layoutParams.setMargins(titleHorizontalSpacing, titleBottomSpacing, titleHorizontalSpacing, 0);
                parent.addView(errorView, layoutParams);
            }
            else
            {
                errorView.setVisibility(View.VISIBLE);
            }

            // Prefers the localized message from ErrorUtil; only when that gives null does it fall
            // back to a resource string, whose id getErrorMessage may swap.
            String message = ErrorUtil.getLocalizedMessage(parent.getContext(), exception);
            if (message == null)
            {
                resId = getErrorMessage(exception, resId);
                message = parent.getResources().getString(resId);
            }
            errorView.setText(message);
        }
        else if (errorView != null)
        {
            // No exception: hide the existing view rather than remove it; if none was ever made,
            // null is returned.
            errorView.setVisibility(View.GONE);
        }

        return errorView;
    }

    /**
     * Maps one known error code to its own string and returns defaultResId for every other code.
     */
    public static int getErrorMessage(@NonNull final CallException exception, int defaultResId)
    {
        // 1170: the chart's source is missing
        if (exception.getErrorCode() == 1170)
        {
            return R.string.missing_widget_source;
        }
        return defaultResId;
    }

    @Nullable
    public static <T extends View> T locateChildView(float x, float y, @NonNull ViewGroup container, @NonNull Class<T> clazz)
    {
        // Scans children in index order and returns the first one of the requested type whose
        // bounds contain the point, or null if none does.
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = container.getChildAt(i);
            if (clazz.isInstance(child))
            {
                // The drawing rect is in the child's own coordinates; offsetting it by the child's
                // left and top moves it into container coordinates, the space x and y must be
                // given in. x and y are truncated to int, so 10.9 is tested as 10.
                child.getDrawingRect(s_rect);
                s_rect.offset(child.getLeft(), child.getTop());
                if (s_rect.contains((int)x, (int)y))
                {
                    return (T)child;
                }
            }
        }
        return null;
    }

    /**
     * Holds the expand button of one widget view together with its hit area; the hit area is what
     * gets shown, hidden and measured.
     */
    public static final class ExpandButton
    {
        public final ViewGroup m_parentView;

        /**
         * Both stay null until init finds them, and become null again after neverShow.
         */
        public ImageButton m_expandButton;
        public ViewGroup m_expandHitArea;

        public ExpandButton(@NonNull ViewGroup parent)
        {
            m_parentView = parent;
        }

        public void setWidgetListener(@Nullable final WidgetActionListener listener)
        {
            if (m_expandButton != null)
            {
                // One listener serves both the button and the hit area; it casts the parent to
                // WidgetView, so the parent must be one. A null listener leaves clicks with no
                // effect.
                OnClickListener onClickListener = v -> {
                    if (listener != null)
                    {
                        listener.onExpandView(m_parentView, ((WidgetView)m_parentView).getWidget());
                    }
                };
                m_expandButton.setOnClickListener(onClickListener);
                m_expandHitArea.setOnClickListener(onClickListener);
            }
        }

        public void calculateColorOnBackground(Context context, Widget widget, @ColorInt int defaultBkgColor, boolean useBorderDrawable)
        {
            if (m_expandButton != null)
            {
                // A white tint is used when the computed background is dark; a null tint list
                // clears any tint for light backgrounds.
                int bkgColor = WidgetDisplayUtilKt.calculateBackgroundColor(context, widget, defaultBkgColor, useBorderDrawable, false);
                if (ColorUtil.isColorDark(bkgColor))
                {
                    m_expandButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                }
                else
                {
                    m_expandButton.setBackgroundTintList(null);
                }
            }
        }

        public void init()
        {
            // Must be called before the other methods; the hit area is looked up only when the
            // layout has an expand button.
            m_expandButton = m_parentView.findViewById(R.id.expand_button);
            if (m_expandButton != null)
            {
                m_expandHitArea = m_parentView.findViewById(R.id.expand_button_area);
            }
        }

        public void neverShow()
        {
            // Hides first, then drops the references so later show, hide, zoom, color and listener
            // calls do nothing until init runs again.
            hide();
            m_expandButton = null;
            m_expandHitArea = null;
        }

        public void hide()
        {
            if (m_expandHitArea != null)
            {
                m_expandHitArea.setVisibility(View.GONE);
            }
        }

        public void show()
        {
            if (m_expandHitArea != null)
            {
                m_expandHitArea.setVisibility(View.VISIBLE);
            }
        }

        public void setZoomScale(float scale, @NonNull DisplayData displayData)
        {
            if (m_expandHitArea != null)
            {
                // The expand button is designed for scale == 1 only. Below that it shouldn't shrink below the defined values
                scale = Math.min(scale, 1f);
                // Example: with an image size of 24 and a minimum of 16, scale 0.5 gives 12, which
                // is raised to 16; scale 2 is first clamped to 1 and gives 24.
                int imageSize = Math.max((int)(displayData.expandButtonImageSize*scale), displayData.expandButtonImageMinSize);

                // The button's layout params must be FrameLayout params for this cast to succeed.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)m_expandButton.getLayoutParams();
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
                m_expandButton.setLayoutParams(layoutParams);
            }
        }

        public boolean getDrawingRect(Rect scratchRect)
        {
            // Fills scratchRect with the hit area's bounds in parent coordinates and returns true;
            // with no hit area it returns false and leaves scratchRect untouched.
            if (m_expandHitArea != null)
            {
                m_expandHitArea.getDrawingRect(scratchRect);
                scratchRect.offset(m_expandHitArea.getLeft(), m_expandHitArea.getTop());
                return true;
            }
            return false;
        }
    }
}
