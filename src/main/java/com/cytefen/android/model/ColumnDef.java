/*
 * Describes a column to create or update and writes it into a request payload in two forms:
 * streamed through a JsonGenerator, or put into a Map. Both fill methods follow the same rules.
 * Index, title and type are always written; symbol only when set; options only when present and
 * the type is not CHECKBOX. systemColumnType is written when set, with an autoNumberFormat object
 * added only for AUTO_NUMBER. The auto-number parts are copied out of an AutoNumber in the
 * constructor, and a change to one fill method's rules needs the same change in the other to keep
 * both payloads alike.
 */
package com.cytefen.android.model;

import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.AutoNumber;
import com.cytefen.smsheet.JsonGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ColumnDef {
    public final int m_index;
    public final String m_title;
    public final String m_type;
    public final String m_systemColumnType;
    public final String m_autoNumberPrefix;
    public final String m_autoNumberSuffix;
    public final int m_autoNumberFillLength;
    /**
     * Null when no starting number was given or no auto-number format was passed; both fill
     * methods then omit startingNumber.
     */
    public final Integer m_startingNumber;
    public final String m_symbol;

    /**
     * Kept as passed and iterated again on every fill call.
     */
    public final Iterable<? extends CharSequence> m_options;

    /**
     * @param index the index of the new column.
     * @param title the title of the new column.
     * @param type the type for the new column.
     * @param autoNumber an optional auto number format.
     * @param startingNumber an optional starting number for an auto number format.
     */
    public ColumnDef(
            int index,
            String title,
            String type,
            String symbol,
            Iterable<? extends CharSequence> options,
            String systemColumnType,
            AutoNumber autoNumber,
            Integer startingNumber) {

        m_index = index;
        m_title = title;
        m_type = type;
        m_symbol = symbol;
        m_options = options;
        m_systemColumnType = systemColumnType;

        // if an explicit auto-number format was specified, then use it.
        if (autoNumber != null) {
            m_autoNumberPrefix = autoNumber.prefix;
            m_autoNumberSuffix = autoNumber.suffix;
            m_autoNumberFillLength = autoNumber.fillLength;
            // The starting number is kept only together with an explicit format; without one it is
            // dropped even if it was given.
            m_startingNumber = startingNumber;
        } else {
            m_autoNumberPrefix = null;
            m_autoNumberSuffix = null;
            // With a fill length of 0, the fill string written later is empty.
            m_autoNumberFillLength = 0;
            m_startingNumber = null;
        }
    }

    public void fill(JsonGenerator gen) throws IOException {
        gen.writeNumberField("index", m_index);
        gen.writeStringField("title", m_title);
        gen.writeStringField("type", m_type);
        if (m_symbol != null) {
            gen.writeStringField("symbol", m_symbol);
        }

        // Options are not added to the payload for checkboxes
        if (m_options != null && !m_type.equals("CHECKBOX")) {
            gen.writeArrayFieldStart("options");
            for(CharSequence option : m_options) {
                gen.writeString(option.toString());
            }
            gen.writeEnd();
        }

        if (m_systemColumnType != null) {
            gen.writeStringField("systemColumnType", m_systemColumnType);

            // autoNumberFormat is written only for AUTO_NUMBER. If no AutoNumber was passed,
            // prefix and suffix are null and fill is empty.
            if (m_systemColumnType.equals("AUTO_NUMBER")) {
                gen.writeObjectFieldStart("autoNumberFormat");
                if (m_startingNumber != null) {
                    gen.writeNumberField("startingNumber", m_startingNumber.intValue());
                }
                gen.writeStringField("prefix", m_autoNumberPrefix);
                gen.writeStringField("suffix", m_autoNumberSuffix);
                // The fill length becomes a run of zeros, so a length of 4 writes "0000".
                gen.writeStringField("fill", StringUtil.repeat('0', m_autoNumberFillLength));
                gen.writeEnd();
            }
        }
    }

    public void fill(Map<String, Object> fields) throws IOException {
        fields.put("index", m_index);
        fields.put("title", m_title);
        fields.put("type", m_type);
        if (m_symbol != null) {
            fields.put("symbol", m_symbol);
        }

        // Options are not added to the payload for checkboxes
        if (m_options != null && !m_type.equals("CHECKBOX")) {
            // Options are copied into a new list of Strings, so the map holds no CharSequence
            // values.
            Collection<String> optionsStrings = new ArrayList<>();
            for (CharSequence option : m_options) {
                optionsStrings.add(option.toString());
            }
            fields.put("options", optionsStrings);
        }

        if (m_systemColumnType != null) {
            fields.put("systemColumnType", m_systemColumnType);

            if (m_systemColumnType.equals("AUTO_NUMBER")) {
                // A HashMap does not keep the key order that the generator form writes.
                Map<String, Object> autoNumberFormatMap = new HashMap<>();
                if (m_startingNumber != null) {
                    // Unlike the generator form, which writes an int, the Integer object is stored
                    // as is.
                    autoNumberFormatMap.put("startingNumber", m_startingNumber);
                }
                autoNumberFormatMap.put("prefix", m_autoNumberPrefix);
                autoNumberFormatMap.put("suffix", m_autoNumberSuffix);
                autoNumberFormatMap.put("fill", StringUtil.repeat('0', m_autoNumberFillLength));

                fields.put("autoNumberFormat", autoNumberFormatMap);
            }
        }
    }
}
