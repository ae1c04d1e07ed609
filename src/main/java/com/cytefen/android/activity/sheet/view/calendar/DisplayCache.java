/*
 * Holds drawing resources shared by the calendar tiles: the view settings, stroke paints for
 * normal and highlighted bar borders, two label text paints, and fill paints created on demand.
 * getSolidColorPaint keeps one fill Paint per distinct ARGB value for the cache's lifetime, so
 * callers share those instances. createTileBackground builds new drawables on every call, but all
 * of them use the same two stroke paints. getBrighterColor works through a single scratch array
 * that belongs to the instance. Every paint is configured once in the constructor from the
 * settings.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.SizedTextPaint;

public final class DisplayCache {
    public final CalendarViewSettings m_viewSettings;
    /**
     * Keyed by the full ARGB int, so colors that differ only in alpha get separate paints.
     */
    public final SparseArray<Paint> m_paintCache;

    /**
     * Scratch HSV buffer reused by every getBrighterColor call, so those calls must not overlap.
     */
    public final float[] m_hsv = new float[3];

    // floating point values cached for fast access
    public final float m_barCornerRadius;

    // barStrokePaint is used for drawing the border of a task bar and for the outline of the group task bar.
    public final Paint m_barStrokePaint;
    public final Paint m_highlightedBarStrokePaint;

    // single event label
    public final SizedTextPaint m_singleEventTextPaint;

    // event group label
    public final SizedTextPaint m_eventGroupTextPaint;

    /**
     * The corner radius is copied out of the settings once and passed to every background
     * drawable.
     */
    public DisplayCache(Context context) {
        super();

        m_viewSettings = new CalendarViewSettings(context.getResources(), context.getTheme());

        m_barCornerRadius = m_viewSettings.getBarCornerRadius();

        m_paintCache = new SparseArray<>();

        m_barStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        m_barStrokePaint.setStyle(Paint.Style.STROKE);
        m_barStrokePaint.setStrokeWidth(m_viewSettings.getBarBorderWidth());
        m_barStrokePaint.setColor(m_viewSettings.getBarBorderColor());

        m_highlightedBarStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        m_highlightedBarStrokePaint.setStyle(Paint.Style.STROKE);
        m_highlightedBarStrokePaint.setStrokeWidth(m_viewSettings.getBarHighlightedBorderWidth());
        m_highlightedBarStrokePaint.setColor(m_viewSettings.getBarBorderHighlightColor());

        m_singleEventTextPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        m_singleEventTextPaint.setColor(m_viewSettings.getNameTextColor());

        m_eventGroupTextPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        m_eventGroupTextPaint.setColor(m_viewSettings.getGroupNameTextColor());
    }

    public CalendarViewSettings getViewSettings() {
        return m_viewSettings;
    }

    /**
     * The returned Paint is shared, so changing it changes drawing for every later user of that
     * color.
     */
    public Paint getSolidColorPaint(int color) {
        Paint paint = m_paintCache.get(color);

        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            m_paintCache.put(color, paint);
        }

        return paint;
    }

    public SizedTextPaint getSingleEventTextPaint() {
        return m_singleEventTextPaint;
    }

    public SizedTextPaint getEventGroupTextPaint() {
        return m_eventGroupTextPaint;
    }

    /**
     * Normal and pressed states use the same border paint and the highlighted state uses the
     * wider, highlight-colored one. Only the drawables are new on each call; the paints are
     * shared.
     */
    public TileBackgroundStateListDrawable createTileBackground() {
        final TileBackgroundDrawable backgroundDrawable = new TileBackgroundDrawable(m_barCornerRadius,
                m_barStrokePaint);
        final TileBackgroundDrawable pressedBackgroundDrawable = new TileBackgroundDrawable(m_barCornerRadius,
                m_barStrokePaint);
        final TileBackgroundDrawable highlightedBackgroundDrawable =
                new TileBackgroundDrawable(m_barCornerRadius,
                        m_highlightedBarStrokePaint);

        return new TileBackgroundStateListDrawable(backgroundDrawable, pressedBackgroundDrawable,
                highlightedBackgroundDrawable);
    }

    /**
     * Shifts the HSV value by 0.2 and keeps hue, saturation and alpha. For example, value 0.9
     * becomes 0.7, while value 0.1 becomes 0.3.
     */
    public int getBrighterColor(int argb) {
        Color.colorToHSV(argb, m_hsv);

        m_hsv[2] += (m_hsv[2] > 0.2f) ? -0.2f : 0.2f;

        return Color.HSVToColor(Color.alpha(argb), m_hsv);
    }

    public boolean isColorDark(int argb) {
        return ColorUtil.isColorDark(argb);
    }
}
