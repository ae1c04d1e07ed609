/*
 * Supplies the grid view's paints: a few solid-color Paint objects configured once from
 * GridViewSettings, and text paint pools fetched on each call from one CellPaintCache. Each
 * text-pool method resolves a typeface through FontUtil and picks a color from the settings or the
 * cell. It then passes typeface, color, style, underline, strikethrough and alignment to
 * CellPaintCache.getTextPaintPool. The fixed paints are returned as the same instances on every
 * call, so all callers share them.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ObjectPool
import com.cytefen.android.util.SizedTextPaint
import com.cytefen.android.ux.celldraw.CellPaintCache
import com.cytefen.android.ux.celldraw.CellStyleManager

/**
 * The constructor parameters are stored in the private fields declared below. The settings object
 * is read in init and again on every text-pool request.
 */
class GridPaintCache(_resources: Resources, _gridViewSettings: GridViewSettings) : PaintProvider {
    private val loadingImagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cache = CellPaintCache()

    private val _resources: Resources = _resources
    private val _gridViewSettings: GridViewSettings = _gridViewSettings

    private val _unselectedTokenPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _multiFreeListTokenPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val attachmentMarkerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val attachmentMarkerOverSelectionPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val unreadConversationMarkerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    override fun getLoadingImagePaint(): Paint {
        return loadingImagePaint
    }

    override fun getUnselectedTokenPaint(): Paint {
        return _unselectedTokenPaint
    }

    override fun getMultiFreeListTokenPaint(): Paint {
        return _multiFreeListTokenPaint
    }

    /**
     * This block runs after the property initializers above, so every Paint it touches already
     * exists. Colors are read from the settings only here, at construction.
     */
    init {
        loadingImagePaint.color = _gridViewSettings.imageLoadingBackgroundColor
        attachmentMarkerPaint.style = Paint.Style.FILL
        attachmentMarkerPaint.color = _gridViewSettings.attachmentTriangleColor
        attachmentMarkerOverSelectionPaint.style = Paint.Style.FILL
        attachmentMarkerOverSelectionPaint.color = _gridViewSettings.attachmentTriangleOverSelectionColor
        unreadConversationMarkerPaint.style = Paint.Style.FILL
        unreadConversationMarkerPaint.color = _gridViewSettings.unreadConversationDotColor
        _unselectedTokenPaint.color = _gridViewSettings.unselectedTokenColor
        _multiFreeListTokenPaint.color = _gridViewSettings.multiFreeListTokenColor
    }

    /**
     * A null view model gives normal weight and the default header color. Header text never gets
     * underline or strikethrough and is always left-aligned.
     */
    override fun getColumnHeaderTextPaintPool(columnViewModel: ColumnViewModel?): ObjectPool<SizedTextPaint> {
        // The primary column header is drawn in bold
        val columnFontStyle = if (columnViewModel != null && columnViewModel.isPrimary) Typeface.BOLD else Typeface.NORMAL
        // The column header uses the default style's server typeface, not any per-column font.
        val typeface = FontUtil.getTypeface(_resources, CellStyleManager.getDefaultStyle().serverTypeface, columnFontStyle)
        val columnTextColor =
            if (columnViewModel == null || !columnViewModel.isSelected) _gridViewSettings.defaultHeaderTextColor else _gridViewSettings.selectedHeaderTextColor
        return cache.getTextPaintPool(typeface, columnTextColor, columnFontStyle, false, false, Paint.Align.LEFT)
    }

    /**
     * Row index text always uses normal weight and the default style's font. Only its color
     * follows selection, and a null cell gets the default header color.
     */
    override fun getRowIndexTextPaintPool(rowIndexCell: RowIndexCell?): ObjectPool<SizedTextPaint> {
        val typeface = FontUtil.getTypeface(_resources, CellStyleManager.getDefaultStyle().serverTypeface, Typeface.NORMAL)
        val columnTextColor =
            if (rowIndexCell == null || !rowIndexCell.isSelected) _gridViewSettings.defaultHeaderTextColor else _gridViewSettings.selectedHeaderTextColor
        return cache.getTextPaintPool(typeface, columnTextColor, Typeface.NORMAL,  /*isUnderline*/
            false,  /*isStrikeThrough*/
            false, Paint.Align.LEFT)
    }

    /**
     * Link state takes over from the cell's own styling: link color, forced underline and no
     * strikethrough. For example, with isLink true and a struck-through cell, isUnderline is true
     * and isStrikeThrough is false.
     */
    override fun getMainCellTextPaintPool(mainGridCell: MainGridCell, isLink: Boolean): ObjectPool<SizedTextPaint> {
        val fontStyle = mainGridCell.fontStyle
        val typeface = FontUtil.getTypeface(_resources, mainGridCell.serverTypeface, fontStyle)
        val textColor = if (isLink) _gridViewSettings.linkColor else mainGridCell.textColor
        val isUnderline = isLink || mainGridCell.isUnderlineText
        val isStrikeThrough = !isLink && mainGridCell.isStrikethroughText
        return cache.getTextPaintPool(typeface, textColor, fontStyle, isUnderline, isStrikeThrough, Paint.Align.LEFT)
    }

    /**
     * Avatar text ignores cell styling: it is always bold sans-serif in the avatar color and
     * centered rather than left-aligned.
     */
    override fun getMainCellAvatarTextPaintPool(): ObjectPool<SizedTextPaint> {
        val typeface = FontUtil.getTypeface(_resources, "sans-serif", Typeface.BOLD)
        val textColor = _gridViewSettings.avatarTextColor
        val boldStyle = Typeface.BOLD
        return cache.getTextPaintPool(typeface, textColor, boldStyle,  /*isUnderline*/
            false,  /*isStrikeThrough*/
            false, Paint.Align.CENTER)
    }
}
