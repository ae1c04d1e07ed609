/*
 * Reusable holder that converts a server color to an Android color int; convert resets both
 * fields, fills them and returns this.
 */
package com.cytefen.android.util;

import com.cytefen.smsheet.Color;

public final class ConvertedServerColor {
    public int m_color;
    public boolean m_isSet;

    public int getColor() {
        return m_color;
    }

    public boolean isSet() {
        return m_isSet;
    }

    public ConvertedServerColor convert(Color color) {
        m_isSet = false;
        m_color = android.graphics.Color.TRANSPARENT;
        if (color == null) {
            return this;
        }

        // Only Regular and Transparent set m_isSet, so an explicit transparent color can be told
        // apart from an unset one, which also reads as transparent.
        switch (color.flag) {
            case Regular:
                m_color = android.graphics.Color.rgb(
                        color.red & 0xFF,
                        color.green & 0xFF,
                        color.blue & 0xFF);
                m_isSet = true;
                break;
            case Transparent:
                m_color = android.graphics.Color.TRANSPARENT;
                m_isSet = true;
                break;
            default:
                break;
        }
        return this;
    }
}
