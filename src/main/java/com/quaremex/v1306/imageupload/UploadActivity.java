/*
 * Lets the user take or pick one photo for a record and sends it as soon as it is read. Both paths
 * first call newPhotoFile, which sets mCurrentPhotoPath and sFinalFileName. The camera writes
 * straight to that file, while a picked photo is copied into it. onActivityResult then shows a
 * rotated preview and calls uploadPhoto, which reads those two fields. The fields are saved and
 * restored across recreation because the activity can be destroyed while the camera runs.
 */
package com.quaremex.v1306.imageupload;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.UploadPhotoTask;
import com.quaremex.v1306.tasks.UploadPhotoTask_a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a photo with the camera or picks one from the device for the record named by the "wosoid"
 * and "module" extras, and uploads it with UploadPhotoTask_a. The result is RESULT_OK after a
 * successful upload.
 */
public class UploadActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which action returned; the permission code only has
     * to differ from this activity's other permission requests.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int ACTIVITY_PICK_IMAGE = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 123;

    String sWosoId, sModule;
    String mCurrentPhotoPath, sFinalFileName;
    ImageView mThumbnailView;
    TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sWosoId = extras.getString("wosoid");
            sModule = extras.getString("module");
        }
        // the camera app may end this activity while it runs
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            sFinalFileName = savedInstanceState.getString("sFinalFileName");
        }

        mThumbnailView = (ImageView) findViewById(R.id.upload_thumbnail);
        mStatusView = (TextView) findViewById(R.id.upload_status);
        ((TextView) findViewById(R.id.upload_record)).setText(sModule + " " + sWosoId);

        findViewById(R.id.upload_take_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    // The answer arrives asynchronously in onRequestPermissionsResult, which takes
                    // the picture if permission was granted.
                    ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        findViewById(R.id.upload_pick_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Offers any image the user's content apps provide; the result is a content Uri,
                // which copyPickedPhoto copies.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, ACTIVITY_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        outState.putString("sFinalFileName", sFinalFileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result matters; a denial or an empty
        // result from a cancelled dialog does nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    /**
     * Names the next photo "IMG_" + module + record id + "_" + yyyyMMdd_HHmmss + ".jpg" in the
     * app's "images" folder, which the FileProvider shares.
     */
    private File newPhotoFile() {
        // The timestamp has one-second resolution; for example, module "SO" and record "881" give
        // IMG_SO881_ followed by the timestamp and .jpg.
        sFinalFileName = "IMG_" + sModule + sWosoId + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(getExternalFilesDir("images"), sFinalFileName);
        mCurrentPhotoPath = file.getAbsolutePath();
        return file;
    }

    private void takePicture() {
        // The authority must match a FileProvider declared for the app whose paths cover the
        // external "images" folder; otherwise getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".profileimage.fileprovider", newPhotoFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app access to the file Uri so it can write the full-size photo there.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            mStatusView.setText("No camera app was found on this device.");
        }
    }

    private boolean copyPickedPhoto(Uri uri) {
        // Try-with-resources closes both streams on every path; a read or write failure returns
        // false.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(newPhotoFile())) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop; bytes are written as
            // they are read, in chunks of up to 8 KB.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker lands here, whichever request code it had.
        if (resultCode != RESULT_OK) {
            mStatusView.setText("No photo was taken.");
            return;
        }
        Bitmap preview = null;
        // The short-circuit order matters here. A capture has already written to
        // mCurrentPhotoPath, so the copy runs only for other requests that return a Uri, and a
        // failed copy leaves preview null.
        if (requestCode == REQUEST_IMAGE_CAPTURE || (data != null && data.getData() != null && copyPickedPhoto(data.getData()))) {
            // A small decode bounded by 400 and 300, used only for the thumbnail; uploadPhoto
            // passes the file path, not this bitmap.
            preview = UploadPhotoTask.resizeBitMapImage1(mCurrentPhotoPath, 400, 300);
        }
        if (preview == null) {
            mStatusView.setText("The photo could not be read.");
            return;
        }
        // EXIF is read from the file on disk, so the preview appears upright even though the
        // decoded bitmap carries no orientation.
        mThumbnailView.setImageBitmap(ImageProcessor.rotateImage(mCurrentPhotoPath, preview));
        uploadPhoto();
    }

    /**
     * Sends the photo at mCurrentPhotoPath for the record.
     */
    void uploadPhoto() {
        mStatusView.setText("Uploading photo...");
        new UploadPhotoTask_a(this, mCurrentPhotoPath, sFinalFileName, sModule, sWosoId, new UploadPhotoTask_a.GetPhotoUploadDone() {
            @Override
            public void onPhotoUploadDone(String results) {
                // A null reply, or any reply without "success" in any letter case, keeps the
                // activity open with both buttons still usable.
                if (results == null || !results.toLowerCase().contains("success")) {
                    mStatusView.setText("The photo could not be uploaded. Please try again.");
                    return;
                }
                Toast.makeText(UploadActivity.this, "Photo uploaded.", Toast.LENGTH_LONG).show();
                // The result is set before finish so the caller sees RESULT_OK; every other exit
                // leaves the default result.
                setResult(RESULT_OK);
                finish();
            }
        }).execute();
    }
}
