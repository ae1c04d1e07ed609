/*
 * Shows a metric widget as a header, an optional error message and a vertical list of value/label
 * CellView pairs, one pair per data item. The pairs are kept in m_viewPairs and reused across
 * setWidget calls. Earlier pairs are refilled and shown, extra data items get new pairs appended,
 * and pairs that are no longer needed are set to GONE. Touches go through a GestureDetector: a
 * confirmed single tap goes first to the cell under the finger and otherwise opens the widget's
 * hyperlink, while a double tap asks the listener to zoom. The expand button appears only after
 * markShrunk(true). Every path that touches the container needs onFinishInflate to have run.
 */
package com.cytefen.android.dashboards.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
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
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.model.widgets.MetricWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * View for metric widgets.
 */
public final class MetricWidgetView extends FrameLayout implements WidgetView<MetricWidget>, ImageLoadedListener {
    /**
     * Widget from the last setWidget call; its data items decide how many pairs createWidgetItems
     * fills.
     */
    @Nullable
    public MetricWidget m_widget;

    /**
     * Vertical container from the inflated layout that holds header, error view and every value
     * and label cell, in insertion order.
     */
    @Nullable
    public LinearLayout m_widgetContainer;
    /**
     * Display settings from setWidget. They choose mobile or regular cell styles and supply the
     * base error font size used in setZoomScale.
     */
    @Nullable
    public DisplayData m_displayData;

    /* Pairs of value view + label view. */
    public final List<Pair<CellView, CellView>> m_viewPairs = new ArrayList<>();

