/*
 * Shows a shortcut widget as a header followed by an icon-and-label pair for each data item. Each
 * view is tagged with its data item so that a tap can open that item's hyperlink. Pairs are kept
 * in m_viewPairs and reused across setWidget calls: missing pairs are appended to the container
 * and unneeded ones are set to GONE. Icons use a fixed resource height in mobile style and the
 * drawable's intrinsic height otherwise, and setZoomScale rescales those heights and the margins
 * of the visible pairs. A double tap asks the listener to zoom to this view, and a single tap goes
 * only to the child under the touch. The container is found in onFinishInflate, which must run
 * before setWidget.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.ShortcutIconWidget;
import com.cytefen.android.model.widgets.ShortcutWidget;
import com.cytefen.android.widgets.celldisplay.CellView;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut icon widget view
 */
public final class ShortcutIconWidgetView extends FrameLayout implements WidgetView<ShortcutIconWidget> {
    private final GestureDetector m_gestureDetector;
    /**
     * The i-th pair shows the i-th data item. The list only grows, matching the order in which the
     * pairs were added to the container.
     */
    private final List<Pair<ImageView, CellView>> m_viewPairs = new ArrayList<>();
    private final WidgetViewHelper.ExpandButton m_expandButton =
            new WidgetViewHelper.ExpandButton(this);
    /**
     * Read at tap time by onZoomToView and onChildViewClicked, so the children never need it
     * passed to them.
     */
    private WidgetActionListener m_widgetActionListener;
    private LinearLayout m_widgetContainer;
    private ShortcutIconWidget m_widget;
    private boolean m_isShrunk;
    private WidgetHeaderView m_widgetHeaderView;
    private DisplayData m_displayData;

    public ShortcutIconWidgetView(Context context) {
        this(context, null);
    }

    public ShortcutIconWidgetView(Context context, AttributeSet attrs)  {
        this(context, attrs, 0);
    }

    public ShortcutIconWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must return true so double-tap gestures will be sent
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onZoomToView(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // There is no widget-level fallback, so a tap on empty space is not handled.
                return isSingleTapHandledByChild(e);
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(ShortcutIconWidget widget, final DisplayData displayData, boolean compactBackground, boolean neverShowExpand) {
        m_widget = widget;
        m_displayData = displayData;

        Resources resources = getResources();
        int horizontalMargin =
                resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        // The header is reset before any pairs are added, so it stays above them in the container.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, displayData, horizontalMargin, verticalMargin);

        // Captured before the loop, so pairs created during this call are not counted as reusable.
        int numViews = m_viewPairs.size();

        // Counts only reused pairs, so after the loop it equals the smaller of the item count and
        // numViews. For example, with 5 pairs and 3 items, pairs 3 and 4 are hidden; with 7 items,
        // 5 pairs are reused, 2 are created and none are hidden.
        int index = 0;
        for (ShortcutWidget.DataItem dataItem : m_widget.getDataItems()) {
            ImageView imageView;
            CellView cellView;
            if (index < numViews) {
                Pair<ImageView, CellView> viewPair = m_viewPairs.get(index);
                imageView = viewPair.first;
                cellView = viewPair.second;
                setViewPairVisibility(viewPair, View.VISIBLE);
                ++index;
            } else {
                imageView = new ImageView(getContext(), null, m_displayData.shouldUseMobileStyle()?
                        R.attr.shortcutWidgetIconMobileStyle : R.attr.shortcutWidgetIconStyle);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The icon has no bottom margin and the label below has no top margin, so each
                // pair reads as one block.
                params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                m_widgetContainer.addView(imageView, params);

                cellView = new CellView(getContext(), null, m_displayData.shouldUseMobileStyle() ? R.attr.shortcutWidgetLabelMobileStyle : R.attr.shortcutWidgetLabelStyle);
                params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin);
                m_widgetContainer.addView(cellView, params);

                m_viewPairs.add(new Pair<>(imageView, cellView));
            }

            // Always set the icon
            LinearLayout.LayoutParams iconParams =
                    (LinearLayout.LayoutParams)imageView.getLayoutParams();
            Drawable iconDrawable = m_displayData.getIcon(dataItem);
            // The height is recomputed for reused icons as well, because the style or the drawable
            // may have changed since the last call.
            iconParams.height = getIconDisplayHeight(iconDrawable);
            imageView.setImageDrawable(iconDrawable);
            // Both the icon and the label carry the data item, so tapping either one reaches the
            // same hyperlink in onChildViewClicked.
            imageView.setTag(dataItem);

            // Set the label
            if (dataItem.isSourceMissing()) {
                // An item whose source is missing shows a localized placeholder, centered both
                // ways, instead of its label.
                cellView.setText(m_widget.constructPlainText(getResources().getString(R.string.missing_widget_item_source), HorizontalAlign.CENTER, VerticalAlign.MIDDLE), m_displayData);
            } else {
                cellView.setText(dataItem.getLabel(), m_displayData);
            }
            cellView.setTag(dataItem);
        }

        // Now turn off any unused view pairs
        for (int i = index; i < numViews; ++i) {
            Pair<ImageView, CellView> viewPair = m_viewPairs.get(i);
            setViewPairVisibility(viewPair, View.GONE);
        }

        if (neverShowExpand) {
            m_expandButton.neverShow();
        }

        // Set the background
        WidgetViewHelper.setBackground(this, !compactBackground && m_widget.hasBorder());
    }

