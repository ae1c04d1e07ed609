package com.cytefen.android.dashboards.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.widgets.GridGanttWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.ScreenshotUtil;

/**
 * This class defines an overlay container view for the WidgetDetailView
 * It takes a View as source to animate the transition from.
 *
 */
public class WidgetDetailContainerView extends FrameLayout implements ImageLoadedListener {
    public WidgetDetailView m_widgetDetailView;

    public HtmlWidgetView m_htmlDetailView;
    public ImageView m_detailCloseButton;
    public Animator m_currentAnimator;

    public interface Listener extends WidgetActionListener {
        void onCloseDetailView();
    }

    // The listener is used to notify the owner of the detail view of widget actions and when the detail view is closed.
    public Listener m_listener;

    // If the widget doesn't have a background color specified, then it inherits default white or gray
    // background color defined in R.color.widget_background_color.
    public int m_defaultWidgetBackgroundColor;

    /**
     * Delegates to the widget detail view only, even while the HTML detail view is the one
     * showing.
     */
    public <V extends Widget.Visitor> V accept(V visitor) {
        return m_widgetDetailView.accept(visitor);
     }

     public boolean onHyperlinkClick() {
        return m_widgetDetailView.onHyperlinkClicked();
     }

    public boolean onShowDataLabels() {
        return m_widgetDetailView.onShowDataLabels();
    }

    public boolean onRemoveDataLabels() {
        return m_widgetDetailView.onRemoveDataLabels();
    }

    public Runnable onSaveToPng(ScreenshotUtil.OnScreenshotSaveListener listener) {
        return m_widgetDetailView.onSaveToPng(listener);
     }

    public WidgetDetailContainerView(Context context) {
        super(context);
    }

    public WidgetDetailContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetDetailContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs onFinishInflate to have run, since both child views are dereferenced. The same
     * listener goes to both views so actions from either reach the owner.
     */
    public void setListener(Listener listener) {
        m_listener = listener;
        m_htmlDetailView.setWidgetActionListener(m_listener);
        m_widgetDetailView.setWidgetActionListener(m_listener);
    }

    /**
     * Null falls back to the resource color. The stored value is passed to every later setWidget
     * call, so set it before switching views.
     */
    public void setDefaultWidgetBackgroundColor(Integer defaultWidgetBackgroundColor) {
        m_defaultWidgetBackgroundColor = defaultWidgetBackgroundColor != null
            ? defaultWidgetBackgroundColor
            : ContextCompat.getColor(getContext(), R.color.widget_background_color);
    }

    /**
     * Both the target and the close button stay INVISIBLE until expandWidget makes them visible.
     * The other detail view is made GONE so onLayout positions the button against this one.
     * sourceView is where the zoom starts; source is the view whose visible bounds size the detail
     * view.
     */
    public void switchToHtmlDetailView(View sourceView, GridGanttWidget widget, DisplayData displayData, View source) {
        m_htmlDetailView.recreateHeaderView();
        m_htmlDetailView.setExpanded(true);
        m_htmlDetailView.setWidget(widget, displayData, true, true, m_defaultWidgetBackgroundColor);
        m_htmlDetailView.setZoomScale(1);
        m_htmlDetailView.setVisibility(INVISIBLE);
        m_detailCloseButton.setVisibility(INVISIBLE);
        setCloseButtonColor(getContext(), widget, m_defaultWidgetBackgroundColor, displayData.shouldUseMobileStyle());
        m_widgetDetailView.setVisibility(GONE);
        setVisibility(VISIBLE);
        expandWidget(sourceView, m_htmlDetailView, source);
    }

    /**
     * Same sequence as switchToHtmlDetailView, with the roles of the two detail views swapped.
     */
    public void switchToWidgetDetailView(View sourceView, Widget widget, DisplayData displayData, View source) {
        m_widgetDetailView.setWidget(widget, displayData, true, m_defaultWidgetBackgroundColor);
        m_widgetDetailView.setVisibility(INVISIBLE);
        m_detailCloseButton.setVisibility(INVISIBLE);
        setCloseButtonColor(getContext(), widget, m_defaultWidgetBackgroundColor, displayData.shouldUseMobileStyle());
        m_htmlDetailView.setVisibility(GONE);
        setVisibility(VISIBLE);
        expandWidget(sourceView, m_widgetDetailView, source);
    }


