/*
 * Builds the grid's drawing resources once from the resources and the view settings: the Paint
 * objects for lines, selection, cut and resize, and the unscaled symbol and message bitmaps. The
 * inner ScaledCache keeps copies of those bitmaps resized for the current DrawScale. On that
 * cache, init() sets the symbol height and empties the message map, and cacheSymbol() adds message
 * ordinals to it. rescale() then replaces every added entry and every symbol with a copy sized for
 * the new scale. Whenever memory runs out, the cache falls back to the unscaled bitmap.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.cytefen.android.R
import com.cytefen.android.logger.Logger
import com.cytefen.android.ux.celldraw.CellDrawUtil
import com.cytefen.smsheet.DisplayValue
import gnu.trove.map.TIntObjectMap
import gnu.trove.map.hash.TIntObjectHashMap
import gnu.trove.procedure.TIntProcedure

/**
 * Every field is built during construction. Each getDrawable result is asserted non-null with !!,
 * so a missing drawable makes the constructor throw.
 */
class GridDisplayCache(resources: Resources, val displaySettings: GridViewSettings) {

    val imageErrorBackgroundColor: Int = displaySettings.imageErrorBackgroundColor
    /**
     * The padding is stored as a Float so drawing code can use it directly in Canvas coordinates.
     */
    val symbolTapTargetPadding: Float = displaySettings.symbolTapTargetPadding.toFloat()

