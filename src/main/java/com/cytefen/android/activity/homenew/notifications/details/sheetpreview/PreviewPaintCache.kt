/*
 * Gives the preview grid's drawing code the Paint objects it asks for through PaintProvider, using
 * colors and sizes from a GridPreviewSettings. The fixed paints for loading images, grid lines and
 * multi free list tokens are built once in init and the same instances are returned on each call.
 * Text paints come from a CellPaintCache, which hands out a pool keyed by typeface, color, style,
 * underline, strikethrough and alignment, so cells with matching styling share a pool.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import com.cytefen.android.activity.sheet.view.grid.PaintProvider
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell
import com.cytefen.android.celldisplay.CellPaintCache
import com.cytefen.android.celldisplay.CellStyleManager
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ObjectPool
import com.cytefen.android.util.SizedTextPaint

/**
 * Typeface family used only for avatar initials.
 */
private const val SHEET_TYPEFACE = "sans-serif"

class PreviewPaintCache(private val _resources: Resources, private val _previewSettings: GridPreviewSettings) : PaintProvider {
    val gridLinePaint: Paint
    private val _cache: CellPaintCache
    private val _loadingImagePaint: Paint
    private val _multiFreeListTokenPaint: Paint

    /**
     * Colors and stroke width are copied from the settings here, so each getter returns the same
     * configured Paint.
     */
    init {
        _cache = CellPaintCache()
        _loadingImagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        _loadingImagePaint.color = _previewSettings.imageLoadingBackgroundColor
        gridLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gridLinePaint.color = _previewSettings.gridLineColor
        gridLinePaint.strokeWidth = _previewSettings.gridLineStrokeWidth.toFloat()
        _multiFreeListTokenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        _multiFreeListTokenPaint.color = _previewSettings.multiFreeListTokenColor
    }

    /**
     * The row index cell is ignored: every row index uses the default style's typeface, normal
     * weight, header text color and left alignment.
     */
    override fun getRowIndexTextPaintPool(rowIndexCell: RowIndexCell?): ObjectPool<SizedTextPaint> {
        val font = FontUtil.getTypeface(_resources, CellStyleManager.getDefaultStyle().serverTypeface, Typeface.NORMAL)
        return _cache.getTextPaintPool(font, _previewSettings.defaultHeaderTextColor, Typeface.NORMAL, false, false, Paint.Align.LEFT)
    }

    /**
     * This preview never supplies an unselected token paint; any caller asking for one gets an
     * IllegalAccessError.
     */
    override fun getUnselectedTokenPaint(): Paint {
        throw IllegalAccessError()
    }

    override fun getMultiFreeListTokenPaint(): Paint {
        return _multiFreeListTokenPaint
    }

    override fun getColumnHeaderTextPaintPool(columnViewModel: ColumnViewModel?): ObjectPool<SizedTextPaint> {
        // Only a primary column is bold; a null column model or any other column gets normal
        // weight.
        val isBold = columnViewModel != null && columnViewModel.isPrimary
        val font = FontUtil.getTypeface(_resources, CellStyleManager.getDefaultStyle().serverTypeface, if (isBold) Typeface.BOLD else Typeface.NORMAL)
        return _cache.getTextPaintPool(font, _previewSettings.defaultHeaderTextColor, if (isBold) Typeface.BOLD else Typeface.NORMAL, false, false, Paint.Align.LEFT)
    }

    override fun getMainCellTextPaintPool(mainGridCell: MainGridCell, isLink: Boolean): ObjectPool<SizedTextPaint> {
        val style = mainGridCell.fontStyle
        val font = FontUtil.getTypeface(_resources, mainGridCell.serverTypeface, style)
        // A link overrides the cell's color, is always underlined and never struck through: a
        // linked cell marked strikethrough gets underline true and strikethrough false.
        val color = if (isLink) _previewSettings.linkColor else mainGridCell.textColor
        return _cache.getTextPaintPool(font, color, style, isLink || mainGridCell.isUnderlineText, !isLink && mainGridCell.isStrikethroughText, Paint.Align.LEFT)
    }

    override fun getMainCellAvatarTextPaintPool(): ObjectPool<SizedTextPaint> {
        // Avatar initials are bold and centered, in the avatar text color from the settings.
        val font = FontUtil.getTypeface(_resources, SHEET_TYPEFACE, Typeface.BOLD)
        return _cache.getTextPaintPool(font, _previewSettings.avatarTextColor, Typeface.BOLD, false, false, Paint.Align.CENTER)
    }

    override fun getLoadingImagePaint(): Paint {
        return _loadingImagePaint
    }
}
