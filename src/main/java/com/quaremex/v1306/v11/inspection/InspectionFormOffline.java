/*
 * Replaces only the last step of InspectionForm: the same answer string and ids the online form
 * would post are written as one survey_results_master row, and the activity then closes.
 */
package com.quaremex.v1306.v11.inspection;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.quaremex.v1306.db.DatabaseHandler;

/**
 * The inspection form without a connection: the results are kept in survey_results_master, and
 * ConnectionChangeReceiver sends them once the device is online.
 */
public class InspectionFormOffline extends InspectionForm {

    @Override
    protected void saveResults(String sAnswerIdArray) {
        ContentValues row = new ContentValues();
        // member_id is stored here, not the member key that the post sends; wo_rec_id and task_id
        // are stored even when empty.
        row.put("member_id", sMemberID);
        row.put("user_code", sUserCode);
        row.put("survey_inspection_id", sSurveyID);
        row.put("asset_id", sAssetID);
        row.put("wo_rec_id", sWoRecID);
        row.put("task_id", sTaskID);
        row.put("answer_id_array", sAnswerIdArray);

        SQLiteDatabase dbHandler = new DatabaseHandler(this).getWritableDatabase();
        dbHandler.insert("survey_results_master", null, row);
        dbHandler.close();

        Toast.makeText(this, "Inspection saved. It will be sent when a connection is available.", Toast.LENGTH_LONG).show();
        // No setResult is called, so the caller sees RESULT_CANCELED and gets no inspection_id.
        finish();
    }
}
