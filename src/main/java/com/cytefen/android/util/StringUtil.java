package com.cytefen.android.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import java.text.BreakIterator;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Comparator;

public final class StringUtil {
    /**
     * Snapshot of one span's range and flags, taken before the span is removed so it can be
     * reattached; originalIndex keeps the getSpans order for tie-breaking.
     */
    public static final class SpanRecord {
        public int start;
        public int end;
        public int flags;
        public Object span;
        public int originalIndex;
    }

    /**
     * The separator goes only between elements, e.g. {"a", "b", "c"} with ',' gives "a,b,c"; an
     * empty array gives "".
     */
    public static String join(String[] parts, char separator) {
        final int count = parts.length;
        if (count <= 0) {
            return "";
        }
        final StringBuilder result = new StringBuilder(parts[0]);
        for (int i = 1; i < count; ++i) {
            result.append(separator);
            result.append(parts[i]);
        }
        return result.toString();
    }

    /**
     * A negative count throws NegativeArraySizeException from the array allocation.
     */
    public static String repeat(char ch, int count) {
        if (count == 0) {
            return "";
        }
        char[] characters = new char[count];
        Arrays.fill(characters, ch);
        return new String(characters);
    }

    public static String wrapInQuotesIfNeeded(String value) {
        if (value == null) {
            return null;
        }
        // A value counts as quoted only when it starts and ends with a double quote, e.g. "\"x\""
        // is returned as is and "x" becomes "\"x\"".
        return value.matches("^\".*\"$") ? value : ("\"" + value + "\"");
    }

    public static <T extends CharSequence> boolean isEmpty(T charSequence) {
        return (charSequence == null || charSequence.length() == 0);
    }

    public static <T extends CharSequence> T nullIfEmpty(T charSequence) {
        return isEmpty(charSequence) ? null : charSequence;
    }

    public static String makeNonNull(String string) {
        //create and return an empty string if null
        return string == null ? "" : string;
    }

    public static Number parseNumber(String value) throws ParseException {
        // Note: You can never 100% tell if the parse was successful.
        // If the result is null and errorIndex is 0 then likely the parse was unsuccessful.
        //
        // If the result is null and errorIndex is > 0 then likely the parse was partially
        // successful.
        //
        // If the result is not null then most likely the parse was successful but it could also be
        // partially successful.
        //
        // If you wish to be completely sure of the parse then check the parsePosition.index to see
        // if it consumed the entire string value.  If parsePosition.index < value.length() then
        // the parse failed.

        if (value == null) {
            throw new ParseException("String value is null", -1);
        }
        final ParsePosition parsePosition = new ParsePosition(0);
        // Uses the default locale's number format, so grouping and decimal separators follow the
        // device locale.
        final Number result = NumberFormat.getNumberInstance().parse(value, parsePosition);
        if (result == null) {
            throw new ParseException("Could not parse number", parsePosition.getErrorIndex());
        } else if (parsePosition.getIndex() != value.length()) {
            throw new ParseException("Parsed number but string value contained other characters", parsePosition.getIndex());
        }
        return result;
    }

    /**
     * The result is at most maxSize chars including the ellipsis, e.g. "abcdef" with maxSize 4
     * gives "abc…". Text that already fits is returned as the same instance.
     */
    public static CharSequence ellipsize(CharSequence text, int maxSize) {
        final char ellipsis = '\u2026';

        int textLength = text.length();
        if (textLength <= maxSize) {
            return text;
        }

        maxSize -= 1; // Reserve space for ellipsis

        // Steps back by whole code points so a surrogate pair is never split; a pair straddling
        // the cut is dropped entirely, which can leave the result one char shorter.
        while (textLength > maxSize) {
            final int ch = Character.codePointBefore(text, textLength);
            textLength -= Character.charCount(ch);
        }

        final StringBuilder result = new StringBuilder(textLength + 1);
        result.append(text, 0, textLength);
        result.append(ellipsis);
        return result;
    }

    /**
     * Returns text that can be used to represent a very large number.
     */
    public static String getBadgeCountString() {
        return "99+";
    }

