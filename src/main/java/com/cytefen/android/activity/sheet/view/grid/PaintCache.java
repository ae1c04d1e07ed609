/*
 * Chooses text paint pools for column headers, row indexes, main cells and avatar initials in the
 * grid. Each method derives a typeface, color, font style, underline and strikethrough flags and
 * alignment from the cell or column state and the GridViewSettings, then fetches the pool keyed by
 * those values from its CellPaintCache. Every pool uses left alignment except avatar text, which
 * is centered. A null column or row falls back to the normal style and the default header color.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.celldisplay.CellPaintCache;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;

import org.jetbrains.annotations.NotNull;

/**
 * Used for caching paint objects.
 */
final class PaintCache
{
    /**
     * Owned by this instance and created in the constructor; pools are looked up here, not in a
     * shared static cache.
     */
    private final CellPaintCache m_cache;
    private final Resources m_resources;

    PaintCache(Resources resources)
    {
        m_resources = resources;
        m_cache = new CellPaintCache();
    }

    @NotNull
    ObjectPool<SizedTextPaint> getColumnHeaderTextPaintPool(@Nullable ColumnViewModel column, GridViewSettings settings) {
        // Only a primary column gets bold header text; a null column is treated as a plain,
        // unselected one.
        final int fontStyle = column != null && column.isPrimary() ? Typeface.BOLD : Typeface.NORMAL;
        final Typeface typeface = FontUtil.getTypeface(m_resources, CellStyleManager.getDefaultStyle().getServerTypeface(), fontStyle);

        @ColorInt final int textColor = column != null && column.isSelected() ? settings.getSelectedHeaderTextColor() : settings.getDefaultHeaderTextColor();

        return m_cache.getTextPaintPool(typeface, textColor, fontStyle, false, false, Paint.Align.LEFT);
    }

    @NotNull
    ObjectPool<SizedTextPaint> getRowIndexTextPaintPool(@Nullable RowIndexCell row, GridViewSettings settings) {
        final Typeface typeface = FontUtil.getTypeface(m_resources, CellStyleManager.getDefaultStyle().getServerTypeface(), Typeface.NORMAL);

        @ColorInt final int textColor;
        // Selection is checked first, so a selected row that is not actionable still gets the
        // selected header color.
        if (row != null) {
            if (row.isSelected())
                textColor = settings.getSelectedHeaderTextColor();
            else if (!row.isActionable())
                textColor = settings.getNonActionableTextColor();
            else
                textColor = settings.getDefaultHeaderTextColor();
        } else {
            textColor = settings.getDefaultHeaderTextColor();
        }
        return m_cache.getTextPaintPool(typeface, textColor, Typeface.NORMAL, false, false, Paint.Align.LEFT);
    }

    @NotNull
    ObjectPool<SizedTextPaint> getMainCellTextPaintPool(@NotNull MainGridCell mainCell, boolean isActiveLink, GridViewSettings settings) {
        final int fontStyle = mainCell.getFontStyle();
        final Typeface typeface = FontUtil.getTypeface(m_resources, mainCell.getServerTypeface(), fontStyle);

        // An active link replaces the cell's color and forces underline, and also turns
        // strikethrough off: a struck-through cell shown as an active link gets underline true and
        // strikethrough false.
        @ColorInt final int textColor = isActiveLink ? settings.getLinkColor() : mainCell.getTextColor();
        final boolean isUnderline = isActiveLink || mainCell.isUnderlineText();
        final boolean isStrikethrough = !isActiveLink && mainCell.isStrikethroughText();

        return m_cache.getTextPaintPool(typeface, textColor, fontStyle, isUnderline, isStrikethrough, Paint.Align.LEFT);
    }

    @NotNull
    ObjectPool<SizedTextPaint> getMainCellAvatarTextPaintPool(GridViewSettings settings) {
        // Avatar text ignores the cell's own style and always uses the sans-serif family in bold
        // with centered alignment.
        final Typeface typeface = FontUtil.getTypeface(m_resources, "sans-serif", Typeface.BOLD);
        @ColorInt final int textColor = settings.getAvatarTextColor();
        return m_cache.getTextPaintPool(typeface, textColor, Typeface.BOLD, false, false, Paint.Align.CENTER);
    }
}
