/*
 * Shows a shortcut-icon widget as vertical pairs of an icon and a label, stacked in the container
 * found in onFinishInflate. setWidget reuses the pairs recorded in m_viewPairs by position,
 * appends new pairs to both the container and the list when there are more items than pairs, and
 * hides any surplus. Each icon and label is tagged with its data item, so a single tap on either
 * one resolves to that item's hyperlink. A double tap asks the listener to zoom. A tap that lands
 * on no item does nothing, because onWidgetClicked always returns false.
 */
package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytefen.android.cellview.CellView;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.ShortcutIconWidget;
import com.cytefen.android.model.widgets.ShortcutWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutIconWidgetView extends FrameLayout implements WidgetView<ShortcutIconWidget>
{
    @Nullable public ShortcutIconWidget m_widget;
    @Nullable public DisplayData m_displayData;
    @Nullable public WidgetHeaderView m_widgetHeaderView;
    public LinearLayout m_widgetContainer;
    public WidgetActionListener m_widgetActionListener;
    public boolean m_isShrunk;
    /**
     * Holds one entry per pair ever created, in container order. The list never shrinks; unused
     * pairs are hidden instead.
     */
    public final List<Pair<ImageView, CellView>> m_viewPairs = new ArrayList<>();
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    public final GestureDetector m_gestureDetector;

    public ShortcutIconWidgetView(Context context)
    {
        this(context, null);
    }

    public ShortcutIconWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ShortcutIconWidgetView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // There is no fallback to a widget-level click: only a tagged child with a
                // hyperlink consumes the tap.
                return isSingleTapHandledByChild(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return onZoomToView(e);
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                return true; // Need to return true from these to have the other events trigger.
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(ShortcutIconWidget widget, @NotNull DisplayData displayData, boolean suppressTitle, boolean neverExpand, int widgetBackgroundColor)
    {
        m_widget = widget;
        m_displayData = displayData;

        Resources r = getResources();
        int horizontalMargin = r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, m_displayData, horizontalMargin, verticalMargin);
        m_expandButton.calculateColorOnBackground(getContext(), m_widget, widgetBackgroundColor, m_displayData.shouldUseMobileStyle());

        // Counts the pairs that existed before this call. Pairs appended in the loop lie beyond
        // it, so the hiding loop below skips them.
        int itemCount = m_viewPairs.size();
        int num = 0;

        for (ShortcutWidget.DataItem item : m_widget.getDataItems())
        {
            ImageView imageView;
            CellView stringView;

            // num counts reused pairs. It stops growing once new pairs are being created, so after
            // the loop it marks where the unused pairs begin.
            if (num < itemCount)
            {
                Pair<ImageView, CellView> viewPair = m_viewPairs.get(num);
                imageView = viewPair.first;
                stringView = viewPair.second;

                setViewPairVisibility(viewPair, VISIBLE);

                ++num;
            }
            else
            {
                imageView = new ImageView(getContext(), null, m_displayData.shouldUseMobileStyle() ?
                        R.attr.shortcutWidgetIconMobileStyle : R.attr.shortcutWidgetIconStyle);
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The icon gets a top margin and no bottom margin, and the label the reverse, so
                // each pair sits together as one block.
                layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The icon is added before its label, so the container alternates icon, label,
                // icon, label.
                m_widgetContainer.addView(imageView, layoutParams);

                stringView = new CellView(getContext(), null, m_displayData.shouldUseMobileStyle() ?
                        R.attr.shortcutWidgetLabelMobileStyle : R.attr.shortcutWidgetLabelStyle);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin);
                m_widgetContainer.addView(stringView, layoutParams);

                m_viewPairs.add(new Pair<>(imageView, stringView));
            }

            // These are the icon's own layout params, already attached to it, so setting height on
            // them takes effect at the next layout.
            LinearLayout.LayoutParams stringViewLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            Drawable imageDrawable = m_displayData.getIcon(item);

            // In mobile style the icon height is a fixed dimension; otherwise it is the drawable's
            // intrinsic height.
            stringViewLayoutParams.height = getIconDisplayHeight(imageDrawable);
            imageView.setImageDrawable(imageDrawable);
            // Both views carry the item so that onChildViewClicked can find its hyperlink
            // whichever of the two is tapped.
            imageView.setTag(item);

            // When the source is missing, a localized placeholder, centered horizontally and
            // vertically, replaces the label.
            if (item.isSourceMissing())
            {
                Widget.StyledText plainText = m_widget.constructPlainText(
                        getResources().getString(R.string.missing_widget_item_source),
                        HorizontalAlign.CENTER, VerticalAlign.MIDDLE);
                stringView.setText(plainText, m_displayData);
                stringView.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(plainText));

            }
            else
            {
                stringView.setText(item.getLabel(), m_displayData);
                stringView.setContentDescription(ContentDescriptionUtil.createStringForContentDescription(item.getLabel()));
            }

            stringView.setTag(item);
        }

        // For example, with 5 existing pairs and 3 items, num ends at 3 and pairs 3 and 4 are set
        // to GONE.
        for (int i = num; i < itemCount; ++i)
        {
            setViewPairVisibility(m_viewPairs.get(i), GONE);
        }
        if (neverExpand)
        {
            m_expandButton.neverShow();
        }

        boolean showBorder = !suppressTitle && m_widget.hasBorder();
        WidgetViewHelper.setBackground(this, m_widget, showBorder, widgetBackgroundColor);
    }

    @Override
    @NotNull
    public ShortcutIconWidget getWidget()
    {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(@Nullable WidgetActionListener widgetActionListener)
    {
        m_widgetActionListener = widgetActionListener;
        // Unlike the summary view, there are no child rows to pass the listener to, because taps
        // are resolved in this class.
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float zoomScale)
    {
        Resources resources = getResources();
        // The margins are rounded, for example 8 px at a zoom of 1.3 gives 10. Hidden pairs are
        // not rescaled here, and setWidget resets a reused icon's height to the unscaled value.
        int horizontalMargin = Math.round(resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * zoomScale);
        int verticalMargin = Math.round(resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * zoomScale);

        for (Pair<ImageView, CellView> viewPair : m_viewPairs)
        {
            // Checking only the icon is enough, because setViewPairVisibility always sets both
            // halves together.
            if (viewPair.first.getVisibility() == VISIBLE)
            {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) viewPair.first.getLayoutParams();
                setValueViewMargin(imageLayoutParams, horizontalMargin, verticalMargin, viewPair.first);

                LinearLayout.LayoutParams labelLayoutParams = (LinearLayout.LayoutParams) viewPair.second.getLayoutParams();
                setLabelViewMargin(labelLayoutParams, horizontalMargin, verticalMargin, viewPair.second);

                // The cast truncates rather than rounds: 48 × 1.3 = 62.4 becomes 62.
                imageLayoutParams.height = (int) (getIconDisplayHeight(viewPair.first.getDrawable()) * zoomScale);
                viewPair.first.setLayoutParams(imageLayoutParams);

                viewPair.second.setZoomScale(zoomScale);
            }
        }

        // The header may still be null when zoom is set before setWidget.
        if (m_widgetHeaderView != null)
        {
            m_widgetHeaderView.setZoomScale(zoomScale, m_displayData);
        }

        m_expandButton.setZoomScale(zoomScale, m_displayData);

        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk)
    {
        m_isShrunk = isShrunk;
        if (canExpand())
        {
            m_expandButton.show();
        }
        else
        {
            m_expandButton.hide();
        }
    }

    @Override
    public boolean canExpand()
    {
        return m_isShrunk;
    }

    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        m_widgetContainer = findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    public final void setLabelViewMargin(LinearLayout.LayoutParams layoutParams, int horizontalMargin, int verticalMargin, View rowView)
    {
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin);
        rowView.setLayoutParams(layoutParams);
    }

    public final void setValueViewMargin(LinearLayout.LayoutParams layoutParams, int horizontalMargin, int verticalMargin, View rowView)
    {
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        rowView.setLayoutParams(layoutParams);
    }

    private void setViewPairVisibility(Pair<ImageView, CellView> viewPair, int visibility)
    {
        viewPair.first.setVisibility(visibility);
        viewPair.second.setVisibility(visibility);
    }

    public final int getIconDisplayHeight(Drawable imageDrawable)
    {
        // Reads m_displayData, so setWidget must have run first.
        return m_displayData.shouldUseMobileStyle() ?
                getResources().getDimensionPixelSize(R.dimen.widget_shortcut_icon_height_mobile_view) :
                imageDrawable.getIntrinsicHeight();
    }

    private boolean onZoomToView(MotionEvent event)
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }

        m_widgetActionListener.onZoomToView(this, getWidget(), (int) event.getY());
        return true;
    }

    private boolean isSingleTapHandledByChild(MotionEvent event)
    {
        int childEventX = (int) event.getX() - m_widgetContainer.getLeft();
        int childEventY = (int) event.getY() - m_widgetContainer.getTop();

        // Any view type matches, so the hit may be an icon, a label or the header. Only views
        // tagged with a data item lead to an action.
        View childView = WidgetViewHelper.locateChildView(childEventX, childEventY, m_widgetContainer, View.class);
        return childView != null && onChildViewClicked(childView);
    }

    /**
     * Returns true only when a hyperlink is opened. A missing listener, an untagged view or an
     * item with no hyperlink all return false.
     */
    public final boolean onChildViewClicked(View clickedView)
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }
        Object itemTag = clickedView.getTag();
        if (itemTag instanceof ShortcutWidget.DataItem)
        {
            CellHyperlink hyperlink = ((ShortcutWidget.DataItem) itemTag).getHyperlink();
            if (hyperlink != null)
            {
                m_widgetActionListener.onHyperlinkClicked(hyperlink);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onWidgetClicked()
    {
        // Always false: taps on the widget as a whole do nothing here, and only item taps can open
        // links.
        return false;
    }
}
