/*
 * Caps a ScrollView's height by turning the parent's height spec into an AT_MOST spec no larger
 * than the bound, so ScrollView measures normally inside it; setMaxHeight changes the bound and
 * asks for a new layout.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, and scrolls beyond it.
 */
public class BoundedScrollView extends ScrollView {

    /** No bound while 0 or less. */
    private int m_maxHeight;

    public BoundedScrollView(Context context) {
        super(context);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        if (m_maxHeight != maxHeight) {
            m_maxHeight = maxHeight;
            requestLayout();
        }
    }

    public void scrollToBottom() {
        fullScroll(View.FOCUS_DOWN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // Under UNSPECIFIED the size means nothing, so the bound alone is used; otherwise the
            // smaller one wins. For example, EXACTLY 800 with a bound of 500 gives AT_MOST 500, so
            // the view may end up shorter than the exact size.
            int bounded = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? m_maxHeight : Math.min(size, m_maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bounded, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
