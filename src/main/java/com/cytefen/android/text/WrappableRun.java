/*
 * Drawable run over a CharArrayAccessor that can be rebuilt from new text, split by index range,
 * measured into a width buffer and trimmed of whitespace at either end.
 */
package com.cytefen.android.text;

public interface WrappableRun
    extends DrawableRun
{
    WrappableRun newInstance(CharArrayAccessor text);

    CharArrayAccessor getText();

    WrappableRun breakInTwo(int startIndex, int endIndex);

    int getTextWidths(WrappedTextStyle textStyle, float[] buffer);

    boolean truncateRightWhitespaceBackwards(WrappedTextStyle textStyle);

    boolean truncateLeftWhitespaceForward(WrappedTextStyle textStyle);
}
