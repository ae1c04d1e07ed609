/*
 * Caches and shares cell styles by content, so cells with identical formatting reuse one Style
 * instance. Each obtainStyle overload fills one scratch Style (m_lookup) while holding the
 * manager's lock, then passes it to lookupAndCreateStyle. That method returns the cached equal
 * Style, or stores a copy of the scratch on a miss. The shared Builder reaches the same cache
 * through build(). Style packs font style, decorations, word wrap and both alignments into a short
 * of bit flags, next to typeface id, size, ARGB colors and a line limit; equals and hashCode cover
 * all of them.
 */
package com.cytefen.android.ux.celldraw;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytefen.smsheet.Color;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.TextStyle;
import com.cytefen.smsheet.VerticalAlign;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * A light-weight style manager for cells.
 *
 * Style contains text style (typeface and size), display alignment, coloring (text and background),
 * etc. Multiple cells in one sheet very often have the same visual styles, so Style instances
 * are content cached and shared
 */
public class CellStyleManager
{
    /**
     * Built with the constructor defaults: opaque black text on opaque white, typeface id -1, font
     * size -1 and no line limit.
     */
    private static final Style s_defaultStyle = new Style();

    /**
     * One scratch key reused by the synchronized obtainStyle methods, so a cache hit allocates
     * nothing; a miss stores a copy, so this object itself is never a map key.
     */
    private final Style m_lookup;
    /**
     * One builder bound to this manager and handed to every caller of getBuilder, so its pending
     * values are shared between callers.
     */
    private final Style.Builder m_builder;
    /**
     * Keys are held weakly, and each value is a WeakReference to the same Style because a strong
     * value pointing at its own key would keep the entry alive; once nothing else references a
     * Style, its entry can be cleared and a later lookup creates a fresh instance.
     */
    private final WeakHashMap<Style, WeakReference<Style>> m_styles;

    public CellStyleManager()
    {
        m_lookup = new Style();
        m_styles = new WeakHashMap<>();
        m_builder = new Style.Builder(this);
    }

    /**
     * Converts a TextStyle plus two Color values into the cached Style; locking is needed because
     * m_lookup is shared scratch state.
     */
    public synchronized Style obtainStyle(
        TextStyle textStyle,
        Color textColor,
        Color backgroundColor)
    {
        m_lookup.reset(textStyle, textColor, backgroundColor);
        return lookupAndCreateStyle(m_lookup);
    }

    /**
     * Returns the cached Style equal to baseStyle except for both alignments.
     */
    public synchronized Style obtainStyle(Style baseStyle, HorizontalAlign horizontal, VerticalAlign vertical)
    {
        m_lookup.reset(baseStyle, horizontal, vertical);
        return lookupAndCreateStyle(m_lookup);
    }

    /**
     * Returns the cached Style equal to style except for the two colors, which are taken as packed
     * ARGB ints.
     */
    public synchronized Style obtainStyle(Style style, int textColor, int backgroundColor)
    {
        m_lookup.reset(style, textColor, backgroundColor);
        return lookupAndCreateStyle(m_lookup);
    }

    public static Style getDefaultStyle()
    {
        return s_defaultStyle;
    }

    /**
     * Not reset here, so values left by an earlier caller remain until reset() is called.
     */
    public Style.Builder getBuilder()
    {
        return m_builder;
    }

    /**
     * An immutable style consisting of typeface, size, alignment, color, etc. Style is parcelable.
     * Style must never be modified once created
     *
     * Style is cached and shared in CellStyleManager
     */
    public static final class Style implements Parcelable
    {
        /**
         * Unparcelled styles are plain instances built by the private Parcel constructor and sit
         * outside any manager's cache.
         */
        public static final Parcelable.Creator<Style> CREATOR
            = new Parcelable.Creator<Style>()
        {
            @Override
            public Style createFromParcel(Parcel in)
            {
                return new Style(in);
            }

            @Override
            public Style[] newArray(int size)
            {
                return new Style[size];
            }
        };

        /**
         * Returned by getServerTypeface when the typeface id is -1 or TextStyle knows no typeface
         * for it.
         */
        private static final TextStyle.Typeface s_defaultTypeface;
        static
        {
            s_defaultTypeface = new TextStyle.Typeface();
            s_defaultTypeface.name = "sans-serif";
            s_defaultTypeface.isSansSerif = true;
        }

