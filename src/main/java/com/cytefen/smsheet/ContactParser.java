/*
 * Wraps text in a SpannableString and lets the native doParse mark ranges on it. The private
 * addText and addContact cast the target back and attach a span, either the text string itself or
 * a new Contact.
 */
package com.cytefen.smsheet;

import android.text.SpannableString;
import android.text.Spanned;

public final class ContactParser {
    public static SpannableString parse(String text) {
        SpannableString s = new SpannableString(text);
        doParse(s, text);

        return s;
    }

    /**
     * The span ends at start+end, so end acts as a length: start 4 and end 5 cover [4,9).
     */
    private static void addText(Object target, int start, int end, String text) {
        ((SpannableString)target).setSpan(text, start, start+end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same range rule as addText; text inserted at the start joins the span, text inserted at the
     * end does not.
     */
    private static void addContact(Object target, int start, int end, String email, String name) {
        ((SpannableString)target).setSpan(new Contact(email, name), start, start+end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private static native void doParse(Object s, String text);
}
