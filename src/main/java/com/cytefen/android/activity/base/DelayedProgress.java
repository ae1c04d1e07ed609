/*
 * Shows a progress dialog through the activity only if the work lasts longer than 500 ms, and once
 * it is shown keeps it up for at least 500 ms. The given view serves only to post and cancel the
 * delayed show and hide runnables.
 */
package com.cytefen.android.activity.base;

import android.view.View;

import com.cytefen.android.framework.activity.CytefenActivity;

public final class DelayedProgress
{
    private final CytefenActivity m_activity;
    private final View m_view;
    private final Runnable m_showRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            m_showTime = System.currentTimeMillis();
            m_activity.showProgress(m_text, null);
        }
    };
    private final Runnable m_hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            m_activity.dismissActiveDialog();
            m_showTime = -1;
        }
    };
    private CharSequence m_text = "";
    private long m_showTime = -1;

    public DelayedProgress(final CytefenActivity activity, View view)
    {
        m_view = view;
        m_activity = activity;
    }

    public void show(CharSequence text)
    {
        m_text = text;

        View dummyView = m_view;
        dummyView.postDelayed(m_showRunnable, 500);
    }

    public void hide()
    {
        View dummyView = m_view;
        dummyView.removeCallbacks(m_showRunnable);
        // Example: shown at time T and hidden at T + 200, the hide is posted 300 ms later. If the
        // dialog was never shown, m_showTime is -1, so the activity's active dialog is dismissed
        // at once.
        long elapsedTime = System.currentTimeMillis() - m_showTime;
        if (elapsedTime < 500 && m_showTime != -1)
        {
            dummyView.postDelayed(m_hideRunnable, 500 - elapsedTime);
        }
        else
        {
            m_hideRunnable.run();
        }
    }
}