        // m_flags layout: bits 0-1 font style, bit 2 underline, bit 3 strikethrough, bit 4 word wrap,
        // bits 5-6 horizontal alignment, bits 7-8 vertical alignment
        private static final int BITMASK_FONT_STYLE_BASE = 0x0003;
        private static final int BITMASK_FONT_STYLE_UNDERLINE = 0x0004;
        private static final int BITMASK_FONT_STYLE_STRIKETHROUGH = 0x0008;
        private static final int BITMASK_FONT_STYLE_WORD_WRAP = 0x0010;
        /**
         * Each alignment takes two bits, so only ordinals 0 to 3 fit; a larger one would spill
         * into the neighboring field, and the getters mask with BITMASK_TEXT_ALIGN.
         */
        private static final int RSHIFT_TEXT_HORIZONTAL_ALIGN = 5;
        private static final int RSHIFT_TEXT_VERTICAL_ALIGN = 7;
        private static final int BITMASK_TEXT_ALIGN = 0x0003;

        /**
         * Cached because values() returns a new array on every call; the alignment getters index
         * these with the ordinal stored in m_flags.
         */
        static final VerticalAlign[] s_verticalAlignValues = VerticalAlign.values();
        static final HorizontalAlign[] s_horizontalAlignValues = HorizontalAlign.values();

        /**
         * Example: bold plus italic (3), underline (4), horizontal ordinal 2 (2 << 5 = 64) and
         * vertical ordinal 1 (1 << 7 = 128) give 3 | 4 | 64 | 128 = 199; every field lies in bits
         * 0 to 8, so the value fits in a short.
         */
        private short m_flags;
        float m_fontSize;
        /**
         * -1 selects the default sans-serif typeface in getServerTypeface.
         */
        int m_typefaceId;

        int m_textColor;
        int m_backgroundColor;
        /**
         * Used only while the word-wrap bit is set; otherwise getMaxLines reports 1.
         */
        int m_maxLines;

        Style()
        {
            m_textColor = 0xff000000;
            m_backgroundColor = 0xffffffff;
            m_typefaceId = -1;
            m_fontSize = -1.0f;
            m_flags = 0;
            m_maxLines = Integer.MAX_VALUE;
        }

