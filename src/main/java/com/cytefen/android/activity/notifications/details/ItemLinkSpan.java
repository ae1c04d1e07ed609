/*
 * A clickable text span that starts a stored intent when tapped, reporting an optional metrics
 * event or engagement first. Each constructor sets at most one of the two.
 */
package com.cytefen.android.activity.notifications.details;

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
 * Provides a link span that launches items on click
 */
public final class ItemLinkSpan extends ClickableSpan {
    public final MetricsEvent m_event;
    public final ApptentiveEngagement m_engagement;
    public final Intent m_intent;

    public ItemLinkSpan(String intentUrl, MetricsEvent event) {
        Intent intent = null;

        try {
            // A malformed URL is logged and leaves the intent null, which turns the span into a
            // no-op when clicked.
            intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Logger.w(e, "Unable to parse intent URL");
        }

        m_intent = intent;
        m_event = event;
        m_engagement = null;
    }

    public ItemLinkSpan(Intent intent, MetricsEvent event) {
        m_intent = intent;
        m_event = event;
        m_engagement = null;
    }

    public ItemLinkSpan(Intent intent) {
        m_intent = intent;
        m_event = null;
        m_engagement = null;
    }

    public ItemLinkSpan(Intent intent, ApptentiveEngagement engagement) {
        m_intent = intent;
        m_event = null;
        m_engagement = engagement;
    }

    /**
     * Left empty, so the span adds no link styling such as color or underline of its own; the text
     * keeps whatever other spans give it.
     */
    @Override
    public void updateDrawState(TextPaint ds) {

    }

    @Override
    public void onClick(View widget) {
        if (m_intent == null) {
            return;
        }

        Context ctx = widget.getContext();
        if (ctx == null) {
            return;
        }

        // Metrics are reported before launching, so the tap counts even if the launch fails.
        if (m_event != null) {
            MetricsReporter.getInstance().reportEvent(m_event);
        }
        if (m_engagement != null) {
            m_engagement.report();
        }

        try {
            ctx.startActivity(m_intent);
        } catch (ActivityNotFoundException ex) {
            // If no app can handle the intent, the failure is logged rather than crashing the
            // click.
            Logger.e(ex, "Unable to launch link intent");
        }
    }
}
