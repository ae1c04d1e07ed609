/*
 * Shows a widget enlarged over the dashboard, using one of two child views: an HTML view for
 * grid/Gantt widgets or a regular detail view for all other widgets. Both switch methods show one
 * child, hide the other, and then run expandWidget. expandWidget grows the chosen view and the
 * close button out of the centre of the tapped dashboard widget. onLayout then keeps the close
 * button pinned to the top-right of whichever child is visible. m_currentAnimator is shared by
 * expandWidget and close so that an animation in flight is cancelled before a new one starts or
 * the view hides. The child fields are only assigned in onFinishInflate, so setListener, the
 * switch methods and the delegates must not be called before inflation finishes.
 */
package com.cytefen.android.activity.dashboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.widgets.GridGanttWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.testing.drawlistener.SheetDrawListenerProvider;
import com.cytefen.android.util.ScreenshotUtil;

/**
 * Responsible for showing an expanded view of a widget with an animation broadcasted from the
 * tapped dashboard widget to the full-screen widget in the larger view.
 */
public class WidgetDetailContainerView extends FrameLayout implements ImageLoadedListener {

    /**
     * Adds a close callback to the widget actions; close() fires it after both children have been
     * reset.
     */
    public interface Listener extends WidgetActionListener {
        void onCloseDetailView();
    }

    /**
     * Holds the running expand animation, or null when none is running; the animation's own
     * listener clears it on end or cancel.
     */
    private Animator m_currentAnimator;

    private Listener m_listener;

    private HtmlWidgetView m_htmlDetailView;
    private WidgetDetailView m_widgetDetailView;
    private ImageView m_detailCloseButton;

    public WidgetDetailContainerView(Context context) {
        super(context);
    }

