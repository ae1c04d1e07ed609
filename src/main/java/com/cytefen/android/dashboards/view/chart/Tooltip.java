/*
 * Builds the text of the chart marker for a highlighted point. refreshContent gathers the
 * PointExtraData records behind the highlight, setText turns them into a spannable string with
 * centered, normal and bold ranges, and createTooltipText appends one x/series/y block while
 * fitting it to a width budget. The shared static TEXT_PAINT is set to the marker's text size in
 * setText before createTooltipText measures with it, so createTooltipText gives correct widths
 * only after that setup.
 */
package com.cytefen.android.dashboards.view.chart;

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
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.view.SimpleMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * The marker displays when user taps on the chart point.
 */
public final class Tooltip extends SimpleMarker
{
    /**
     * Static, so every Tooltip instance shares one paint; its text size is reset on each setText
     * call before any measuring.
     */
    public static final TextPaint TEXT_PAINT = new TextPaint();

    /**
     * Sum of the left and right marker padding dimensions, taken off the text width budget in
     * setText.
     */
    public final float m_paddingHorizontal;

    public Tooltip(Context context, int markerViewResourceId)
    {
        super(context, markerViewResourceId);

        Resources resources = getResources();
        m_paddingHorizontal = resources.getDimension(R.dimen.marker_padding_left) + resources.getDimension(R.dimen.marker_padding_right);
    }

    /**
     * A stacked highlight (stack index other than -1) takes the single record for that stack
     * segment. Any other highlight scans every entry of every data set for entries at the same x
     * and y, so points that coincide across series all appear in one tooltip.
     */
    @Override
    public void refreshContent(Entry entry, Highlight highlight)
    {
        List<PointExtraData> pointsData = new ArrayList<>();

        if (highlight.getStackIndex() != -1)
        {
            // In the stacked case the entry's data is expected to be a list holding one
            // PointExtraData per stack segment, indexed by stack index.
            @SuppressWarnings("unchecked")
            ArrayList<PointExtraData> list = (ArrayList<PointExtraData>) entry.getData();
            pointsData.add(list.get(highlight.getStackIndex()));
        }
        else
        {
            for (Object dataSet : getChartView().getData().getDataSets())
            {
                IDataSet<?> set = (IDataSet<?>) dataSet;
                for (int i = 0, size = set.getEntryCount(); i < size; i++)
                {
                    Entry e = set.getEntryForIndex(i);
                    // Exact float comparison; the tapped entry itself also matches, so its own
                    // data is always collected along with any coinciding entries.
                    if (e.getX() == entry.getX() && e.getY() == entry.getY())
                    {
                        Object data = e.getData();
                        // List data contributes only its PointExtraData elements; any other data
                        // object is cast directly to PointExtraData.
                        if (data instanceof ArrayList<?>)
                        {
                            @SuppressWarnings("unchecked")
                            ArrayList<PointExtraData> dataList = (ArrayList<PointExtraData>) data;
                            for (Object pointData : dataList)
                            {
                                if (pointData instanceof PointExtraData)
                                {
                                    pointsData.add((PointExtraData) pointData);
                                }
                            }
                        }
                        else
                        {
                            pointsData.add((PointExtraData) e.getData());
                        }
                    }
                }
            }
        }

        // With no records the marker text is cleared; the base refresh runs after the text is set
        // in both cases.
        if (!pointsData.isEmpty())
        {
            setText(pointsData);
        }
        else
        {
            m_marker.setText("");
        }
        super.refreshContent(entry, highlight);
    }

