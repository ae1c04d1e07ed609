/*
 * Shows a fixed title and description for a widget type the app cannot render, never the widget's
 * own content. setWidget only colors the two text views and sets the background. onFinishInflate
 * captures the views, the base text size and the title's bottom padding that setZoomScale later
 * multiplies, so it must run before any zoom. Clicks, listeners and shrink calls are ignored, and
 * the view never reports itself as expandable.
 */
package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.widgets.UnknownWidget;
import com.cytefen.android.util.Assume;

/**
 * Fallback Widget View for content data types that we are unsure of.
 * This View should not show any content, as we cannot guarantee a proper representation
 * of the underlying data.
 */
public final class UnknownWidgetView extends FrameLayout implements WidgetView<UnknownWidget> {
    public UnknownWidget m_widget;
    public TextView m_contentTitleView;
    public TextView m_contentDescriptionView;
    /**
     * Base size in pixels, read from the title at inflation and applied to both text views when
     * zooming.
     */
    public float m_textSize;
    /**
     * Title's bottom padding at inflation, the unscaled value for later zooms.
     */
    public float m_contentTitlePaddingBottom;

    public UnknownWidgetView(Context context) {
        this(context, null);
    }

    public UnknownWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnknownWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidget(UnknownWidget widget, DisplayData data, boolean hasTransparentOrOpaqueColorScheme, boolean forceMinimized, int widgetCount) {
        m_widget = widget;
        int textColor = WidgetDisplayUtilKt.getWidgetTextColor(getContext(), m_widget, widgetCount);

        // The views are looked up again here instead of using the fields set in onFinishInflate.
        TextView contentTitle = (TextView) findViewById(R.id.content_title);
        TextView contentDescription = (TextView) findViewById(R.id.content_description);
        contentTitle.setTextColor(textColor);
        contentDescription.setTextColor(textColor);

        WidgetViewHelper.setBackground(this, widget, !hasTransparentOrOpaqueColorScheme && m_widget.hasBorder(), widgetCount);
    }

    @Override
    public void setZoomScale(float scale) {
        // Both views use the title's base size, so the description ends up the same size as the
        // title after any zoom.
        scaleTextView(m_contentTitleView, scale);
        scaleTextView(m_contentDescriptionView, scale);
        scaleTextViewPadding(m_contentTitleView, m_contentTitlePaddingBottom, scale);
        // The description gets no bottom padding at any scale.
        scaleTextViewPadding(m_contentDescriptionView, 0, scale);
    }

    @Override
    public boolean canExpand() {
        return false;
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
       return Assume.notNull(m_widget).canHandleUnspecifiedHeight();
    }

    @Override
    public UnknownWidget getWidget() {
        return m_widget;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        m_contentTitleView = (TextView) findViewById(R.id.content_title);
        m_contentDescriptionView = (TextView) findViewById(R.id.content_description);
        m_textSize = m_contentTitleView.getTextSize();
        m_contentTitlePaddingBottom = m_contentTitleView.getPaddingBottom();
    }

    public final void scaleTextView(TextView view, float scale) {
        if (view == null) {
            return;
        }

        // Example: 42 px at a scale of 1.25 gives 52.5, rounded to 53.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(m_textSize * scale));

        // Re-set the text so the view lays itself out again
        view.setText(view.getText());

        Resources resources = getResources();
        int marginHorizontal = (int) (resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * scale);
        int marginVertical = (int) (resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * scale);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        view.setLayoutParams(layoutParams);
    }

    public final void scaleTextViewPadding(TextView view, float viewExtraPadding, float scale) {
        if (view == null) {
            return;
        }

        // Left and right padding come from a spacing resource scaled and truncated; top padding is
        // always 0.
        int paddingStart = getResources().getDimensionPixelSize(R.dimen.lodestar_spacing_large);
        paddingStart = (int) (paddingStart * scale);
        viewExtraPadding = (int) (viewExtraPadding * scale);
        view.setPadding(paddingStart, 0, paddingStart, (int) viewExtraPadding);
    }

    /**
     * Needs onFinishInflate to have run, since the field is set there.
     */
    public String getContentTitleText() {
        return m_contentTitleView.getText().toString();
    }

    public String getContentDescriptionText() {
        return m_contentDescriptionView.getText().toString();
    }

    @Override
    public boolean onWidgetClicked() {
        // Do Nothing
        return false;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener) {
        // Unknown widgets don't do anything
    }

    @Override
    public void markShrunk(boolean shrunk) {
        // Unknown widgets don't do anything
    }
}
