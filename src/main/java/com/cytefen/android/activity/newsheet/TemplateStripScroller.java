/*
 * Puts a TemplateStrip inside a horizontal scroll view and passes calls through to it. Each scroll
 * change makes the strip refresh which cells have views, and setTemplates also scrolls back to the
 * start. The scroller is the strip's listener: centerRange smoothly scrolls to centre the given
 * span, and selections are forwarded to the scroller's own listener. In edit mode no strip is
 * created.
 */
package com.cytefen.android.activity.newsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.cytefen.android.model.SheetTemplate;
import com.cytefen.android.util.ImageCache;

public final class TemplateStripScroller extends HorizontalScrollView
{
    private TemplateStrip m_templateStrip;

    private SelectionListener m_selectionListener;

    public TemplateStripScroller(Context context)
    {
        super(context);
        init();
    }

    public TemplateStripScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        m_templateStrip.updateContent();
    }

    void setWide(boolean wide)
    {
        m_templateStrip.setWide(wide);
    }

    void setTemplates(Iterable<SheetTemplate> templates, ImageCache imageCache)
    {
        m_templateStrip.setTemplates(templates, imageCache);
        scrollTo(0, 0);
    }

    void selectTemplate(SheetTemplate template)
    {
        m_templateStrip.selectTemplate(template);
    }

    void setSelectionListener(SelectionListener selectionListener)
    {
        m_selectionListener = selectionListener;
    }

    private void init()
    {
        if (isInEditMode())
        {
            return;
        }
        m_templateStrip = new TemplateStrip(getContext());
        // wrap_content lets the strip's own measured width, cell count times cell width, set the
        // scroll range.
        addView(m_templateStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_templateStrip.setSelectionListener(new TemplateStrip.SelectionListener()
        {
            @Override
            public void centerRange(int left, int right)
            {
                // Only spans narrower than the viewport are centred: target = left - (width -
                // length) / 2, so cell 800..1000 in a 1080 px view scrolls to 360.
                final int length = right - left;
                if (length < getWidth())
                {
                    int target = left - (getWidth() - length) / 2;
                    if (target != getScrollX())
                    {
                        smoothScrollTo(target, 0);
                    }
                }
            }

            @Override
            public void onTemplateSelected(SheetTemplate template)
            {
                if (m_selectionListener != null)
                {
                    m_selectionListener.onTemplateSelected(template);
                }
            }
        });
    }

    interface SelectionListener
    {
        void onTemplateSelected(SheetTemplate template);
    }
}
