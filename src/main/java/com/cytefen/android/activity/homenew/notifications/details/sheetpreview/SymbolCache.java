/*
 * Loads the attachment, comment and message-symbol bitmaps once from resources, and sizes info
 * cells from the attachment bitmap plus cell padding. ScaledCache keeps scaled copies for the
 * current DrawScale. init resets it, rescale rescales both icons and every message symbol cached
 * so far, and cacheSymbol adds message symbols on demand. Its getters fall back to the original
 * bitmap when there is no scaled copy, and the target symbol height is the attachment bitmap's
 * height.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.SymbolScaledCache;
import com.cytefen.android.util.CellDrawUtil;
import com.cytefen.smsheet.DisplayValue;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TIntProcedure;

final class SymbolCache {
    private final Bitmap m_attachmentsBitmap;
    private final Bitmap m_commentThreadsBitmap;
    private final TIntObjectMap<Bitmap> m_messageBitmaps;
    public final float infoCellWidth;
    final float infoCellHeight;
    final float symbolCellHeight;

    SymbolCache(Resources res, GridPreviewSettings gridSettings) {
        m_attachmentsBitmap = BitmapFactory.decodeResource(res, R.drawable.cell_attachment, null);
        m_commentThreadsBitmap = BitmapFactory.decodeResource(res, R.drawable.cell_comment, null);
        m_messageBitmaps = CellDrawUtil.loadMessageBitmaps(res);
        // For example, a 24px-wide icon with 4px of padding on each side gives an info cell width
        // of 32. The symbol cell height reuses the info cell height.
        infoCellWidth = m_attachmentsBitmap.getWidth() + gridSettings.getCellLeftPadding() + gridSettings.getCellRightPadding();
        infoCellHeight = m_attachmentsBitmap.getHeight() + gridSettings.getCellTopPadding() + gridSettings.getCellBottomPadding();
        symbolCellHeight = infoCellHeight;
    }

    public final class ScaledCache implements SymbolScaledCache {
        private final RescaleBitmapProcedure m_rescaleBitmapProcedure = new RescaleBitmapProcedure();
        private final TIntObjectMap<Bitmap> m_scaledMessageBitmaps = new TIntObjectHashMap<>();
        private Bitmap m_scaledAttachmentsBitmap;
        private Bitmap m_scaledCommentThreadsBitmap;
        private float m_symbolHeight;

        @Override
        public void init() {
            m_scaledMessageBitmaps.clear();
            // scaleBitmap aims for this height, so init sets the reference height that rescale
            // later converts to physical pixels.
            m_symbolHeight = m_attachmentsBitmap.getHeight();
        }

        @Override
        public void rescale(DrawScale drawScale) {
            m_rescaleBitmapProcedure.drawScale = drawScale;
            // Only message symbols already put in the map are rescaled. Each key is rescaled from
            // its original, not from the previous scaled copy.
            m_scaledMessageBitmaps.forEachKey(m_rescaleBitmapProcedure);
            m_scaledAttachmentsBitmap = scaleBitmap(m_attachmentsBitmap, drawScale);
            m_scaledCommentThreadsBitmap = scaleBitmap(m_commentThreadsBitmap, drawScale);
        }

        @Override
        public void cacheSymbol(DisplayValue.Message message) {
            Bitmap original = m_messageBitmaps.get(message.ordinal());
            if (original == null) {
                return;
            }
            // Once a scale is set, new symbols are scaled right away. Before that, the original is
            // stored so that a later rescale finds the key.
            if (m_rescaleBitmapProcedure.drawScale != null) {
                m_rescaleBitmapProcedure.execute(message.ordinal());
                return;
            }
            m_scaledMessageBitmaps.put(message.ordinal(), original);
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
        public Bitmap getMessageBitmap(DisplayValue.Message message) {
            Bitmap scaled = m_scaledMessageBitmaps.get(message.ordinal());
            // The stored value can be null when scaleBitmap gave up, and this falls back to the
            // unscaled original.
            if (scaled == null) {
                scaled = m_messageBitmaps.get(message.ordinal());
            }
            return scaled;
        }

        public Bitmap getAttachmentsBitmap() {
            return m_scaledAttachmentsBitmap == null ? m_attachmentsBitmap : m_scaledAttachmentsBitmap;
        }

        public Bitmap getCommentThreadsBitmap() {
            return m_scaledCommentThreadsBitmap == null ? m_commentThreadsBitmap : m_scaledCommentThreadsBitmap;
        }

        private Bitmap scaleBitmap(Bitmap original, DrawScale drawScale) {
            // There is a limit on how large bitmaps can be. We want to get a bitmap that has
            // the desired symbol height exactly. If either dimension works out to 0, or the
            // area works out to 64K pixels or more, no bitmap will be returned.
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            float targetHeight = drawScale.logicalToPhysical(m_symbolHeight);
            float scaleFactor = targetHeight / originalHeight;
            int targetWidth = Math.round(originalWidth * scaleFactor);
            int bitmapHeight = Math.round(targetHeight);
            // Example: with a 20×20 original and a target height of 40, the scale factor is 2 and
            // the width is 40; the integer division 65536/40 gives 1638, and 40 is below it, so
            // the bitmap is made. Because of the integer division the area limit is only
            // approximate.
            if (targetWidth == 0 || bitmapHeight == 0 || bitmapHeight >= (64 * 1024) / targetWidth) {
                return null;
            }
            try {
                return Bitmap.createScaledBitmap(original, targetWidth, bitmapHeight, false);
            } catch (java.lang.OutOfMemoryError ex) {
                return null;
            }
        }

        private final class RescaleBitmapProcedure implements TIntProcedure {
            DrawScale drawScale;

            @Override
            public boolean execute(int messageOrdinal) {
                Bitmap original = m_messageBitmaps.get(messageOrdinal);
                Bitmap scaledBitmap = scaleBitmap(original, drawScale);
                // Overwrites the value for a key that already exists, so the key set stays the
                // same during forEachKey. Returning true keeps the iteration going.
                m_scaledMessageBitmaps.put(messageOrdinal, scaledBitmap);
                return true;
            }
        }
    }
}
