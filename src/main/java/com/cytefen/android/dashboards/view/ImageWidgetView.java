/*
 * Shows an image widget on a dashboard as a header followed by either an error message or a single
 * CellView holding the widget's image, all inside a container found in the inflated layout.
 * setWidget stores the widget and display data, then builds the header and then the image or error
 * view. The image cell is created once and refilled on later calls. Touches go through a
 * GestureDetector: a confirmed single tap goes first to the CellView under the finger and
 * otherwise opens the widget's hyperlink, while a double tap asks the listener to zoom to this
 * view. onFinishInflate must run before setWidget, setWidgetActionListener, setZoomScale or
 * notifyImageLoaded, because each of them uses the container.
 */
package com.cytefen.android.dashboards.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.cellview.CellView;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.ImageWidget;
import com.cytefen.android.util.Assume;

/**
 * Serves both as a dashboard widget view and as a receiver of image-load notifications, which it
 * passes on to its cell views.
 */
public final class ImageWidgetView extends FrameLayout implements WidgetView<ImageWidget>, ImageLoadedListener {

    /**
     * Widget from the last setWidget call. It is null until then, and the click, zoom and layout
     * methods read it.
     */
    @Nullable
    public ImageWidget m_widget;

    /**
     * Vertical container from the inflated layout that holds the header, error view and image
     * cell; it is set in onFinishInflate.
     */
    @Nullable
    public LinearLayout m_widgetContainer;

