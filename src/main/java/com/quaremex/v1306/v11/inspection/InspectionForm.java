/*
 * onCreate reads the sign-in ids and the item extras, opens a readable database, picks one survey
 * row through findSurvey and has addQuestions fill llQuestions with a label and a RadioGroup per
 * question. The database and every cursor are closed before onCreate returns, so the form is fixed
 * once built. Later, submit turns the checked buttons' tags back into answer ids and hands the
 * joined string to saveResults, which a subclass may override to store rather than post. The
 * AsyncTask posts on a background thread and finishes with the results id only when the reply
 * parses; otherwise an alert keeps the form open for another try.
 */
package com.quaremex.v1306.v11.inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inspection form, built from the inspections, questions and answers InspectionLocalService
 * stored locally. The form is found by the "form_type_survey_id" extra, else by
 * "asset_class_id", else by "task_id". Each question is answered by one choice; the chosen answer
 * ids are sent comma-separated to saveInspectionResults, and the results id comes back to the
 * caller as "inspection_id".
 */
public class InspectionForm extends AppCompatActivity {

    /**
     * sMemberID and sUserCode come from the login_data preferences and are null if nobody is
     * signed in; sSurveyID is set only once a survey row is found. The fields are protected so
     * InspectionFormOffline can store the same values.
     */
    protected String sMemberID;
    protected String sUserCode;
    protected String sSurveyID;
    protected String sAssetID;
    protected String sWoRecID;
    protected String sTaskID;
    private LinearLayout llQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_form);

        SharedPreferences prefs_login = getSharedPreferences("login_data", MODE_PRIVATE);
        sMemberID = prefs_login.getString("memberID", null);
        sUserCode = prefs_login.getString("userCode", null);

        Bundle extras = getIntent().getExtras();
        // A missing key gives "" instead of null. This matters later: an empty sWoRecID keeps
        // wo_rec_id and task_id out of the post, and findSurvey skips an empty sTaskID.
        sAssetID = extras.getString("asset_id", "");
        sWoRecID = extras.getString("wo_rec_id", "");
        sTaskID = extras.getString("task_id", "");

        llQuestions = (LinearLayout) findViewById(R.id.llInspectionQuestions);
        TextView txtIntro = (TextView) findViewById(R.id.txtInspectionIntro);
        View btnSubmit = findViewById(R.id.btnSubmitInspection);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // addQuestions reads from this same database, so it stays open until the end of onCreate,
        // and each cursor is closed before it.
        SQLiteDatabase dbHandler = new DatabaseHandler(this).getReadableDatabase();
        Cursor survey = findSurvey(dbHandler, extras);
        // Only the first matching row is used. A key that was given but matches no row also ends
        // up here, because findSurvey never tries the next key.
        if (survey != null && survey.moveToFirst()) {
            sSurveyID = column(survey, "survey_id");
            setTitle(column(survey, "survey_name"));
            txtIntro.setText(column(survey, "intro_text"));
            addQuestions(dbHandler);
        } else {
            txtIntro.setText("No inspection form is stored for this item.");
            btnSubmit.setVisibility(View.GONE);
        }
        if (survey != null) {
            survey.close();
        }
        dbHandler.close();
    }

    /**
     * Keys are tried in order, and the first non-null, non-empty value decides the query. For
     * example, no form_type_survey_id, asset_class_id "11" and task_id "" queries asset_class_id =
     * 11. Column names come only from this fixed array, while the value is bound. Null means no
     * key had a value.
     */
    private Cursor findSurvey(SQLiteDatabase dbHandler, Bundle extras) {
        String[][] lookups = {{"survey_id", extras.getString("form_type_survey_id")},
                {"asset_class_id", extras.getString("asset_class_id")}, {"task_id", sTaskID}};
        for (String[] lookup : lookups) {
            if (lookup[1] != null && !"".equals(lookup[1])) {
                return dbHandler.rawQuery("SELECT * FROM survey_master WHERE member_id = ? AND " + lookup[0] + " = ?",
                        new String[]{String.valueOf(sMemberID), lookup[1]});
            }
        }
        return null;
    }

    /**
     * One label and one RadioGroup a question. A required question keeps its text as the group's
     * tag; each answer button keeps its answer id as its tag.
     */
    private void addQuestions(SQLiteDatabase dbHandler) {
        // The cast keeps numeric order; compared as text, "10" would sort before "2".
        Cursor questions = dbHandler.rawQuery("SELECT * FROM survey_question_master WHERE member_id = ? AND survey_id_FK = ? ORDER BY CAST(sort_order AS INTEGER)",
                new String[]{String.valueOf(sMemberID), sSurveyID});
        while (questions.moveToNext()) {
            TextView txtQuestion = new TextView(this);
            txtQuestion.setText(column(questions, "survey_question"));
            txtQuestion.setPadding(0, 24, 0, 0);
            llQuestions.addView(txtQuestion);

            RadioGroup group = new RadioGroup(this);
            // Only required questions get a tag. submit treats a tagged group with nothing checked
            // as blocking and shows this text.
            if ("1".equals(column(questions, "require_answer_to_question"))) {
                group.setTag(column(questions, "survey_question"));
            }
            Cursor answers = dbHandler.rawQuery("SELECT * FROM survey_answer_master WHERE member_id = ? AND survey_question_id = ? ORDER BY CAST(answer_sort_order AS INTEGER)",
                    new String[]{String.valueOf(sMemberID), column(questions, "survey_question_id")});
            while (answers.moveToNext()) {
                RadioButton answer = new RadioButton(this);
                // The id is set before addView because RadioGroup records a child that is already
                // checked by its id at the moment it is added. Distinct ids also let submit find
                // the chosen button through getCheckedRadioButtonId.
                answer.setId(View.generateViewId());
                answer.setText(column(answers, "survey_answer_name"));
                answer.setTag(column(answers, "survey_answer_id"));
                // A default of "1" pre-selects the answer, so a required question with a default
                // passes submit without a tap. If two answers are defaults, the group keeps only
                // the one added last.
                answer.setChecked("1".equals(column(answers, "default_value")));
                group.addView(answer);
            }
            answers.close();
            llQuestions.addView(group);
        }
        questions.close();
    }

    private static String column(Cursor cursor, String name) {
        // The lookup is by name, so the column order of SELECT * does not matter.
        return cursor.getString(cursor.getColumnIndex(name));
    }

    private void submit() {
        ArrayList<String> answerIds = new ArrayList<String>();
        // Children alternate between labels and groups. Only the groups are read, in layout order,
        // so the ids follow the question order.
        for (int i = 0; i < llQuestions.getChildCount(); i++) {
            if (llQuestions.getChildAt(i) instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) llQuestions.getChildAt(i);
                // With nothing checked, the id is View.NO_ID and findViewById returns null. An
                // unanswered optional question is left out, so the list can be shorter than the
                // number of questions, and it joins to "" if none are answered.
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                if (checked != null) {
                    answerIds.add((String) checked.getTag());
                } else if (group.getTag() != null) {
                    Toast.makeText(this, "Please answer: " + group.getTag(), Toast.LENGTH_LONG).show();
                    // Only the first unanswered required question is named, and nothing is sent.
                    return;
                }
            }
        }
        // Chosen answers 5 and 9 give "5,9".
        saveResults(TextUtils.join(",", answerIds));
    }

    /**
     * The one step InspectionFormOffline replaces, with the same string as input.
     */
    protected void saveResults(String sAnswerIdArray) {
        new saveInspectionResults().execute(sAnswerIdArray);
    }

    /**
     * Posts the results to saveInspectionResults with the keys the offline replay in
     * ConnectionChangeReceiver sends; wo_rec_id and task_id only when wo_rec_id is set.
     */
    private class saveInspectionResults extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(InspectionForm.this, "", "Saving Inspection", true);
        }

        @Override
        protected String doInBackground(String... args) {
            // Both preferences are read at send time on the background thread. The service path is
            // appended to the member's base web address.
            String memberKey = getSharedPreferences("login_data", MODE_PRIVATE).getString("memberKey", null);
            String strUrl = getSharedPreferences("membership_data", MODE_PRIVATE).getString("member_url_web_services", null);

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("member_key", memberKey));
            postParameters.add(new BasicNameValuePair("user_code", sUserCode));
            postParameters.add(new BasicNameValuePair("survey_inspection_id", sSurveyID));
            postParameters.add(new BasicNameValuePair("asset_id", sAssetID));
            postParameters.add(new BasicNameValuePair("answer_id_array", args[0]));
            // wo_rec_id decides both keys: task_id is sent only alongside a work order record.
            if (!"".equals(sWoRecID)) {
                postParameters.add(new BasicNameValuePair("wo_rec_id", sWoRecID));
                postParameters.add(new BasicNameValuePair("task_id", sTaskID));
            }
            String sReturn = RestClient.getInstance().sendJson(postParameters, strUrl + "hwServices/CISService.svc/saveInspectionResults");
            // The reply is expected to be a JSON array, and wrapping it under a key lets
            // onPostExecute read it as an object; org.json accepts the single quotes. For a reply
            // [{"results_id":"812"}], the id read is "812".
            return "{'SaveInspectionResults':" + sReturn + "}";
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // A reply that is not JSON, an empty array or a missing results_id leaves "ERROR". An
            // id that really is "ERROR" is handled the same way.
            String results_id = "ERROR";
            try {
                results_id = new JSONObject(result).getJSONArray("SaveInspectionResults").getJSONObject(0).getString("results_id");
            } catch (JSONException e) {
            }
            if ("ERROR".equals(results_id)) {
                new AlertDialog.Builder(InspectionForm.this)
                        .setTitle("Inspection")
                        .setMessage("The inspection could not be saved. Please try again.")
                        .setNegativeButton("Done", null)
                        .show();
                // The activity stays open with its choices, so the user can submit again.
                return;
            }
            Intent data = new Intent();
            // The caller gets RESULT_OK with the id under "inspection_id".
            data.putExtra("inspection_id", results_id);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
