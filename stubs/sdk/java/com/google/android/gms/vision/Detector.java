// Stand-in for Google Mobile Vision (play-services-vision), written for this app's calls.
// A detector finds items in a frame; receiveFrame hands what it found to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> m_processor;

    /** The items found in the frame, keyed by an id. */
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (this) {
            if (m_processor != null) {
                m_processor.release();
            }
            m_processor = processor;
        }
    }

    /** Runs detection on the frame and hands the result to the processor, if one is set. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> processor;
        synchronized (this) {
            processor = m_processor;
        }
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items, frame.getMetadata(), isOperational()));
        }
    }

    public void release() {
        synchronized (this) {
            if (m_processor != null) {
                m_processor.release();
                m_processor = null;
            }
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> m_detectedItems;
        private final Frame.Metadata m_frameMetadata;
        private final boolean m_detectorIsOperational;

        public Detections(SparseArray<T> detectedItems, Frame.Metadata frameMetadata, boolean detectorIsOperational) {
            m_detectedItems = detectedItems;
            m_frameMetadata = frameMetadata;
            m_detectorIsOperational = detectorIsOperational;
        }

        public SparseArray<T> getDetectedItems() {
            return m_detectedItems;
        }

        public Frame.Metadata getFrameMetadata() {
            return m_frameMetadata;
        }

        public boolean detectorIsOperational() {
            return m_detectorIsOperational;
        }
    }
}
