/*
 * Adds photos to a record by uploading each one right away and keeping a local log of the uploads.
 * onCreate reads the record extras, opens UploadsDbAdapter and binds its cursor to the list.
 * uploadPhoto starts ImageUploadTask: its background step sends the file and builds a thumbnail,
 * and its result step writes the row and swaps in a fresh cursor. onDestroy sets mDestroyed, so a
 * result that arrives late is written through its own adapter instead of the closed one.
 */
package com.quaremex.v1306.imageupload;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quaremex.v1306.R;

import java.io.IOException;
import java.net.URL;

/**
 * Photos for a record just created from the map: "recsource" is the module, "servicetype" the
 * service type and "wosoid" the record id. Each photo taken or picked is sent with ImageUploader
 * and kept in the uploads table, which is listed below the buttons.
 */
public class UploadsListActivity extends UploadActivity {

    private String sServiceType;
    private UploadsDbAdapter mDbHelper;
    private SimpleCursorAdapter mAdapter;
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields must be set before uploadPhoto runs, because ImageUploadTask passes them to
        // ImageUploader.
        sModule = getIntent().getStringExtra("recsource");
        sServiceType = getIntent().getStringExtra("servicetype");
        ((TextView) findViewById(R.id.upload_record)).setText(sModule + " " + sWosoId);

        mDbHelper = new UploadsDbAdapter(this);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, mDbHelper.fetchAllUploads(),
                new String[]{"filename", "upload_date"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView list = (ListView) findViewById(R.id.upload_list);
        list.setAdapter(mAdapter);
        list.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        mAdapter.getCursor().close();
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    void uploadPhoto() {
        mStatusView.setText("Uploading photo...");
        new ImageUploadTask().execute(mCurrentPhotoPath);
    }

    private class ImageUploadTask extends AsyncTask<String, Void, URL> {
        private byte[] thumbnail;

        @Override
        protected URL doInBackground(String... filePath) {
            try {
                URL url = ImageUploader.upload(UploadsListActivity.this, filePath[0], sServiceType, "", "", sModule, sWosoId);
                // The thumbnail is made only after a successful upload; if either step throws
                // IOException the task returns null and no row is written.
                thumbnail = ImageProcessor.thumbnail(filePath[0], 100);
                return url;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(URL url) {
            if (url == null) {
                mStatusView.setText("The photo could not be uploaded. Please try again.");
                return;
            }
            if (mDestroyed) {
                UploadsDbAdapter db = new UploadsDbAdapter(getApplicationContext());
                db.createUpload(url.toString(), mCurrentPhotoPath, "image/jpeg", thumbnail, "");
                db.close();
                return;
            }
            mDbHelper.createUpload(url.toString(), mCurrentPhotoPath, "image/jpeg", thumbnail, "");
            // changeCursor closes the old cursor and shows the re-queried table, so the new upload
            // appears at the top of the list.
            mAdapter.changeCursor(mDbHelper.fetchAllUploads());
            mStatusView.setText("Photo uploaded.");
        }
    }
}
