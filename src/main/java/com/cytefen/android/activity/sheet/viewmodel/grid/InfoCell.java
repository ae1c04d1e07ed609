package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The model for an info cell.
 */

public class InfoCell extends CellViewModel {
    /**
     * Both styles are built up front, so the getters only pick one by m_isChanged without
     * formatting again.
     */
    public final CellStyleManager.Style m_changedStyle;
    public final CellStyleManager.Style m_style;
    public final boolean m_isChanged;
    public final boolean m_hasContent;

    @Override
    @Nonnull
    public Visitor accept(@Nonnull Visitor visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    @Nullable
    public String getText() {
        // Always an empty string, never null.
        return "";
    }

    public boolean hasContent() {
        return m_hasContent;
    }

    @Override
    @Nonnull
    public HorizontalAlign getHorizontalAlignment() {
        return m_isChanged
                   ? m_changedStyle.getHorizontalAlignment()
                   : m_style.getHorizontalAlignment();
    }

    @Nonnull
    public VerticalAlign getVerticalAlignment() {
        return m_isChanged
                   ? m_changedStyle.getVerticalAlignment()
                   : m_style.getVerticalAlignment();
    }

    public final int getBackgroundColor() {
        return m_isChanged
                   ? m_changedStyle.getBackgroundColor()
                   : m_style.getBackgroundColor();
    }

    /**
     * Constructor for the model that represents the info cell.
     *
     * @param cellStyleManager style manager to use for obtaining styles.
     * @param cellFormatter the cell formatter used for formatting the cell value accordingly.
     * @param changedItemFormat the format used for the changed item style.
     * @param hasContent whether this info cell has content or not.
     * @param isChangedItem whether the sheet item is a changed sheet item or not.
     */
    public InfoCell(@Nonnull CellStyleManager cellStyleManager,
                    @Nonnull CellFormatter cellFormatter,
                    @Nonnull String changedItemFormat,
                    boolean hasContent,
                    boolean isChangedItem) {

        // An empty value formatted with changedItemFormat yields only the changed style. Each
        // getDisplayValue read follows its own format call, and this order gives two different
        // styles from one formatter.
        cellFormatter.format("", changedItemFormat, null);

        DisplayValue dv = cellFormatter.getDisplayValue();

        CellStyleManager.Style changedStyle = cellStyleManager.obtainStyle(dv.textStyle, dv.textColor, dv.backgroundColor);
        // Both styles are forced to CENTER/MIDDLE, whatever the format says.
        m_changedStyle = cellStyleManager.obtainStyle(changedStyle, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);

        // An empty format yields the default, unchanged style.
        cellFormatter.format("", "", null);

        dv = cellFormatter.getDisplayValue();

        CellStyleManager.Style style = cellStyleManager.obtainStyle(dv.textStyle, dv.textColor, dv.backgroundColor);
        m_style = cellStyleManager.obtainStyle(style, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);

        m_isChanged = isChangedItem;
        m_hasContent = hasContent;
    }
}
