/*
 * Hosts a single TiledDrawView that renders a SheetPreviewViewModel's ViewModelDraw at a preview
 * scale. setViewModel connects the draw's tile content delegate to the child and subscribes to
 * content updates, which are forwarded as region invalidations. Both links are cut when the model
 * is replaced or the view is detached. onMeasure picks a scale from the measure specs and the
 * sheet's full-scale size and pushes it into the ViewModelDraw with rescale, and onLayout
 * stretches the child over this view's bounds.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cytefen.android.widgets.TiledDrawView;

public final class SheetPreviewView extends ViewGroup
{
    private TiledDrawView m_previewView;

    /**
     * Forwards each updated scaled rectangle from the ViewModelDraw to the tiled view, so only
     * that region is invalidated.
     */
    private final ViewModelDraw.OnContentUpdatedListener m_onContentUpdatedListener = new ViewModelDraw.OnContentUpdatedListener()
    {
        @Override
        public void onContentUpdated(int scaledLeft, int scaledTop, int scaledRight, int scaledBottom)
        {
            m_previewView.invalidateModel(scaledLeft, scaledTop, scaledRight, scaledBottom);
        }
    };

    private SheetPreviewViewModel m_model;

    public SheetPreviewView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }

    public SheetPreviewView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        init(context);
    }

    private void init(Context context)
    {
        // The group paints nothing itself; all pixels come from the child. Nested scrolling is
        // disabled on both views.
        setWillNotDraw(true);
        setBackground(null);
        setNestedScrollingEnabled(false);
        setScrollContainer(false);

        m_previewView = new TiledDrawView(context, 2, 1);
        m_previewView.setNestedScrollingEnabled(false);
        ViewGroup.LayoutParams lpContent = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(m_previewView, lpContent);
    }

    public void setViewModel(SheetPreviewViewModel model)
    {
        // The previous model is unhooked first, so its ViewModelDraw stops invalidating this
        // view's tiles.
        if (m_model != null)
        {
            final ViewModelDraw viewModelDraw = m_model.getViewModelDraw();
            m_previewView.setContentDelegate(null);
            viewModelDraw.setOnContentUpdatedListener(null);
        }
        m_model = model;
        if (model != null)
        {
            // The starting 0.7 scale matches onMeasure's fixed-scale cases; onMeasure rescales
            // again to whatever the measure specs allow.
            final ViewModelDraw viewModelDraw = model.getViewModelDraw();
            // Start with the constant preview scale:
            viewModelDraw.rescale(0.7f);

            m_previewView.setContentDelegate(viewModelDraw.getTileDrawViewContentDelegate());
            viewModelDraw.setOnContentUpdatedListener(m_onContentUpdatedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Only the delegate and listener are dropped here; m_model itself is kept.
        if (m_model != null)
        {
            final ViewModelDraw viewModelDraw = m_model.getViewModelDraw();
            m_previewView.setContentDelegate(null);
            viewModelDraw.setOnContentUpdatedListener(null);
        }

        super.onDetachedFromWindow();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int maxAvailableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxAvailableWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxAvailableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxAvailableHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Full-scale size of the sheet content:
        int fullSheetWidth = (m_model != null ) ? m_model.getViewModelDraw().getFullScaleWidth() : 0;
        int fullSheetHeight = (m_model != null ) ? m_model.getViewModelDraw().getFullScaleHeight() : 0;

        // With no model, both full-scale sizes are 0.
        float forcedWidthScale;
        int measuredWidth;
        int measuredHeight;

        if ((maxAvailableWidthMode==MeasureSpec.UNSPECIFIED) && (maxAvailableHeightMode==MeasureSpec.UNSPECIFIED))
        {
            // Preview - keep constant scale (default):
            forcedWidthScale = Math.min(0.7f, 1.0f);

            // Measure using added scale. It's significant: the preview screen will have proper height.
            measuredWidth = (int) (0.5f + forcedWidthScale * (float)fullSheetWidth);
            // When both dimensions are unconstrained, the scale is a fixed 0.7 and the 0.5 rounds
            // to nearest: a 1000×400 sheet measures 700 by 280.
            measuredHeight = (int) (0.5f + forcedWidthScale * (float)fullSheetHeight);
        }
        else if ((maxAvailableWidthMode==MeasureSpec.UNSPECIFIED) && (maxAvailableHeightMode==MeasureSpec.AT_MOST))
        {
            // Preview - scale to AT_MOST available height, satisfying the maximum 100% scale (do not shrink anything).
            maxAvailableHeight = Math.min(fullSheetHeight, maxAvailableHeight);

            // Ensure maximum 100% at the "wrap_content" tries: do not shrink!
            forcedWidthScale = Math.min(maxAvailableHeight / (float)fullSheetHeight, 1.0f);

            // Width follows the scale, height is the limited available height.
            measuredWidth = (int) (0.5f + forcedWidthScale * (float)fullSheetWidth);
            // With AT_MOST height, a 1000×400 sheet with 200 px available gets height min(400,
            // 200) = 200, scale 200/400 = 0.5 and width 500. With 600 px available, the height
            // stops at 400 and the scale at 1.
            measuredHeight = maxAvailableHeight;
        }
        else if ((maxAvailableWidthMode==MeasureSpec.UNSPECIFIED) && (maxAvailableHeightMode==MeasureSpec.EXACTLY))
        {
            // Preview - scale to EXACT available height, never above 100%
            forcedWidthScale = Math.min(maxAvailableHeight / (float)fullSheetHeight, 1.0f);

            // Width follows the scale, height is the exact available height.
            measuredWidth = (int) (0.5f + forcedWidthScale * (float)fullSheetWidth);
            // An exact height of 800 for a 400-high sheet gives scale min(2, 1) = 1 and width
            // 1000, so the content is not enlarged while the reported height stays 800.
            measuredHeight = maxAvailableHeight;
        }
        else if (((maxAvailableWidthMode == MeasureSpec.AT_MOST) || (maxAvailableWidthMode == MeasureSpec.EXACTLY)) && (maxAvailableHeightMode == MeasureSpec.UNSPECIFIED))
        {
            // Preview - honour the exact width
            measuredWidth = Math.min(fullSheetWidth, maxAvailableWidth);
            // The width is only limited to the available width, not scaled, while the height uses
            // the fixed 0.7 scale: a 1000×400 sheet with 600 px available measures 600 by 280.
            forcedWidthScale = Math.min(0.7f, 1.0f);
            measuredHeight = (int) (0.5f + forcedWidthScale * (float)fullSheetHeight);
        }
        else
        {
            // Preview - scale to the available height, never above 100%.
            forcedWidthScale = Math.min(maxAvailableHeight / (float)fullSheetHeight, 1.0f);

            // Width follows the scale, height is the available height.
            measuredWidth = (int) (0.5f + forcedWidthScale * (float)fullSheetWidth);
            // The remaining combinations, including constrained width with constrained height,
            // scale by the available height alone; the width limit is applied only by resolveSize
            // below.
            measuredHeight = maxAvailableHeight;
        }

        // Set zoom scale for the viewModelDraw, which will be propagated into tiles
        if (m_model != null)
            m_model.getViewModelDraw().rescale(forcedWidthScale);

        // Measure the tiled view at full sheet width and the measured height.
        measureChild(m_previewView,
                     MeasureSpec.makeMeasureSpec(fullSheetWidth, MeasureSpec.EXACTLY),
                     MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));

        // The child was measured at the full sheet width whatever this view's width is.
        // resolveSize keeps the computed size for UNSPECIFIED, uses the spec size for EXACTLY, and
        // takes the smaller of the two for AT_MOST.
        setMeasuredDimension(ViewGroup.resolveSize(measuredWidth, widthMeasureSpec), ViewGroup.resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
        {
            int width = right - left;
            int height = bottom - top;

            // The child is laid out at this view's size rather than its full-sheet measured width.
            // It is re-laid out only when the bounds changed and differ from its current size.
            if (width != m_previewView.getWidth() || height != m_previewView.getHeight())
                m_previewView.layout(0, 0, width, height);
        }
    }

    public TiledDrawView getPreviewView()
    {
        return m_previewView;
    }
}
