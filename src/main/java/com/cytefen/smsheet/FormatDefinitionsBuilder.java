package com.cytefen.smsheet;

/**
 * Collects the server's format definitions (the tables that a cell format's indices point into)
 * and installs them in the native engine on save.
 */
public final class FormatDefinitionsBuilder extends NativeObject {

    public FormatDefinitionsBuilder() {
        super(construct());
    }

    /** The font size of the installed default format, in points. */
    public static native int getDefaultFontSize();

    public native void setDefaults(String defaults);

    public native void setDefaultFormat(String format);

    public native void addFont(String name, boolean isSansSerif);

    public native void addFontSize(int size);

    public native void addBold(String value);

    public native void addItalic(String value);

    public native void addUnderline(String value);

    public native void addStrikethrough(String value);

    public native void addHorizontalAlign(String value);

    public native void addVerticalAlign(String value);

    public native void addColor(String value);

    public native void addCurrency(String code, String symbol);

    public native void addDecimalCount(int value);

    public native void addThousandsSeparator(String value);

    public native void addNumberFormat(String value);

    public native void addTextWrap(String value);

    public native void save();

    @Override
    public native void destroy();

    private static native long construct();
}
