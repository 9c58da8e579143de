/*
 * Creates a new barcode tracker for each barcode that the vision multi-processor reports, so each
 * tracked barcode gets its own graphic on the shared overlay. Both constructors store the overlay,
 * but only the two-argument constructor stores an auto-detection listener. When that listener is
 * set, create passes it to every tracker it builds.
 */
package com.quaremex.v1306.v11.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.v11.barcode.camera.GraphicOverlay;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private BarcodeGraphicTracker.BarcodeAutoDetectionListener barcodeAutoDetectionListener;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        mGraphicOverlay = barcodeGraphicOverlay;
    }

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay, BarcodeGraphicTracker.BarcodeAutoDetectionListener autoDetectionListener) {
        mGraphicOverlay = barcodeGraphicOverlay;
        barcodeAutoDetectionListener = autoDetectionListener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        BarcodeGraphicTracker tracker = new BarcodeGraphicTracker(mGraphicOverlay, graphic);
        // This is skipped when the one-argument constructor was used, because that constructor
        // leaves the listener null.
        if (barcodeAutoDetectionListener != null) {
            tracker.setNewDetectionListener(barcodeAutoDetectionListener);
        }
        return tracker;
    }
}
