/*
 * Hands out one ObjectPool of SizedTextPaint per distinct combination of typeface, color, font
 * style, underline, strike-through and alignment, creating that pool the first time the
 * combination is asked for. Lookups fill a temporary TextStyle taken from a small key pool, so a
 * hit allocates no key; only a miss copies it into a new TextStyle that becomes both the map key
 * and the factory's style. getTextPaintPool is synchronized, guarding both the map and the key
 * pool, while the pool it returns is used by the caller outside that lock. TextStyle equality and
 * hashing cover all six fields, which is what lets the map find an existing pool.
 */
package com.cytefen.android.ux.celldraw;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.Recyclable;
import com.cytefen.android.util.SizedTextPaint;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.util.Objects;

/**
 * Thread-safe text paint cache : Manages text paints based on call parameters
 * <p/>
 * Each pool returns paint objects with attributes based on call parameters
 */
public final class CellPaintCache {
    /**
     * Only touched inside the synchronized getTextPaintPool, so it needs no lock of its own.
     */
    public final ObjectPool<TextStyle> m_lookupKeysPool = new ObjectPool<TextStyle>(2, new ObjectPool.Factory<TextStyle>() {
        @Override
        public TextStyle create() {
            return new TextStyle();
        }
    });

    public final TMap<TextStyle, ObjectPool<SizedTextPaint>> m_poolsByStyle = new THashMap<TextStyle, ObjectPool<SizedTextPaint>>();

    public synchronized ObjectPool<SizedTextPaint> getTextPaintPool(final Typeface typeface, final int color, final int fontStyle, final boolean underline, final boolean strikeThrough, final Paint.Align align) {
        final TextStyle lookupKey = m_lookupKeysPool.alloc();

        try {
            lookupKey.typeface = typeface;
            lookupKey.color = color;
            lookupKey.fontStyle = fontStyle;
            lookupKey.underline = underline;
            lookupKey.strikeThrough = strikeThrough;
            lookupKey.align = align;

            // The lookup relies on TextStyle equals and hashCode, so a pooled key with the same
            // six values finds the existing pool.
            ObjectPool<SizedTextPaint> pool = m_poolsByStyle.get(lookupKey);
            if (pool == null) {
                // Copied because lookupKey goes back to the key pool in the finally block and
                // would be refilled with other values later, which would change a key already
                // stored in the map.
                final TextStyle poolKey = new TextStyle(lookupKey);
                pool = new ObjectPool<SizedTextPaint>(2, new TextPaintFactory(poolKey));
                m_poolsByStyle.put(poolKey, pool);
            }
            return pool;

        } finally {
            // Runs on both return and exception, so the key pool gets its key back either way.
            m_lookupKeysPool.free(lookupKey);
        }
    }

    public static SizedTextPaint createTextPaint(final TextStyle style) {
        final SizedTextPaint paint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);

        paint.setTextAlign(style.align);
        paint.setStrokeWidth(1.0f);

        // Always draw fills
        paint.setStyle(Paint.Style.FILL);

        // Typeface, color and text decoration are applied last, on top of the alignment, stroke
        // and fill set above.
        FontUtil.setPaintTypeface(paint, style.typeface, style.color, style.fontStyle, style.underline, style.strikeThrough);

        return paint;
    }

    public static final class TextPaintFactory implements ObjectPool.Factory<SizedTextPaint> {
        /**
         * The same object as the map key, so changing it would break later lookups of its pool.
         */
        public final TextStyle m_style;

        public TextPaintFactory(final TextStyle style) {
            m_style = style;
        }

        @Override
        public SizedTextPaint create() {
            return CellPaintCache.createTextPaint(m_style);
        }
    }

    /**
     * Text style
     */
    public static final class TextStyle implements Recyclable {
        public Typeface typeface;
        public int color;
        public int fontStyle;
        public boolean underline;
        public boolean strikeThrough;
        public Paint.Align align;

        public TextStyle() {
        }

        public TextStyle(final TextStyle other) {
            typeface = other.typeface;
            color = other.color;
            fontStyle = other.fontStyle;
            underline = other.underline;
            strikeThrough = other.strikeThrough;
            align = other.align;
        }

        /**
         * Fields keep their old values here; getTextPaintPool sets all six before each lookup, so
         * stale values never reach a comparison.
         */
        @Override
        public void recycle() {
            // Nothing to recycle
        }

        @Override
        public boolean equals(Object rhs) {
            if (this == rhs) {
                return true;
            }
            if (rhs == null || TextStyle.class != rhs.getClass()) {
                return false;
            }

            final TextStyle that = (TextStyle) rhs;
            return color == that.color
                    && fontStyle == that.fontStyle
                    && underline == that.underline
                    && strikeThrough == that.strikeThrough
                    && Objects.equals(typeface, that.typeface)
                    && align == that.align;
        }

        @Override
        public int hashCode() {
            // Combines all six fields with a multiplier of 31, treating a null typeface or align
            // as 0 to match the null-tolerant comparisons in equals.
            int result = (typeface != null ? typeface.hashCode() : 0);
            result = 31 * result + color;
            result = 31 * result + fontStyle;
            result = 31 * result + (underline ? 1 : 0);
            result = 31 * result + (strikeThrough ? 1 : 0);
            result = 31 * result + (align != null ? align.hashCode() : 0);
            return result;
        }
    }
}
