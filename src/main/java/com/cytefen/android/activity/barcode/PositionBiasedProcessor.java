/*
 * Chooses, from each batch of detected barcodes, the one whose bounding-box centre is nearest a
 * bias point, and reports it to the handler. An empty batch is reported as nothing detected. The
 * bias point starts at (0,0) and is moved by setBiasPoint. After release clears the listener, the
 * Assume check fails on any further detections.
 */
package com.cytefen.android.activity.barcode;

import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.util.Assume;

public class PositionBiasedProcessor implements Detector.Processor<Barcode> {

    private final PointF m_biasPoint;
    private BarcodeDetectionHandler m_listener;

    PositionBiasedProcessor(BarcodeDetectionHandler listener)
    {
        m_biasPoint = new PointF(0.0f, 0.0f);
        m_listener = listener;
    }

    @Override
    public void release()
    {
        m_listener = null;
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        Assume.notNull(m_listener);
        SparseArray<Barcode> items = detections.getDetectedItems();
        if (items.size() == 0) {
            m_listener.onNothingDetected();
            return;
        }

        int minIndex = 0;
        // Starting at Float.MAX_VALUE lets the first finite distance win, and index 0 is the
        // default.
        float minDistance = Float.MAX_VALUE;
        for(int i = 0; i < items.size(); ++i) {
            float diffX = m_biasPoint.x - items.valueAt(i).getBoundingBox().centerX();
            float diffY = m_biasPoint.y - items.valueAt(i).getBoundingBox().centerY();
            // Squared distance keeps the same ordering without a square root. With the bias at
            // (0,0), centres (3,4) and (1,1) give 25 and 2, so the second barcode is chosen.
            float distance =  diffX * diffX + diffY * diffY;
            if (distance < minDistance) {
                minIndex = i;
                minDistance = distance;
            }
        }
        m_listener.onBarcodeDetected(items.valueAt(minIndex));
    }

    public void setBiasPoint(PointF pt)
    {
        // The coordinates are copied, so later changes to the caller's PointF do not move the
        // bias.
        m_biasPoint.x = pt.x;
        m_biasPoint.y = pt.y;
    }

    public interface BarcodeDetectionHandler {
        void onNothingDetected();
        void onBarcodeDetected(Barcode item);
    }

}