    val gridLinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG) // regular grid lines
    /**
     * These unscaled message bitmaps are keyed by DisplayValue.Message ordinal. ScaledCache reads
     * them as the source for scaling and as the fallback when no scaled copy exists.
     */
    val messageBitmaps: TIntObjectMap<Bitmap> = CellDrawUtil.loadMessageBitmaps(resources)

    val expandCaretOpen: Bitmap = ResourcesCompat.getDrawable(resources, R.drawable.ic_grid_row_collapse, null)!!.toBitmap()
    val expandCaretClosed: Bitmap = ResourcesCompat.getDrawable(resources, R.drawable.ic_grid_row_expand, null)!!.toBitmap()
    val lockedSymbolBitmap: Bitmap = ResourcesCompat.getDrawable(resources, R.drawable.ic_grid_cell_readonly, null)!!.toBitmap()
    val dropdownSymbol: Bitmap = ResourcesCompat.getDrawable(resources, R.drawable.ic_grid_chevron, null)!!.toBitmap()
    val columnUnselectedDescriptionSymbolBitmap: Bitmap = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_grid_column_description, null)!!.toBitmap()
    val columnSelectedDescriptionSymbolBitmap: Bitmap = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_grid_column_description_selected, null)!!.toBitmap()

    //-------------------------------------------------------------------
    // Grid lines
    //-------------------------------------------------------------------
    val hiddenColumnPaint: Paint // for the right-edge marker that indicates to user there is a hidden column
    val gridLineHeaderPaint: Paint // for the grid line that separates the header/footer from the rest of the grid
    val gridLineHiddenRowPaint: Paint // for the grid line that demarcates a region where rows are hidden
    val dropTargetPaint: Paint // for the grid line in which the row will drop when being moved in an UI manipulation
    val highlightPaint: Paint
    val highlightUndercoatPaint: Paint // drawn beneath the highlight
    val disabledOverlayPaint: Paint // shadow to indicate mode of operation doesn't allow modification of data

    // cell selection
    val cellSelectionBorderPaint: Paint
    val cellSelectionReadOnlyBorderPaint: Paint
    val cellSelectionErrorBorderPaint: Paint
    val cellSelectionHeaderPaint: Paint
    val noSelectionHeaderPaint: Paint
    val headerSelectionHeaderPaint: Paint
    val headerSelectionReadOnlyPaint: Paint
    val headerSelectionCellBorderPaint: Paint
    val headerSelectionCellInsetPaint: Paint

    // cut and paste
    val cutFillPaint: Paint
    val cutLinePaint: Paint

    val selectedLockedSymbolPaint: Paint

    val resizeColumnPaint :Paint
    val resizeToHideColumnPaint :Paint
    val resizeIndicatorPaint :Paint

    /**
     * class to hold the display objects that are rebuilt every time the scale changes
     * The rescale* methods tolerate OutOfMemoryError by falling back to the unscaled bitmap.
     *
     */
    internal inner class ScaledCache: SymbolScaledCache {
        private var symbolHeight = 0F
        private var symbolCellHeight = 0F

        /**
         * symbolHeight and symbolCellHeight stay 0 until init() runs. rescale() uses symbolHeight
         * to size the message bitmaps, so init() has to come first.
         */
        override fun getSymbolHeight() = symbolHeight

        override fun getSymbolCellHeight() = symbolCellHeight
        private val rescaleBitmapProcedure = RescaleBitmapProcedure()

        /**
         * The caret, locked and dropdown bitmaps stay null until the first rescale(). After that
         * they hold either a scaled copy or, if memory ran out, the outer unscaled bitmap.
         */
        var expandCaretOpen: Bitmap? = null
            private set
        var expandCaretClosed: Bitmap? = null
            private set
        /**
         * The Desired sizes record the target size even when scaling fell back to the unscaled
         * bitmap, so the actual bitmap size may not match them.
         */
        var openCaretDesiredWidth = 0
            private set
        var openCaretDesiredHeight = 0
            private set
        var closeCaretDesiredWidth = 0
            private set
        var closeCaretDesiredHeight = 0
            private set

        var lockedSymbol: Bitmap? = null
            private set
        var lockedSymbolDesiredWidth = 0
            private set
        var lockedSymbolDesiredHeight = 0
            private set

        var dropdownSymbol: Bitmap? = null
            private set
        var dropdownSymbolDesiredWidth = 0
            private set
        var dropdownSymbolDesiredHeight = 0
            private set

        var columnDescriptionSymbolDesiredWidth = 0
            private set
        var columnDescriptionSymbolDesiredHeight = 0
            private set

        var columnIconsHorizontalPadding = 0
            private set

        /**
         * Unlike the other symbols, these start as the unscaled outer bitmaps, so they are usable
         * before any rescale().
         */
        var columnSelectedDescriptionSymbol: Bitmap? = columnSelectedDescriptionSymbolBitmap
            private set
        var columnUnselectedDescriptionSymbol: Bitmap? = columnUnselectedDescriptionSymbolBitmap
            private set
        private val scaledMessageBitmaps: TIntObjectMap<Bitmap> =
                TIntObjectHashMap() // message bitmaps cached via cacheSymbol, rescaled on each scale change

        override fun getMessageBitmap(message: DisplayValue.Message): Bitmap? {
            // A key whose value is null, or a missing key, falls through the elvis to the unscaled
            // bitmap. The procedure stores null when it skips scaling or runs out of memory, so
            // those messages are drawn at their original size.
            return scaledMessageBitmaps[message.ordinal] ?: messageBitmaps[message.ordinal]
        }

        override fun rescale(drawScale: DrawScale) {
            val gridScale = drawScale.gridScale
            // One procedure instance is reused across calls, so its drawScale has to be set before
            // the key walk. The walk only overwrites values of keys that are already present, so
            // the key set does not change during iteration.
            rescaleBitmapProcedure.drawScale = drawScale
            scaledMessageBitmaps.forEachKey(rescaleBitmapProcedure)
            rescaleCaret(drawScale)
            // The dropdown follows the grid scale, while the locked and description symbols follow
            // the row-header scale.
            rescaleDropdownSymbol(gridScale)
            rescaleLockedSymbol(drawScale)
            rescaleColumnDescriptionSymbols(drawScale)
        }

        private fun rescaleLockedSymbol(drawScale: DrawScale) {
            // symbol is rescaled to be a relative percentage of the scale of the Row Header

            lockedSymbolDesiredHeight = (drawScale.rowHeaderScale * displaySettings.lockedSymbolHeight).toInt()
            lockedSymbolDesiredWidth = (drawScale.rowHeaderScale * displaySettings.lockedSymbolWidth).toInt()

            lockedSymbol = try {
                // Only OutOfMemoryError is caught here. Any other exception from
                // createScaledBitmap propagates out of rescale().
                Bitmap.createScaledBitmap(lockedSymbolBitmap, lockedSymbolDesiredWidth, lockedSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                lockedSymbolBitmap
            }
        }


        private fun rescaleDropdownSymbol(gridScaleFactor: Float) {
            // symbol is rescaled with the grid scale

            dropdownSymbolDesiredHeight = (displaySettings.dropdownSymbolHeight * gridScaleFactor).toInt()
            dropdownSymbolDesiredWidth = (gridScaleFactor * displaySettings.dropdownSymbolWidth).toInt()

            dropdownSymbol = try {
                // Qualified with this@GridDisplayCache because the inner property of the same name
                // would otherwise shadow the outer source bitmap.
                Bitmap.createScaledBitmap(this@GridDisplayCache.dropdownSymbol, dropdownSymbolDesiredWidth, dropdownSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                this@GridDisplayCache.dropdownSymbol
            }
        }

        private fun rescaleColumnDescriptionSymbols(drawScale: DrawScale) {
            // symbols are rescaled to be a relative percentage of the scale of the Row Header

            columnDescriptionSymbolDesiredHeight = (drawScale.rowHeaderScale * displaySettings.columnDescriptionSymbolHeight).toInt()
            columnDescriptionSymbolDesiredWidth = (drawScale.rowHeaderScale * displaySettings.columnDescriptionSymbolWidth).toInt()
            // The horizontal padding between column icons uses the same row-header scale as the
            // icons themselves, so the spacing stays in proportion to the icons.
            columnIconsHorizontalPadding =  (drawScale.rowHeaderScale * displaySettings.columnIconsHorizontalMargin).toInt()

            // Both description variants share one target size, so the selected and unselected
            // icons can be swapped in place.
            columnSelectedDescriptionSymbol = try {
                Bitmap.createScaledBitmap(columnSelectedDescriptionSymbolBitmap, columnDescriptionSymbolDesiredWidth,
                        columnDescriptionSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                columnSelectedDescriptionSymbolBitmap
            }

            columnUnselectedDescriptionSymbol = try {
                Bitmap.createScaledBitmap(columnUnselectedDescriptionSymbolBitmap, columnDescriptionSymbolDesiredWidth,
                        columnDescriptionSymbolDesiredHeight, false)
            } catch (e: OutOfMemoryError) {
                columnUnselectedDescriptionSymbolBitmap
            }
        }

        private fun rescaleCaret(drawScale: DrawScale) {
            // caret size isn't dependent on font size; it should always look the same size on the screen
            // (barring display resolution differences), even as the text scale changes.

            val caretSize = Math.round(drawScale.logicalToPhysical(displaySettings.expandCollapseCaretOffset))
            openCaretDesiredWidth = caretSize
            openCaretDesiredHeight = caretSize

            closeCaretDesiredWidth = caretSize
            closeCaretDesiredHeight = caretSize

            // scaleBitmap gives the same OutOfMemoryError fallback as the inline try blocks used
            // for the other symbols.
            expandCaretOpen = scaleBitmap(this@GridDisplayCache.expandCaretOpen, openCaretDesiredWidth, openCaretDesiredHeight)
            expandCaretClosed = scaleBitmap(this@GridDisplayCache.expandCaretClosed, closeCaretDesiredWidth, closeCaretDesiredHeight)
        }

        /**
         * Clears the cached message bitmaps and recomputes the symbol heights from the display settings.
         */
        override fun init() {
            // Clearing drops every ordinal added by cacheSymbol(), so messages have to be added
            // again after each init().
            scaledMessageBitmaps.clear()

            symbolCellHeight = displaySettings.symbolCellHeight
            // For example, a cell height of 24 with 2 px bottom and 2 px top padding gives a
            // symbol height of 20.
            symbolHeight = symbolCellHeight - displaySettings.symbolCellBottomPadding - displaySettings.symbolCellTopPadding
        }

        override fun cacheSymbol(message: DisplayValue.Message) {
            // Ordinals with no source bitmap are silently ignored.
            val bm = messageBitmaps[message.ordinal] ?: return

            // The unscaled bitmap is stored as a placeholder until the next rescale(). Calling
            // this again for an ordinal that was already scaled puts the unscaled bitmap back.
            scaledMessageBitmaps.put(message.ordinal, bm)
        }

        /**
         * Returns the scaled copy, or the source bitmap itself if memory runs out. The return type
         * is nullable, but both paths yield a bitmap.
         */
        private fun scaleBitmap(bm: Bitmap, width: Int, height: Int): Bitmap? {
            var scaledBitmap: Bitmap? = null
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bm, width, height, false)
            } catch (oom: OutOfMemoryError) {
                scaledBitmap = bm
            }
            return scaledBitmap
        }

        /**
         * Trove calls execute once per key of scaledMessageBitmaps. Each call replaces that entry
         * with a copy scaled to the physical symbol height, keeping the source aspect ratio.
         */
        internal inner class RescaleBitmapProcedure : TIntProcedure {

            internal var drawScale: DrawScale? = null
            override fun execute(ordinal: Int): Boolean {
                var scaledBitmap: Bitmap? = null

                // This only logs. Execution continues with the lookup below even when the ordinal
                // is absent.
                if (!messageBitmaps.containsKey(ordinal)) {
                    // log the map sizes to help diagnose a missing message bitmap
                    Logger.e("Looking for ordinal $ordinal _messageBitmaps size ${messageBitmaps.size()}; " +
                            "_scaledMessageBitmaps size ${scaledMessageBitmaps.size()}")
                }
                val bm = messageBitmaps[ordinal]

                val bmWidth = bm.width
                val bmHeight = bm.height

                val desiredHeight = drawScale!!.logicalToPhysical(symbolHeight)
                // Float division keeps the aspect ratio. For example, a 48x32 source with a
                // desired height of 20.0 gives round(48 * 0.625) = 30 px wide.
                val desiredWidth = Math.round(bmWidth * (desiredHeight / bmHeight))
                val desiredHeightInt = Math.round(desiredHeight)

                // Integer division gives the largest height allowed for this width. For example, a
                // desired width of 30 gives 2184, so a height of 20 is scaled. A width of 300
                // gives 218, so a height of 250 is skipped and null is stored.
                val MAX_SIZE = 65536 / desiredWidth
                if (desiredHeightInt < MAX_SIZE) {
                    // skip scaling when the scaled bitmap's area would reach 65536 pixels
                    try {
                        scaledBitmap = Bitmap.createScaledBitmap(bm, desiredWidth, desiredHeightInt, false)
                    } catch (oom: OutOfMemoryError) {
                        // scaledBitmap will remain null here
                    }

                }

                // A null stored here makes getMessageBitmap fall back to the unscaled bitmap.
                scaledMessageBitmaps.put(ordinal, scaledBitmap)

                // Returning true tells Trove to continue to the next key, so every cached ordinal
                // is visited.
                return true
            }
        }
    }

    init {
        // Property initializers run in declaration order before this block, so displaySettings and
        // the bitmaps are ready here. Each Paint declared without an initializer must be assigned
        // exactly once below.
        gridLinePaint.color = displaySettings.gridLineColor
        gridLinePaint.strokeWidth = displaySettings.gridLineStrokeWidth.toFloat()

        hiddenColumnPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        hiddenColumnPaint.color = displaySettings.hiddenColumnIndicatorColor
        // FILL is set because the marker is drawn as a solid shape rather than as a line.
        hiddenColumnPaint.style = Paint.Style.FILL // no stroke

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

        // Basic Border for Selection
        cellSelectionBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cellSelectionBorderPaint.style = Paint.Style.STROKE
        cellSelectionBorderPaint.color = displaySettings.cellSelectionBorderColor
        cellSelectionBorderPaint.strokeWidth = displaySettings.cellSelectionBorderStrokeWidth.toFloat()
        cellSelectionBorderPaint.strokeJoin = Paint.Join.MITER
        cellSelectionBorderPaint.strokeCap = Paint.Cap.SQUARE
        // Paint(Paint) copies the current style, width, join and cap, so the read-only and error
        // borders differ from the base border only in colour. The source has to be fully
        // configured before it is copied.
        cellSelectionReadOnlyBorderPaint = Paint(cellSelectionBorderPaint)
        cellSelectionReadOnlyBorderPaint.color = displaySettings.cellSelectionReadOnlyBorderColor
        cellSelectionErrorBorderPaint = Paint(cellSelectionBorderPaint)
        cellSelectionErrorBorderPaint.color = displaySettings.cellSelectionErrorBorderColor

        // Header Selection Overlay
        cellSelectionHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cellSelectionHeaderPaint.color = displaySettings.cellSelectionHeaderColor

        // no selection (no permission) overlay
        noSelectionHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        noSelectionHeaderPaint.color = displaySettings.noSelectionHeaderColor

        // Indication for selection on open
        headerSelectionHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        headerSelectionHeaderPaint.color = displaySettings.headerSelectionHeaderColor
        headerSelectionReadOnlyPaint = Paint(headerSelectionHeaderPaint)
        headerSelectionReadOnlyPaint.color = displaySettings.headerSelectionReadOnlyColor

        // Border for Cell on selection
        headerSelectionCellBorderPaint = Paint(cellSelectionBorderPaint)
        // This copies the header border and then overrides its colour and width for the inner
        // inset line.
        headerSelectionCellInsetPaint = Paint(headerSelectionCellBorderPaint)
        headerSelectionCellInsetPaint.color = displaySettings.headerSelectionCellInsetColor
        headerSelectionCellInsetPaint.strokeWidth = displaySettings.headerSelectionCellInsetWidth.toFloat()
        // Created without ANTI_ALIAS_FLAG, unlike most paints here.
        cutFillPaint = Paint()
        cutFillPaint.color = displaySettings.cutColor
        cutLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cutLinePaint.style = Paint.Style.STROKE
        cutLinePaint.color = displaySettings.gridLineCutRowColor
        cutLinePaint.strokeWidth = displaySettings.gridLineCutRowStrokeWidth.toFloat()
        cutLinePaint.strokeJoin = Paint.Join.ROUND
        cutLinePaint.strokeCap = Paint.Cap.SQUARE
        // The dash pattern alternates on and off lengths taken from the settings. Phase 0 starts
        // the pattern at the beginning of the path.
        cutLinePaint.pathEffect = DashPathEffect(displaySettings.gridLineCutRowDashPattern, 0f)
        selectedLockedSymbolPaint = Paint()
        // SRC_IN with white keeps the bitmap's alpha and replaces its colour, so the locked symbol
        // draws as a white silhouette on a selected background.
        selectedLockedSymbolPaint.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        resizeColumnPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resizeColumnPaint.color = displaySettings.resizeColumnColor
        resizeColumnPaint.style = Paint.Style.FILL
        resizeToHideColumnPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resizeToHideColumnPaint.color = displaySettings.resizeToHideColumnColor
        resizeToHideColumnPaint.style = Paint.Style.FILL
        resizeIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        resizeIndicatorPaint.style = Paint.Style.STROKE
        // The indicator is stroked in the default background colour at the selection-border width,
        // so it reads as a gap of that width against the resize fill.
        resizeIndicatorPaint.color = displaySettings.defaultBackgroundColor
        resizeIndicatorPaint.strokeWidth = displaySettings.cellSelectionBorderStrokeWidth.toFloat()
    }
}
