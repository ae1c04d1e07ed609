/*
 * Turns a cell's raw value into a DisplayValue through its column type's formatter. One Value and
 * one DisplayValue are reused by every call, so each format call overwrites the result read
 * through getDisplayValue. A formula matching the image pattern turns that result into an image
 * description. Static helpers find or attach links in text, and close releases the owned objects
 * together through a MultiClose.
 */
package com.cytefen.android.celldisplay;

import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CellFormatter implements Closeable {

    /**
     * Matches a whole =SYS_CELLIMAGE(...) formula with five arguments: quoted strings, which may
     * hold backslash-escaped characters, in positions one, two and five, and unsigned integers in
     * positions three and four; each group number equals its argument's position.
     */
    private static final Pattern s_imageFormula = Pattern.compile(
            "\\=SYS_CELLIMAGE\\(\"((?:[^\"\\\\]|\\\\.)*)\",\"((?:[^\"\\\\]|\\\\.)*)\",(\\d+),(\\d+),\"((?:[^\"\\\\]|\\\\.)*)\"\\)");

    private final DisplayValue m_displayValue;
    private final Value m_value;
    /**
     * Column type used whenever a caller passes null.
     */
    private final ColumnType m_textNumberColumn;

    private final MultiClose m_multiClose = new MultiClose();

    public CellFormatter() {
        m_displayValue = m_multiClose.add(new DisplayValue());
        m_value = m_multiClose.add(new Value());
        m_textNumberColumn = m_multiClose.add(ColumnType.TextNumber.instance());
    }

    public void format(@Nullable final String value, @Nullable final String format,
            @Nullable final ColumnType columnType) {
        final ColumnType ct = columnType != null ? columnType : m_textNumberColumn;
        m_value.setString(value);
        ct.formatValue(m_value, format, m_displayValue);
    }

    public void format(final StructuredObject obj, final long cellValue, @Nullable final CharSequence formula,
            @Nullable final String format, @Nullable final ColumnType columnType) throws IOException {
        final ColumnType ct = columnType != null ? columnType : m_textNumberColumn;
        // A cellValue of 0 is formatted as a null value; any other is read from obj as JSON.
        if (cellValue != 0) {
            m_value.setFromJson(obj, cellValue);
        } else {
            m_value.setNull();
        }
        ct.formatValue(m_value, format, m_displayValue);
        if (formula != null) {
            final Matcher matcher = s_imageFormula.matcher(formula);
            // The formatted result is overridden only on a full match: for
            // =SYS_CELLIMAGE("alt","id",40,120,"pic.png") the type becomes Image with height 40
            // and width 120, and escapes inside the strings are kept as written.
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
     * @return a list containing all the found links, or an empty list if there are none
     */
    @NonNull
    public static List<Linkifier.LinkSpec> linkify(@Nullable final CharSequence text) {
        // Text shorter than five characters is not scanned; a null or empty result becomes an
        // immutable empty list, and a non-empty one is trimmed to its size.
        final ArrayList<Linkifier.LinkSpec> links = text != null && text.length() >= 5 ?
                Linkifier.getLinks(text, 7) : null;
        if (links != null && !links.isEmpty()) {
            links.trimToSize();
            return links;
        }
        return Collections.emptyList();
    }

    public static boolean addLinks(@Nullable final Spannable text) {
        return text != null && text.length() >= 5 && Linkifier.addLinks(text, 7);
    }

    public DisplayValue getDisplayValue() {
        return m_displayValue;
    }

    @Override
    public void close() {
        m_multiClose.close();
    }
}
