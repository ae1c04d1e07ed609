/*
 * A TextView that shows either a "not subscribed" message or a rich-text message with a tappable
 * unsubscribe link. Call setSubscriptionText first, because both branches of setUnsubscribeText
 * read the stored string ids, which otherwise stay 0. A tap on the link reports a metric and then
 * calls the listener, if one is set.
 */
package com.cytefen.android.activity.notifications.details;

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

    @SuppressWarnings("unused")
    public NotificationUnsubscribeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void setListener(NotificationUnsubscribeListener listener) {
        m_listener = listener;
    }

    /**
     * Only stores the ids; the text changes on the next setUnsubscribeText call.
     */
    public void setSubscriptionText(int notSubscribedStringId, int unsubscribeStringId) {
        m_notSubscribedStringId = notSubscribedStringId;
        m_unsubscribeStringId = unsubscribeStringId;
    }

    @SuppressWarnings("unused")
    public void setUnsubscribeText(boolean bindIsSubscribed) {
        if (bindIsSubscribed) {
            RichTextParser parser = HtmlUtil.makeHtmlParser(getContext(), R.style.NotificationCenter_TextAppearance_Details_Bottom);
            // Every URL in the string resolves to the same pair of spans, so the link's actual
            // target is ignored and any link in the text acts as the unsubscribe action.
            parser.setUrlResolver(new RichTextParser.URLResolver() {
                @Override
                public Object resolveUrl(String url) {
                    return new Object[] {
                            new NotificationUnsubscribeTextView.UnsubscribeSpan(),
                            new TextAppearanceSpan(getContext(), R.style.NotificationCenter_Details_TextAppearance_Unsubscribe)
                    };
                }
            });

            setText(parser.parse(getResources().getString(m_unsubscribeStringId)));
        } else {
            // Plain resource text with no clickable part.
            setText(m_notSubscribedStringId);
        }
    }

    public interface NotificationUnsubscribeListener {
        void onUnsubscribeClicked();
    }

    /**
     * Declared non-static, so it reads m_listener at tap time, and a listener set after the text
     * still receives the click.
     */
    public final class UnsubscribeSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super drops the default link color, and the line here
            // removes the underline too.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.UNSUBSCRIBE_TAPPED));

            if (m_listener != null) {
                m_listener.onUnsubscribeClicked();
            }
        }
    }

    public NotificationUnsubscribeListener m_listener;
    public int m_notSubscribedStringId;
    public int m_unsubscribeStringId;
}
