/*
 * Hands out one shared ObjectPool of SizedTextPaint for each distinct text style (typeface, color,
 * font style, underline, strikethrough, alignment). Each lookup fills a pooled scratch key, and a
 * copy of that key is stored with a new pool only when no pool exists yet for the style. Entries
 * are never removed, so the map grows by one for each distinct combination. Lookups are
 * synchronized on the cache.
 */
package com.cytefen.android.celldisplay;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.Recyclable;
import com.cytefen.android.util.SizedTextPaint;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.util.Objects;

public final class CellPaintCache {

    private final ObjectPool<TextStyle> m_lookupKeysPool = new ObjectPool<>(2, TextStyle::new);
    private final TMap<TextStyle, ObjectPool<SizedTextPaint>> m_poolsByStyle = new THashMap<>();

    /**
     * Map key; equals and hashCode both cover all six fields, so two keys with equal fields find
     * the same pool.
     */
    private static final class TextStyle implements Recyclable {

        Typeface typeface;
        int color;
        int fontStyle;
        boolean underline;
        boolean strikeThrough;
        Paint.Align align;

        TextStyle() {
        }

        /**
         * Copy constructor used to store a key that later reuse of the scratch key cannot alter.
         */
        TextStyle(final TextStyle key) {
            typeface = key.typeface;
            color = key.color;
            fontStyle = key.fontStyle;
            underline = key.underline;
            strikeThrough = key.strikeThrough;
            align = key.align;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || TextStyle.class != o.getClass()) {
                return false;
            }

            final TextStyle key = (TextStyle) o;

            return color == key.color &&
                    fontStyle == key.fontStyle &&
                    underline == key.underline &&
                    strikeThrough == key.strikeThrough &&
                    Objects.equals(typeface, key.typeface) &&
                    align == key.align;
        }

        @Override
        public int hashCode() {
            int result = typeface != null ? typeface.hashCode() : 0;
            result = 31 * result + color;
            result = 31 * result + fontStyle;
            result = 31 * result + (underline ? 1 : 0);
            result = 31 * result + (strikeThrough ? 1 : 0);
            result = 31 * result + (align != null ? align.hashCode() : 0);
            return result;
        }

        /**
         * Nothing to clear: every field is written before each lookup.
         */
        @Override
        public void recycle() {
        }
    }

    /**
     * Builds paints for the style it was given, which is the stored copy and not the scratch key.
     */
    private static final class TextPaintFactory implements ObjectPool.Factory<SizedTextPaint> {

        private final TextStyle m_style;

        TextPaintFactory(final TextStyle style) {
            m_style = style;
        }

        @Override
        public SizedTextPaint create() {
            return createTextPaint(m_style);
        }
    }

    public synchronized ObjectPool<SizedTextPaint> getTextPaintPool(final Typeface typeface, final int color,
            final int fontStyle, final boolean underline, final boolean strikethrough, final Paint.Align align) {
        final TextStyle key = m_lookupKeysPool.alloc();
        try {
            key.typeface = typeface;
            key.color = color;
            key.fontStyle = fontStyle;
            key.underline = underline;
            key.strikeThrough = strikethrough;
            key.align = align;
            // The scratch key is used only for this lookup; the finally block frees it even if
            // creating the pool throws.
            ObjectPool<SizedTextPaint> pool = m_poolsByStyle.get(key);
            if (pool == null) {
                // Store a copy, since the lookup key goes back to the pool
                final TextStyle copy = new TextStyle(key);
                pool = new ObjectPool<>(2, new TextPaintFactory(copy));
                m_poolsByStyle.put(copy, pool);
            }
            return pool;
        } finally {
            m_lookupKeysPool.free(key);
        }
    }

    /**
     * New paints draw filled and anti-aliased, with linear and subpixel text positioning, a 1 px
     * stroke and the style's alignment; FontUtil applies the typeface, color and decorations.
     */
    private static SizedTextPaint createTextPaint(final TextStyle style) {
        final SizedTextPaint paint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG |
                Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTextAlign(style.align);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        FontUtil.setPaintTypeface(paint, style.typeface, style.color, style.fontStyle, style.underline,
                style.strikeThrough);
        return paint;
    }
}
