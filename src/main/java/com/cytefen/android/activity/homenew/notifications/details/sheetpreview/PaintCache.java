package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.Nullable;

import com.cytefen.android.celldisplay.CellPaintCache;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the creation and reusing of all of the paint objects needed to draw a swimlane grid.
 */
final class PaintCache {
    /**
     * Paint pools come from m_cache, keyed by typeface, color, style, underline, strikethrough and
     * alignment.
     */
    @NotNull private final Resources m_resources;
    @NotNull private final CellPaintCache m_cache;
    @NotNull private final GridViewSettings m_gridViewSettings;

    // This is used to draw grid lines, which is a fixed color and width, so
    // it's okay to avoid the caching complexities and just cache it.
    final Paint gridLinePaint;

    /**
     * Creates a PaintCache.
     *
     * @param resources The resources.
     * @param gridViewSettings The grid view settings.
     */
    PaintCache(
            @NotNull Resources resources,
            @NotNull GridViewSettings gridViewSettings
    ) {
        m_resources = resources;
        m_cache = new CellPaintCache();
        m_gridViewSettings = gridViewSettings;
        // Built once with the fixed grid line color and width, so it never goes through m_cache.
        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setColor(gridViewSettings.gridLineColor);
        gridLinePaint.setStrokeWidth(gridViewSettings.gridLineStrokeWidth);
    }

    /**
     * Gets an Object pool of SizedTextPaint objects to be used to draw row headers.
     *
     * @return The object pool.
     */
    @NotNull
    ObjectPool<SizedTextPaint> getRowIndexTextPaintPool() {
        // Row indexes always use the default style's typeface in normal weight.
        String headerTypeface = CellStyleManager.getDefaultStyle().getServerTypeface();
        Typeface typeface = FontUtil.getTypeface(m_resources, headerTypeface, Typeface.NORMAL);
        int color = m_gridViewSettings.defaultHeaderTextColor;

        return m_cache.getTextPaintPool(typeface, color, Typeface.NORMAL, false, false, Paint.Align.LEFT);
    }

    /**
     * Gets an Object pool of SizedTextPaint objects to be used to draw column headers.
     *
     * @return The object pool.
     */
    @NotNull
    ObjectPool<SizedTextPaint> getColumnHeaderTextPaintPool(@Nullable PreviewColumn gridColumn) {
        int style = Typeface.NORMAL;
        // A null column or a non-primary one gets normal weight; only the primary column header is
        // bold.
        if (gridColumn != null && gridColumn.isPrimary()) {
            style = Typeface.BOLD;
        }

        String headerTypeface = CellStyleManager.getDefaultStyle().getServerTypeface();
        Typeface typeface = FontUtil.getTypeface(m_resources, headerTypeface, style);
        int textColor = m_gridViewSettings.defaultHeaderTextColor;

        return m_cache.getTextPaintPool(typeface, textColor, style, false, false, Paint.Align.LEFT);
    }

    /**
     * Gets an Object pool of SizedTextPaint objects to be used to draw a main grid cell.
     *
     * @param cell The cell from which to get the paint.
     * @param linkColor Whether to draw the text as a link.
     * @return The object pool.
     */
    @NotNull
    ObjectPool<SizedTextPaint> getMainCellTextPaintPool(@NotNull PreviewMainGridCell cell, boolean linkColor ) {
        int style = cell.getFontStyle();

        Typeface typeface = FontUtil.getTypeface(m_resources, cell.getServerTypeface(), style);

        // Link drawing overrides the cell: link color, always underlined, and never struck through
        // even if the cell asks for it.
        int textColor = linkColor ? m_gridViewSettings.linkColor : cell.getTextColor();
        final boolean isUnderline = linkColor || cell.isUnderlineText();
        final boolean isStrikeThru = !linkColor && cell.isStrikethroughText();

        return m_cache.getTextPaintPool(typeface, textColor, style, isUnderline, isStrikeThru, Paint.Align.LEFT);
    }

    /**
     *  получить текстовую заливку пула
     *
     * @param settings переданные настройки
     * @return выделенный пул
     */
    @NotNull
    ObjectPool<SizedTextPaint> getMainCellAvatarTextPaintPool(GridViewSettings settings) {
        // Avatars always use bold sans-serif, whatever the cell's own font.
        int style = Typeface.BOLD;

        Typeface typeface = FontUtil.getTypeface(m_resources, "sans-serif", style);
        int textColor = settings.avatarTextColor;

        // CENTER alignment means the x passed when drawing is the avatar's center, not its left
        // edge.
        return m_cache.getTextPaintPool(typeface, textColor, style, false, false, Paint.Align.CENTER);
    }
}
