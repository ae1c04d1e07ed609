/*
 * Converts between device pixel sizes and server font sizes, and caches typefaces by family and
 * style. pixelToServerFontSize divides a pixel size by the ratio of the small text appearance's
 * size to the default server font size in pixels, and by xdpi/72 pixels per point. FontId hands
 * out one shared instance per family and style, and those instances key the typeface cache in
 * getTypeface. setPaintTypeface applies a typeface to a Paint and simulates any bold or italic the
 * typeface lacks.
 */
package com.cytefen.android.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.TextStyle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FontUtil {
    // Ratio of the text size of the given text appearance attribute to the default server
    // font size converted to device pixels.
    public static float getDeviceToServerFontRatio(Resources.Theme theme, Resources resources,
            int textAppearanceAttr) {
        // Example: if the default server size maps to 20 px and the appearance's text size is 30
        // px, the ratio is 1.5.
        float referenceDeviceSize = ScaleUtils.pixelsFromServerFontSize(resources,
                FormatDefinitionsBuilder.getDefaultFontSize());
        return getTextSizeFromTextAppearanceStyle(theme, textAppearanceAttr)
                / referenceDeviceSize;
    }

    public static float getSystemFontScale(Resources resources) {
        return resources.getConfiguration().fontScale;
    }

    public static float getServerFontSize(Resources.Theme theme, Resources resources,
            int dimension) {
        return pixelToServerFontSize(theme, resources,
                resources.getDimensionPixelSize(dimension));
    }

    public static float pixelToServerFontSize(Resources.Theme theme, Resources resources,
            int pixelSize) {
        float fontRatio = getDeviceToServerFontRatio(theme, resources,
                android.R.attr.textAppearanceSmall);
        // xdpi / 72 gives pixels per point; at 144 xdpi that is 2, so 60 px with a ratio of 1.5
        // maps to 60 / 1.5 / 2 = 20.
        float ptiScaleFactor = resources.getDisplayMetrics().xdpi / 72.0f;
        return pixelSize / fontRatio / ptiScaleFactor;
    }

    public static float mapServerFontSize(Resources resources, float serverFontSize,
            float deviceFontSize) {
        float fontSize = serverFontSize;
        // -1 stands for no server size, so the default server font size is used instead.
        if (fontSize == -1.0f)
            fontSize = FormatDefinitionsBuilder.getDefaultFontSize();
        return deviceFontSize * ScaleUtils.pixelsFromServerFontSize(resources, fontSize);
    }

    public static final int[] s_attrs = {
        android.R.attr.textSize,
    };

    /**
     * Returns -1 when the attribute doesn't resolve to a style reference or when that style has no
     * textSize.
     */
    public static synchronized int getTextSizeFromTextAppearanceStyle(Resources.Theme theme,
            int attrId) {
        TypedValue attrValue = new TypedValue();
        if (theme.resolveAttribute(attrId, attrValue, true)
                && attrValue.type == TypedValue.TYPE_REFERENCE) {
            // s_attrs holds only textSize, so index 0 below reads the text size.
            TypedArray array = theme.obtainStyledAttributes(attrValue.data, s_attrs);
            try {
                // Default value is -1.  If not found, caller deals with it.
                return array.getDimensionPixelSize(0, -1);
            } finally {
                array.recycle();
            }
        }

        return -1;
    }

    public static final class FontId {
        /**
         * Four instances per family, indexed 0 to 3 by the mapped style.
         */
        public static final Map<String, FontId[]> s_map = new HashMap<>();
        public final int m_fontStyle;
        public final String m_fontFamily;

        public static synchronized FontId getInstance(String fontFamily, int fontStyle) {
            // The style is mapped before the range check, so any value other than the four
            // Typeface style constants becomes -1 and is rejected.
            fontStyle = mapFontStyle(fontStyle);
            if (fontFamily == null) {
                throw new IllegalArgumentException("invalid fontFamily");
            }
            if (fontStyle < 0 || 3 < fontStyle) {
                throw new IllegalArgumentException("invalid fontStyle");
            }

            FontId[] fonts = s_map.get(fontFamily);
            if (fonts == null) {
                fonts = new FontId[] {
                        new FontId(fontFamily, 0),
                        new FontId(fontFamily, 1),
                        new FontId(fontFamily, 2),
                        new FontId(fontFamily, 3)
                };
                s_map.put(fontFamily, fonts);
            }

            // Repeated calls with the same family and style return the same instance, so these
            // objects match by identity as well as by equals.
            return fonts[fontStyle];
        }

        @Override
        public boolean equals(Object compare) {
            if (this == compare) {
                return true;
            }
            if (compare == null || getClass() != compare.getClass()) {
                return false;
            }

            FontId fontId = (FontId) compare;

            if (m_fontStyle != fontId.m_fontStyle) {
                return false;
            }

            return m_fontFamily != null ? m_fontFamily.equals(fontId.m_fontFamily) :
                    fontId.m_fontFamily == null;
        }

        @Override
        public int hashCode() {
            int result = m_fontFamily != null ? m_fontFamily.hashCode() : 0;
            return m_fontStyle + 31 * result;
        }

        public FontId(String fontFamily, int fontStyle) {
            m_fontFamily = fontFamily;
            m_fontStyle = fontStyle;
        }

        /**
         * Maps uniform TextStyle.Typeface.fontStyle to a value between 0 and 3 or -1 for invalid.
         */
        public static int mapFontStyle(int fontStyle) {
            switch (fontStyle) {
                case Typeface.NORMAL:
                    return 0;
                case Typeface.BOLD:
                    return 1;
                case Typeface.ITALIC:
                    return 2;
                case Typeface.BOLD_ITALIC:
                    return 3;
                default:
                    return -1;
            }
        }
    }

    public static final Map<FontId, Typeface> s_typefaces = new HashMap<>();

    public static Typeface getTypeface(Resources resources, TextStyle.Typeface textTypeface,
            int fontStyle) {
        return getTypeface(resources, textTypeface.name, fontStyle);
    }

    public static Typeface getTypeface(Resources resources, String typeface, int fontStyle) {
        FontId fontId = FontId.getInstance(typeface, fontStyle);
        // The cache is keyed by the family as given, while Typeface.create gets it lower-cased
        // with Locale.US, so the lower-casing doesn't vary with the device locale.
        Typeface t = s_typefaces.get(fontId);
        if (t == null) {
            t = Typeface.create(typeface.toLowerCase(Locale.US), fontStyle);
            s_typefaces.put(fontId, t);
        }

        return t;
    }

    /**
     * Applies the Typeface and styles on the specified paint.
     */
    public static void setPaintTypeface(Paint paint, Typeface tf,
            int color, int fontStyle, boolean underline, boolean strikeThru) {
        paint.setTypeface(tf);
        paint.setColor(color);

        // If the desired style is not provided by the typeface, then fake it!
        int fakeStyle = (~tf.getStyle()) & fontStyle;
        paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        // A negative skew slants the glyphs to imitate italic.
        paint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);

        paint.setUnderlineText(underline);
        paint.setStrikeThruText(strikeThru);
    }
}
