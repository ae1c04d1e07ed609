/*
 * Hosts a single TiledDrawView that renders a SheetPreviewViewModel's ViewModelDraw. setViewModel
 * hands the draw's tile delegate to the tiled view and routes the draw's content updates to
 * invalidateModel. Swapping the model or detaching from the window unhooks both links. onMeasure
 * picks a scale from the measure spec modes and the draw's full-scale size, rescales the draw to
 * it and measures the child at full-scale width and the calculated height.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cytefen.android.widgets.TiledDrawView;

public final class SheetPreviewView extends ViewGroup
{
    /**
     * Passes each updated region straight to the tiled view so only that rectangle is invalidated.
     */
    public final ViewModelDraw.OnContentUpdatedListener m_onContentUpdatedListener =
        new ViewModelDraw.OnContentUpdatedListener()
        {
            @Override
            public void onContentUpdated(int left, int top, int right, int bottom)
            {
                m_previewView.invalidateModel(left, top, right, bottom);
            }
        };

    public TiledDrawView m_previewView;
    public SheetPreviewViewModel m_model;

    public SheetPreviewView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        init(context);
    }

    public SheetPreviewView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context)
    {
        // The group draws nothing of its own; all content comes from the child tiled view.
        this.setWillNotDraw(true);

        this.setBackground(null);
        this.setNestedScrollingEnabled(false);
        this.setScrollContainer(false);

        m_previewView = new TiledDrawView(context, 2, 1);
        m_previewView.setNestedScrollingEnabled(false);

        this.addView(m_previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewModel(SheetPreviewViewModel model)
    {
        // The old draw is unhooked first so it stops sending updates to this view once replaced.
        if (m_model != null)
        {
            ViewModelDraw oldDraw = m_model.getViewModelDraw();
            m_previewView.setContentDelegate(null);
            oldDraw.setOnContentUpdatedListener(null);
        }

        m_model = model;

        if (m_model != null)
        {
            ViewModelDraw viewModelDraw = model.getViewModelDraw();
            // Starts at 0.7, the same scale onMeasure uses when neither dimension is constrained;
            // the next measure pass may rescale it.
            viewModelDraw.rescale(0.7f);
            m_previewView.setContentDelegate(viewModelDraw.getTileDrawViewContentDelegate());
            viewModelDraw.setOnContentUpdatedListener(m_onContentUpdatedListener);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Unhooks the delegate and listener but keeps m_model, so the same model stays assigned
        // after detaching.
        if (m_model != null)
        {
            ViewModelDraw viewModelDraw = m_model.getViewModelDraw();
            m_previewView.setContentDelegate(null);
            viewModelDraw.setOnContentUpdatedListener(null);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final float maxScale = 1.0f;
        int calculatedWidth, calculatedHeight;
        float scale = 1.0f;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With no model both full-scale sizes are 0, which makes every calculated size 0.
        int fullScaleWidth = m_model == null ? 0 : m_model.getViewModelDraw().getFullScaleWidth();
        int fullScaleHeight = m_model == null ? 0 : m_model.getViewModelDraw().getFullScaleHeight();

        //no dimensions set, use the default
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)
        {
            //scale down everything to the default scale
            scale = Math.min(0.7f, maxScale);
            // Adding 0.5 before the int cast rounds to nearest; for example a full-scale width of
            // 1000 at 0.7 gives 700.
            calculatedWidth = (int) (fullScaleWidth * scale + 0.5f);
            calculatedHeight = (int) (fullScaleHeight * scale + 0.5f);
        }

        //no width, limit by height
        else if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.AT_MOST)
        {
            // The height is capped at the content height and the scale never exceeds 1; for
            // example content 1200 high in an AT_MOST 600 gives scale 0.5 and a width of 500 from
            // 1000.
            heightSize = Math.min(fullScaleHeight, heightSize);
            scale = Math.min((float) heightSize / (float) fullScaleHeight, maxScale);
            calculatedWidth = (int) (fullScaleWidth * scale + 0.5f);
            calculatedHeight = heightSize;

        }

        //no width, fixed height
        else if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.EXACTLY)
        {
            // Unlike the AT_MOST case the height is not capped, so an exact height taller than the
            // content keeps scale 1 but reports the larger height.
            scale = Math.min((float) heightSize / (float) fullScaleHeight, maxScale);
            calculatedWidth = (int) (fullScaleWidth * scale + 0.5f);
            calculatedHeight = heightSize;

        }

        //fixed width, unlimited height
        else if ((widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) && heightMode == MeasureSpec.UNSPECIFIED)
        {
            // Width only caps at the content width; the height still uses the 0.7 default scale no
            // matter how narrow the width is.
            calculatedWidth = Math.min(fullScaleWidth, widthSize);
            scale = Math.min(0.7f, maxScale);
            calculatedHeight = (int) (fullScaleHeight * scale + 0.5f);

        }

        //fixed dimensions, set boundary
        else
        {
            // Every remaining combination of modes, including both dimensions constrained, scales
            // by height alone and ignores the width limit.
            scale = Math.min((float) heightSize / (float) fullScaleHeight, maxScale);
            calculatedWidth = (int) (fullScaleWidth * scale + 0.5f);
            calculatedHeight = heightSize;
        }

        if (m_model != null)
        {
            // Rescales the draw so its content matches the size this pass reports.
            m_model.getViewModelDraw().rescale(scale);
        }

        // The preview is measured at full width and the calculated height
        int previewSpecWidth = MeasureSpec.makeMeasureSpec(fullScaleWidth, MeasureSpec.EXACTLY);
        // The child gets the full-scale content width rather than calculatedWidth, together with
        // the calculated height.
        int previewSpecHeight = MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY);
        measureChild(m_previewView, previewSpecWidth, previewSpecHeight);

        // resolveSize reconciles the calculated size with the parent's spec, so an AT_MOST or
        // EXACTLY limit still wins.
        setMeasuredDimension(
            resolveSize(calculatedWidth, widthMeasureSpec),
            resolveSize(calculatedHeight, heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
        {
            int width = right - left;
            int height = bottom - top;
            // The child is laid out at the origin to fill this view, and only when the bounds
            // changed and its size differs.
            if (width != m_previewView.getWidth() || height != m_previewView.getHeight())
            {
                m_previewView.layout(0, 0, width, height);
            }
        }
    }

    public TiledDrawView getPreviewView()
    {
        return m_previewView;
    }
}