    /**
     * Receives hyperlink, zoom and expand actions. While it is null, onWidgetClicked and
     * onZoomToView return false.
     */
    @Nullable
    public WidgetActionListener m_widgetActionListener;
    /**
     * Turns the raw events handed over by onTouchEvent into single taps and double taps.
     */
    @NonNull
    public final GestureDetector m_gestureDetector;
    /**
     * Bound to this view. Its colour is computed in initTitle, and its listener and scale are kept
     * in step with this view's.
     */
    @NonNull
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);

    @Nullable
    public WidgetHeaderView m_widgetHeaderView;

    /**
     * Error view containing an error message.
     */
    @Nullable
    public TextView m_errorView;
    /**
     * Single view displaying an image.
     */
    @Nullable
    public CellView m_contentView;
    /**
     * Display settings from setWidget; they choose mobile or regular styles and feed header and
     * button scaling.
     */
    @Nullable
    public DisplayData m_displayData;
    /**
     * Kept in a field because initImageView reads the colour from here rather than from a
     * parameter, so setWidget must assign it before calling that method.
     */
    public int m_defaultBackgroundColor;

    public ImageWidgetView(Context context) {
        this(context, null);
    }

    public ImageWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // onSingleTapConfirmed fires only after the double-tap window has passed, so a double tap
        // leads to zoom and not also to a click.
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapConfirmed(MotionEvent event) {
                return isSingleTapHandledByChild(event) || onWidgetClicked();
            }

            @Override public boolean onDoubleTap(MotionEvent event) {
                return onZoomToView(event);
            }

            // Returning true for the down event keeps the detector, and so this view, receiving
            // the rest of the gesture; otherwise no later tap would be reported.
            @Override public boolean onDown(MotionEvent event) {
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The detector's result decides whether this view keeps getting the events of the current
        // gesture.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(@NonNull ImageWidget widget, @NonNull DisplayData displayData,
                          boolean keepUnspecifiedHeight, boolean canExpand, int defaultBackgroundColor) {
        m_widget = widget;
        m_displayData = displayData;
        //noinspection CheckStyle
        m_defaultBackgroundColor = defaultBackgroundColor;

        // Header first, then the image or error view. initTitle also sets the expand button's
        // colour from the given background colour.
        initTitle(defaultBackgroundColor);
        initImageView();

        if (canExpand) {
            m_expandButton.neverShow();
        }
        // A border is requested only when the height is not kept unspecified and the widget itself
        // has a border.
        WidgetViewHelper.setBackground(this, widget,
                !keepUnspecifiedHeight && m_widget.hasBorder(),
                defaultBackgroundColor);
    }

    @Override
    public ImageWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener) {
        //noinspection CheckStyle
        m_widgetActionListener = widgetActionListener;

        // Requires onFinishInflate to have run. Cells that already exist get the new listener
        // here; a cell created later takes m_widgetActionListener when initImageView builds it.
        assert m_widgetContainer != null;
        for (int i = 0, size = m_widgetContainer.getChildCount(); i < size; ++i) {
            View view = m_widgetContainer.getChildAt(i);
            if (view instanceof CellView) {
                ((CellView) view).setCellHyperlinkListener(m_widgetActionListener);
            }
        }
        m_expandButton.setWidgetListener(m_widgetActionListener);

    }

    @Override
    public void setZoomScale(float scale) {
        assert m_widget != null;

        // Header and cell children rescale themselves and other children are left alone;
        // requestLayout then lets the new sizes take effect.
        assert m_widgetContainer != null;
        for (int i = 0, size = m_widgetContainer.getChildCount(); i < size; ++i) {
            View view = m_widgetContainer.getChildAt(i);
            if (view instanceof CellView) {
                ((CellView) view).setZoomScale(scale);
            } else if (view instanceof WidgetHeaderView) {
                ((WidgetHeaderView) view).setZoomScale(scale, m_displayData);
            }
        }
        m_expandButton.setZoomScale(scale, m_displayData);

        requestLayout();
    }

    @Override
    public void markShrunk(boolean shrunk) {
        // We can only be shrunk, don't render expand button
        m_expandButton.hide();

        // Measuring again with the current measured width and height as exact sizes keeps this
        // view's size while its children are measured anew without the hidden button.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean canExpand() {
        // An image widget never offers expansion, whatever markShrunk was given.
        return false;
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        assert m_widget != null;
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public void notifyImageLoaded(String src) {
        // Every CellView child gets the loaded source and decides itself whether that image
        // concerns it.
        assert m_widgetContainer != null;
        for (int i = 0, size = m_widgetContainer.getChildCount(); i < size; ++i) {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof CellView) {
                ((CellView)child).onImageLoaded(src);
            }
        }
    }

    @SuppressWarnings("WrongCall")
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The container found here is what the asserts in the other methods rely on.
        m_widgetContainer = findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    public final void initTitle(int defaultBackgroundColor) {
        Resources res = getResources();
        int itemPaddingHorizontal = res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int itemPaddingVertical = res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        assert m_widget != null;
        assert m_widgetContainer != null;
        assert m_displayData != null;

        // The current header, null on the first call, is passed in and the returned view kept, so
        // repeated setWidget calls keep working on one reference.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView,
                m_widgetContainer, m_widget,
                m_displayData,
                itemPaddingHorizontal, itemPaddingVertical);

        m_expandButton.calculateColorOnBackground(
                getContext(), m_widget, defaultBackgroundColor,
                m_displayData.shouldUseMobileStyle());
    }

    public final void initImageView() {
        Resources res = getResources();
        int itemPaddingHorizontal = res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int itemPaddingVertical = res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        int widgetTextColor =
                WidgetDisplayUtilKt.getWidgetTextColor(getContext(), m_widget, m_defaultBackgroundColor);
        int backgroundColor =
                WidgetDisplayUtilKt.calculateBackgroundColor(getContext(), m_widget, m_defaultBackgroundColor, m_displayData.shouldUseMobileStyle(), true);

        assert m_widget != null;
        CallException error = m_widget.getOverallError();
        assert m_widgetContainer != null;
        // The error view is reset the same way with the widget's overall error. When that error is
        // non-null, the image cell is hidden and the method stops before touching image data.
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, error, m_widgetContainer, R.string.missing_widget_item_data, m_displayData,
                itemPaddingHorizontal, itemPaddingVertical, widgetTextColor, backgroundColor);
        if (error != null) {
            hideContentView();
            return;
        }

        // The content cell is built only on the first error-free call. It fills the container with
        // item margins on every side and is reused afterwards, so the mobile or regular style is
        // chosen only at that first build.
        if (m_contentView == null) {
            @AttrRes int styleAttrRes = m_displayData.shouldUseMobileStyle()
                    ? R.attr.imageWidgetItemMobileStyle
                    : R.attr.imageWidgetItemStyle;
            m_contentView = new CellView(getContext(), null, styleAttrRes);
            LinearLayout.LayoutParams imageLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            imageLayoutParams.setMargins(itemPaddingHorizontal, itemPaddingVertical,
                    itemPaddingHorizontal, itemPaddingVertical);
            m_contentView.setLayoutParams(imageLayoutParams);
            m_contentView.setCellHyperlinkListener(m_widgetActionListener);
            m_widgetContainer.addView(m_contentView);
        }

        assert m_contentView != null;
        assert m_widget != null;
        assert m_displayData != null;
        // Shown again in case an earlier call with an error set it to GONE.
        m_contentView.setVisibility(View.VISIBLE);
        m_contentView.setData(m_widget.getImage(),
                Assume.notNull(m_widget.getStyle()),
                m_widget.getHyperlink(), null, m_displayData, true);
        // Accessibility text is derived from the image data itself.
        m_contentView.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(m_widget.getImage()));
    }

    public final void hideContentView() {
        // The cell is null before any error-free setWidget call, and then there is nothing to
        // hide; GONE also removes it from layout.
        if (m_contentView != null) {
            m_contentView.setVisibility(View.GONE);
        }
    }

    public final boolean onZoomToView(@NonNull MotionEvent event) {
        if (m_widgetActionListener == null) {
            return false;
        }

        // The tap's y position, in this view's coordinates, is passed as the offset to zoom to.
        int top = (int) event.getY();
        m_widgetActionListener.onZoomToView(this, getWidget(), top);
        return true;
    }

    public final boolean isSingleTapHandledByChild(@NonNull MotionEvent event) {
        // The event is in this view's coordinates. Subtracting the container offset finds the
        // child, and subtracting the child offset too gives the point inside it: a tap at (120,
        // 80) with the container at (10, 30) and the cell at (0, 40) reaches the cell as (110,
        // 10).
        int x = (int) event.getX() - m_widgetContainer.getLeft();
        int y = (int) event.getY() - m_widgetContainer.getTop();
        CellView view = WidgetViewHelper.locateChildView(x, y, m_widgetContainer, CellView.class);
        return view != null && view.onSingleTap(
                event.getX() - m_widgetContainer.getLeft() - view.getLeft(),
                event.getY() - m_widgetContainer.getTop() - view.getTop());

    }

    @Override
    public boolean onWidgetClicked() {
        if (m_widgetActionListener == null) {
            return false;
        }

        // The tap counts as handled whenever a listener is set, even when the widget has no
        // hyperlink to open.
        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null) {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }

        return true;
    }
}