    public WidgetDetailContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetDetailContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        m_listener = listener;
        // Both children get the same listener, so actions behave the same whichever view is shown;
        // this runs before any null check, so it needs inflation to have finished.
        m_htmlDetailView.setWidgetActionListener(m_listener);
        m_widgetDetailView.setWidgetActionListener(m_listener);
    }

    public void switchToHtmlDetailView(View dashboardWidgetView, GridGanttWidget gridGanttWidget, DisplayData displayData, View scrollContainerView) {
        m_htmlDetailView.recreateHeaderView();
        m_htmlDetailView.setExpanded(true);
        m_htmlDetailView.setWidget(gridGanttWidget, displayData, true, true);
        m_htmlDetailView.setZoomScale(1.0f);
        // The view stays INVISIBLE until expandWidget makes it VISIBLE just before animating, so
        // it never shows un-animated at full size.
        m_htmlDetailView.setVisibility(View.INVISIBLE);

        m_detailCloseButton.setVisibility(View.INVISIBLE);

        m_widgetDetailView.setVisibility(View.GONE);

        // The container must be visible for the child animation to be seen; close() later sets it
        // back to INVISIBLE.
        setVisibility(View.VISIBLE);

        expandWidget(dashboardWidgetView, m_htmlDetailView, scrollContainerView);
    }

    public void switchToWidgetDetailView(View dashboardWidgetView, Widget widget, DisplayData displayData, View scrollContainerView) {
        m_widgetDetailView.setWidget(widget, displayData, true);
        m_widgetDetailView.setVisibility(View.INVISIBLE);

        m_detailCloseButton.setVisibility(View.INVISIBLE);

        m_htmlDetailView.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);

        expandWidget(dashboardWidgetView, m_widgetDetailView, scrollContainerView);
    }

    /**
     * Only the regular detail view receives image-loaded notices, and only while it is showing;
     * the HTML view never gets them.
     */
    public void notifyImageLoaded(String objectId) {
        if (m_widgetDetailView.getVisibility() == View.VISIBLE) {
            m_widgetDetailView.notifyImageLoaded(objectId);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The close button is only repositioned while it is shown, which expandWidget turns on and
        // close indirectly turns off by hiding the container.
        if (m_detailCloseButton.getVisibility() == View.VISIBLE) {
            final boolean htmlWidgetFullscreen = m_htmlDetailView.getVisibility() == View.VISIBLE;
            final boolean normalWidgetVisible = m_widgetDetailView.getVisibility() == View.VISIBLE;

            if (htmlWidgetFullscreen || normalWidgetVisible) {
                // The button straddles the child's top edge: with a child top of 40 and a button
                // height of 48, newY = 40 - 24 = 16.
                int newY = (htmlWidgetFullscreen ? m_htmlDetailView.getTop() : m_widgetDetailView.getTop());
                newY -= (m_detailCloseButton.getMeasuredHeight() / 2);
                final int newX = right - m_detailCloseButton.getMeasuredWidth();
                // It lays the button out again only when its position changed, which avoids
                // invalidating on every layout pass.
                final boolean needsLayout = (newY != m_detailCloseButton.getTop() || newX != m_detailCloseButton.getLeft());

                if (needsLayout) {
                    m_detailCloseButton.layout(newX, newY, right, newY + m_detailCloseButton.getMeasuredHeight());
                    m_detailCloseButton.invalidate();
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the children are not looked up, so every field stays null.
        if (isInEditMode()) {
            return;
        }

        m_widgetDetailView = findViewById(R.id.full_screen_widget_container);
        m_htmlDetailView = findViewById(R.id.full_screen_html_widget);

        m_detailCloseButton = findViewById(R.id.full_screen_close_btn);
        m_detailCloseButton.setOnClickListener(view -> {
            // It reports a UI metric for the tap before closing.
            MetricsEvents.makeUIAction(Action.EXPAND_WIDGET).report();
            close();
        });
    }

    public void close() {
        // Cancelling here triggers the animator's onAnimationCancel, which nulls
        // m_currentAnimator; the cancel must come before hiding so the animation does not keep
        // moving views in a hidden container.
        if (m_currentAnimator != null) {
            m_currentAnimator.cancel();
        }
        setVisibility(View.INVISIBLE);

        // The null checks let close run even if inflation never assigned the children (for example
        // in edit mode).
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

    private void expandWidget(final View dashboardWidgetView, final View fullScreenView, final View scrollContainerView) {
        // Cancels any earlier expand animation so two animator sets never drive the same X/Y/scale
        // properties at once.
        if (m_currentAnimator != null) {
            m_currentAnimator.cancel();
        }

        if (SheetDrawListenerProvider.getDashboardDrawListener() != null) {
            SheetDrawListenerProvider.getDashboardDrawListener().onDrawWidget(getId(), fullScreenView.getId(), fullScreenView.hashCode());
        }

        fullScreenView.setVisibility(View.VISIBLE);

        final Rect startBounds = new Rect();
        final Rect containerBounds = new Rect();
        final Point containerOffset = new Point();
        // containerOffset receives the container's global origin, which is later used to turn the
        // tapped widget's global rectangle into container-local coordinates.
        scrollContainerView.getGlobalVisibleRect(containerBounds, containerOffset);
        int containerWidth = (containerBounds.right - containerBounds.left);
        int containerHeight = (containerBounds.bottom - containerBounds.top);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fullScreenView.getLayoutParams();
        // The target size is the visible container area minus the child's margins; with a
        // 1080-wide container and 16 px side margins, the width is measured exactly at 1048.
        int width = containerWidth - layoutParams.leftMargin - layoutParams.rightMargin;
        int height = containerHeight - layoutParams.topMargin - layoutParams.bottomMargin;
        fullScreenView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        dashboardWidgetView.getGlobalVisibleRect(startBounds);
        // The offset moves the tapped widget's global bounds into the container's frame and also
        // subtracts the container's current scroll.
        startBounds.offset(-containerOffset.x, -containerOffset.y - scrollContainerView.getScrollY());

        // A pivot of 0,0 makes the scale grow from the view's top-left corner, which is animated
        // from the centre point of the tapped widget to 0,0.
        fullScreenView.setPivotX(0f);
        fullScreenView.setPivotY(0f);
        m_detailCloseButton.setVisibility(View.VISIBLE);
        m_detailCloseButton.setPivotX(0f);
        m_detailCloseButton.setPivotY(0f);
        // A measured height of 0 means the button has never been measured; without measuring it
        // here, ctaBtnEndX would come out as the full container width.
        if (m_detailCloseButton.getMeasuredHeight() == 0) {
            // Measure the close button in case it's not yet measured.
            m_detailCloseButton.measure(
                    MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.AT_MOST));
        }

        // The button ends flush with the container's right edge; with a 1080 container and a 96 px
        // button, it ends at x = 984.
        int ctaBtnEndX = containerWidth - m_detailCloseButton.getMeasuredWidth();

        AnimatorSet set = new AnimatorSet();
        // Every property starts at the tapped widget's centre: start bounds of left 100 and right
        // 300 start X at 200, and both views scale from 0 to 1 over 500 ms.
        set
                .play(ObjectAnimator.ofFloat(fullScreenView, View.X, (startBounds.left + startBounds.right) / 2, 0f))
                .with(ObjectAnimator.ofFloat(fullScreenView, View.Y, (startBounds.top + startBounds.bottom) / 2, 0f))
                .with(ObjectAnimator.ofFloat(fullScreenView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(fullScreenView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.X, (startBounds.left + startBounds.right) / 2, ctaBtnEndX))
                .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.Y, (startBounds.top + startBounds.bottom) / 2, 0f))
                .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(m_detailCloseButton, View.SCALE_Y, 0f, 1f));
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());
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
        // The running set is recorded so that later calls to close or expandWidget can cancel it.
        m_currentAnimator = set;
    }

    /**
     * These remaining delegates always go to the regular detail view, even while the HTML view is
     * the one showing.
     */
    public void onConfigurationChanged() {
        m_widgetDetailView.onConfigurationChanged();
    }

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
}