    @Override
    public ShortcutIconWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener) {
        m_widgetActionListener = listener;
        // The child views never hold the listener; only the expand button is given it directly.
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float zoomScale) {
        Resources resources = getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        horizontalMargin = Math.round(horizontalMargin * zoomScale);
        int verticalMargin = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        verticalMargin = Math.round(verticalMargin * zoomScale);

        // Only visible pairs are updated; hidden pairs keep their old margins and heights until a
        // later zoom call after they are shown again.
        for (Pair<ImageView, CellView> viewPair : m_viewPairs) {
            if (viewPair.first.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewPair.first.getLayoutParams();
                setValueViewMargin(params, horizontalMargin, verticalMargin, viewPair.first);
                LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams)viewPair.second.getLayoutParams();
                setLabelViewMargin(labelParams, horizontalMargin, verticalMargin, viewPair.second);
                // Starting from the unscaled height on every call keeps repeated zooms from
                // compounding.
                params.height = getIconDisplayHeight(viewPair.first.getDrawable());
                // The compound assignment truncates to int: 48 at zoom 1.25 gives 60, and 45 at
                // zoom 0.5 gives 22. Margins, by contrast, are rounded.
                params.height *= zoomScale;
                viewPair.first.setLayoutParams(params);
                viewPair.second.setZoomScale(zoomScale);
            }
        }

        // The header is assigned only in setWidget, so it can still be null when zoom is applied
        // before that.
        if(m_widgetHeaderView != null){
            m_widgetHeaderView.setZoomScale(zoomScale, m_displayData);
        }

        m_expandButton.setZoomScale(zoomScale,m_displayData);
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk) {
        m_isShrunk = isShrunk;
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
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        m_widgetContainer = (LinearLayout)findViewById(R.id.container);
        m_expandButton.init();
    }

    private void setLabelViewMargin(LinearLayout.LayoutParams params, int horizontalMargin,
                                    int verticalMargin, View viewPair) {
        params.setMargins(horizontalMargin, 0,
                horizontalMargin, verticalMargin);
        viewPair.setLayoutParams(params);
    }

    private void setValueViewMargin(LinearLayout.LayoutParams params, int horizontalMargin,
                                    int verticalMargin, View viewPair) {
        params.setMargins(horizontalMargin, verticalMargin,
                horizontalMargin, 0);
        viewPair.setLayoutParams(params);
    }

    private void setViewPairVisibility(Pair<ImageView, CellView> viewPair, int visibility) {
        viewPair.first.setVisibility(visibility);
        viewPair.second.setVisibility(visibility);
    }

    private int getIconDisplayHeight(Drawable drawable) {
        // Mobile style ignores the drawable's size and uses a fixed dimension, so the drawable is
        // not read in that case.
        return m_displayData.shouldUseMobileStyle()?
                getResources().getDimensionPixelSize(R.dimen.widget_shortcut_icon_height_mobile_view)
                : drawable.getIntrinsicHeight();
    }

    /**
     * Implements custom logic when the widget is zoomed to
     * @param e The motion event that started the zoom
     */
    private boolean onZoomToView(MotionEvent e) {
        if (m_widgetActionListener == null)
            return false;
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) e.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent e) {
        int x = (int) e.getX();
        x -= m_widgetContainer.getLeft();
        int y = (int) e.getY();
        y -= m_widgetContainer.getTop();

        // The touch is moved into container coordinates and any child under it is accepted,
        // whether it is an icon, a label or the header.
        View childView = WidgetViewHelper.locateChildView(x, y, m_widgetContainer, View.class);
        boolean handledByChild = childView != null && onChildViewClicked(childView);

        return handledByChild;
    }

    private boolean onChildViewClicked(View childView) {
        if (m_widgetActionListener == null)
            return false;

        // Only children tagged with a data item that has a hyperlink count as handled; the header
        // and untagged views return false.
        Object tag = childView.getTag();
        if (tag instanceof ShortcutWidget.DataItem) {
            CellHyperlink hyperlink = ((ShortcutWidget.DataItem)tag).getHyperlink();
            if (hyperlink == null)
                return false;
            m_widgetActionListener.onHyperlinkClicked(hyperlink);

            return true;
        }

        return false;
    }

    @Override
    public boolean onWidgetClicked() {
        // The widget has no click action of its own; only the icons and labels respond to taps.
        return false;
    }
}
