/*
 * Interns cell Style values so that equal styles resolve to one shared instance. Each obtainStyle
 * call fills a reused scratch Style, and lookupAndCreateStyle then returns the cached instance or
 * stores a copy. The cache is a WeakHashMap whose values are weak references to their own keys, so
 * a style stays cached only while something else holds it. Style packs font style, underline,
 * strikethrough, word wrap and both alignments into one short of flags, next to a typeface id,
 * font size, two colors and a line limit, and can travel in a Parcel. Builder produces styles
 * either standalone or through the manager's cache.
 */
package com.cytefen.android.celldisplay;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.smsheet.Color;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.TextStyle;
import com.cytefen.smsheet.VerticalAlign;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class CellStyleManager {
    /**
     * Default-constructed: black on white, typeface id -1, font size -1, no wrap.
     */
    private static final Style s_defaultStyle = new Style();

    /**
     * Scratch key reused by every obtainStyle call; it is only touched while the manager lock is
     * held.
     */
    private final Style m_lookup = new Style();
    /**
     * A strong value would keep its own key reachable so the entry would never go; the weak
     * reference lets an unused style be collected and its entry dropped.
     */
    private final WeakHashMap<Style, WeakReference<Style>> m_styles = new WeakHashMap<>();
    /**
     * One shared builder; its flag setters only OR bits in, so reset it before describing each new
     * style.
     */
    private final Style.Builder m_builder = new Style.Builder(this);

    /**
     * Builds the key from the server text style and colors; the alignments come from the text
     * style and the line limit is unlimited.
     */
    public synchronized Style obtainStyle(final TextStyle style, final Color textColor, final Color backgroundColor) {
        m_lookup.reset(style, textColor, backgroundColor);
        return lookupAndCreateStyle(m_lookup);
    }

    /**
     * Same style with its alignment bits replaced.
     */
    public synchronized Style obtainStyle(final Style style, final HorizontalAlign horizontalAlignment,
            final VerticalAlign verticalAlignment) {
        m_lookup.reset(style, horizontalAlignment, verticalAlignment);
        return lookupAndCreateStyle(m_lookup);
    }

    /**
     * Same style with both colors replaced by the given color ints.
     */
    public synchronized Style obtainStyle(final Style style, final int textColor, final int backgroundColor) {
        m_lookup.reset(style, textColor, backgroundColor);
        return lookupAndCreateStyle(m_lookup);
    }

    public static Style getDefaultStyle() {
        return s_defaultStyle;
    }

    public Style.Builder getBuilder() {
        return m_builder;
    }

    /**
     * Must run while the manager lock is held, as it is in the obtainStyle methods and
     * Builder.build. The lookup is copied before storing because the scratch Style and the
     * builder's style keep changing; a cleared weak reference counts as a miss and is replaced.
     */
    private Style lookupAndCreateStyle(@NonNull final Style lookup) {
        final WeakReference<Style> ref = m_styles.get(lookup);
        Style style = ref != null ? ref.get() : null;
        if (style == null) {
            style = new Style(lookup);
            m_styles.put(style, new WeakReference<>(style));
        }
        return style;
    }

    public static final class Style implements Parcelable {
        /**
         * Typeface returned for typeface id -1.
         */
        private static final TextStyle.Typeface s_defaultTypeface;
        static {
            s_defaultTypeface = new TextStyle.Typeface();
            s_defaultTypeface.name = "sans-serif";
        }

        /**
         * Cached enum arrays let the getters turn two-bit fields back into constants, so only
         * ordinals 0 to 3 round-trip.
         */
        private static final VerticalAlign[] s_verticalAlignValues = VerticalAlign.values();
        private static final HorizontalAlign[] s_horizontalAlignValues = HorizontalAlign.values();

        /**
         * Bits 0-1 font style (Typeface NORMAL, BOLD, ITALIC, BOLD_ITALIC), bit 2 underline (4),
         * bit 3 strikethrough (8), bit 4 word wrap (16), bits 5-6 horizontal and bits 7-8 vertical
         * alignment ordinal.
         */
        private short m_flags;
        private int m_typefaceId;
        private float m_fontSize;
        private int m_textColor;
        private int m_backgroundColor;
        private int m_maxLines;

        /**
         * Reads the fields in the order writeToParcel writes them; the flags travel as an int and
         * are narrowed back to a short.
         */
        public Style(final Parcel in) {
            m_flags = (short) in.readInt();
            m_typefaceId = in.readInt();
            m_fontSize = in.readFloat();
            m_textColor = in.readInt();
            m_backgroundColor = in.readInt();
            m_maxLines = in.readInt();
        }

        public static final Creator<Style> CREATOR = new Creator<Style>() {
            public Style createFromParcel(final Parcel in) {
                return new Style(in);
            }

            public Style[] newArray(final int size) {
                return new Style[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeInt(m_flags);
            parcel.writeInt(m_typefaceId);
            parcel.writeFloat(m_fontSize);
            parcel.writeInt(m_textColor);
            parcel.writeInt(m_backgroundColor);
            parcel.writeInt(m_maxLines);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || Style.class != o.getClass()) {
                return false;
            }

            final Style style = (Style) o;

            // Float.compare keeps NaN equal to itself and tells 0.0 from -0.0, which keeps
            // equality consistent for use as a cache key.
            return m_flags == style.m_flags &&
                    m_typefaceId == style.m_typefaceId &&
                    Float.compare(style.m_fontSize, m_fontSize) == 0 &&
                    m_textColor == style.m_textColor &&
                    m_backgroundColor == style.m_backgroundColor &&
                    m_maxLines == style.m_maxLines;
        }

        @Override
        public int hashCode() {
            int result = m_flags;
            result = 31 * result + m_typefaceId;
            // 0.0 and -0.0 both hash to 0; equals treats them as different, and a shared hash
            // between unequal keys is allowed.
            result = 31 * result + (m_fontSize != 0.f ? Float.floatToIntBits(m_fontSize) : 0);
            result = 31 * result + m_textColor;
            result = 31 * result + m_backgroundColor;
            result = 31 * result + m_maxLines;
            return result;
        }

        /**
         * Without a manager, build returns the builder's own Style object, so later setter calls
         * change that returned style; with a manager, build returns the cached instance that
         * equals the current settings.
         */
        public static class Builder {

            private final Style m_style;
            private final @Nullable CellStyleManager m_cellStyleManager;

            public Builder() {
                m_style = new Style();
                m_cellStyleManager = null;
            }

            public Builder(@NonNull final Style style) {
                m_style = new Style(style);
                m_cellStyleManager = null;
            }

            public Builder(CellStyleManager cellStyleManager) {
                m_style = new Style();
                m_cellStyleManager = cellStyleManager;
            }

            /**
             * Restores the same defaults as the Style() constructor; this is needed between styles
             * because the flag setters only add bits.
             */
            public void reset() {
                m_style.m_flags = 0;
                m_style.m_typefaceId = -1;
                m_style.m_fontSize = -1;
                m_style.m_textColor = android.graphics.Color.BLACK;
                m_style.m_backgroundColor = android.graphics.Color.WHITE;
                m_style.m_maxLines = Integer.MAX_VALUE;
            }

            public Builder setTextAlignment(final HorizontalAlign horizontalAlignment, final VerticalAlign verticalAlignment) {
                // ORs without clearing, so a second call mixes its bits with the first; after
                // reset, horizontal ordinal 1 and vertical ordinal 2 give 0x20 | 0x100 = 0x120.
                m_style.m_flags |= horizontalAlignment.ordinal() << 5;
                m_style.m_flags |= verticalAlignment.ordinal() << 7;
                return this;
            }

            public Builder setTextColor(final int textColor) {
                m_style.m_textColor = textColor;
                return this;
            }

            public Builder setBackgroundColor(final int backgroundColor) {
                m_style.m_backgroundColor = backgroundColor;
                return this;
            }

            /**
             * A limit above one turns the wrap flag on and one or fewer turns it off, which keeps
             * getMaxLines in line with the limit.
             */
            public Builder setMaxLines(final int maxLines) {
                m_style.m_maxLines = maxLines;
                if (maxLines > 1) {
                    m_style.m_flags |= 16;
                } else {
                    m_style.m_flags &= ~16;
                }
                return this;
            }

            /**
             * Only ever sets bits, so turning off a decoration or wrap takes a reset; bold plus
             * italic stores Typeface.BOLD_ITALIC, which is 3, in bits 0-1.
             */
            public Builder setTextStyle(final boolean wantBold, final boolean wantItalics, final boolean wantUnderline,
                    final boolean wantStrikethrough, final boolean enableWordWrap) {
                final int type;
                if (wantBold && wantItalics) {
                    type = Typeface.BOLD_ITALIC;
                } else if (wantBold) {
                    type = Typeface.BOLD;
                } else if (wantItalics) {
                    type = Typeface.ITALIC;
                } else {
                    type = Typeface.NORMAL;
                }
                m_style.m_flags |= type << 0;
                if (wantUnderline) {
                    m_style.m_flags |= 4;
                }
                if (wantStrikethrough) {
                    m_style.m_flags |= 8;
                }
                if (enableWordWrap) {
                    m_style.m_flags |= 16;
                }
                return this;
            }

            public Builder setFontSize(final float fontSize) {
                m_style.m_fontSize = fontSize;
                return this;
            }

            /**
             * Synchronizes on the manager because lookupAndCreateStyle relies on that lock.
             */
            public Style build() {
                if (m_cellStyleManager != null) {
                    synchronized (m_cellStyleManager) {
                        return m_cellStyleManager.lookupAndCreateStyle(m_style);
                    }
                } else {
                    return m_style;
                }
            }

        }

        @NonNull
        public TextStyle.Typeface getServerTypeface() {
            // -1 means no server typeface and yields the sans-serif default.
            return m_typefaceId == -1 ? s_defaultTypeface : TextStyle.getTypefaceById(m_typefaceId);
        }

        public int getTextColor() {
            return m_textColor;
        }

        public int getBackgroundColor() {
            return m_backgroundColor;
        }

        /**
         * Without the wrap flag the limit is 1, whatever m_maxLines holds.
         */
        public int getMaxLines() {
            return isWordWrap() ? m_maxLines : 1;
        }

        public float getServerFontSize() {
            return m_fontSize;
        }

        @NonNull
        public HorizontalAlign getHorizontalAlignment() {
            // With flags 0x120, (0x120 >> 5) & 3 = 1 selects horizontal ordinal 1.
            return s_horizontalAlignValues[m_flags >> 5 & 3];
        }

        @NonNull
        public VerticalAlign getVerticalAlignment() {
            return s_verticalAlignValues[m_flags >> 7 & 3];
        }

        public int getFontStyle() {
            // Yields a Typeface style constant from 0 to 3.
            return m_flags >>> 0 & 3;
        }

        public boolean isUnderlineText() {
            return (m_flags & 4) != 0;
        }

        public boolean isStrikethroughText() {
            return (m_flags & 8) != 0;
        }

        public boolean isWordWrap() {
            return (m_flags & 16) != 0;
        }

        Style() {
            m_flags = 0;
            m_typefaceId = -1;
            m_fontSize = -1;
            m_textColor = android.graphics.Color.BLACK;
            m_backgroundColor = android.graphics.Color.WHITE;
            m_maxLines = Integer.MAX_VALUE;
        }

        Style(final Style style) {
            m_flags = style.m_flags;
            m_typefaceId = style.m_typefaceId;
            m_fontSize = style.m_fontSize;
            m_textColor = style.m_textColor;
            m_backgroundColor = style.m_backgroundColor;
            m_maxLines = style.m_maxLines;
        }

        /**
         * Rebuilds every field from the server formatting; the line limit resets to unlimited.
         */
        void reset(@NonNull final TextStyle style, final Color textColor, final Color backgroundColor) {
            int flags = 0;
            final int fontStyle;

            if (style.isBold() && style.isItalic()) {
                fontStyle = Typeface.BOLD_ITALIC;
            } else if (style.isBold()) {
                fontStyle = Typeface.BOLD;
            } else if (style.isItalic()) {
                fontStyle = Typeface.ITALIC;
            } else {
                fontStyle = Typeface.NORMAL;
            }
            flags |= fontStyle << 0;

            if (style.isUnderline()) {
                flags |= 4;
            }

            if (style.isStrikethrough()) {
                flags |= 8;
            }

            if (style.isWordWrap()) {
                flags |= 16;
            }

            flags |= style.getHorizontalAlign().ordinal() << 5;
            flags |= style.getVerticalAlign().ordinal() << 7;

            m_flags = (short) flags;
            m_typefaceId = style.getTypefaceId();
            m_fontSize = style.getFontSize();
            m_textColor = makeColor(textColor, true);
            m_backgroundColor = makeColor(backgroundColor, false);
            m_maxLines = Integer.MAX_VALUE;
        }


        void reset(@NonNull final Style style, @NonNull final HorizontalAlign horizontalAlignment, @NonNull final VerticalAlign verticalAlignment) {
            // Clears bits 5-8 (mask 0x1E0) before writing the new ordinals, keeping the font,
            // decoration and wrap bits.
            m_flags = (short) (style.m_flags & ~(0x3 << 5 | 0x3 << 7));
            m_flags |= horizontalAlignment.ordinal() << 5;
            m_flags |= verticalAlignment.ordinal() << 7;
            m_typefaceId = style.m_typefaceId;
            m_fontSize = style.m_fontSize;
            m_textColor = style.m_textColor;
            m_backgroundColor = style.m_backgroundColor;
            m_maxLines = style.m_maxLines;
        }

        void reset(@NonNull final Style style, final int textColor, final int backgroundColor) {
            // Copies everything except the two colors.
            m_flags = style.m_flags;
            m_typefaceId = style.m_typefaceId;
            m_fontSize = style.m_fontSize;
            m_textColor = textColor;
            m_backgroundColor = backgroundColor;
            m_maxLines = style.m_maxLines;
        }

        /**
         * Transparent maps to fully transparent and Regular to an opaque RGB whose components are
         * masked to their low 8 bits, so -1 becomes 255; any other flag gives black for text or
         * white for background.
         */
        private static int makeColor(@NonNull final Color color, final boolean isText) {
            switch (color.flag) {
                case Transparent:
                    return android.graphics.Color.TRANSPARENT;
                case Regular:
                    return android.graphics.Color.rgb(color.red & 0xFF, color.green & 0xFF, color.blue & 0xFF);
            }
            return isText ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
        }
    }
}
