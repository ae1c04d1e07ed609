/*
 * Shows a placeholder for a widget with a fixed background color and a text view that follows the
 * zoom. Binding stores the widget and sets the background; listener, shrink and click calls do
 * nothing and canExpand is always false. The text size read at inflation is the base from which
 * every zoom is scaled.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.widgets.UnknownWidget;
import com.cytefen.android.util.Assume;

public final class UnknownWidgetView extends FrameLayout implements WidgetView<UnknownWidget>
{
    private UnknownWidget m_widget;
    private TextView   m_contentView;
    /**
     * Base size in pixels; each zoom scales from it rather than from the current size, so repeated
     * zooms do not compound.
     */
    private float      m_textSize;

    public UnknownWidgetView(Context context)
    {
        this(context, null);
    }

    public UnknownWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UnknownWidgetView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidget(UnknownWidget widget, DisplayData displayData, boolean skipBorder, boolean disableExpansion)
    {
        m_widget = widget;

        WidgetViewHelper.setBackground(this, ContextCompat.getColor(getContext(), R.color.widget_unknown_background_color), !skipBorder && m_widget.hasBorder());
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener)
    {
        // UnknownWidgetView does not support widget action at all.
    }

    @Override
    public void setZoomScale(float newZoomScale)
    {
        scaleTextView(newZoomScale);
    }

    @Override
    public void markShrunk(boolean isShrunkenDueToLayout)
    {
        // UnknownWidgetView does not support shrinking at all.
    }

    @Override
    public boolean canExpand()
    {
        return false;
    }

    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        // setWidget must have been called before this.
        Assume.notNull(m_widget);
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public boolean onWidgetClicked()
    {
        // UnknownWidget does not support widget click at all.
        return false;
    }

    @Override
    public UnknownWidget getWidget()
    {
        return m_widget;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_contentView = findViewById(R.id.content_view);
        m_textSize = m_contentView.getTextSize();
    }

    private void scaleTextView(float zoom)
    {
        if (m_contentView == null)
        {
            // The view has not been inflated yet, nothing to scale.
            return;
        }

        // Rounded to whole pixels: a 30px base at zoom 1.5 gives 45px.
        int newTextSize = Math.round(m_textSize * zoom);

        m_contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        m_contentView.setText(m_contentView.getText());

        Resources r = getResources();
        int horizontalMargin = (int) (r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * zoom);
        int verticalMargin = (int) (r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * zoom);

        // The content view's parent must give it margin-capable layout params for this cast.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_contentView.getLayoutParams();
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        m_contentView.setLayoutParams(params);
    }
}
