/*
 * Pairs text with an intent to launch on tap, plus optional metrics to report first. A URL that
 * can't be parsed leaves the span inert instead of failing construction.
 */
package com.cytefen.android.activity.homenew.notifications.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvent;
import com.cytefen.android.metrics.MetricsReporter;

import java.net.URISyntaxException;

/**
 * Clickable span which launches an intent when clicked, and updates the {@link #updateDrawState(TextPaint)}
 * method for removing the link styling.
 */
public final class ItemLinkSpan extends ClickableSpan {
    private final Intent m_intent;
    private final MetricsEvent m_event;
    private final ApptentiveEngagement m_engagement;

    // @param url A valid Uri launch intent
    public ItemLinkSpan(String url, MetricsEvent event) {
        Intent intent;
        try {
            // Parsed with the intent URI scheme; on a syntax error the warning is logged and the
            // intent stays null, so taps do nothing.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Logger.w(e, "Unable to parse intent URL");
            intent = null;
        }
        m_intent = intent;
        m_event = event;
        // Without an engagement, only the metrics event, if any, is reported on click.
        m_engagement = null;
    }

    public ItemLinkSpan(Intent intent, MetricsEvent event) {
        m_intent = intent;
        m_event = event;
        m_engagement = null;
    }

    public ItemLinkSpan(Intent intent, MetricsEvent event, ApptentiveEngagement engagement) {
        m_intent = intent;
        m_event = event;
        m_engagement = engagement;
    }

    @Override
    public void onClick(View view) {
        if (m_intent == null) {
            return; // no destination
        }

        final Context context = view.getContext();
        if (context == null) {
            return;
        }

        // Metrics are reported only once a launch will be tried, meaning both intent and context
        // are present, and are still reported if that launch fails.
        if (m_event != null) {
            MetricsReporter.getInstance().reportEvent(m_event);
        }

        if (m_engagement != null) {
            m_engagement.report();
        }

        try {
            // A missing handler for the intent is logged and swallowed, so the tap has no visible
            // effect and nothing is thrown to the view.
            context.startActivity(m_intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(e, "Unable to launch link intent");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // no-op; clickable span sets link styling, this removes it.
    }
}