    private void setText(List<PointExtraData> pointsData)
    {
        Chart<?> chart = getChartView();
        // Width budget for one line, e.g. a 1000 px chart with 40 px padding gives 1000 * 0.8 - 40
        // = 760 px.
        float maxTextWidth = chart.getViewPortHandler().getChartWidth() * 0.8f - m_paddingHorizontal;
        TEXT_PAINT.setTextSize(m_marker.getTextSize());
        StringBuilder sb = new StringBuilder();
        String defaultName = getResources().getString(R.string.default_chart_series_name);
        int boldLength;

        //TODO: String formatting does not take into account RTL language text font transformations as well as number formatting.
        if (chart instanceof PieChart)
        {
            // A pie tooltip uses only the first record: x, then y paired with the percentage
            // through the parentheses divider.
            PointExtraData data = pointsData.get(0);
            String divider = getResources().getString(R.string.parentheses_divider);
            String x = TextUtils.isEmpty(data.getX()) ? defaultName : data.getX();
            String y = TextUtils.isEmpty(data.getY()) ? defaultName : data.getY();
            // Bolds the percentage's length plus two more trailing characters, when it is shown.
            boldLength = createTooltipText(sb, x, y, divider, data.percentage(), maxTextWidth);
            // A return of 0 means no percentage was appended, so the bold range stays empty.
            if (boldLength > 0)
            {
                boldLength += 2;
            }
        }
        else
        {
            String divider = getResources().getString(R.string.colon_divider);
            // Each record becomes its own newline-separated block, pairing the series name with y
            // through the colon divider.
            for (PointExtraData data : pointsData)
            {
                if (sb.length() > 0)
                {
                    sb.append("\n");
                }
                String x = TextUtils.isEmpty(data.getX()) ? defaultName : data.getX();
                String seriesName = TextUtils.isEmpty(data.getSeries()) ? defaultName : data.getSeries();
                createTooltipText(sb, x, seriesName, divider, data.getY(), maxTextWidth);
            }
            // In non-pie charts the whole text is bold.
            boldLength = sb.length();
        }
        String text = sb.toString();
        SpannableString spannableText = new SpannableString(text);

        // The centered range runs from 0 to the length of the first record's raw x, capped at the
        // text length; an empty x gives no centered span.
        String markedText = pointsData.isEmpty() ? "" : pointsData.get(0).getX();
        int centralPartFinish = Math.min(text.length(), markedText.length());
        boolean shouldSetAligment = !markedText.isEmpty();
        if (shouldSetAligment)
        {
            spannableText.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0,
                    centralPartFinish,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Normal alignment covers the text after the centered part and its line break, e.g. text
        // of 20 chars with an x of 5 gives 6..20, so it does not touch the centered line.
        spannableText.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
                Math.min(text.length(), centralPartFinish + 1),
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bolds the last boldLength characters, e.g. the whole text for non-pie charts.
        spannableText.setSpan(
                new StyleSpan(Typeface.BOLD),
                text.length() - boldLength,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_marker.setText(spannableText);
    }

    /**
     * Appends x on its own line, then either series and y formatted through the divider pattern
     * (series first, then y), series alone or y alone. Returns how many characters of y were
     * appended, or 0 when y was not appended, so the caller knows how much trailing text to bold.
     */
    public static int createTooltipText(StringBuilder sb, String x, String series, String divider, String y, float maxTextWidth)
    {
        boolean isXEmpty = TextUtils.isEmpty(x);
        boolean isSeriesNameEmpty = TextUtils.isEmpty(series);
        boolean isYValueEmpty = TextUtils.isEmpty(y);
        if (!isXEmpty)
        {
            // x is ellipsized at the end only when wider than the budget; measurement relies on
            // TEXT_PAINT's current text size.
            boolean ellipsize = TEXT_PAINT.measureText(x) > maxTextWidth;
            sb.append(ellipsize ? TextUtils.ellipsize(x, TEXT_PAINT, maxTextWidth, TextUtils.TruncateAt.END) : x);
        }
        // A line break is added only when x was written and something follows it.
        if (!isXEmpty && !(isSeriesNameEmpty && isYValueEmpty))
        {
            sb.append("\n");
        }
        if (!(isSeriesNameEmpty || isYValueEmpty))
        {
            float textBeginningIndent = TEXT_PAINT.measureText(series);
            // Width left for the series: the budget minus y's width minus the divider rendered
            // with empty arguments, e.g. 760 - 100 - 20 = 640 px, so a wider series is ellipsized
            // to 640 px.
            float textSize = maxTextWidth - TEXT_PAINT.measureText(y) - TEXT_PAINT.measureText(String.format(divider, "", ""));
            sb.append(textSize < textBeginningIndent ? String.format(divider, TextUtils.ellipsize(series, TEXT_PAINT, textSize, TextUtils.TruncateAt.END), y) : String.format(divider, series, y));
            return y.length();
        }
        else if (!isSeriesNameEmpty)
        {
            // A series without y gets the full width budget and returns 0, leaving nothing bold.
            boolean ellipsize = TEXT_PAINT.measureText(series) > maxTextWidth;
            sb.append(ellipsize ? TextUtils.ellipsize(series, TEXT_PAINT, maxTextWidth, TextUtils.TruncateAt.END) : series);
            return 0;
        }
        else if (!isYValueEmpty)
        {
            // y alone is appended without measuring or ellipsizing.
            sb.append(y);
            return y.length();
        }
        else
        {
            return 0;
        }
    }
}
