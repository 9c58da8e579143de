package com.quaremex.v1306.v11.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.v11.barcode.camera.GraphicOverlay;

/**
 * Follows one barcode while the detector sees it: its graphic stays on the overlay until the
 * barcode is lost, and a new barcode is reported to the detection listener, if one is set.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
    private GraphicOverlay<BarcodeGraphic> mOverlay;
    private BarcodeGraphic mGraphic;
    private BarcodeAutoDetectionListener newDetectionListener;

    public interface BarcodeAutoDetectionListener {
        void onNewBarcodeDetected(Barcode barcode);
    }

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    void setNewDetectionListener(BarcodeAutoDetectionListener listener) {
        newDetectionListener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        if (newDetectionListener != null) {
            newDetectionListener.onNewBarcodeDetected(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
