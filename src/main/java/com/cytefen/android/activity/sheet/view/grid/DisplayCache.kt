/*
 * Builds every Paint and source Bitmap the sheet grid draws with, once per construction, taking
 * colors, widths and sizes from GridViewSettings and images from app resources. The inner
 * ScaledCache keeps bitmaps resized to the current DrawScale. Its init() resets the symbol heights
 * and empties the message map, cacheSymbol() registers message symbols in that map at source size,
 * and rescale() then resizes every registered entry plus the caret, dropdown, locked and
 * column-description symbols. Message lookups fall back to the unscaled source when no scaled copy
 * exists, and every other resize falls back to the source bitmap when memory runs out.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import com.cytefen.android.R
import com.cytefen.android.util.CellDrawUtil
import com.cytefen.smsheet.DisplayValue

import gnu.trove.map.TIntObjectMap
import gnu.trove.map.hash.TIntObjectHashMap
import gnu.trove.procedure.TIntProcedure

/**
 * Every Paint is created and configured only in init, and the field references are fixed after
 * construction, so drawing code reuses the same Paint objects on every frame.
 */
class DisplayCache(resources: Resources, val displaySettings: GridViewSettings) {
    private val imageErrorBackgroundColor: Int
    val symbolTapTargetPadding: Float
    val gridLinePaint: Paint
    /**
     * Source message symbols keyed by integer; ScaledCache looks them up by DisplayValue.Message
     * ordinal, so the keys loaded by CellDrawUtil must match those ordinals.
     */
    private val _messageBitmaps: TIntObjectMap<Bitmap>
    private val _expandCaretOpen: Bitmap
    private val _expandCaretClosed: Bitmap
    private val _lockedSymbolBitmap: Bitmap
    private val _dropdownSymbol: Bitmap
    /**
     * Nullable because BitmapFactory.decodeResource returns null when a resource cannot be
     * decoded; ScaledCache asserts non-null with !! when it is created.
     */
    private val _columnUnselectedDescriptionSymbolBitmap: Bitmap?
    private val _columnSelectedDescriptionSymbolBitmap: Bitmap?
    val hiddenColumnPaint: Paint
    val gridLineHeaderPaint: Paint
    val gridLineHiddenRowPaint: Paint
    val dropTargetPaint: Paint
    val highlightPaint: Paint
    val highlightUndercoatPaint: Paint
    val disabledOverlayPaint: Paint
    val cellSelectionBorderPaint: Paint
    val cellSelectionReadOnlyBorderPaint: Paint
    val cellSelectionErrorBorderPaint: Paint
    val cellSelectionHeaderPaint: Paint
    val noSelectionHeaderPaint: Paint
    val headerSelectionHeaderPaint: Paint
    val headerSelectionReadOnlyPaint: Paint
    val headerSelectionCellBorderPaint: Paint
    val headerSelectionCellInsetPaint: Paint
    val cutFillPaint: Paint
    val cutLinePaint: Paint
    val selectedLockedSymbolPaint: Paint
    val resizeColumnPaint: Paint
    val resizeToHideColumnPaint: Paint
    val resizeIndicatorPaint: Paint

