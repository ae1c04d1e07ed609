/*
 * Picks one barcode from each batch of detections and reports it to a handler, preferring the
 * barcode whose bounding-box center is nearest a settable bias point. An empty batch goes to
 * onNothingDetected instead. setBiasPoint may move the point between batches, and release() drops
 * the handler.
 */
package com.cytefen.android.barcode;

import android.graphics.PointF;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.util.Assume;

public class PositionBiasedProcessor implements Detector.Processor<Barcode> {
    public interface BarcodeDetectionHandler {
        void onBarcodeDetected(Barcode barcode);
        void onNothingDetected();
    }

    @Nullable
    public BarcodeDetectionHandler m_listener;
    public final PointF m_biasPoint = new PointF(0.0f, 0.0f);

    public PositionBiasedProcessor(@NonNull BarcodeDetectionHandler listener) {
        m_listener = listener;
    }

    @Override
    public void release() {
        m_listener = null;
    }

    @Override
    public void receiveDetections(@NonNull Detector.Detections<Barcode> detections) {
        // A handler is expected here; release() sets it to null.
        Assume.notNull(m_listener);

        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if (barcodes.size() == 0) {
            m_listener.onNothingDetected();
            return;
        }

        // Report the barcode whose center lies closest to the bias point.
        float minDistanceSqr = Float.MAX_VALUE;
        int idx = 0;
        // Squared distances are compared, so no square root is needed, and strict < keeps the
        // earlier barcode on ties. Example: bias (0,0) with centers (3,4) and (1,1) gives 25 and
        // 2, so index 1 wins.
        for (int i = 0; i < barcodes.size(); i++) {
            float dx = m_biasPoint.x - barcodes.valueAt(i).getBoundingBox().centerX();
            float dy = m_biasPoint.y - barcodes.valueAt(i).getBoundingBox().centerY();
            float distanceSqr = dx * dx + dy * dy;
            if (distanceSqr < minDistanceSqr) {
                idx = i;
                minDistanceSqr = distanceSqr;
            }
        }
        m_listener.onBarcodeDetected(barcodes.valueAt(idx));
    }

    /**
     * Copies the coordinates, so later changes to the caller's PointF do not move the bias.
     */
    public void setBiasPoint(PointF point) {
        m_biasPoint.x = point.x;
        m_biasPoint.y = point.y;
    }
}
