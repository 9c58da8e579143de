// Stand-in for Google Mobile Vision's CameraSource (no camera, no decoding): start opens nothing, so its detector sees only what a caller hands it.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final int facing;

    private CameraSource(int facing) {
        this.facing = facing;
    }

    public int getCameraFacing() {
        return facing;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(facing);
        }
    }
}
