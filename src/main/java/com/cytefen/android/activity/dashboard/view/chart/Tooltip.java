package com.cytefen.android.activity.dashboard.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.view.SimpleMarker;

import java.util.ArrayList;

public final class Tooltip extends SimpleMarker {

    /**
     * One paint is shared by all tooltips. _setText sets its text size from the marker before any
     * measuring.
     */
    private static final TextPaint TEXT_PAINT = new TextPaint();
    private final float m_paddingHorizontal;

    public Tooltip(final Context context, final int layoutResourceId) {
        super(context, layoutResourceId);
        final Resources res = getResources();
        m_paddingHorizontal = res.getDimension(R.dimen.marker_padding_left) +
                res.getDimension(R.dimen.marker_padding_right);
    }

    /**
     * Called by the MarkerView whenever it needs to re-measure itself. That is e.g. the case,
     * when the text on it changes.
     */
    @Override
    public void refreshContent(final Entry entry, final Highlight highlight) {
        final Object data = entry.getData();
        // For a stacked entry, the data is a list holding one PointExtraData per stack segment,
        // picked by the stack index.
        if (highlight.getStackIndex() != -1) {
            _setText((PointExtraData) ((ArrayList) data).get(highlight.getStackIndex()));
        } else {
            if (data instanceof PointExtraData) {
                _setText((PointExtraData) data);
            } else {
                // Entries without extra data show an empty tooltip rather than stale text.
                m_marker.setText("");
            }
        }
        super.refreshContent(entry, highlight);
    }

    private void _setText(PointExtraData extra) {
        final Chart chart = getChartView();
        // For example, a chart 1000 px wide with 40 px of padding leaves 760 px of text width.
        final float maxWidth = chart.getViewPortHandler().getChartWidth() * 0.8f - m_paddingHorizontal;
        // width of the panel is Chart width multiplied by 0.8 - tuned
        TEXT_PAINT.setTextSize(m_marker.getTextSize());
        final StringBuilder stringBuilder = new StringBuilder();
        final String noValue = getResources().getString(R.string.dashboard_no_value);
        int postfixLength = 0;
        if (chart instanceof PieChart) {
            final String format = getResources().getString(R.string.tooltip_value_format_pie_chart);
            // When a postfix is appended, the bold range is two characters longer than the postfix
            // length returned here.
            postfixLength = createTooltipText(stringBuilder,
                    TextUtils.isEmpty(extra.getX()) ? noValue : extra.getX(),
                    TextUtils.isEmpty(extra.getY()) ? noValue : extra.getY(),
                    format, extra.percentage(), maxWidth);
            if (postfixLength > 0) {
                postfixLength += 2;
            }
        } else {
            final String format = getResources().getString(R.string.tooltip_value_format_bar_line_chart);
            // For bar and line charts the second line is the series, with the y text as the bold
            // postfix.
            postfixLength = createTooltipText(stringBuilder,
                    TextUtils.isEmpty(extra.getX()) ? noValue : extra.getX(),
                    TextUtils.isEmpty(extra.getSeries()) ? noValue : extra.getSeries(),
                    format, extra.getY(), maxWidth);
        }

        final String text = stringBuilder.toString();
        // The bold span starts postfixLength characters before the end. When that is 0, the span
        // is empty.
        final SpannableString content = new SpannableString(text);
        content.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting bold style for the trailing postfix
        content.setSpan(new StyleSpan(Typeface.BOLD),
                text.length() - postfixLength,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        m_marker.setText(content);
    }

    /**
     * A join with format adding {@link android.text.TextUtils#ellipsize(CharSequence, TextPaint, float, android.text.TextUtils.TruncateAt)}
     *
     * @param sb TextViw's text builder
     * @param text1 first line text
     * @param text2 second line text
     * @param format {@link String#format(String, Object...)}, that joins {@code text2} and {@code postfix}
     * @param postfix {@code text2}'s postfix
     * @param maxWidth max width of the text constructed using {@code text1}, {@code text2} and {@code format}
     * @return length of the appended {@code postfix}, or 0 if it was not appended
     */
    public static int createTooltipText(StringBuilder sb, String text1, String text2, String format,
                                        String postfix, float maxWidth) {
        final boolean first = !TextUtils.isEmpty(text1);
        if (first) {
            // The first line is shortened with an ellipsis only when it is wider than maxWidth.
            if (TEXT_PAINT.measureText(text1) > maxWidth) {
                sb.append(TextUtils.ellipsize(text1, TEXT_PAINT, maxWidth, TextUtils.TruncateAt.END));
            } else {
                sb.append(text1);
            }
        }
        final boolean second = !TextUtils.isEmpty(text2);
        final boolean third = !TextUtils.isEmpty(postfix);
        // The line break is added only when a second line follows.
        if (first && (second || third)) {
            sb.append("\n");
        }
        if (second && third) {
            // formatting
            final float len2 = TEXT_PAINT.measureText(text2);
            final float len3 = TEXT_PAINT.measureText(postfix);
            // Room left for text2 is maxWidth minus the postfix and the format's own characters.
            // For example, 500 minus 80 minus 20 leaves 400.
            final float name = maxWidth - len3 - TEXT_PAINT.measureText(String.format(format, "", ""));
            if (name < len2) {
                sb.append(String.format(format,
                        TextUtils.ellipsize(text2, TEXT_PAINT, name, TextUtils.TruncateAt.END), postfix));
            } else {
                sb.append(String.format(format, text2, postfix));
            }
            // The postfix is never shortened. The caller bolds this many characters at the end, so
            // format must put the postfix last.
            return postfix.length();
        } else if (second) {
            // adding just 2nd line
            if (TEXT_PAINT.measureText(text2) > maxWidth) {
                sb.append(TextUtils.ellipsize(text2, TEXT_PAINT, maxWidth, TextUtils.TruncateAt.END));
            } else {
                sb.append(text2);
            }
            return 0;
        } else if (third) {
            // adding just the postfix
            sb.append(postfix);
            return postfix.length();
        }
        // Neither text2 nor postfix was given, so at most the first line was appended.
        return 0;
    }
}
