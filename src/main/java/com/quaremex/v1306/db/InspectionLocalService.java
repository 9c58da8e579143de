/*
 * Downloads inspection definitions, their questions and their answer options from the member's web
 * service, and hands each parsed record to DatabaseHandler. startInpsectionService copies login
 * and membership values from SharedPreferences into fields that the three inner AsyncTasks read,
 * so it must run before any task builds its request. Each task posts a JSON body on a background
 * thread, wraps the returned array in a one-key object, parses it and stores one row per element.
 * Its onPostExecute then starts the next task on the main thread, whether or not its own request
 * succeeded. Nothing is reported back to the caller when the last task ends.
 */
package com.quaremex.v1306.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionLocalService {

    /**
     * Filled from the "login_data" preferences by startInpsectionService and read by every task;
     * null until then or when the key is absent.
     */
    String memberKey;
    String usercode;
    String memberID;
    /**
     * The endpoint path is appended with no separator, so this base has to end in a slash, for
     * example a base ending in "/" followed by "hwServices/CISService.svc/getInspections".
     */
    String member_url_web_services;
    /**
     * Overwritten by the constructors of the inspections and questions tasks; the answers task
     * keeps its own separate field instead.
     */
    private Context mContext;

    /**
     * Returns at once, because the fetching and storing happen in the background tasks started at
     * the end.
     */
    public void startInpsectionService(Context context){
        mContext = context;
        SharedPreferences loginsp = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        // A missing key gives null here, and a null value later drops that key from the JSON body,
        // since JSONObject.put with a null value removes the entry.
        memberKey = loginsp.getString("memberKey", null);
        usercode = loginsp.getString("userCode", null);
        memberID=loginsp.getString("memberID",null);
        SharedPreferences mbrsp = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = mbrsp.getString("member_url_web_services", null);

        // inspections, then questions, then answers are fetched in a chain
        new InspectionLocalService.getInspectionsList(mContext).execute();
    }

    // start of AsyncTask //
    private class getInspectionsList extends AsyncTask<String, String, String> {

        /**
         * Writes the outer class field, so the later tasks and the database calls in this task use
         * this context.
         */
        public getInspectionsList(Context context){
            mContext=context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Pairs are copied in order into the JSON body, with survey_id and dept_id sent as
            // empty strings, e.g. {"member_key":"K","survey_id":"","dept_id":"","user_code":"U"}.
            ArrayList<NameValuePair> getInspectionParams = new ArrayList<NameValuePair>();

            getInspectionParams.add(new BasicNameValuePair("member_key", memberKey));
            getInspectionParams.add(new BasicNameValuePair("survey_id", ""));
            getInspectionParams.add(new BasicNameValuePair("dept_id",""));
            getInspectionParams.add(new BasicNameValuePair("user_code", usercode));

            // Stays empty if the request throws or returns no entity; parsing the empty string
            // below then throws and no rows are stored.
            String stringJsonResult = "";

            JSONObject jsonobj = new JSONObject();

            HashMap<String, String> map = new HashMap<String, String>();

            // A new client is made for each task and shut down in the finally block.
            HttpClient httpClient = new DefaultHttpClient();
            // This limits both connecting and waiting for the response data to 15000 ms (15 s).
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost cisPost = new HttpPost(member_url_web_services
                        + "hwServices/CISService.svc/getInspections");

                // add our parameters
                for (NameValuePair item : getInspectionParams) {
                    jsonobj.put(item.getName(), item.getValue());
                }

                // The body is the JSON text of the parameters, and the two headers declare JSON
                // for both the request and the expected reply.
                StringEntity jsonentity = new StringEntity(jsonobj.toString());
                cisPost.setEntity(jsonentity);
                cisPost.setHeader("Accept", "application/json");
                cisPost.setHeader("Content-type", "application/json");
                // execute request and store response
                HttpResponse httpresponse = httpClient.execute(cisPost);
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    stringJsonResult = RestClient.convertStreamToString(instream);
                    // The reply is read as a bare JSON array and wrapped in an object with one key
                    // so getJSONArray can find it, e.g. [{...},{...}] becomes
                    // {'InspectionList':[{...},{...}]}; org.json accepts the single-quoted key.
                    stringJsonResult = "{'InspectionList':" + stringJsonResult
                            + "}";

                }
            } catch (JSONException e) {
                // Only logged; the method still goes on to the parse step with whatever result was
                // set before the failure.
                Log.e("InspectionLocalService", "getInspections request failed", e);
            } catch (IOException e) {
                Log.e("InspectionLocalService", "getInspections request failed", e);
            } finally {
                // Releases the client's connections whether the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }

            try {

                // Throws JSONException when the result is empty or not the wrapped array, which
                // skips the loop and leaves nothing stored.
                JSONObject jcisobj = new JSONObject(stringJsonResult);
                JSONArray jarrInspection = jcisobj
                        .getJSONArray("InspectionList");

                // Every element must hold all twelve keys read below; getString throws on a
                // missing one, so rows before that element stay stored and the rest are skipped.
                for (int i = 0; i < jarrInspection.length(); i++) {

                    String survey_id = jarrInspection.getJSONObject(i)
                            .getString("survey_id").toString();
                    String survey_code = jarrInspection.getJSONObject(i)
                            .getString("survey_code").toString();
                    String survey_name = jarrInspection.getJSONObject(i)
                            .getString("survey_name").toString();
                    String dept_id = jarrInspection.getJSONObject(i)
                            .getString("dept_id").toString();
                    String intro_text = jarrInspection.getJSONObject(i)
                            .getString("intro_text").toString();
                    String survey_header = jarrInspection.getJSONObject(i)
                            .getString("survey_header").toString();
                    String survey_footer = jarrInspection.getJSONObject(i)
                            .getString("survey_footer").toString();
                    String survey_style = jarrInspection.getJSONObject(i)
                            .getString("survey_style").toString();
                    String survey_template = jarrInspection.getJSONObject(i)
                            .getString("survey_template").toString();
                    String task_id = jarrInspection.getJSONObject(i)
                            .getString("task_id").toString();
                    String asset_class_id = jarrInspection.getJSONObject(i)
                            .getString("asset_class_id").toString();
                    String skip_asset_edit_flag = jarrInspection.getJSONObject(i)
                            .getString("skip_asset_edit_flag").toString();

                    // A new handler is created for every row.
                    DatabaseHandler db = new DatabaseHandler(mContext);
                    // memberID comes from preferences, not from the reply; thank_you and
                    // sort_order are passed as empty strings in the constructor's argument order.
                    db.addInspectionRow(new InspectionMaster(memberID,survey_id, survey_code, survey_name, dept_id, intro_text, survey_header, survey_footer, "", survey_style, survey_template, task_id, asset_class_id, skip_asset_edit_flag, ""));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The returned text reaches onPostExecute, which uses it only in the superclass call.
            return stringJsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground returns, so the questions request
            // starts only after every inspection row is handled or the step has failed.
            new InspectionLocalService.getInspectionQuestions(mContext).execute();

        }
    }
    // end of AsyncTask //

    // start of AsyncTask //
    private class getInspectionQuestions extends AsyncTask<String, String, String> {

        public getInspectionQuestions(Context context){
            mContext=context;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // survey_question_id and survey_id are sent as empty strings, giving a body of the
            // same shape as the inspections request with these two keys instead.
            ArrayList<NameValuePair> getInspectionQuestionsParams = new ArrayList<NameValuePair>();

            getInspectionQuestionsParams.add(new BasicNameValuePair("member_key", memberKey));
            getInspectionQuestionsParams.add(new BasicNameValuePair("survey_question_id", ""));
            getInspectionQuestionsParams.add(new BasicNameValuePair("survey_id",""));
            getInspectionQuestionsParams.add(new BasicNameValuePair("user_code", usercode));

            String stringJsonResult = "";

            JSONObject jsonobj = new JSONObject();

            HashMap<String, String> map = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            // Same 15 s connect and read limits as the inspections request.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                HttpPost cisPost = new HttpPost(member_url_web_services
                        + "hwServices/CISService.svc/getInspectionQuestions");

                // add our parameters
                for (NameValuePair item : getInspectionQuestionsParams) {
                    jsonobj.put(item.getName(), item.getValue());
                }

                StringEntity jsonentity = new StringEntity(jsonobj.toString());
                cisPost.setEntity(jsonentity);
                cisPost.setHeader("Accept", "application/json");
                cisPost.setHeader("Content-type", "application/json");
                // execute request and store response
                HttpResponse httpresponse = httpClient.execute(cisPost);
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    stringJsonResult = RestClient.convertStreamToString(instream);
                    // Wrapped the same way as the inspections reply, e.g. [{...}] becomes
                    // {'InspectionQuestions':[{...}]}.
                    stringJsonResult = "{'InspectionQuestions':" + stringJsonResult
                            + "}";

                }
            } catch (JSONException e) {
                Log.e("InspectionLocalService", "getInspectionQuestions request failed", e);
            } catch (IOException e) {
                Log.e("InspectionLocalService", "getInspectionQuestions request failed", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            try {

                // Logs the whole wrapped reply, or an empty string after a failed request.
                Log.i("Read from server",stringJsonResult);
                JSONObject jcisobj = new JSONObject(stringJsonResult);
                JSONArray jarrInspectionQuestions = jcisobj.getJSONArray("InspectionQuestions");

                // Each element must carry all twelve keys read below; a missing one throws and
                // stops the loop, keeping the rows already handed over.
                for (int i = 0; i < jarrInspectionQuestions.length(); i++) {

                    String survey_question_id = jarrInspectionQuestions.getJSONObject(i)
                            .getString("survey_question_id").toString();
                    String survey_question_code = jarrInspectionQuestions.getJSONObject(i)
                            .getString("survey_question_code").toString();
                    String survey_question = jarrInspectionQuestions.getJSONObject(i)
                            .getString("survey_question").toString();
                    String survey_style = jarrInspectionQuestions.getJSONObject(i)
                            .getString("survey_style").toString();
                    String sort_order = jarrInspectionQuestions.getJSONObject(i)
                            .getString("sort_order").toString();
                    String question_type = jarrInspectionQuestions.getJSONObject(i)
                            .getString("question_type").toString();
                    String comment_field_label = jarrInspectionQuestions.getJSONObject(i)
                            .getString("comment_field_label").toString();
                    String internal_numeric_field = jarrInspectionQuestions.getJSONObject(i)
                            .getString("internal_numeric_field").toString();
                    String require_answer_to_question = jarrInspectionQuestions.getJSONObject(i)
                            .getString("require_answer_to_question").toString();
                    String q_email_recepients = jarrInspectionQuestions.getJSONObject(i)
                            .getString("q_email_recepients").toString();
                    String comment_field_enabled = jarrInspectionQuestions.getJSONObject(i)
                            .getString("comment_field_enabled").toString();
                    String survey_id_FK = jarrInspectionQuestions.getJSONObject(i)
                            .getString("survey_id_FK").toString();


                    DatabaseHandler db = new DatabaseHandler(mContext);
                    // internal_text_field and comment_type get empty strings, and survey_id_FK
                    // from the reply fills the last argument.
                    db.addInspectionQuestionRow(new InspectionQuestionMaster(memberID, survey_question_id, survey_question_code, survey_question, survey_style, sort_order, question_type, comment_field_label, "", internal_numeric_field, require_answer_to_question, q_email_recepients, comment_field_enabled, "", survey_id_FK));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return stringJsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Starts the last task; like the step before, it runs even when this step stored
            // nothing.
            new InspectionLocalService.getInspectionAnswers(mContext).execute();

        }
    }
    // end of AsyncTask //

    // start of AsyncTask //
    private class getInspectionAnswers extends AsyncTask<String, String, String> {

        /**
         * Declared here, so the constructor below sets this field rather than the outer one, and
         * this task's database calls use the context passed to it.
         */
        Context mContext;

        public getInspectionAnswers(Context context){
            this.mContext=context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // survey_answer_id and survey_question_id are sent as empty strings.
            ArrayList<NameValuePair> getInspectionAnswersParams = new ArrayList<NameValuePair>();

            getInspectionAnswersParams.add(new BasicNameValuePair("member_key", memberKey));
            getInspectionAnswersParams.add(new BasicNameValuePair("survey_answer_id", ""));
            getInspectionAnswersParams.add(new BasicNameValuePair("survey_question_id",""));
            getInspectionAnswersParams.add(new BasicNameValuePair("user_code", usercode));

            String stringJsonResult = "";

            JSONObject jsonobj = new JSONObject();

            HashMap<String, String> map = new HashMap<String, String>();

            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);

            try {
                // The reply from this endpoint is stored under the InspectionResponses key when
                // wrapped below.
                HttpPost cisPost = new HttpPost(member_url_web_services
                        + "hwServices/CISService.svc/getInspectionResponses");

                // add our parameters
                for (NameValuePair item : getInspectionAnswersParams) {
                    jsonobj.put(item.getName(), item.getValue());
                }

                StringEntity jsonentity = new StringEntity(jsonobj.toString());
                cisPost.setEntity(jsonentity);
                cisPost.setHeader("Accept", "application/json");
                cisPost.setHeader("Content-type", "application/json");
                // execute request and store response
                HttpResponse httpresponse = httpClient.execute(cisPost);
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    stringJsonResult = RestClient.convertStreamToString(instream);
                    stringJsonResult = "{'InspectionResponses':" + stringJsonResult
                            + "}";

                }
            } catch (JSONException e) {
                Log.e("InspectionLocalService", "getInspectionResponses request failed", e);
            } catch (IOException e) {
                Log.e("InspectionLocalService", "getInspectionResponses request failed", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            try {

                Log.i("Read from server",stringJsonResult);
                JSONObject jcisobj = new JSONObject(stringJsonResult);
                JSONArray jarrInspectionAnswers = jcisobj.getJSONArray("InspectionResponses");

                // Each element must carry all eight keys read below; a missing one throws and ends
                // the loop with earlier rows kept.
                for (int i = 0; i < jarrInspectionAnswers.length(); i++) {

                    String survey_answer_id = jarrInspectionAnswers.getJSONObject(i)
                            .getString("survey_answer_id").toString();
                    String survey_answer_name = jarrInspectionAnswers.getJSONObject(i)
                            .getString("survey_answer_name").toString();
                    String survey_question_id = jarrInspectionAnswers.getJSONObject(i)
                            .getString("survey_question_id").toString();
                    String list_value = jarrInspectionAnswers.getJSONObject(i)
                            .getString("list_value").toString();
                    String survey_answer_response_style = jarrInspectionAnswers.getJSONObject(i)
                            .getString("survey_answer_response_style").toString();
                    String answer_sort_order = jarrInspectionAnswers.getJSONObject(i)
                            .getString("answer_sort_order").toString();
                    String condition_code = jarrInspectionAnswers.getJSONObject(i)
                            .getString("condition_code").toString();
                    String DefaultValue = jarrInspectionAnswers.getJSONObject(i)
                            .getString("DefaultValue").toString();

                    if ((survey_answer_id != null)) {

                        DatabaseHandler db = new DatabaseHandler(mContext);
                        // memberID again comes from preferences, and the ninth argument is an
                        // empty string.
                        db.addInspectionResponseRow(new InspectionAnswerMaster(memberID,survey_answer_id, survey_answer_name, survey_question_id, list_value, survey_answer_response_style, answer_sort_order, condition_code, "", DefaultValue));

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return stringJsonResult;
        }

        /**
         * Ends the chain: no further task is started and the caller is not notified.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
    // end of AsyncTask //

}
