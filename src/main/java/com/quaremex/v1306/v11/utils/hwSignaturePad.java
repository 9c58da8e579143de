/*
 * onCreate puts a SignatureView into the pad area and wires Clear and Save; the view alone holds
 * the drawn path and whether a stroke was made. saveSignature refuses an empty pad, renders the
 * view into a bitmap of its size, writes it as JPEG at quality 90, then starts UploadPhotoTask
 * with the path, name, module and record id. The Save button stays disabled while the upload runs
 * and comes back only on failure; success closes the activity.
 */
package com.quaremex.v1306.v11.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.UploadPhotoTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Signature pad opened by the web pages for the record named by the "wosoid" and "module" extras.
 * Save writes the signature as a JPEG in the app's "images" folder and uploads it like a photo.
 */
public class hwSignaturePad extends AppCompatActivity {

    /**
     * Both stay null when the activity is started without extras.
     */
    private String sWosoId, sModule;
    private SignatureView mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_pad);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sWosoId = extras.getString("wosoid");
            sModule = extras.getString("module");
        }

        mSignature = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signature_pad_area)).addView(mSignature);

        findViewById(R.id.signature_pad_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mSignature.clear();
            }
        });
        findViewById(R.id.signature_pad_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveSignature();
            }
        });
    }

    private void saveSignature() {
        // A tap without movement does not count as a stroke, so a pad holding only a dot is
        // refused.
        if (mSignature.isEmpty()) {
            Toast.makeText(this, "Please sign before saving.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The module and the record id are joined with no separator and followed by a local
        // timestamp to the second, as SIG_<module><id>_yyyyMMdd_HHmmss.jpg. Two saves within one
        // second give the same name.
        String sFinalFileName = "SIG_" + sModule + sWosoId + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(getExternalFilesDir("images"), sFinalFileName);
        // The bitmap takes the view's current size. draw runs onDraw, which paints white first, so
        // the JPEG, which has no alpha, gets a white ground.
        Bitmap bitmap = Bitmap.createBitmap(mSignature.getWidth(), mSignature.getHeight(), Bitmap.Config.ARGB_8888);
        mSignature.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "The signature could not be saved.", Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled before the upload starts, so a second tap cannot send the file twice.
        findViewById(R.id.signature_pad_save).setEnabled(false);
        UploadPhotoTask task = new UploadPhotoTask(this, file.getAbsolutePath(), sFinalFileName, sModule, sWosoId);
        task.setOnSelectedListener(new UploadPhotoTask.OnUploadPhotoCompleted1() {
            @Override
            public void OnUploadPhotoCompleted1(String result) {
                // Any reply containing "success" in any letter case counts. Null or anything else
                // re-enables Save; the file already written stays.
                if (result == null || !result.toLowerCase().contains("success")) {
                    findViewById(R.id.signature_pad_save).setEnabled(true);
                    Toast.makeText(hwSignaturePad.this, "The signature could not be uploaded. Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(hwSignaturePad.this, "Signature saved.", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        task.execute();
    }

    /**
     * White area that draws the strokes of the finger.
     */
    static class SignatureView extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mHasStroke;

        SignatureView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            // The width is in density-independent units: on a screen of density 2.0 the line is 10
            // pixels wide.
            mPaint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        boolean isEmpty() {
            return !mHasStroke;
        }

        void clear() {
            mPath.reset();
            mHasStroke = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for ACTION_DOWN is what keeps the following moves of that gesture
            // coming to this view. The action is not masked, so pointer actions of a second finger
            // fall to the default branch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(event.getX(), event.getY());
                    // Only a move marks the pad as signed.
                    mHasStroke = true;
                    break;
                // ACTION_UP and other actions go to View's handling. The path is kept, and the
                // next ACTION_DOWN starts a new sub-path instead of joining the last point.
                default:
                    return super.onTouchEvent(event);
            }
            invalidate();
            return true;
        }
    }
}
