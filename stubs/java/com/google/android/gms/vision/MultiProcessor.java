// Stand-in for Google Mobile Vision's MultiProcessor (no camera, no drawing): its detector finds nothing, so it makes no trackers.
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {
    private MultiProcessor() {
    }

    @Override
    public void release() {
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        public Builder(Factory<T> factory) {
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>();
        }
    }
}