    /**
     * Null, empty, and text made only of characters up to ' ' all count as blank.
     */
    public static boolean isBlank(final CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    /**
     * Truncate a string at a certain position, accounting for unicode characters with
     * multiple code points.
     */
    public static String unicodeSafeTruncate(final String string, final int position) {
        if (isBlank(string) || string.length() <= position) {
            return string;
        }

        final BreakIterator breakIter = BreakIterator.getCharacterInstance();
        breakIter.setText(string);
        int breakIndex;
        breakIter.first(); // move to start of string.

        // Advances to the first character boundary at or past position.
        do {
            breakIndex = breakIter.next();
        } while (breakIndex != BreakIterator.DONE && breakIndex < position);

        final int cursorPosition = breakIter.current();
        // If that boundary overshoots, back up one boundary so the result never exceeds position
        // chars. For example, with position 3 and a two-char cluster at 2..4, boundary 4 becomes
        // 2.
        return string.substring(0, cursorPosition > position ? breakIter.previous() : cursorPosition);
    }

    /**
     * Start, end and flags must be read before removeSpan, because a removed span no longer
     * reports its range.
     */
    public static void replaceSpan(Spannable spannable, Object oldSpan, Object newSpan) {
        final int start = spannable.getSpanStart(oldSpan);
        final int end = spannable.getSpanEnd(oldSpan);
        final int flags = spannable.getSpanFlags(oldSpan);
        spannable.removeSpan(oldSpan);
        spannable.setSpan(newSpan, start, end, flags);
    }

    /**
     * Removes a span and adds a new span in the same place, but only if there are no conflicting spans of the given class.
     */
    public static void replaceSpanIfNoConflict(Spannable spannable, Object oldSpan, Class spanClass, Object newSpan) {
        final int start = spannable.getSpanStart(oldSpan);
        final int end = spannable.getSpanEnd(oldSpan);
        final int flags = spannable.getSpanFlags(oldSpan);
        // The old span is removed before the conflict query so it does not count as its own
        // conflict.
        spannable.removeSpan(oldSpan);
        Object[] conflictingSpans = spannable.getSpans(start, end, spanClass);

        if (conflictingSpans.length == 0) {
            spannable.setSpan(newSpan, start, end, flags);
        }
    }

    // TODO Change signature to bool (rather than void), indicating whether it actually changed the string or not.
    // Actually... We should change it to the common case of one span per location, with an optimization for the no-span
    // case that does not modify input and returns null.
    public static void orderSpansByStartOffset(Spannable spannable) {
        // Reattaches every span in order of start offset. Spans with equal starts keep the order
        // getSpans returned them in.
        Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
        if (spans == null || spans.length == 0) {
            return;
        }

        SpanRecord[] spanRecords = new SpanRecord[spans.length];
        for (int i = 0; i < spans.length; ++i) {
            spanRecords[i] = new SpanRecord();
            spanRecords[i].span = spans[i];
            spanRecords[i].start = spannable.getSpanStart(spanRecords[i].span);
            spanRecords[i].end = spannable.getSpanEnd(spans[i]);
            spanRecords[i].flags = spannable.getSpanFlags(spans[i]);
            spanRecords[i].originalIndex = i;
        }

        Arrays.sort(spanRecords, new Comparator<SpanRecord>() {
            @Override
            public int compare(SpanRecord a, SpanRecord b) {
                if (a.start > b.start) {
                    return 1;
                } else if (a.start < b.start) {
                    return -1;
                }

                if (a.originalIndex > b.originalIndex) {
                    return 1;
                } else if (a.originalIndex < b.originalIndex) {
                    return -1;
                }

                return 0;
            }
        });

        int index = 0;
        // SpannableStringBuilder can drop all spans in one call; other Spannables remove each span
        // individually.
        if (spannable instanceof SpannableStringBuilder) {
            ((SpannableStringBuilder) spannable).clearSpans();
        } else {
            for (index = spans.length - 1; index >= 0; --index) {
                spannable.removeSpan(spans[index]);
            }
        }

        // Spans are reattached in sorted order, so their insertion order matches their start
        // offsets.
        for (index = 0; index < spanRecords.length; ++index) {
            spannable.setSpan(spanRecords[index].span, spanRecords[index].start, spanRecords[index].end, spanRecords[index].flags);
        }
    }

    /**
     * The text is parsed as HTML, so entities are decoded as well as tags stripped, and the spans
     * are discarded by toString().
     */
    public static String removeHtmlTags(String value) {
        return HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }
}