    @Override
    public void notifyImageLoaded(String attachmentId) {
        // An image that loads while the HTML view is showing is not forwarded.
        if (m_widgetDetailView.getVisibility() == VISIBLE) {
            m_widgetDetailView.notifyImageLoaded(attachmentId);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Position the close button, so that it's center is on the top edge of the detail view and
        // the detail view's right edge.
        if (m_detailCloseButton.getVisibility() == VISIBLE) {
            boolean htmlViewVisible = m_htmlDetailView.getVisibility() == VISIBLE;
            boolean widgetDetailVisible = m_widgetDetailView.getVisibility() == VISIBLE;

            // If neither detail view is visible, the button keeps its current position.
            if (htmlViewVisible || widgetDetailVisible) {
                View view = htmlViewVisible ? m_htmlDetailView : m_widgetDetailView;

                int top2 = view.getTop() - m_detailCloseButton.getMeasuredHeight() / 2;
                int right2 = right;
                int left2 = right2 - m_detailCloseButton.getMeasuredWidth();

                // Relayout and invalidate only when the position actually changed.
                if (top2 != m_detailCloseButton.getTop() || left2 != m_detailCloseButton.getLeft()) {
                    m_detailCloseButton.layout(left2, top2, right2, top2 + m_detailCloseButton.getMeasuredHeight());
                    m_detailCloseButton.invalidate();
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the child lookups are skipped, so the fields stay null.
        if (isInEditMode()) {
            return;
        }

        m_widgetDetailView = findViewById(R.id.widget_detail);
        m_htmlDetailView = findViewById(R.id.html_detail);
        m_detailCloseButton = findViewById(R.id.detail_close_button);
        m_detailCloseButton.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.EXPAND_WIDGET).report();
            close();
        });
    }

    /**
     * Cancel first so a running expand cannot keep animating a hidden view. The null checks cover
     * a close before inflation. The listener is told last, after the views have dropped their
     * models.
     */
    public void close() {
        if (m_currentAnimator != null) {
            m_currentAnimator.cancel();
        }
        setVisibility(INVISIBLE);
        // reset the views after close, to free up memory
        if (m_widgetDetailView != null) {
            m_widgetDetailView.reset();
        }
        if (m_htmlDetailView != null) {
            m_htmlDetailView.reset();
        }

        if (m_listener != null) {
            m_listener.onCloseDetailView();
        }
    }

    /**
     * The button is tinted white on a dark effective background; otherwise the filter is cleared
     * and the drawable's own color shows.
     */
    public final void setCloseButtonColor(Context context, Widget widget, int defaultWidgetBackgroundColor, boolean isMobile) {
        if (m_detailCloseButton == null) {
            return;
        }

        if (ColorUtil.isColorDark(WidgetDisplayUtilKt.calculateBackgroundColor(
            context,
            widget,
            defaultWidgetBackgroundColor,
            isMobile,
            false))) {
            m_detailCloseButton.setColorFilter(Color.WHITE);
        } else {
            m_detailCloseButton.setColorFilter(null);
        }
    }

    /**
     * Zooms from sourceView to targetView.
     */

    public final void expandWidget(final View sourceView, final View targetView, View exclusionView) {

        // If there's an animation in progress, cancel it immediately and proceed with this one.
        if (m_currentAnimator != null) {
            // Cancelling leaves the properties at mid-animation values. The new animation restarts
            // them from the source point.
            m_currentAnimator.cancel();
        }

        // Make the detail container visible (e.g., on top of the canvas).
        targetView.setVisibility(View.VISIBLE);

        // Find the bounds of the source in the canvas and initialize the detail container.

        Rect rectBound = new Rect();
        Rect exclusionRect = new Rect();
        Point offset = new Point();
        // offset receives the global position of exclusionView's top-left corner.
        exclusionView.getGlobalVisibleRect(exclusionRect, offset);

        // Size of the visible exclusion area
        int w = exclusionRect.right - exclusionRect.left;
        // For example, a visible area of 1080x1700 with 16px margins on every side gives
        // 1048x1668.
        int h = exclusionRect.bottom - exclusionRect.top;

        // Take into account margins of the detail view
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        w -= lp.leftMargin + lp.rightMargin;
        h -= lp.topMargin + lp.bottomMargin;

        // The animation does not change the detail's position and size, it only scales it, so we need
        // to get the size right away
        int widthSpec =  MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        targetView.measure(widthSpec, heightSpec);

        // Bounds of source widget on the screen.
        sourceView.getGlobalVisibleRect(rectBound);

        // Adjust coordinates: "offset" coordinates are absolute while rectBound coordinates are relative
        // to the first canvas item. To account for this, subtract the position of the canvas first item.

        // Also, take into account scroll. The canvas is full-size with scrolling, and widget bounds
        // are entire canvas bound. To translate that to on screen coordinates account for the scroll.
        int yPos = exclusionView.getScrollY();
        // Afterwards rectBound is in exclusionView's coordinates, minus its scroll.
        rectBound.offset(-offset.x, -offset.y - yPos);

        // Adjust x and y based on the center. Pivots have nothing to do with the position X and Y
        // coordinates, nor are they affected by scaling
        targetView.setPivotX(0f);
        targetView.setPivotY(0f);

        // For the close button, we want to position it on top of the right corner of the detailContainer,
        // so we will need to translate as well as scale it. The first problem is that the X position
        // can take absolute value only - unlike the detailContainer, the close button's pivot coords don't
        // define the absolute X, Y positions. First we must figure out where the top right point of the
        // container lands, then pivot the close so it lands at the same place, minus some margin.
        m_detailCloseButton.setVisibility(View.VISIBLE);
        m_detailCloseButton.setPivotX(0f);
        m_detailCloseButton.setPivotY(0f);

        // If not already measured, measure the close button
        if (m_detailCloseButton.getMeasuredHeight() == 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(exclusionRect.right - exclusionRect.left, MeasureSpec.AT_MOST);
            heightSpec = MeasureSpec.makeMeasureSpec(exclusionRect.bottom - exclusionRect.top, MeasureSpec.AT_MOST);
            m_detailCloseButton.measure(widthSpec, heightSpec);
        }

        // Find the absolute X for the top-right of the detail container, less the button's width
        int closeLeft = exclusionRect.right - exclusionRect.left - m_detailCloseButton.getMeasuredWidth();

        // Construct and run the parallel animation of the expanding zoomed-in view.
        AnimatorSet set = new AnimatorSet();

        // Animate the four positioning/sizing properties
        set.play(ObjectAnimator
            .ofFloat(targetView, View.X, (rectBound.left + rectBound.right) / 2, 0))
            .with(ObjectAnimator.ofFloat(targetView, View.Y, (rectBound.top + rectBound.bottom) / 2, 0))
            .with(ObjectAnimator.ofFloat(targetView, View.SCALE_X, 0, 1))
            .with(ObjectAnimator.ofFloat(targetView, View.SCALE_Y, 0, 1))
            // Move and scale the close button along with the detail view
            .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.X, (rectBound.left + rectBound.right) / 2, closeLeft))
            .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.Y, (rectBound.top + rectBound.bottom) / 2, 0))
            .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.SCALE_X, 0, 1))
            .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.SCALE_Y, 0, 1));

        // 500 ms, decelerating toward the final size.
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());
        // Both callbacks clear the field, so a cancelled set never stays referenced.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                m_currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                m_currentAnimator = null;
            }
        });
        set.start();
        m_currentAnimator = set;
    }

    public void onConfigurationChanged() {
        m_widgetDetailView.onConfigurationChanged();
    }
}
