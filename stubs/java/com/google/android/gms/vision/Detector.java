// Stand-in for Google Mobile Vision's Detector (no camera, no decoding): it finds nothing.
package com.google.android.gms.vision;

public class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void release();
    }

    public static class Detections<T> {
    }
}
