/*
 * Queues a captured photo for a later upload by writing one row into the images table of
 * DatabaseHandler's database instead of sending it. uploadPhoto overrides the parent's upload step
 * and reads the photo and record fields held by UploadActivity.
 */
package com.quaremex.v1306.imageupload;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.quaremex.v1306.db.DatabaseHandler;

/**
 * The upload screen for work done offline: the photo is kept in the local images table, and
 * ConnectionChangeReceiver sends it when the connection returns.
 */
public class UploadActivityOffline extends UploadActivity {

    @Override
    void uploadPhoto() {
        // member_id and user_code come from the login preferences; if they were never saved,
        // getString returns null and those columns are stored as null.
        SharedPreferences loginData = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        ContentValues values = new ContentValues();
        values.put("member_id", loginData.getString("memberID", null));
        values.put("user_code", loginData.getString("userCode", null));
        values.put("file_name", sFinalFileName);
        values.put("file_path", mCurrentPhotoPath);
        values.put("rec_id", sWosoId);
        values.put("module_code", sModule);

        DatabaseHandler db = new DatabaseHandler(this);
        long rowId = db.getWritableDatabase().insert("images", null, values);
        db.close();
        // insert returns -1 when the row could not be written; the screen then stays open so the
        // user can retry.
        if (rowId == -1) {
            mStatusView.setText("The photo could not be saved. Please try again.");
            return;
        }
        Toast.makeText(this, "Photo saved. It will be uploaded when the connection returns.", Toast.LENGTH_LONG).show();
        finish();
    }
}
