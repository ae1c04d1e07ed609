/*
 * Supplies paints to preview grid drawing through PaintProvider, taking colours and sizes from
 * GridPreviewSettings. The loading image, multi free list token and grid line paints are created
 * once, anti-aliased, and coloured in init. Each text request builds a typeface and asks a private
 * CellPaintCache for a pool matching the typeface, colour, style, underline, strikethrough and
 * alignment.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import com.cytefen.android.activity.sheet.view.grid.PaintProvider
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ObjectPool
import com.cytefen.android.util.SizedTextPaint
import com.cytefen.android.ux.celldraw.CellPaintCache
import com.cytefen.android.ux.celldraw.CellStyleManager

internal class PreviewPaintCache(private val _resources: Resources, private val _previewSettings: GridPreviewSettings) : PaintProvider {
    private val _loadingImagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _multiFreeListTokenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val gridLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cache = CellPaintCache()

    init {
        _loadingImagePaint.color = _previewSettings.imageLoadingBackgroundColor
        gridLinePaint.color = _previewSettings.gridLineColor
        gridLinePaint.strokeWidth = _previewSettings.gridLineStrokeWidth.toFloat()
        _multiFreeListTokenPaint.color = _previewSettings.multiFreeListTokenColor
    }

    /**
     * Any request for this paint ends in an IllegalAccessError, which is an Error rather than an
     * Exception, so a catch of Exception does not stop it.
     */
    override fun getUnselectedTokenPaint(): Paint {
        // Unselected tokens are not supported in the preview
        throw IllegalAccessError()
    }

    override fun getMultiFreeListTokenPaint() = _multiFreeListTokenPaint

    override fun getLoadingImagePaint() = _loadingImagePaint

    /**
     * The row index cell argument is ignored. Every row index draws in the default style typeface
     * with style 0, no underline or strikethrough, the header text colour and left alignment.
     */
    override fun getRowIndexTextPaintPool(rowIndexCell: RowIndexCell?): ObjectPool<SizedTextPaint> {
        val typeface = FontUtil.getTypeface(_resources, CellStyleManager.getDefaultStyle().getServerTypeface(), 0)
        return cache.getTextPaintPool(
                typeface,
                _previewSettings.defaultHeaderTextColor,
                0,
                false,
                false,
                Paint.Align.LEFT)
    }

    override fun getColumnHeaderTextPaintPool(columnViewModel: ColumnViewModel?): ObjectPool<SizedTextPaint> {
        // Bold applies only to a non-null primary column; a null view model falls back to normal.
        val fontStyle = if (columnViewModel != null && columnViewModel.isPrimary) Typeface.BOLD else Typeface.NORMAL
        val typeface = FontUtil.getTypeface(_resources, CellStyleManager.getDefaultStyle().getServerTypeface(), fontStyle)
        return cache.getTextPaintPool(
                typeface,
                _previewSettings.defaultHeaderTextColor,
                fontStyle,
                false,
                false,
                Paint.Align.LEFT)
    }

    override fun getMainCellTextPaintPool(mainGridCell: MainGridCell, isLink: Boolean): ObjectPool<SizedTextPaint> {
        val fontStyle = mainGridCell.fontStyle
        val typeface = FontUtil.getTypeface(_resources, mainGridCell.serverTypeface, fontStyle)
        // A link overrides the cell's own styling. It takes the link colour, is always underlined
        // and is never struck through, so a struck-through cell drawn as a link gives underline
        // true and strikethrough false.
        val color = if (isLink) _previewSettings.linkColor else mainGridCell.textColor
        val underline = isLink || mainGridCell.isUnderlineText
        val strikethrough = !isLink && mainGridCell.isStrikethroughText
        return cache.getTextPaintPool(typeface, color, fontStyle, underline, strikethrough, Paint.Align.LEFT)
    }

    override fun getMainCellAvatarTextPaintPool(): ObjectPool<SizedTextPaint> {
        // Avatar text is always bold sans-serif in the avatar text colour and centred, whatever
        // the cell's own styling.
        val typeface = FontUtil.getTypeface(_resources, "sans-serif", Typeface.BOLD)
        return cache.getTextPaintPool(
                typeface,
                _previewSettings.avatarTextColor,
                Typeface.BOLD,
                false,
                false,
                Paint.Align.CENTER)
    }
}
