package com.cytefen.android.model.widgets;

public enum LineStyle {
    NONE,
    SOLID;

    /**
     * Case-insensitive match on the constant name; an unknown name gives NONE.
     */
    static LineStyle instanceOf(String str) {
        try {
            return LineStyle.valueOf(str.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}
