/*
 * A horizontal row with previous and next image buttons and a page-number label. onFinishInflate
 * looks up the three children and wires both buttons to m_pagerClickListener. The listener is read
 * at click time, so it can be set or replaced before or after inflation. setPage updates the label
 * and the enabled state of both buttons. It needs the buttons looked up first.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.ImageUtil;

/**
 * Widget with previous/next buttons and the current page number
 */

public class PagerWidget extends LinearLayout {

    public interface PagerClickListener {
        void onPrevious();

        void onNext();
    }

    public ImageView m_previous;
    public ImageView m_next;
    public TextView m_pageText;

    public PagerClickListener m_pagerClickListener;

    public PagerWidget(Context context) {
        super(context);
    }

    public PagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        m_previous = (ImageView) findViewById(R.id.previous_button);
        m_next = (ImageView) findViewById(R.id.next_button);

        // A click with no listener set is ignored rather than failing.
        m_previous.setOnClickListener(view -> {
            if (m_pagerClickListener != null) {
                m_pagerClickListener.onPrevious();
            }
        });

        m_next.setOnClickListener(view -> {
            if (m_pagerClickListener != null) {
                m_pagerClickListener.onNext();
            }
        });

        m_pageText = (TextView) findViewById(R.id.page_number);
    }

    public void setPagerClickListener(PagerClickListener pagerClickListener) {
        m_pagerClickListener = pagerClickListener;
    }

    /**
     * Pages are 1-based. For example, page 1 of 3 disables previous and enables next, page 3 of 3
     * does the reverse, and 1 of 1 disables both.
     */
    public void setPage(int page, int numberOfPages) {
        // Only the label is null-checked. The button lines below throw if onFinishInflate has not
        // looked them up.
        if (m_pageText != null) {
            m_pageText.setText(String.valueOf(page));
        }

        boolean previousEnabled = page > 1;
        boolean nextEnabled = page != numberOfPages && numberOfPages > 1; // don't enable if there is only one page.

        m_previous.setEnabled(previousEnabled);
        // The icon drawable is given the same enabled state through ImageUtil, separately from the
        // view's own enabled flag.
        ImageUtil.setEnabledViewState(m_previous.getDrawable(), previousEnabled);

        m_next.setEnabled(nextEnabled);
        ImageUtil.setEnabledViewState(m_next.getDrawable(), nextEnabled);
    }

}
