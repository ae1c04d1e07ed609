/*
 * Shows a dashboard image widget inside a frame. A header, an error text and a CellView that
 * renders the image and its hyperlink are stacked in the inflated container. setWidget rebuilds
 * all of these from the widget and display data, and later zoom, listener and image-loaded calls
 * are passed down to the container's children. Every touch goes through one GestureDetector: a
 * confirmed single tap is first offered to the CellView under the finger and otherwise counts as a
 * widget click, and a double tap asks the listener to zoom to this view. The container is only
 * looked up in onFinishInflate, so every method that walks it needs inflation to have finished.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.ImageWidget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.celldisplay.CellView;

public final class ImageWidgetView extends FrameLayout implements WidgetView<ImageWidget>, ImageLoadedListener {

    /**
     * Created with this view as its owner, but its init only runs in onFinishInflate, once the
     * children exist.
     */
    private final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    private LinearLayout m_widgetContainer;
    private WidgetHeaderView m_widgetHeaderView;
    private TextView m_errorView;
    /**
     * Created on the first setWidget that has no error and reused after that; when the widget
     * reports an error it is hidden, not removed.
     */
    private CellView m_contentView;
    private ImageWidget m_widget;
    /**
     * Kept from setWidget because zoom changes need it to rescale the header and the expand
     * button.
     */
    private DisplayData m_displayData;
    private final GestureDetector m_gestureDetector;
    private WidgetActionListener m_widgetActionListener;

    public ImageWidgetView(Context context) {
        this(context, null);
    }

    public ImageWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture flowing to the detector;
                // without it no tap or double tap would be reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmation only comes after the double-tap timeout, so a double tap never also
                // counts as a single tap. A CellView that handles the tap comes before the
                // widget-wide hyperlink.
                return isSingleTapHandledByChild(e) || onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onZoomToView(e);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's result is returned unchanged, so this view keeps the gesture only while
        // the detector wants it.
        return m_gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void setWidget(ImageWidget widget, DisplayData displayData, boolean canCreate, boolean canEdit) {
        m_widget = widget;
        m_displayData = displayData;

        // Both steps read m_widget and m_displayData, which is why those fields are assigned
        // first.
        initTitle();
        initImageView();

        if (canEdit) {
            // Expand button currently unsupported for Image widget.
            m_expandButton.neverShow();
        }

        // A border is drawn only when creating is not allowed and the widget asks for one; with
        // canCreate true the background is always borderless.
        WidgetViewHelper.setBackground(
                this,
                !canCreate && m_widget.hasBorder());
    }

    @Override
    public ImageWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener) {
        m_widgetActionListener = listener;
        // Gives the listener to each CellView already in the container. A content view built later
        // gets m_widgetActionListener when initImageView creates it, so calling this before or
        // after setWidget both work.
        int count = m_widgetContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof CellView) {
                ((CellView) child).setCellHyperlinkListener(m_widgetActionListener);
            }
        }
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // Rescales each CellView and header in the container; children of any other type are
        // skipped.
        int count = m_widgetContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof CellView) {
                ((CellView) child).setZoomScale(zoomScale);
            } else if (child instanceof WidgetHeaderView) {
                ((WidgetHeaderView) child).setZoomScale(zoomScale, m_displayData);
            }
        }

        m_expandButton.setZoomScale(zoomScale, m_displayData);
        // Child sizes depend on the scale, so a layout pass is requested only after all children
        // are updated.
        requestLayout();
    }

    @Override
    public boolean canExpand() {
        return false;
    }

    @Override
    public void markShrunk(boolean canEdit) {
        m_expandButton.hide();
        // Measures again at the current measured size with EXACTLY specs, so hiding the button
        // leaves the view's size as it was; for example, a 300x200 view stays 300x200.
        measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public void notifyImageLoaded(String url) {
        // Passes the loaded URL to every CellView child; how each one reacts is up to CellView.
        int count = m_widgetContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof CellView) {
                ((CellView) child).onImageLoaded(url);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be found after inflation, so the container and the expand button are
        // wired here rather than in the constructor.
        m_widgetContainer = findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    private void initTitle() {
        Resources resources = getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        // The returned header is stored and handed back to the helper on the next call.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(
                m_widgetHeaderView,
                m_widgetContainer,
                m_widget,
                m_displayData,
                horizontalMargin,
                verticalMargin);
    }

    private void initImageView() {
        Resources resources = getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        // An overall error replaces the image completely: it is given to the error view, and the
        // content view is hidden.
        CallException overallError = m_widget.getOverallError();
        m_errorView = WidgetViewHelper.resetErrorView(
                m_errorView,
                overallError,
                m_widgetContainer,
                R.string.error_image_not_available,
                m_displayData,
                horizontalMargin,
                verticalMargin);

        if (overallError != null) {
            hideContentView();
            return;
        }

        // The style, mobile or regular, is chosen from the display data only when the view is
        // built; a later change to that flag does not restyle an existing view.
        if (m_contentView == null) {
            m_contentView = new CellView(
                    getContext(),
                    null,
                    m_displayData.shouldUseMobileStyle() ? R.attr.imageWidgetItemMobileStyle : R.attr.imageWidgetItemStyle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            m_contentView.setLayoutParams(params);
            // This may still be null if no listener has been set yet; setWidgetActionListener sets
            // it later.
            m_contentView.setCellHyperlinkListener(m_widgetActionListener);
            m_widgetContainer.addView(m_contentView);
        }

        // Made visible again in case an earlier widget with an error hid it.
        m_contentView.setVisibility(View.VISIBLE);
        m_contentView.setData(m_widget.getImage(), Assume.notNull(m_widget.getStyle()), m_widget.getHyperlink(), null, m_displayData, true);
    }

    private void hideContentView() {
        if (m_contentView != null) {
            m_contentView.setVisibility(View.GONE);
        }
    }

    private boolean onZoomToView(MotionEvent e) {
        // A double tap is only consumed when a listener exists.
        if (m_widgetActionListener == null) {
            return false;
        }

        m_widgetActionListener.onZoomToView(this, getWidget(), (int) e.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent e) {
        // Event coordinates are relative to this view. Subtracting the container's offset gives
        // container coordinates, and also subtracting the child's offset gives child-local ones.
        // For example, a tap at (120, 80) with the container at (10, 20) and the child at (5, 30)
        // is looked up at (110, 60) and passed as (105, 30).
        int x = (int) e.getX() - m_widgetContainer.getLeft();
        int y = (int) e.getY() - m_widgetContainer.getTop();

        CellView child = WidgetViewHelper.locateChildView(x, y, m_widgetContainer, CellView.class);
        // If no child is under the point, or the child declines the tap, onSingleTapConfirmed
        // falls back to the widget click.
        return child != null && child.onSingleTap(
                e.getX() - m_widgetContainer.getLeft() - child.getLeft(),
                e.getY() - m_widgetContainer.getTop() - child.getTop());
    }

    @Override
    public boolean onWidgetClicked() {
        // Without a listener the tap is not consumed. With one it is consumed even when the widget
        // has no hyperlink, in which case nothing happens.
        if (m_widgetActionListener == null) {
            return false;
        }

        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null) {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }
        return true;
    }
}