    init {
        imageErrorBackgroundColor = displaySettings.imageErrorBackgroundColor
        symbolTapTargetPadding = displaySettings.symbolTapTargetPadding.toFloat()
        gridLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        _messageBitmaps = CellDrawUtil.loadMessageBitmaps(resources)
        _expandCaretOpen = BitmapFactory.decodeResource(resources, R.drawable.ic_grid_row_collapse, null)
        _expandCaretClosed = BitmapFactory.decodeResource(resources, R.drawable.ic_grid_row_expand, null)
        _lockedSymbolBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_grid_cell_readonly, null)
        _dropdownSymbol = BitmapFactory.decodeResource(resources, R.drawable.ic_grid_chevron, null)
        _columnUnselectedDescriptionSymbolBitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.ic_grid_column_description, null)
        _columnSelectedDescriptionSymbolBitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.ic_grid_column_description_selected, null)
        gridLinePaint.color = displaySettings.gridLineColor
        gridLinePaint.strokeWidth = displaySettings.gridLineStrokeWidth.toFloat()
        hiddenColumnPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        hiddenColumnPaint.color = displaySettings.hiddenColumnIndicatorColor
        hiddenColumnPaint.style = Paint.Style.FILL
        gridLineHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gridLineHeaderPaint.color = displaySettings.gridLineHeaderColor
        gridLineHeaderPaint.strokeWidth = displaySettings.gridLineHeaderStrokeWidth.toFloat()
        gridLineHiddenRowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gridLineHiddenRowPaint.color = displaySettings.gridLineHiddenRowsColor
        gridLineHiddenRowPaint.strokeWidth = displaySettings.gridLineHiddenRowStrokeWidth.toFloat()
        dropTargetPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dropTargetPaint.color = displaySettings.gridLineDropRowColor
        dropTargetPaint.strokeWidth = displaySettings.gridLineDropRowStrokeWidth.toFloat()
        highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        highlightPaint.color = displaySettings.highlightColor
        highlightUndercoatPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        highlightUndercoatPaint.color = displaySettings.highlightUndercoatColor
        disabledOverlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        disabledOverlayPaint.color = displaySettings.disabledOverlayColor
        cellSelectionBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cellSelectionBorderPaint.style = Paint.Style.STROKE
        cellSelectionBorderPaint.color = displaySettings.cellSelectionBorderColor
        cellSelectionBorderPaint.strokeWidth = displaySettings.cellSelectionBorderStrokeWidth.toFloat()
        cellSelectionBorderPaint.strokeJoin = Paint.Join.MITER
        cellSelectionBorderPaint.strokeCap = Paint.Cap.SQUARE
        // The Paint copy constructor snapshots the border paint's stroke style, width, join and
        // cap as set just above, so these copies must come after that setup; only the color is
        // changed afterwards, and later edits to the base paint do not carry over.
        cellSelectionReadOnlyBorderPaint = Paint(cellSelectionBorderPaint)
        cellSelectionReadOnlyBorderPaint.color = displaySettings.cellSelectionReadOnlyBorderColor
        cellSelectionErrorBorderPaint = Paint(cellSelectionBorderPaint)
        cellSelectionErrorBorderPaint.color = displaySettings.cellSelectionErrorBorderColor
        cellSelectionHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cellSelectionHeaderPaint.color = displaySettings.cellSelectionHeaderColor
        noSelectionHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        noSelectionHeaderPaint.color = displaySettings.noSelectionHeaderColor
        headerSelectionHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        headerSelectionHeaderPaint.color = displaySettings.headerSelectionHeaderColor
        headerSelectionReadOnlyPaint = Paint(headerSelectionHeaderPaint)
        headerSelectionReadOnlyPaint.color = displaySettings.headerSelectionReadOnlyColor
        // An exact copy of the cell selection border, color included; the inset paint below is
        // copied from it and then given its own color and stroke width from settings.
        headerSelectionCellBorderPaint = Paint(cellSelectionBorderPaint)
        headerSelectionCellInsetPaint = Paint(headerSelectionCellBorderPaint)
        headerSelectionCellInsetPaint.color = displaySettings.headerSelectionCellInsetColor
        headerSelectionCellInsetPaint.strokeWidth = displaySettings.headerSelectionCellInsetWidth.toFloat()
        // Created without ANTI_ALIAS_FLAG, unlike the other fill paints here.
        cutFillPaint = Paint()
        cutFillPaint.color = displaySettings.cutColor
        cutLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cutLinePaint.style = Paint.Style.STROKE
        cutLinePaint.color = displaySettings.gridLineCutRowColor
        cutLinePaint.strokeWidth = displaySettings.gridLineCutRowStrokeWidth.toFloat()
        cutLinePaint.strokeJoin = Paint.Join.ROUND
        cutLinePaint.strokeCap = Paint.Cap.SQUARE
        // Dash lengths alternate on and off as listed in the settings array, with phase 0 so the
        // pattern starts at the beginning of each path.
        cutLinePaint.pathEffect = DashPathEffect(displaySettings.gridLineCutRowDashPattern, 0f)
        selectedLockedSymbolPaint = Paint()
        // SRC_IN keeps each source pixel's alpha and replaces its color with white, so the locked
        // symbol is drawn as a white silhouette.
        selectedLockedSymbolPaint.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        resizeColumnPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resizeColumnPaint.color = displaySettings.resizeColumnColor
        resizeColumnPaint.style = Paint.Style.FILL
        resizeToHideColumnPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resizeToHideColumnPaint.color = displaySettings.resizeToHideColumnColor
        resizeToHideColumnPaint.style = Paint.Style.FILL
        resizeIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resizeIndicatorPaint.style = Paint.Style.STROKE
        // The resize indicator outline uses the default background color and the same stroke width
        // as the cell selection border.
        resizeIndicatorPaint.color = displaySettings.defaultBackgroundColor
        resizeIndicatorPaint.strokeWidth = displaySettings.cellSelectionBorderStrokeWidth.toFloat()
    }

    /**
     * Holds per-scale copies of the symbols and, as an inner class, reads the outer source bitmaps
     * and displaySettings directly. Call init() before cacheSymbol() and rescale(), since init()
     * empties the message map and sets the symbolHeight that rescale() depends on.
     */
    inner class ScaledCache : SymbolScaledCache {
        /**
         * Values may be null: a null entry marks a symbol whose scaled copy was skipped for size
         * or memory, and getMessageBitmap then returns the source bitmap.
         */
        private val _scaledMessageBitmaps: TIntObjectMap<Bitmap?> = TIntObjectHashMap()
        private val _rescaleBitmapProcedure = RescaleBitmapProcedure()
        /**
         * Logical height, zero until init(); the rescale procedure converts it to pixels through
         * DrawScale.
         */
        private var symbolHeight: Float = 0f

        private var symbolCellHeight = 0f

        override fun getSymbolHeight() = symbolHeight

        override fun getSymbolCellHeight() = symbolCellHeight

        var expandCaretOpen: Bitmap? = null
            private set
        var expandCaretClosed: Bitmap? = null
            private set
        var closeCaretDesiredWidth = 0
            private set
        var closeCaretDesiredHeight = 0
            private set
        var openCaretDesiredWidth = 0
            private set
        var openCaretDesiredHeight = 0
            private set

        var lockedSymbolDesiredHeight = 0
            private set
        var lockedSymbolDesiredWidth = 0
            private set
        var lockedSymbol: Bitmap? = null
            private set

        var dropdownSymbol: Bitmap? = null
            private set
        var dropdownSymbolDesiredHeight = 0
            private set
        var dropdownSymbolDesiredWidth = 0
            private set

        var columnDescriptionSymbolDesiredHeight = 0
            private set
        var columnDescriptionSymbolDesiredWidth = 0
            private set
        var columnIconsHorizontalPadding = 0
            private set
        /**
         * The !! runs when a ScaledCache is constructed, so a failed decode throws there; until
         * rescale() runs, these hold the unscaled source.
         */
        var columnUnselectedDescriptionSymbol: Bitmap = _columnUnselectedDescriptionSymbolBitmap!!
            private set
        var columnSelectedDescriptionSymbol: Bitmap = _columnSelectedDescriptionSymbolBitmap!!
            private set

        private inner class RescaleBitmapProcedure : TIntProcedure {
            private var _drawScale: DrawScale? = null
            /**
             * Pixel budget: a scaled message bitmap is built only when its height stays below this
             * value divided by its width, using integer division.
             */
            private val THRESHOLD_SIZE = 65536 // increasing this value allows longer images to be rendered without resize, but is more memory intense

            internal fun setDrawScale(scale: DrawScale?) {
                _drawScale = scale
            }

            /**
             * Called once per key by forEachKey, and returning true keeps the iteration going.
             * Example: a 48x24 source with a physical symbol height of 36 keeps its aspect ratio,
             * giving width round(48 * 36 / 24) = 72; since 65536 / 72 = 910 and 36 < 910, a 72x36
             * copy is stored.
             */
            override fun execute(`object`: Int): Boolean {
                val bitmap: Bitmap = _messageBitmaps[`object`]
                val width = bitmap.width
                val height = bitmap.height
                // setDrawScale must be called before the iteration; without it this throws.
                val drawScale = _drawScale ?: throw NullPointerException()
                val symbolPhysicalHeight = drawScale.logicalToPhysical(this@ScaledCache.symbolHeight)
                val symbolPhysicalWidth = Math.round(width * (symbolPhysicalHeight / height))
                var scaledBitmap: Bitmap? = null
                val roundedPhysicalHeight = Math.round(symbolPhysicalHeight)
                // Example: a width of 200 gives 65536 / 200 = 327 under integer division, so
                // heights up to 326 are scaled, while 327 or more store null and leave the source
                // bitmap to be drawn.
                if (roundedPhysicalHeight < THRESHOLD_SIZE / symbolPhysicalWidth) {
                    try {
                        // filter=false copies the nearest pixels instead of applying bilinear
                        // filtering.
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, symbolPhysicalWidth, roundedPhysicalHeight, false)
                    } catch (e: OutOfMemoryError) {
                    }
                }
                // Replaces the value for a key already in the map; the size check or an
                // OutOfMemoryError leaves null here.
                _scaledMessageBitmaps.put(`object`, scaledBitmap)
                return true
            }
        }

        /**
         * Only keys registered by cacheSymbol since the last init() are rescaled. The dropdown
         * symbol follows gridScale, the locked and description symbols follow rowHeaderScale, and
         * the caret size comes from logicalToPhysical.
         */
        override fun rescale(drawScale: DrawScale) {
            val scale = drawScale.gridScale
            _rescaleBitmapProcedure.setDrawScale(drawScale)
            _scaledMessageBitmaps.forEachKey(_rescaleBitmapProcedure)

            rescaleCaret(drawScale)
            rescaleDropdownSymbol(scale)
            rescaleLockedSymbol(drawScale)
            rescaleColumnDescriptionSymbols(drawScale)
        }

        private fun rescaleLockedSymbol(drawScale: DrawScale) {
            // toInt() truncates: a setting of 15 at scale 1.3 gives 19, not 20.
            lockedSymbolDesiredHeight = (displaySettings.lockedSymbolHeight * drawScale.rowHeaderScale).toInt()
            lockedSymbolDesiredWidth = (displaySettings.lockedSymbolWidth * drawScale.rowHeaderScale).toInt()

            try {
                lockedSymbol = Bitmap.createScaledBitmap(_lockedSymbolBitmap, lockedSymbolDesiredWidth, lockedSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                // On OutOfMemoryError the source bitmap is kept, so its pixel size can differ from
                // the desired size fields, which still hold the target.
                lockedSymbol = _lockedSymbolBitmap
            }
        }

        private fun rescaleDropdownSymbol(scale: Float) {
            dropdownSymbolDesiredHeight = (displaySettings.dropdownSymbolHeight * scale).toInt()
            dropdownSymbolDesiredWidth = (displaySettings.dropdownSymbolWidth * scale).toInt()

            try {
                dropdownSymbol = Bitmap.createScaledBitmap(_dropdownSymbol, dropdownSymbolDesiredWidth, dropdownSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                dropdownSymbol = _dropdownSymbol
            }
        }

        private fun rescaleColumnDescriptionSymbols(drawScale: DrawScale) {
            columnDescriptionSymbolDesiredHeight = (displaySettings.columnDescriptionSymbolHeight * drawScale.rowHeaderScale).toInt()
            columnDescriptionSymbolDesiredWidth = (displaySettings.columnDescriptionSymbolWidth * drawScale.rowHeaderScale).toInt()
            // The margin is scaled by the same header scale as the icons, so spacing stays in
            // proportion to them.
            columnIconsHorizontalPadding = (displaySettings.columnIconsHorizontalMargin * drawScale.rowHeaderScale).toInt()

            try {
                // Each description symbol has its own try, so a failed allocation for one does not
                // stop the other from being scaled.
                columnSelectedDescriptionSymbol = Bitmap.createScaledBitmap(_columnSelectedDescriptionSymbolBitmap, columnDescriptionSymbolDesiredWidth, columnDescriptionSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                columnSelectedDescriptionSymbol = _columnSelectedDescriptionSymbolBitmap!!
            }

            try {
                columnUnselectedDescriptionSymbol = Bitmap.createScaledBitmap(_columnUnselectedDescriptionSymbolBitmap, columnDescriptionSymbolDesiredWidth, columnDescriptionSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                columnUnselectedDescriptionSymbol = _columnUnselectedDescriptionSymbolBitmap!!
            }
        }

        private fun rescaleCaret(drawScale: DrawScale) {
            // The carets are square. One side length, the expand/collapse offset converted to
            // pixels and rounded, serves as both width and height of both carets.
            openCaretDesiredWidth = Math.round(drawScale.logicalToPhysical(displaySettings.expandCollapseCaretOffset))
            openCaretDesiredHeight = openCaretDesiredWidth
            closeCaretDesiredWidth = openCaretDesiredWidth
            closeCaretDesiredHeight = openCaretDesiredWidth

            expandCaretOpen = scaleBitmap(_expandCaretOpen, openCaretDesiredWidth, openCaretDesiredHeight)
            expandCaretClosed = scaleBitmap(_expandCaretClosed, closeCaretDesiredWidth, closeCaretDesiredHeight)
        }

        /**
         * Clears the scaled message entries, so cacheSymbol must be called again before rescale()
         * for them. Example: a cell height of 20 with bottom padding 3 and top padding 2 gives a
         * symbolHeight of 15 logical units.
         */
        override fun init() {
            _scaledMessageBitmaps.clear()
            symbolCellHeight = displaySettings.symbolCellHeight
            symbolHeight = symbolCellHeight - displaySettings.symbolCellBottomPadding - displaySettings.symbolCellTopPadding
        }

        override fun cacheSymbol(message: DisplayValue.Message) {
            // Messages with no source bitmap are skipped; registered ones hold the source at its
            // own size until the next rescale().
            val bitmap = _messageBitmaps.get(message.ordinal)
            bitmap?.let {
                _scaledMessageBitmaps.put(message.ordinal, it)
            }
        }

        override fun getMessageBitmap(message: DisplayValue.Message): Bitmap? {
            // Falls back to the source when the message was never registered or its scaled entry
            // is null; returns null only when no source exists for that ordinal.
            return _scaledMessageBitmaps[message.ordinal] ?: _messageBitmaps[message.ordinal]
        }

        /**
         * Uses the same out-of-memory fallback as the other rescale methods, returning the input
         * bitmap unchanged.
         */
        private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            var scaledBitmap: Bitmap

            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            } catch (e: OutOfMemoryError) {
                scaledBitmap = bitmap
            }

            return scaledBitmap
        }
    }
}
