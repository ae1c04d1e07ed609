/*
 * Converts between color integers and HTML or CSS color text. Names are looked up through an
 * HtmlColorMapping, which searches its maps in order. Android uses only s_colorNameMap, while Css
 * checks s_cssColorMap first, so a few shared names get their CSS values, such as grey as
 * 0xFF808080 instead of 0xFF888888. Text starting with '#' is parsed as three or six hex digits.
 */
package com.cytefen.android.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ColorUtil {

    public enum HtmlColorMapping {
        Android(s_colorNameMap),
        Css(s_cssColorMap, s_colorNameMap);

        public final Map<String, Integer>[] m_maps;

        @SafeVarargs
        HtmlColorMapping(Map<String, Integer>... maps) {
            m_maps = maps;
        }

        /**
         * Returns the match from the first map that has the key, or null if no map has it; all
         * keys are lower case.
         */
        public Integer get(String key) {
            for (Map<String, Integer> map : m_maps) {
                Integer color = map.get(key);
                if (color != null) {
                    return color;
                }
            }
            return null;
        }
    }

    public final static Map<String, Integer> s_colorNameMap = new HashMap<String, Integer>() {
        {
            put("black", 0xFF000000);
            put("darkgray", 0xFF444444);
            put("gray", 0xFF888888);
            put("lightgray", 0xFFCCCCCC);
            put("white", 0xFFFFFFFF);
            put("red", 0xFFFF0000);
            put("green", 0xFF00FF00);
            put("blue", 0xFF0000FF);
            put("yellow", 0xFFFFFF00);
            put("cyan", 0xFF00FFFF);
            put("magenta", 0xFFFF00FF);
            put("aqua", 0xFF00FFFF);
            put("fuchsia", 0xFFFF00FF);
            put("darkgrey", 0xFF444444);
            put("grey", 0xFF888888);
            put("lightgrey", 0xFFCCCCCC);
            put("lime", 0xFF00FF00);
            put("maroon", 0xFF800000);
            put("navy", 0xFF000080);
            put("olive", 0xFF808000);
            put("purple", 0xFF800080);
            put("silver", 0xFFC0C0C0);
            put("teal", 0xFF008080);
        }
    };

    public final static Map<String, Integer> s_cssColorMap = new HashMap<String, Integer>() {
        {
            put("darkgray", 0xFFA9A9A9);
            put("darkgrey", 0xFFA9A9A9);
            put("green", 0xFF008000);
            put("grey", 0xFF808080);
            put("lightgray", 0xFFD3D3D3);
            put("lightgrey", 0xFFD3D3D3);
        }
    };

    /**
     * Drops alpha and formats the low 24 bits as six lowercase hex digits: 0xFF00FF80 gives
     * #00ff80.
     */
    public static String getHtmlFormattedColor(long color) {
        return String.format("#%06x", color & 0xFFFFFFL);
    }

    public static Integer getHtmlColor(String alphaColor, HtmlColorMapping mapping, Integer defaultColor) {
        Integer color;
        if (alphaColor == null || alphaColor.isEmpty()) {
            return defaultColor;
        }

        // '#' prefix means a numeric color, anything else is looked up by name
        if ('#' == alphaColor.charAt(0)) {
            color = parseCSSNumericColor(alphaColor, 1, alphaColor.length(), defaultColor);
        } else {
            // Locale.US keeps the lower-casing independent of the device locale.
            alphaColor = alphaColor.toLowerCase(Locale.US);
            Integer result = mapping.get(alphaColor);
            color = result != null ? result : defaultColor;
        }
        return color;
    }

    public static boolean isColorDark(int color) {
        return isColorDark(color, 165);
    }

    public static boolean isColorDark(int color, int thresholdValue) {
        // Weighted brightness of the 0-255 channels, with alpha ignored. Pure green scores about
        // 182, so it is not dark at the default threshold of 165; pure red scores about 54, so it
        // is dark.
        return Color.red(color) * 0.2126 + Color.green(color) * 0.7152 + Color.blue(color) * 0.0722 <= thresholdValue;
    }

    /**
     * Parses the characters from index up to limit. Any length other than 3 or 6, or any non-hex
     * character, gives defaultColor.
     */
    public static Integer parseCSSNumericColor(CharSequence string, int index, int limit, Integer defaultColor) {

        boolean threeDigits;
        int n = 0;
        switch (limit - index) {
            case 3:
                threeDigits = true;
                break;
            case 6:
                threeDigits = false;
                break;
            default:
                return defaultColor;
        }

        for (int i = index; i < limit; ++i) {
            int b;
            int c = string.charAt(i);
            if (c >= '0' && c <= '9') {
                b = c - '0';
            } else if (c >= 'a' && c <= 'f') {
                b = c - 'a' + 10;
            } else if (c >= 'A' && c <= 'F') {
                b = c - 'A' + 10;
            } else {
                return defaultColor;
            }
            // in the short form each digit is doubled
            if (threeDigits) { n <<= 4; n |= b; }
            // Example: f80 builds ff, then ff88, then ff8800, and the result is made opaque as
            // 0xFFFF8800.
            n <<= 4; n |= b;
        }
        return 0xff000000 | n;
    }
}
