package com.quaremex.v1306.v11.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.quaremex.v1306.R;
import com.quaremex.v1306.v11.barcode.camera.GraphicOverlay;

import java.io.IOException;

/**
 * Scans a barcode with the back camera and returns it under the "Barcode" key with result code
 * CommonStatusCodes.SUCCESS. With the "AutoDetect" extra the first barcode seen is returned at
 * once; otherwise a tap on the preview returns the barcode shown.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeGraphicTracker.BarcodeAutoDetectionListener {

    private static final String TAG = "Barcode-reader";
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private CameraSource mCameraSource;
    private BarcodeDetector mBarcodeDetector;
    private SurfaceView mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        setTitle("Scan Barcode");

        mPreview = (SurfaceView) findViewById(R.id.barcode_preview);
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.barcode_overlay);

        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        boolean autoDetect = getIntent().getBooleanExtra("AutoDetect", false);

        mBarcodeDetector = new BarcodeDetector.Builder(this).build();
        BarcodeTrackerFactory barcodeFactory = autoDetect
                ? new BarcodeTrackerFactory(mGraphicOverlay, this)
                : new BarcodeTrackerFactory(mGraphicOverlay);
        mBarcodeDetector.setProcessor(new MultiProcessor.Builder<Barcode>(barcodeFactory).build());

        mCameraSource = new CameraSource.Builder(this, mBarcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(autoFocus)
                .build();

        mGraphicOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeGraphic graphic = mGraphicOverlay.getFirstGraphic();
                if (graphic != null && graphic.getBarcode() != null) {
                    onNewBarcodeDetected(graphic.getBarcode());
                }
            }
        });

        mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                startCameraSource();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                mCameraSource.stop();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    /**
     * Starts the preview once the surface exists and the camera may be used.
     */
    private void startCameraSource() {
        if (mSurfaceReady && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                mCameraSource.start(mPreview.getHolder());
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_HANDLE_CAMERA_PERM) {
            startCameraSource();
        }
    }

    @Override
    public void onNewBarcodeDetected(Barcode barcode) {
        Intent data = new Intent();
        data.putExtra("Barcode", barcode);
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraSource.release();
        mBarcodeDetector.release();
    }
}
