// Stand-in for Google Mobile Vision's Detector (no camera, no decoding): hands the items it is given on to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Nothing needs downloading here, so the detector is always ready. */
    public boolean isOperational() {
        return true;
    }

    /** Gives the processor the items found, keyed by tracking id. */
    public void receiveDetections(SparseArray<T> items) {
        processor.receiveDetections(new Detections<>(items));
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
