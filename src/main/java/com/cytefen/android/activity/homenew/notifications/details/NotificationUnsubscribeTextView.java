/*
 * A text view that shows either a subscribed message holding a tappable unsubscribe link or a
 * plain not-subscribed message. Callers set both string resource ids, then call
 * setUnsubscribeText, and may set a listener. A tap on the link reports a metric and notifies the
 * listener.
 */
package com.cytefen.android.activity.homenew.notifications.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.smsheet.RichTextParser;

@SuppressLint("AppCompatCustomView")
public class NotificationUnsubscribeTextView extends TextView {
    public interface NotificationUnsubscribeListener {
        void onUnsubscribeClicked();
    }

    private NotificationUnsubscribeListener m_listener;

    /**
     * Both ids start at 0 and must be set through setSubscriptionText before setUnsubscribeText
     * uses them.
     */
    private int m_unsubscribeStringId;

    private int m_notSubscribedStringId;

    public NotificationUnsubscribeTextView(Context context) {
        super(context);
    }

    public NotificationUnsubscribeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationUnsubscribeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(NotificationUnsubscribeListener listener) {
        m_listener = listener;
    }

    /**
     * The first argument is the not-subscribed text; the second is the subscribed text holding the
     * unsubscribe link, note the order.
     */
    public void setSubscriptionText(int notSubscribedText, int subscriptionText) {
        m_notSubscribedStringId = notSubscribedText;
        m_unsubscribeStringId = subscriptionText;
    }

    public void setUnsubscribeText(boolean unsubscribeVisible) {
        if (unsubscribeVisible) {
            // The subscribed string is parsed as rich text styled with the bottom details
            // appearance, then shown as the view's text.
            RichTextParser parser = HtmlUtil.makeHtmlParser(getContext(), R.style.NotificationCenter_TextAppearance_Details_Bottom);
            // Every URL in the string resolves to the same unsubscribe span plus appearance span,
            // so whatever target the anchor names, tapping it unsubscribes.
            parser.setUrlResolver(new RichTextParser.URLResolver() {
                @Override
                public Object resolveUrl(String url) {
                    return new Object[]{
                            new UnsubscribeSpan(),
                            new TextAppearanceSpan(getContext(), R.style.NotificationCenter_Details_TextAppearance_Unsubscribe)
                    };
                }
            });
            setText(parser.parse(getResources().getString(m_unsubscribeStringId)));
        } else {
            // The not-subscribed string is set by resource id, with no rich-text parsing.
            setText(m_notSubscribedStringId);
        }
    }

    private final class UnsubscribeSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            // The metric is reported on each tap, even when no listener is set.
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.UNSUBSCRIBE_TAPPED));

            if (m_listener != null) {
                m_listener.onUnsubscribeClicked();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); // HTML anchor link has underline, style change removes it.
        }
    }
}
