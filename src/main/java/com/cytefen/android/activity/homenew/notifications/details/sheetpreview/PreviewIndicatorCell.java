/*
 * Builds two centered styles in the constructor and picks one on every alignment and background
 * query, according to the changed flag set at construction. The changed style comes from
 * formatting an empty value with the given color. The blank style comes from formatting it with an
 * empty color. The formatter is used statefully: each format call is followed at once by
 * getDisplayValue, so each format/read pair must stay together and in order.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.celldisplay.CellFormatter;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

import org.jetbrains.annotations.NotNull;

abstract class PreviewIndicatorCell extends PreviewCell {

    @NotNull
    private final CellStyleManager.Style m_changedStyle;

    @NotNull
    private final CellStyleManager.Style m_style;

    private boolean m_isChanged;

    public HorizontalAlign getHorizontalAlignment() {
        CellStyleManager.Style style = m_isChanged ? m_changedStyle : m_style;
        return style.getHorizontalAlignment();
    }

    public VerticalAlign getVerticalAlignment() {
        CellStyleManager.Style style = m_isChanged ? m_changedStyle : m_style;
        return style.getVerticalAlignment();
    }

    public final int getBackgroundColor() {
        CellStyleManager.Style style = m_isChanged ? m_changedStyle : m_style;
        return style.getBackgroundColor();
    }

    /**
     * The formatter is called twice, and the second call leaves it holding the blank style's
     * display value. Any display value it held before this constructor ran is overwritten.
     */
    PreviewIndicatorCell(CellStyleManager styleManager, CellFormatter formatter, String color, boolean isChanged) {
        // modified cell style
        formatter.format("", color, null);
        DisplayValue displayValue = formatter.getDisplayValue();
        CellStyleManager.Style style = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);
        // The first obtainStyle call carries only text style and colors, so this second call
        // derives a version forced to center and middle alignment.
        m_changedStyle = styleManager.obtainStyle(style, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);

        // blank cell style
        formatter.format("", "", null);
        displayValue = formatter.getDisplayValue();
        style = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);
        // Built the same way as the changed style, so the two styles differ only in what the
        // formatter produced for the color argument.
        m_style = styleManager.obtainStyle(style, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);

        m_isChanged = isChanged;
    }
}
