package com.cytefen.android.dashboards.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.cytefen.android.dashboards.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A chart marker that shows its text in the layout's {@code marker} text view, centered above the
 * selected entry. Its text grows and shrinks with the chart's zoom scale.
 */
public class SimpleMarker extends MarkerView
{
    public final TextView m_marker;
    private final float m_baseTextSize;

    public SimpleMarker(Context context, int layoutResource)
    {
        super(context, layoutResource);
        m_marker = findViewById(R.id.marker);
        m_baseTextSize = m_marker.getTextSize();
    }

    public void setZoomScale(float zoomScale)
    {
        m_marker.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_baseTextSize * zoomScale);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight)
    {
        super.refreshContent(entry, highlight);
        setOffset(-getWidth() / 2f, -getHeight());
    }
}
