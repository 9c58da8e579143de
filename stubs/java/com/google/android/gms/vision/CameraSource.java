// Stand-in for Google Mobile Vision's CameraSource (no camera, no decoding): start opens nothing.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Builder drops its detector and settings, which in the library pick the camera and receive
 * frames.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private CameraSource() {
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
