/*
 * Packs font and alignment into one Int and keeps a process-wide table of typefaces keyed by id.
 * encode writes both the Int and the table, the getters unpack the Int, and typefaceById reads the
 * table.
 */
package com.cytefen.mobileshared.sheetengine.data

import co.touchlab.stately.concurrency.value
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.data.format.Typeface
import com.cytefen.mobileshared.sheetengine.data.format.VerticalAlign
import java.util.concurrent.atomic.AtomicReference

/**
 * Text style packed into a single Int: bits 0-4 are the bold, italic, underline, strikethrough and
 * word wrap flags, bits 5-6 the horizontal align, bits 7-8 the vertical align, bits 9-15 the font size
 * and bits 16 and up the typeface id.
 */
public class TextStyle {
    /**
     * Stays 0 until encode runs, which reads as no flags, size 0 and alignment ordinal 0.
     */
    internal var data: Int = 0

    /**
     * Seven bits give ids 0..127, the same range as the 128-slot globalTypefaces table.
     */
    public val typefaceId: Int
        get() = (data shr 16) and maskOfBits(7)

    public val fontSize: Int
        get() = (data shr 9) and maskOfBits(7)

    public val isBold: Boolean
        get() = data and bitAt(0) != 0

    public val isItalic: Boolean
        get() = data and bitAt(1) != 0

    public val isUnderline: Boolean
        get() = data and bitAt(2) != 0

    public val isStrikethrough: Boolean
        get() = data and bitAt(3) != 0

    public val horizontalAlign: HorizontalAlign
        get() {
            val constantValue = (data shr 5) and maskOfBits(2)
            // Reads the 2-bit field as an index into allValues, the counterpart of the ordinal
            // that encode stores.
            return HorizontalAlign.allValues[constantValue]
        }

    public val verticalAlign: VerticalAlign
        get() {
            val constantValue = (data shr 7) and maskOfBits(2)
            return VerticalAlign.allValues[constantValue]
        }

    public val isWordWrap: Boolean
        get() = data and bitAt(4) != 0

    public fun encode(
        typefaceId: Int,
        typeface: String,
        fontIsSansSerif: Boolean,
        fontSize: Int,
        isBold: Boolean,
        isItalic: Boolean,
        isUnderline: Boolean,
        isStrikethrough: Boolean,
        horizontalAlign: HorizontalAlign,
        verticalAlign: VerticalAlign,
        isWordWrap: Boolean
    ) {
        var data = 0
        // Example: size 12, horizontal ordinal 2, vertical 1, typeface 3, bold gives
        // 6144+64+128+196608+1 = 202945; reading it back, (202945 shr 9) and 127 = 12.
        data = data or (fontSize shl 9)

        data = data or (horizontalAlign.ordinal shl 5)
        data = data or (verticalAlign.ordinal shl 7)

        data = data or (typefaceId shl 16)

        if (isWordWrap) {
            data = data or 16
        }
        if (isStrikethrough) {
            data = data or 8
        }
        if (isUnderline) {
            data = data or 4
        }
        if (isItalic) {
            data = data or 2
        }
        if (isBold) {
            data = data or 1
        }

        // The field is assigned only once the whole value is built.
        this.data = data

        // Indexing throws for ids outside 0..127. compareAndSet from null keeps the first typeface
        // registered for an id, even under a race, and later names for that id are ignored.
        val reference = globalTypefaces[typefaceId]
        if (reference.value == null) {
            reference.compareAndSet(null, Typeface(typeface, fontIsSansSerif))
        }
    }

    public fun bitAt(offset: Int): Int = 1 shl offset

    public fun maskOfBits(len: Int): Int = (1 shl len) - 1

    public companion object {
        private val globalTypefaces =
            Array<AtomicReference<Typeface?>>(128) {
                AtomicReference(null)
            }

        /**
         * Returns null both for out-of-range ids and for ids that no encode has registered yet.
         */
        public fun typefaceById(typefaceId: Int): Typeface? {
            if (typefaceId in 0 until globalTypefaces.size)
                return globalTypefaces[typefaceId].value
            return null
        }
    }
}
