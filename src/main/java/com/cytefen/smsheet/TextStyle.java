/*
 * Packs a cell's text style into the single int m_flags. It also keeps a static table of typeface
 * details, shared by all instances and keyed by a 7-bit id. encode writes every field at once and
 * registers a typeface the first time its id is used; the getters only shift and mask.
 */
package com.cytefen.smsheet;

public final class TextStyle {

    public static final class Typeface {
        public String  name;
        public boolean isSansSerif;
    }

    /**
     * Returns null for an id of 128 or more, or for an id that encode never registered.
     */
    public static Typeface getTypefaceById(final int typefaceId) {
        return typefaceId < s_typefaces.length ? s_typefaces[typefaceId] :  null;
    }

    /**
     * Reads bits 16 to 22; the mask keeps the result between 0 and 127.
     */
    public int getTypefaceId() {
        return m_flags >>> 16 & maskOfBits(7);
    }

    public int getFontSize() {
        return m_flags >>> 9 & maskOfBits(7);
    }

    public boolean isBold() {
        return (m_flags & bitAt(0)) != 0;
    }

    public boolean isItalic() {
        return (m_flags & bitAt(1)) != 0;
    }

    public boolean isUnderline() {
        return (m_flags & bitAt(2)) != 0;
    }

    public boolean isStrikethrough() {
        return (m_flags & bitAt(3)) != 0;
    }

    public HorizontalAlign getHorizontalAlign() {
        return HorizontalAlign.values[m_flags >>> 5 & maskOfBits(2)];
    }

    public VerticalAlign getVerticalAlign() {
        return VerticalAlign.values[m_flags >>> 7 & maskOfBits(2)];
    }

    public boolean isWordWrap() {
        return (m_flags & bitAt(4)) != 0;
    }

    public void encode(final int typefaceId,
                       final String typefaceName,
                       final boolean isSansSerif,
                       final int fontSize,
                       final boolean isBold,
                       final boolean isItalic,
                       final boolean isUnderline,
                       final boolean isStrikethrough,
                       final int hAlign,
                       final int vAlign,
                       final boolean isWordWrap) {
        // Inputs are not masked, so fontSize must be 0 to 127 and each align 0 to 3, or they spill
        // into higher fields. Example: typeface 3, size 12, vAlign 2, hAlign 1 and bold give
        // 196608 + 6144 + 256 + 32 + 1 = 203041.
        m_flags = typefaceId << 16 | fontSize << 9 | vAlign << 7 | hAlign << 5;
        if (isWordWrap) {
            m_flags |= bitAt(4);
        }
        if (isStrikethrough) {
            m_flags |= bitAt(3);
        }
        if (isUnderline) {
            m_flags |= bitAt(2);
        }
        if (isItalic) {
            m_flags |= bitAt(1);
        }
        if (isBold) {
            m_flags |= bitAt(0);
        }
        // Only the first encode for an id stores its name and sans-serif flag; later calls with
        // other details leave the entry unchanged. typefaceId must be below 128, or this index
        // throws.
        if (s_typefaces[typefaceId] == null) {
            Typeface typeface = new Typeface();
            typeface.name = typefaceName;
            typeface.isSansSerif = isSansSerif;
            s_typefaces[typefaceId] = typeface;
        }
    }

    public final int bitAt(final int pos) {
        return 1 << pos;
    }

    public final int maskOfBits(final int count) {
        return (1 << count) - 1;
    }

    /**
     * Bit layout: 0 bold, 1 italic, 2 underline, 3 strikethrough, 4 word wrap, 5-6 horizontal
     * align, 7-8 vertical align, 9-15 font size, 16-22 typeface id.
     */
    public int m_flags;

    public static Typeface[] s_typefaces = new Typeface[128];
}
