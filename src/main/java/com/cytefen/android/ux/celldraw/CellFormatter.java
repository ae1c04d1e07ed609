/*
 * Turns a cell's raw value into a DisplayValue by loading it into a reused Value and passing it to
 * a ColumnType's formatValue, falling back to a TextNumber column type when none is given. The
 * three owned objects are registered with m_multiClose, and close closes that, so the formatter
 * should not be used afterwards. The second format overload reads the value from a structured
 * object by key, then overwrites the result with image fields when the accompanying display text
 * is a SYS_CELLIMAGE formula. Static helpers find or attach links only in text of at least five
 * characters.
 */
package com.cytefen.android.ux.celldraw;

import android.text.Spannable;

import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.Value;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic object for cell formatting.
 */
public final class CellFormatter implements Closeable {
    /**
     * Declared first because fields initialize in declaration order and the next three fields call
     * add on it; each stores what add returns.
     */
    public final MultiClose m_multiClose = new MultiClose();
    public final DisplayValue m_displayValue = m_multiClose.add(new DisplayValue());
    public final com.cytefen.smsheet.Value m_value = m_multiClose.add(new com.cytefen.smsheet.Value());
    public final ColumnType m_textNumberColumn = m_multiClose.add(ColumnType.TextNumber.instance());

    /**
     * Formats a cell string into the display value.
     *
     * @param cellString    A cell string
     * @param measureString A measure string
     * @param columnType    The column type related to cell, default value is TextNumber representation of the cell
     */
    public void format(String cellString, String measureString, ColumnType columnType) {

        if (columnType == null) {
            columnType = m_textNumberColumn;
        }

        // m_value and m_displayValue are reused, so every format call overwrites the previous
        // result, including a DisplayValue already returned by getDisplayValue.
        m_value.setString(cellString);
        columnType.formatValue(m_value, measureString, m_displayValue);
    }

    public void format(final StructuredObject parent, final long rowValueKey, CharSequence displayValue, final String measureString, final ColumnType columnType) throws IOException {
        final ColumnType type = columnType == null ? m_textNumberColumn : columnType;

        // A zero key means no stored value, and the cell is formatted as null.
        if (rowValueKey != 0) {
            m_value.setFromJson(parent, rowValueKey);
        } else {
            m_value.setNull();
        }
        type.formatValue(m_value, measureString, m_displayValue);

        // The image check runs after formatValue, so a match overwrites only the type and image
        // fields of the formatted result.
        if (displayValue != null) {
            final Matcher matcher = s_imageFormula.matcher(displayValue);
            // matches requires the whole text to be the formula. Example:
            // =SYS_CELLIMAGE("alt","id",20,30,"pic.png") gives altText alt, imageId id, height 20,
            // width 30 and filename pic.png.
            if (matcher.matches()) {
                m_displayValue.type = DisplayValue.Type.Image;
                m_displayValue.image.altText = matcher.group(1);
                m_displayValue.image.imageId = matcher.group(2);
                m_displayValue.image.height = Integer.parseInt(matcher.group(3));
                m_displayValue.image.width = Integer.parseInt(matcher.group(4));
                m_displayValue.image.filename = matcher.group(5);
            }
        }
    }

    /**
     * Each quoted argument accepts any character but a quote or backslash, or a backslash followed
     * by any character, so escaped quotes stay inside the group with their backslashes kept; the
     * two bare numbers are height then width.
     */
    public static final Pattern s_imageFormula = Pattern.compile("\\=SYS_CELLIMAGE\\(\"((?:[^\"\\\\]|\\\\.)*)\",\"((?:[^\"\\\\]|\\\\.)*)\",(\\d+),(\\d+),\"((?:[^\"\\\\]|\\\\.)*)\"\\)");

    public static List<Linkifier.LinkSpec> linkify(final CharSequence text) {
        // Null text or text under five characters skips the search and yields an empty list, as
        // does a null or empty result from getLinks.
        final ArrayList<Linkifier.LinkSpec> result = ((text != null && text.length() >= 5) ? Linkifier.getLinks(text, 7) : null);
        if (result == null || result.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Trims the list returned by getLinks itself before handing it out.
            result.trimToSize();
            return result;
        }
    }

    public static boolean addLinks(final Spannable spannable){
        // Null or short spannables return false without calling Linkifier.
        return (spannable != null && spannable.length() >= 5)
                && Linkifier.addLinks(spannable, 7);
    }

    public DisplayValue getDisplayValue() {
        return m_displayValue;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) {
            return true;
        }
        if (rhs == null || CellFormatter.class != rhs.getClass()) {
            return false;
        }

        CellFormatter that = (CellFormatter) rhs;
        // Equality and hashCode compare all four owned objects through their own equals and
        // hashCode.
        return Objects.equals(m_multiClose, that.m_multiClose)
                && Objects.equals(m_displayValue, that.m_displayValue)
                && Objects.equals(m_value, that.m_value)
                && Objects.equals(m_textNumberColumn, that.m_textNumberColumn);

    }

    @Override
    public int hashCode() {
        return Objects.hash(m_multiClose, m_displayValue, m_value, m_textNumberColumn);
    }

    @Override
    public void close() {
        m_multiClose.close();
    }

}