    /**
     * Receives hyperlink, zoom and expand actions. While it is null, onWidgetClicked and
     * onZoomToView return false.
     */
    @Nullable
    public WidgetActionListener m_widgetActionListener;
    @NonNull
    public final GestureDetector m_gestureDetector;
    /**
     * Set by markShrunk and returned by canExpand, so expansion is offered only while the view is
     * shrunk.
     */
    public boolean m_isShrunk;
    @NonNull
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);

    @Nullable
    public WidgetHeaderView m_widgetHeaderView;

    /**
     * Error view containing an error message.
     */
    @Nullable
    public TextView m_errorView;

    public MetricWidgetView(Context context) {
        this(context, null);
    }

    public MetricWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetricWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // onSingleTapConfirmed waits out the double-tap window, so a double tap zooms without also
        // counting as a click.
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapConfirmed(MotionEvent event) {
                return isSingleTapHandledByChild(event) || onWidgetClicked();
            }

            @Override public boolean onDoubleTap(MotionEvent event) {
                return onZoomToView(event);
            }

            // Consuming the down event keeps the rest of the gesture coming to this view, so taps
            // can be recognised.
            @Override public boolean onDown(MotionEvent event) {
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(@NonNull MetricWidget widget, @NonNull DisplayData displayData,
            boolean keepUnspecifiedHeight, boolean canExpand, int defaultBackgroundColor) {
        m_widget = widget;
        m_displayData = displayData;
        // The header, error view and value/label pairs are all built before the background is set.
        createWidgetItems(defaultBackgroundColor);

        if (canExpand) {
            m_expandButton.neverShow();
        }
        // Mobile-based style uses background color for cells, so no sense to draw container's border.
        WidgetViewHelper.setBackground(this, widget,
                !keepUnspecifiedHeight && !displayData.shouldUseMobileStyle() && m_widget.hasBorder(),
                defaultBackgroundColor);
    }

    @Override
    public MetricWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener) {
        //noinspection CheckStyle
        m_widgetActionListener = widgetActionListener;

        // Requires onFinishInflate. Both value and label cells are updated; pairs created later
        // take m_widgetActionListener when they are built.
        assert m_widgetContainer != null;
        for (int i = 0, size = m_widgetContainer.getChildCount(); i < size; ++i) {
            View view = m_widgetContainer.getChildAt(i);
            if (view instanceof CellView) {
                ((CellView) view).setCellHyperlinkListener(m_widgetActionListener);
            }
        }
        m_expandButton.setWidgetListener(widgetActionListener);
    }

    @Override
    public void setZoomScale(float scale) {
        Resources res = getResources();
        // Item margins are rescaled from the base dimensions, and Math.round keeps whole pixels: a
        // 16 px margin at scale 1.5 becomes 24 px.
        int horizontalMargin = Math.round(res.getDimensionPixelSize(
                R.dimen.widget_item_horizontal_margin) * scale);
        int verticalMargin = Math.round(res.getDimensionPixelSize(
                R.dimen.widget_item_vertical_margin) * scale);

        // Only visible pairs are rescaled; pairs hidden by hideUnusedViews are skipped.
        for (Pair<CellView, CellView> pair : m_viewPairs) {
            if (pair.first.getVisibility() == View.VISIBLE) {
                setValueViewMargin((LinearLayout.LayoutParams) pair.first.getLayoutParams(),
                        horizontalMargin, verticalMargin, pair.first);
                setLabelViewMargin((LinearLayout.LayoutParams) pair.second.getLayoutParams(),
                        horizontalMargin, verticalMargin, pair.second);

                pair.first.setZoomScale(scale);
                pair.second.setZoomScale(scale);
            }
        }

        if (m_widgetHeaderView != null) {
            m_widgetHeaderView.setZoomScale(scale, m_displayData);
        }

        if (m_errorView != null) {
            // The error text size is set in pixels as scale times the base errorTextFontSize, so
            // it follows the zoom like the cells.
            m_errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * m_displayData.errorTextFontSize);
        }

        m_expandButton.setZoomScale(scale, m_displayData);

        // New margins and text sizes take effect only after layout runs again.
        requestLayout();
    }

    @Override
    public void markShrunk(boolean shrunk) {
        // The button follows the flag: it is shown while shrunk and hidden otherwise.
        m_isShrunk = shrunk;
        if (canExpand()) {
            m_expandButton.show();
        } else {
            m_expandButton.hide();
        }
    }

    @Override
    public boolean canExpand() {
        return m_isShrunk;
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        assert m_widget != null;
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public void notifyImageLoaded(String src) {
        assert m_widgetContainer != null;
        // Value and label cells alike get the loaded source, and each decides whether it uses that
        // image.
        for (int i = 0, size = m_widgetContainer.getChildCount(); i < size; ++i) {
            View child = m_widgetContainer.getChildAt(i);
            if (child instanceof CellView) {
                ((CellView)child).onImageLoaded(src);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The container found here is what the asserts and pair building rely on.
        m_widgetContainer = findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    private boolean onZoomToView(@NonNull MotionEvent event) {
        if (m_widgetActionListener == null) {
            return false;
        }

        // The tap's y position, in this view's coordinates, is passed as the offset to zoom to.
        int top = (int) event.getY();
        m_widgetActionListener.onZoomToView(this, getWidget(), top);
        return true;
    }

    private boolean isSingleTapHandledByChild(@NonNull MotionEvent event) {
        // Converts the tap first into container coordinates to find the child, then into that
        // child's own coordinates: a tap at (120, 80) with the container at (10, 30) and a cell at
        // (0, 40) reaches the cell as (110, 10).
        int x = (int) event.getX() - m_widgetContainer.getLeft();
        int y = (int) event.getY() - m_widgetContainer.getTop();
        CellView view = WidgetViewHelper.locateChildView(x, y, m_widgetContainer, CellView.class);
        return view != null && view.onSingleTap(event.getX() - m_widgetContainer.getLeft() - view.getLeft(),
                event.getY() - m_widgetContainer.getTop() - view.getTop());

    }

    @Override
    public boolean onWidgetClicked() {
        if (m_widgetActionListener == null) {
            return false;
        }

        // The tap counts as handled whenever a listener is set, even when there is no hyperlink to
        // open.
        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null) {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }

        return true;
    }

    @SuppressWarnings("WrongCall")
    public final void createWidgetItems(int defaultBackgroundColor) {
        Resources res = getResources();
        int itemPaddingHorizontal = res.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int itemPaddingVertical = res.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        assert m_widget != null;
        assert m_widgetContainer != null;
        assert m_displayData != null;
        //noinspection ConstantConditions
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView,
                m_widgetContainer, m_widget,
                m_displayData,
                itemPaddingHorizontal, itemPaddingVertical);

        m_expandButton.calculateColorOnBackground(
                getContext(), m_widget, defaultBackgroundColor,
                m_displayData.shouldUseMobileStyle());

        int textColor =
                WidgetDisplayUtilKt.getWidgetTextColor(getContext(), m_widget, defaultBackgroundColor);
        int backgroundColor =
                WidgetDisplayUtilKt.calculateBackgroundColor(getContext(), m_widget, defaultBackgroundColor, m_displayData.shouldUseMobileStyle(), true);
        CallException error = m_widget.getOverallError();
        // The error view is reset with the widget's overall error and this widget's own
        // unavailable-content message.
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, error, m_widgetContainer, R.string.widget_content_unavailable, m_displayData,
                itemPaddingHorizontal, itemPaddingVertical, textColor, backgroundColor);

        // Number of pairs that exist from earlier calls; the loop reuses exactly these, in order,
        // before it adds any.
        int previousDataItemsCount = m_viewPairs.size();
        // With an error, every earlier pair is hidden and no data item is shown.
        if (error != null) {
            // Hide the rest.
            hideUnusedViews(0, previousDataItemsCount);
            return;
        }

        boolean isMetricViewStyle = m_displayData.shouldUseMobileStyle();

        int index = 0;
        assert m_widget != null;
        // Example: with 3 earlier pairs and 5 data items, items 0 to 2 reuse the pairs and items 3
        // and 4 get new pairs.
        for (CellLinkWidget.DataItem dataItem : m_widget.getDataItems()) {
            CellView value;
            CellView label;
            if (index < previousDataItemsCount) {
                Pair<CellView, CellView> pair = m_viewPairs.get(index);
                value = pair.first;
                label = pair.second;
                // Make visible previously created pair of views to be used again.
                setViewPairVisibility(pair, View.VISIBLE);
                // index counts only reused pairs. New pairs are added only once every earlier pair
                // is used, so from then on index equals previousDataItemsCount.
                ++index;
            } else {
                @AttrRes int styleAttrRes = isMetricViewStyle
                        ? R.attr.metricWidgetValueMobileStyle
                        : R.attr.metricWidgetValueStyle;
                // A new value cell fills the width, wraps its height and has a top margin only. It
                // is added to the container before its label, so each pair stacks value above
                // label.
                value = new CellView(getContext(), null, styleAttrRes,
                        m_displayData.getStyleBuilder());

                LinearLayout.LayoutParams valueLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                setValueViewMargin(valueLayoutParams, itemPaddingHorizontal, itemPaddingVertical,
                        value);
                value.setCellHyperlinkListener(m_widgetActionListener);
                m_widgetContainer.addView(value);

                styleAttrRes = isMetricViewStyle
                        ? R.attr.metricWidgetLabelMobileStyle
                        : R.attr.metricWidgetLabelStyle;
                // The label cell uses its own mobile or regular style attribute but otherwise
                // mirrors the value cell's setup.
                label = new CellView(getContext(), null, styleAttrRes,
                        m_displayData.getStyleBuilder());
                LinearLayout.LayoutParams labelLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                setLabelViewMargin(labelLayoutParams, itemPaddingHorizontal, itemPaddingVertical,
                        label);
                label.setCellHyperlinkListener(m_widgetActionListener);
                m_widgetContainer.addView(label);

                // Recording the pair lets the next call reuse it and lets setZoomScale find it.
                m_viewPairs.add(new Pair<>(value, label));
            }

            assert m_displayData != null;
            // Every item, reused or new, gets its value, style, hyperlink and text links set here,
            // and both cells take accessibility text from their content.
            value.setData(dataItem.getObject(), dataItem.getValueStyle(), dataItem.getHyperlink(),
                    dataItem.getTextLinks(), m_displayData, true);
            value.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(dataItem.getObject()));
            label.setText(dataItem.getLabel(), m_displayData);
            label.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(dataItem.getLabel()));
        }

        // Hides pairs left over from a call with more items: 3 earlier pairs and 2 items give
        // hideUnusedViews(2, 3), which hides only the third pair. When there are at least as many
        // items as earlier pairs, nothing is hidden.
        hideUnusedViews(index, previousDataItemsCount);
    }

    /**
     * Sets GONE on pairs from startIndex up to, but not including, count; count must not exceed
     * m_viewPairs.size().
     */
    public final void hideUnusedViews(int startIndex, int count) {
        for (int i = startIndex; i < count; ++i) {
            setViewPairVisibility(m_viewPairs.get(i), View.GONE);
        }
    }

    /**
     * Value and label always change visibility together, so a label never shows without its value.
     */
    public final void setViewPairVisibility(Pair<CellView, CellView> pair, int visibility) {
        pair.first.setVisibility(visibility);
        pair.second.setVisibility(visibility);
    }

    /**
     * Labels get side and bottom margins but no top margin, so each sits directly under its value.
     */
    public final void setLabelViewMargin(LinearLayout.LayoutParams layoutParams, int itemPaddingHorizontal,
            int itemPaddingVertical, CellView label) {
        layoutParams.setMargins(itemPaddingHorizontal, 0, itemPaddingHorizontal,
                itemPaddingVertical);
        label.setLayoutParams(layoutParams);
    }

    /**
     * Values get side and top margins but no bottom margin. Together with the label margins, this
     * spaces pairs apart while keeping each pair together.
     */
    public final void setValueViewMargin(LinearLayout.LayoutParams layoutParams, int itemPaddingHorizontal,
            int itemPaddingVertical, CellView value) {
        layoutParams.setMargins(itemPaddingHorizontal, itemPaddingVertical, itemPaddingHorizontal,
                0);
        value.setLayoutParams(layoutParams);
    }
}
