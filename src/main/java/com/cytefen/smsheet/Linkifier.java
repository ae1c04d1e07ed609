/*
 * Collects link ranges in three passes, emails first, then web URLs, then phone numbers, each with
 * an Android Patterns regex. A match that overlaps a range kept by an earlier pass is dropped, so
 * pass order decides which kind wins. The kept ranges are sorted by start, and addLinks turns them
 * into URLSpans on a Spannable.
 */
package com.cytefen.smsheet;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in text: web addresses (mask bit 1), email addresses (bit 2) and phone numbers
 * (bit 4). Overlapping matches keep the first found.
 */
public final class Linkifier {
    /**
     * Bit flags that can be combined with |; for example, 3 asks for web and email links.
     */
    public static final int WEB_URLS = 1;
    public static final int EMAIL_ADDRESSES = 2;
    public static final int PHONE_NUMBERS = 4;

    public static final class LinkSpec {
        public final int start;
        public final int end;
        public final String url;

        public LinkSpec(final int start, final int end, final String url) {
            this.start = start;
            this.end = end;
            this.url = url;
        }
    }

    private Linkifier() {
    }

    /** The links in [text], in text order; null when there are none. */
    public static ArrayList<LinkSpec> getLinks(final CharSequence text, final int mask) {
        final ArrayList<LinkSpec> links = new ArrayList<>();
        // Because emails run first, a web match inside an address overlaps it and is dropped.
        if ((mask & EMAIL_ADDRESSES) != 0) {
            collect(text, Patterns.EMAIL_ADDRESS, "mailto:", links);
        }
        if ((mask & WEB_URLS) != 0) {
            collect(text, Patterns.WEB_URL, null, links);
        }
        if ((mask & PHONE_NUMBERS) != 0) {
            collect(text, Patterns.PHONE, "tel:", links);
        }
        // Each pass appends in its own match order, so this sort merges the three passes into text
        // order.
        links.sort((a, b) -> Integer.compare(a.start, b.start));
        // Callers test for null, never for an empty list.
        return links.isEmpty() ? null : links;
    }

    /** Adds a URLSpan for each link in [text]; true when any was added. */
    public static boolean addLinks(final Spannable text, final int mask) {
        final ArrayList<LinkSpec> links = getLinks(text, mask);
        if (links == null) {
            return false;
        }
        for (final LinkSpec link : links) {
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the link out of the span.
            text.setSpan(new URLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return true;
    }

    private static void collect(final CharSequence text, final Pattern pattern, final String scheme,
                                final ArrayList<LinkSpec> links) {
        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            boolean overlaps = false;
            for (final LinkSpec link : links) {
                // Half-open ranges overlap when each starts before the other ends; ranges that
                // only touch, like [0,5) and [5,9), are both kept.
                overlaps |= start < link.end && link.start < end;
            }
            // Phone matches shorter than five chars are skipped, so a four-digit match gets no
            // link.
            if (overlaps || (scheme != null && scheme.equals("tel:") && end - start < 5)) {
                continue;
            }
            final String found = matcher.group();
            final String url = scheme != null ? scheme + found
                    : found.contains("://") ? found : "http://" + found;
            links.add(new LinkSpec(start, end, url));
        }
    }
}
