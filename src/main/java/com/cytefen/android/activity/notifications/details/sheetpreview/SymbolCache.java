/*
 * Loads the unscaled symbol bitmaps (attachments, comment threads and per-message icons) and
 * derives the info cell size from the attachment icon plus cell paddings. ScaledCache keeps scaled
 * copies for one draw scale. init() clears it and sets the symbol height, cacheSymbol() registers
 * message symbols, and rescale() rebuilds the scaled bitmaps for every registered symbol. The
 * getters fall back to the unscaled bitmap whenever a scaled one is missing.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.SymbolScaledCache;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.smsheet.DisplayValue;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntProcedure;

public final class SymbolCache {
    public final float infoCellWidth;
    public final float infoCellHeight;
    public final float symbolCellHeight;

    public final Bitmap m_attachmentsBitmap;
    public final Bitmap m_commentThreadsBitmap;
    public final TIntObjectMap<Bitmap> m_messageBitmaps;

    public SymbolCache(Resources resources, GridPreviewSettings gridViewSettings) {
        m_attachmentsBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_symbol_attachments, null);
        m_commentThreadsBitmap = BitmapFactory.decodeResource(resources, 2131231356, null);
        m_messageBitmaps = CellDrawUtil.loadMessageBitmaps(resources);
        float infoCellMaxSymbolHeight = m_attachmentsBitmap.getHeight();
        // Example: a 24-pixel-wide icon with 4 of left and 4 of right padding gives a width of 32.
        infoCellWidth = m_attachmentsBitmap.getWidth() + gridViewSettings.getCellLeftPadding() + gridViewSettings.getCellRightPadding();
        infoCellHeight = infoCellMaxSymbolHeight + gridViewSettings.getCellTopPadding() + gridViewSettings.getCellBottomPadding();
        symbolCellHeight = infoCellHeight;
    }

    public final class ScaledCache implements SymbolScaledCache {
        public final RescaleBitmapProcedure m_rescaleBitmapProcedure = new RescaleBitmapProcedure();
        public Bitmap m_scaledAttachmentsBitmap;
        public Bitmap m_scaledCommentThreadsBitmap;
        public final TIntObjectMap<Bitmap> m_scaledMessageBitmaps = new TIntObjectHashMap<>();
        public float m_symbolHeight;

        public ScaledCache() {
        }

        @Override
        public void init() {
            m_scaledMessageBitmaps.clear();
            // scaleBitmap reads this height, so init must run before rescale for the scaled size
            // to follow the attachment icon.
            m_symbolHeight = m_attachmentsBitmap.getHeight();
        }

        @Override
        public void rescale(DrawScale drawScale) {
            m_rescaleBitmapProcedure.drawScale = drawScale;
            // Visits only the message symbols previously registered through cacheSymbol and
            // replaces each one's value with a copy at the new scale.
            m_scaledMessageBitmaps.forEachKey(m_rescaleBitmapProcedure);
            m_scaledAttachmentsBitmap = scaleBitmap(m_attachmentsBitmap, drawScale);
            m_scaledCommentThreadsBitmap = scaleBitmap(m_commentThreadsBitmap, drawScale);
        }

        @Override
        public void cacheSymbol(DisplayValue.Message symbol) {
            Bitmap bitmap = m_messageBitmaps.get(symbol.ordinal());

            if (bitmap == null)
                return;

            m_scaledMessageBitmaps.put(symbol.ordinal(), bitmap);
        }

        @Override
        public float getSymbolCellHeight() {
            return symbolCellHeight;
        }

        @Override
        public float getSymbolHeight() {
            return m_symbolHeight;
        }

        @Override
        public Bitmap getMessageBitmap(DisplayValue.Message symbol) {
            Bitmap bitmap = m_scaledMessageBitmaps.get(symbol.ordinal());
            if (bitmap == null)
                bitmap = m_messageBitmaps.get(symbol.ordinal());
            return bitmap;
        }

        public Bitmap getAttachmentsBitmap() {
            return m_scaledAttachmentsBitmap == null ? m_attachmentsBitmap : m_scaledAttachmentsBitmap;
        }

        public Bitmap getCommentThreadsBitmap() {
            return m_scaledCommentThreadsBitmap == null ? m_commentThreadsBitmap : m_scaledCommentThreadsBitmap;
        }

        /**
         * Scales to the physical symbol height while keeping the aspect ratio. Example: a 48×32
         * bitmap at a scaled height of 16 becomes 24×16. It returns null if either side rounds to
         * 0, if height reaches 65536 divided by width (roughly a 65536-pixel area), or if the
         * allocation runs out of memory. For a width of 24 that limit is a height of 2730.
         */
        public Bitmap scaleBitmap(Bitmap target, DrawScale drawScale) {
            int bitmapWidth = target.getWidth();
            int bitmapHeight = target.getHeight();
            float scaledSymbolHeight = drawScale.logicalToPhysical(m_symbolHeight);
            int width = Math.round(bitmapWidth * (scaledSymbolHeight / bitmapHeight));
            int height = Math.round(scaledSymbolHeight);
            if (width == 0 || height == 0 || height >= 0x00010000 / width) {
                return null;
            }

            try {
                return Bitmap.createScaledBitmap(target, width, height, false);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        public final class RescaleBitmapProcedure implements TIntProcedure {
            public DrawScale drawScale;

            @Override
            public boolean execute(int value) {
                Bitmap target = m_messageBitmaps.get(value);
                Bitmap bitmap = scaleBitmap(target, drawScale);
                // A null result is stored as well; getMessageBitmap then falls back to the
                // unscaled bitmap for that symbol.
                m_scaledMessageBitmaps.put(value, bitmap);
                // Returning true keeps forEachKey going through every key.
                return true;
            }
        }
    }
}