        /**
         * Used when a key misses the cache, so the stored instance stays independent of the
         * scratch or builder object that later calls overwrite.
         */
        Style(Style other)
        {
            m_textColor = other.m_textColor;
            m_backgroundColor = other.m_backgroundColor;
            m_typefaceId = other.m_typefaceId;
            m_fontSize = other.m_fontSize;
            m_flags = other.m_flags;
            m_maxLines = other.m_maxLines;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; the flags travel as an int
         * and narrow back to short without loss, because only nine bits are used.
         */
        private Style(Parcel in)
        {
            m_flags = (short) in.readInt();
            m_typefaceId = in.readInt();
            m_fontSize = in.readFloat();
            m_textColor = in.readInt();
            m_backgroundColor = in.readInt();
            m_maxLines = in.readInt();
        }

        void reset(TextStyle textStyle, Color txtColor, Color bgColor)
        {
            // Encodes bold and italic in the two font-style bits: 1 for bold, 2 for italic, 3 for
            // both, 0 for neither.
            short flags = (short) (textStyle.isBold() && textStyle.isItalic() ? 3
                : textStyle.isBold() ? 1
                : textStyle.isItalic() ? 2
                : 0);

            if (textStyle.isUnderline())
            {
                flags |= BITMASK_FONT_STYLE_UNDERLINE;
            }

            if (textStyle.isStrikethrough())
            {
                flags |= BITMASK_FONT_STYLE_STRIKETHROUGH;
            }

            if (textStyle.isWordWrap())
            {
                flags |= BITMASK_FONT_STYLE_WORD_WRAP;
            }

            flags |= (textStyle.getHorizontalAlign().ordinal() << RSHIFT_TEXT_HORIZONTAL_ALIGN);
            flags |= (textStyle.getVerticalAlign().ordinal() << RSHIFT_TEXT_VERTICAL_ALIGN);

            // Built in a local and assigned once, so every bit left from the previous lookup is
            // replaced.
            m_flags = flags;

            m_typefaceId = textStyle.getTypefaceId();
            m_fontSize = textStyle.getFontSize();

            m_textColor = makeColor(txtColor, true);
            m_backgroundColor = makeColor(bgColor, false);
            // No line limit comes from TextStyle, so wrapping cells get the unlimited default.
            m_maxLines = Integer.MAX_VALUE;
        }

        void reset(Style baseStyle, HorizontalAlign horizontal, VerticalAlign vertical)
        {
            m_flags = baseStyle.m_flags;
            // Clears bits 5 to 8 first, because OR alone cannot lower a bit. Example: flags 199
            // (0xC7) & ~0x1E0 = 7, which keeps font style and underline; horizontal ordinal 1 and
            // vertical ordinal 2 then give 7 | 32 | 256 = 295.
            m_flags &= ~((BITMASK_TEXT_ALIGN << RSHIFT_TEXT_HORIZONTAL_ALIGN)
                | (BITMASK_TEXT_ALIGN << RSHIFT_TEXT_VERTICAL_ALIGN));

            m_flags |= horizontal.ordinal() << RSHIFT_TEXT_HORIZONTAL_ALIGN;
            m_flags |= vertical.ordinal() << RSHIFT_TEXT_VERTICAL_ALIGN;

            m_typefaceId = baseStyle.m_typefaceId;
            m_fontSize = baseStyle.m_fontSize;
            m_textColor = baseStyle.m_textColor;
            m_backgroundColor = baseStyle.m_backgroundColor;
            m_maxLines = baseStyle.m_maxLines;
        }

        void reset(Style source, int textColor, int backgroundColor)
        {
            // Copies every field except the colors, which are stored as given with no conversion.
            m_flags = source.m_flags;
            m_typefaceId = source.m_typefaceId;
            m_fontSize = source.m_fontSize;
            m_textColor = textColor;
            m_backgroundColor = backgroundColor;
            m_maxLines = source.m_maxLines;
        }

        /**
         * Transparent and Regular colors are converted; any other flag falls back to opaque black
         * for text and opaque white for background, the same values as the Style defaults.
         */
        private static int makeColor(Color clr, boolean isTextColor)
        {
            switch (clr.flag)
            {
                case Transparent:
                    return android.graphics.Color.TRANSPARENT;
                case Regular:
                    // Masking keeps only the low eight bits of each channel, and rgb makes the
                    // result fully opaque.
                    return android.graphics.Color.rgb(clr.red & 0xff, clr.green & 0xff, clr.blue & 0xff);
                default:
                    return isTextColor ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
            }
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // This write order is the format the Parcel constructor reads, so both must change
            // together.
            out.writeInt(m_flags);
            out.writeInt(m_typefaceId);
            out.writeFloat(m_fontSize);
            out.writeInt(m_textColor);
            out.writeInt(m_backgroundColor);
            out.writeInt(m_maxLines);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            Style style = (Style) o;

            // Compares every field, so styles with equal content share one cache entry;
            // Float.compare treats two NaN sizes as equal and 0.0 and -0.0 as different.
            return m_flags == style.m_flags
                && m_typefaceId == style.m_typefaceId
                && Float.compare(style.m_fontSize, m_fontSize) == 0
                && m_textColor == style.m_textColor
                && m_backgroundColor == style.m_backgroundColor
                && m_maxLines == style.m_maxLines;
        }

        @Override
        public int hashCode()
        {
            int result = m_flags;
            result = 31 * result + m_typefaceId;
            // A zero font size hashes as 0; any other size hashes by its bit pattern.
            result = 31 * result + (m_fontSize != +0.0f ? Float.floatToIntBits(m_fontSize) : 0);
            result = 31 * result + m_textColor;
            result = 31 * result + m_backgroundColor;
            result = 31 * result + m_maxLines;
            return result;
        }

        /**
         * Looks the id up through TextStyle and falls back to the default sans-serif typeface for
         * -1 or for an id that lookup returns null for.
         */
        public TextStyle.Typeface getServerTypeface()
        {
            if (m_typefaceId == -1)
            {
                return s_defaultTypeface;
            }

            TextStyle.Typeface typeface = TextStyle.getTypefaceById(m_typefaceId);
            return typeface != null ? typeface : s_defaultTypeface;
        }

        public int getTextColor()
        {
            return m_textColor;
        }

        public int getBackgroundColor()
        {
            return m_backgroundColor;
        }

        /**
         * Without word wrap, a cell reports one line whatever m_maxLines holds.
         */
        public int getMaxLines()
        {
            return isWordWrap() ? m_maxLines : 1;
        }

        public float getServerFontSize()
        {
            return m_fontSize;
        }

        /**
         * Reads bits 5 and 6; for flags 199, (199 >> 5) & 3 = 6 & 3 = 2.
         */
        public HorizontalAlign getHorizontalAlignment()
        {
            return s_horizontalAlignValues[(m_flags >> RSHIFT_TEXT_HORIZONTAL_ALIGN) & BITMASK_TEXT_ALIGN];
        }

        /**
         * Reads bits 7 and 8; for flags 199, (199 >> 7) & 3 = 1.
         */
        public VerticalAlign getVerticalAlignment()
        {
            return s_verticalAlignValues[(m_flags >> RSHIFT_TEXT_VERTICAL_ALIGN) & BITMASK_TEXT_ALIGN];
        }

        /**
         * Returns 0 to 3, as packed by reset or setTextStyle.
         */
        public int getFontStyle()
        {
            return m_flags & BITMASK_FONT_STYLE_BASE;
        }

        public boolean isUnderlineText()
        {
            return (m_flags & BITMASK_FONT_STYLE_UNDERLINE) != 0;
        }

        public boolean isStrikethroughText()
        {
            return (m_flags & BITMASK_FONT_STYLE_STRIKETHROUGH) != 0;
        }

        public boolean isWordWrap()
        {
            return (m_flags & BITMASK_FONT_STYLE_WORD_WRAP) != 0;
        }

        /**
         * Builder for Style.
         */
        public static class Builder
        {
            /**
             * build() returns this instance itself when there is no manager, and the cached copy
             * otherwise.
             */
            private final Style m_style;
            /**
             * Null for both public constructors, which makes build() skip the cache.
             */
            private final CellStyleManager m_cellStyleManager;

            public Builder()
            {
                m_style = new Style();
                m_cellStyleManager = null;
            }

            /**
             * Copies baseStyle, so changes made through the builder leave the base unchanged.
             */
            public Builder(Style baseStyle)
            {
                m_style = new Style(baseStyle);
                m_cellStyleManager = null;
            }

            private Builder(CellStyleManager cellStyleManager)
            {
                m_style = new Style();
                m_cellStyleManager = cellStyleManager;
            }

            /**
             * Restores the Style() defaults, which reuse needs because the flag setters only add
             * bits.
             */
            public void reset()
            {
                m_style.m_flags = 0;
                m_style.m_typefaceId = -1;
                m_style.m_fontSize = -1.0f;
                m_style.m_textColor = 0xff000000;
                m_style.m_backgroundColor = 0xffffffff;
                m_style.m_maxLines = Integer.MAX_VALUE;
            }

            /**
             * ORs the ordinals into bits 5 to 8 without clearing them; starting from reset(),
             * horizontal 1 and vertical 2 give 32 | 256 = 288.
             */
            public Builder setTextAlignment(HorizontalAlign horizontal, VerticalAlign vertical)
            {
                m_style.m_flags |= horizontal.ordinal() << RSHIFT_TEXT_HORIZONTAL_ALIGN;
                m_style.m_flags |= vertical.ordinal() << RSHIFT_TEXT_VERTICAL_ALIGN;
                return this;
            }

            public Builder setTextColor(int color)
            {
                m_style.m_textColor = color;
                return this;
            }

            public Builder setBackgroundColor(int color)
            {
                m_style.m_backgroundColor = color;
                return this;
            }

            /**
             * Word wrap follows the limit: setMaxLines(3) sets the wrap bit, so getMaxLines
             * returns 3, while 1, 0 or a negative value clears it, so getMaxLines returns 1.
             */
            public Builder setMaxLines(int maxLines)
            {
                m_style.m_maxLines = maxLines;
                if (maxLines > 1)
                {
                    m_style.m_flags |= BITMASK_FONT_STYLE_WORD_WRAP;
                }
                else
                {
                    m_style.m_flags &= ~BITMASK_FONT_STYLE_WORD_WRAP;
                }

                return this;
            }

            /**
             * Adds the requested bits to the current flags; a false argument does not clear a bit
             * set earlier.
             */
            public Builder setTextStyle(
                boolean bold,
                boolean italic,
                boolean underline,
                boolean strikethrough,
                boolean wordWrap)
            {
                int flags = (bold && italic ? 3
                    : bold ? 1
                    : italic ? 2
                    : 0);

                m_style.m_flags |= flags;
                if (underline)
                {
                    m_style.m_flags |= BITMASK_FONT_STYLE_UNDERLINE;
                }

                if (strikethrough)
                {
                    m_style.m_flags |= BITMASK_FONT_STYLE_STRIKETHROUGH;
                }

                if (wordWrap)
                {
                    m_style.m_flags |= BITMASK_FONT_STYLE_WORD_WRAP;
                }

                return this;
            }

            public Builder setFontSize(float size)
            {
                m_style.m_fontSize = size;
                return this;
            }

            /**
             * Locks the manager because lookupAndCreateStyle is not synchronized and obtainStyle
             * holds the same lock; the returned cached Style is a copy, so the builder can be
             * reset and reused afterwards.
             */
            public Style build()
            {
                if (m_cellStyleManager == null)
                {
                    return m_style;
                }
                synchronized (m_cellStyleManager)
                {
                    return m_cellStyleManager.lookupAndCreateStyle(m_style);
                }
            }
        }
    }

    /**
     * The caller must hold the manager's lock. A hit returns the existing instance; on a miss, or
     * when the weak reference was already cleared, a copy of the key is stored and returned.
     */
    private Style lookupAndCreateStyle(Style lookup)
    {
        WeakReference<Style> ref = m_styles.get(lookup);
        Style style = ref != null ? ref.get() : null;
        if (style == null)
        {
            style = new Style(lookup);
            m_styles.put(style, new WeakReference<>(style));
        }

        return style;
    }

    /**
     * Builder defines no equals, so the builders compare by identity.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CellStyleManager that = (CellStyleManager) o;

        return m_lookup.equals(that.m_lookup)
            && m_builder.equals(that.m_builder)
            && m_styles.equals(that.m_styles);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_lookup, m_builder, m_styles);
    }
}
