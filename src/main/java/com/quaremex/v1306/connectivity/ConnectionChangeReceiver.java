/*
 * Pushes data saved locally while offline up to the member's web services when connectivity
 * changes, then deletes the local copies the server accepted. onReceive reads the logged-in member
 * from the login_data preferences. On a Wi-Fi or mobile connection it runs three scans of local
 * SQLite tables: work-order responses, stored images and inspection results. Each scan walks a
 * cursor, copies each row into the shared y_ fields and starts one asynchronous task per row; the
 * task posts to the server and, back on the main thread, deletes the row only when the reply
 * counts as accepted. When the DEF_MOBILEDASHBOARD preference is "40" or "42", it then
 * rebroadcasts the connection state locally.
 */
package com.quaremex.v1306.connectivity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaremex.v1306.db.DatabaseHandler;
import com.quaremex.v1306.tasks.TaskCloseUpdateWork_offline;
import com.quaremex.v1306.utilities.Base64;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Context used by the nested upload and inspection tasks in their background and completion
     * steps. Each task's constructor overwrites it, so every running task uses the context passed
     * to the most recently created one.
     */
    Context mContext;

    /**
     * Scratch copies of the current cursor row, shared by all the scan methods; each loop pass
     * clears the ones it uses and refills them before starting a task. Values handed to execute()
     * are fixed at that call, but saveInspectionData's constructor and the completion code read
     * some of these fields later, getting whatever row was copied last by then.
     */
    private long y_image_id_PK;
    private String y_member_id = "";
    private String y_user_code = "";
    private long y_rec_id_PK;
    private String y_survey_inspection_id = "";
    private String y_asset_id = "";
    private String y_wo_rec_id = "";
    private String y_task_id = "";
    private String y_answer_id_array = "";

    private String y_module_code = "";
    private String y_file_name = "";
    private String y_rec_id = "";
    private String y_so_wo_id = "";
    private String y_crew_comments = "";
    private String y_rec_status = "";
    private String y_so_wo_status_code = "";
    private String y_file_path = "";
    /**
     * Action of the local broadcast sent from onReceive; local listeners register for this string
     * and read the boolean extra "Connected".
     */
    public static final String BROADCAST_ON_MESSAGE = "on-message-event";
    /**
     * Single receiver created when the class loads; getInstance hands out this same object, so its
     * y_ fields and mContext are shared by every caller that uses it.
     */
    private static ConnectionChangeReceiver instance = new ConnectionChangeReceiver();

    public static ConnectionChangeReceiver getInstance(){
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in the handling is caught and dropped, so a failing preference or database
        // read ends the call without a local broadcast.
        try {
            SharedPreferences preferences_membership;
            String hwm_version = "";
            boolean activeNetwork = false;
            preferences_membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            hwm_version = preferences_membership.getString("DEF_MOBILEDASHBOARD", null);
            SharedPreferences preferences_login;
            preferences_login = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String key_member_id = preferences_login.getString("memberID", null);
            // Nothing is synced and no local broadcast goes out in this case.
            if (key_member_id == null) {
                return;
            } //users not logged in

            DatabaseHandler db = new DatabaseHandler(context);
            // Runs before any of the scans below reads the local tables.
            db.createTables();
            Boolean loginValid = preferences_login.getBoolean("loginValid", false);

            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when there is no active network; activeNetwork then
            // stays false, and listeners are told the device is disconnected if the dashboard
            // check below passes.
            if (networkInfo != null) {
                // Offline data is pushed only over Wi-Fi or mobile data; another network type
                // still counts as connected for the broadcast but starts no sync. A failure in the
                // sync is swallowed here so the broadcast below still goes out.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // -----> check off-line stored data
                    try {
                        checkOfflineSavedData(context);
                    } catch (Exception e) {
                    }
                }
                // we are connected
                activeNetwork = true;
            }

            // A missing preference gives null, which matches neither value, so no local broadcast
            // is sent.
            boolean mobileDashBoard = ("40".equals(hwm_version) || "42".equals(hwm_version)) ? true : false;
            if (mobileDashBoard) {
                //tell local listeners about the connection state
                Intent local_intent = new Intent(BROADCAST_ON_MESSAGE);
                local_intent.putExtras(intent);//intent passed goes to broadcast intent
                // True whenever any active network exists, even a type that did not start the
                // sync.
                local_intent.putExtra("Connected", activeNetwork);
                LocalBroadcastManager.getInstance(context).sendBroadcast(local_intent);

            }

        }catch(Exception e){

        }

    }
    /**
     * Starts the three scans in this order: work-order closes, then images, then inspection
     * results. Each scan only queues work and returns, so this method finishes before any server
     * reply. Upload and inspection tasks started with execute() run one at a time, in the order
     * started, on AsyncTask's default serial executor.
     */
    private void checkOfflineSavedData(Context context){
        checkStoredDataV2(context);
        checkAllStoredImages(context);
        checkStoredInspectionData(context);
    }

    /**
     * Returns true when any running task's base activity belongs to this app's package, comparing
     * package names without regard to case; false when the list is empty or nothing matches.
     * getRunningTasks is asked for up to Integer.MAX_VALUE entries.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for( ActivityManager.RunningTaskInfo task : tasks) {
            if(ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }
    /**
     * Finds every so_wo_active_response row of the logged-in member and asks the server to close
     * each work order through saveSOWO. A row is removed only when its close succeeds, so rows
     * left by a failed attempt are tried again on the next connectivity change.
     */
    public void checkStoredDataV2(Context context) {
        String selectQuery;
        SharedPreferences preferences_login;
        preferences_login = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String key_member_id = preferences_login.getString("memberID", null);
        // onReceive returns early without a member id; if this method is called directly without
        // one, String.valueOf turns null into the text "null", so the query matches only rows
        // holding that text.
        selectQuery = "SELECT  * FROM so_wo_active_response WHERE member_id = ?";


        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase dbHandler = db.getWritableDatabase();
        Cursor cursor = dbHandler.rawQuery(selectQuery, new String[]{String.valueOf(key_member_id)});

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                y_member_id = "";
                y_user_code = "";
                y_so_wo_id = "";
                y_crew_comments = "";
                y_rec_status = "";
                y_so_wo_status_code = "";
                y_module_code = "";

                // The fields must be refilled before saveSOWO, which passes y_so_wo_id and
                // y_crew_comments straight into the close task's constructor.
                y_member_id = cursor.getString(cursor.getColumnIndex("member_id"));
                y_rec_id_PK = cursor.getLong(cursor.getColumnIndex("so_wo_active_response_id_PK"));
                y_user_code = cursor.getString(cursor.getColumnIndex("user_code"));
                y_so_wo_id = cursor.getString(cursor.getColumnIndex("so_wo_id"));
                y_crew_comments = cursor.getString(cursor.getColumnIndex("crew_comments"));
                y_rec_status = cursor.getString(cursor.getColumnIndex("rec_status"));
                y_so_wo_status_code = cursor.getString(cursor.getColumnIndex("so_wo_status_code"));
                y_module_code = cursor.getString(cursor.getColumnIndex("module_code"));
                saveSOWO(context, y_module_code);

            } while (cursor.moveToNext());
        }
        dbHandler.close();
        cursor.close();
    }
    /**
     * Sends each survey_results_master row of the logged-in member to the inspection service, one
     * saveInspectionData task per row; a row is deleted only after the server returns a results_id
     * other than "ERROR".
     */
    public void checkStoredInspectionData(Context context) {
        String selectQuery;
        SharedPreferences preferences_login;
        preferences_login = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String key_member_id = preferences_login.getString("memberID", null);
        selectQuery = "SELECT  * FROM survey_results_master WHERE member_id = ?";

        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase dbHandler = db.getWritableDatabase();
        Cursor cursor = dbHandler.rawQuery(selectQuery, new String[]{String.valueOf(key_member_id)});

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                y_member_id = "";
                y_user_code = "";
                y_survey_inspection_id = "";
                y_asset_id = "";
                y_wo_rec_id = "";
                y_task_id = "";
                y_answer_id_array = "";

                y_member_id = cursor.getString(cursor.getColumnIndex("member_id"));
                y_user_code = cursor.getString(cursor.getColumnIndex("user_code"));
                y_survey_inspection_id = cursor.getString(cursor.getColumnIndex("survey_inspection_id"));
                y_asset_id = cursor.getString(cursor.getColumnIndex("asset_id"));
                y_wo_rec_id = cursor.getString(cursor.getColumnIndex("wo_rec_id"));
                y_task_id = cursor.getString(cursor.getColumnIndex("task_id"));
                y_answer_id_array = cursor.getString(cursor.getColumnIndex("answer_id_array"));

                // Null work-order and task ids become empty strings, which saveInspectionData
                // treats as having no work order and leaves out of the request.
                if (y_wo_rec_id==null){y_wo_rec_id="";}
                if (y_task_id==null){y_task_id="";}

                // The task is constructed right after the fields are filled because its
                // constructor copies y_user_code, which at this moment holds this row's user_code.
                new saveInspectionData(context).execute(
                        y_survey_inspection_id,
                        y_asset_id,
                        y_wo_rec_id,
                        y_task_id,
                        y_answer_id_array);

            } while (cursor.moveToNext());
        }
        dbHandler.close();
        cursor.close();
    }
    /**
     * Decodes an image file at a reduced size using a power-of-two sample size. Example with a
     * 4000×3000 photo and targets 1000 wide by 800 high: the width is further from its target
     * (3000 against 2200), so the ratio is 4000/1000 = 4, the sample size stays 4, and the result
     * is about 1000×750. A ratio of 3 rounds down to 2. Returns null when an exception is thrown
     * or the file cannot be decoded.
     */
    public static Bitmap resizeBitMapImage1(String imagePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        BitmapFactory.Options options = null;
        int sampleSize = 0;
        double sampleSizeCnt = 0.0;
        try {

            // First decode with inJustDecodeBounds=true to check dimensions
            options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                    .abs(options.outWidth - targetWidth);

            // When the product is under this threshold the sample count stays 0, and BitmapFactory
            // treats any inSampleSize of 1 or less as 1, so the image decodes at full size. The
            // division is integer division before the double assignment: a 500-pixel width against
            // a 1000 target gives 0, log of 0 is negative infinity, and pow returns 0, again
            // meaning full size. A zero target throws ArithmeticException, caught below as a null
            // result.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                // scale down by the largest power of 2 not above the size ratio
                sampleSizeCnt = scaleByHeight ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;
                sampleSizeCnt = (int) Math.pow(2d,
                        Math.floor(Math.log(sampleSizeCnt) / Math.log(2d)));
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];

            // retry the decoding with a doubled sample size when it fails
            while (true) {
                try {
                    sampleSize = (int) sampleSizeCnt;
                    options.inSampleSize = sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(imagePath, options);
                    break;
                } catch (Throwable ex) {
                    sampleSizeCnt = Math.max(sampleSizeCnt, 1) * 2;
                }
            }

        } catch (Exception ex) {
            bitMapImage = null;
        }

        return bitMapImage;
    }
    /**
     * Starts a close-update task with status "C" for the work order in y_so_wo_id and the stored
     * crew comments. The callback wraps the reply as the array under WorkOrderClose and reads
     * return_message of its first element; for example [{"return_message":"success"}] upper-cases
     * to SUCCESS and removes the local rows. Any other message, or a reply that is not such an
     * array, leaves the rows for the next attempt.
     */
    private void saveSOWO(final Context context, String moduleCode) {
        new TaskCloseUpdateWork_offline(context, y_so_wo_id, moduleCode, "C", y_crew_comments, "",
                new TaskCloseUpdateWork_offline.TaskCloseUpdateWorkCallback() {
                    @Override
                    public void onTaskCloseDone(Context _context, String _responseString, String _so_wo_id) {
                        String responseString = _responseString;
                        final String so_wo_id = _so_wo_id;

                        // The single-quoted key is accepted by org.json's lenient parser.
                        String responseString1 = "{'WorkOrderClose':"+responseString+"}";
                        String return_message;
                        JSONArray jsonArray = null;
                        try {
                            return_message = "";
                            JSONObject jObject = new JSONObject(responseString1);
                            jsonArray = jObject.getJSONArray("WorkOrderClose");
                            return_message = jsonArray.getJSONObject(0).getString("return_message").toString().toUpperCase();
                            if ("SUCCESS".equals(return_message)) {
                                //closed on the server, so remove the local so_wo_active rows
                                DatabaseHandler db = new DatabaseHandler(_context);
                                // These deletes use y_member_id as it stands when the callback
                                // runs, not a value captured when the task started; so_wo_id comes
                                // from the callback itself.
                                db.deleteSoWoActiveRow(y_member_id, so_wo_id);
                                db.deleteSoWoActiveResponseRow(y_member_id, so_wo_id);
                                db.close();
                                DatabaseHandler.createNotification(_context, so_wo_id, "WORKORDER");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
    }
    /**
     * Uploads one stored image and, on an accepted reply, deletes its images row. execute takes
     * seven strings in this order: member id, user code, record id, module code, file name, image
     * primary key and file path.
     */
    public class uploadBackGroundImages extends AsyncTask<String, Void, String> {
        String l_member_id;
        String l_user_code;
        String l_rec_id;
        String l_module_code;
        String l_file_name;
        String s_image_id_PK;
        String l_file_path;

        /**
         * Writes the outer receiver's mContext rather than a field of this task, so the context
         * given here is shared with every other task of this receiver.
         */
        public uploadBackGroundImages(Context mContext) {
            ConnectionChangeReceiver.this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            l_member_id = arguments[0];
            l_user_code = arguments[1];
            l_rec_id = arguments[2];
            l_module_code = arguments[3];
            l_file_name = arguments[4];
            s_image_id_PK = arguments[5];
            l_file_path = arguments[6];
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both connecting and waiting for data time out after 15000 ms, after which the
            // IOException is swallowed and the task returns null.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            JSONObject jsonobject = new JSONObject();
            String result = null;
            try {
                SharedPreferences preferences_membership = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                String k_member_url_web_services = preferences_membership.getString("member_url_web_services", null);

                SharedPreferences preferences_login;
                preferences_login = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String key_info_memberKey = preferences_login.getString("memberKey", null);
                String key_info_userCode = preferences_login.getString("userCode", null);
                String key_info_login = preferences_login.getString("userName", null);

                // The URL carries member key, employee code, type SO, record id and the fixed file
                // name image001.jpg; the stored file name travels separately in the FileName form
                // field. A missing preference appears in the URL as the text "null" through string
                // concatenation.
                String base_uri_photo = k_member_url_web_services + "hwServices/WSUploadForm.aspx/?" +
                        "memberkey=" + key_info_memberKey +
                        "&empcode=" + key_info_userCode +
                        "&type=SO" +
                        "&id=" + l_rec_id +
                        "&filename=" + "image001.jpg";
                // A file that cannot be decoded ends the task with null, so its images row is kept
                // for a later attempt.
                Bitmap bitMapImage = resizeBitMapImage1(l_file_path, 1000, 800);
                if (bitMapImage == null) {
                    return null;
                }

                //create a byte array output stream to hold the photo
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                //Convert bitmap to byte array
                bitMapImage.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] bitmapdata = baos.toByteArray();

                // Lifts StrictMode restrictions for the worker thread this task runs on.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                byte[] data = bitmapdata;
                // The JPEG bytes travel as Base64 text inside a URL-encoded form field rather than
                // as a multipart body.
                String data_string = Base64.encodeBytes(data);
                nameValuePairs.add(new BasicNameValuePair("image_data", data_string));

                // "".equals(null) is false, so the null check after it still catches a missing
                // module code; either case falls back to "CM". A null record id becomes "", and an
                // empty one stays as it is.
                if (("".equals(l_module_code)) || (l_module_code == null)) {
                    l_module_code = "CM";
                }
                if (("".equals(l_rec_id)) || (l_rec_id == null)) {
                    l_rec_id = "";
                }

                baos.flush();//clear baos
                baos.close();
                // The bitmap is recycled once its bytes are encoded, freeing its pixel memory
                // before the network call.
                bitMapImage.recycle();
                bitMapImage = null;

                nameValuePairs.add(new BasicNameValuePair("FileName", l_file_name));
                nameValuePairs.add(new BasicNameValuePair("memberkey", key_info_memberKey));
                nameValuePairs.add(new BasicNameValuePair("empcode", key_info_userCode));
                nameValuePairs.add(new BasicNameValuePair("modulecode", l_module_code));
                nameValuePairs.add(new BasicNameValuePair("recid", l_rec_id));

                HttpClient client = httpClient;
                HttpPost request = new HttpPost(base_uri_photo);

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
                request.setEntity(formEntity);
                // Runs synchronously on this worker thread; the whole reply body is read into one
                // string.
                HttpResponse httpResponse = client.execute(request);
                HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity != null) {
                    result = RestClient.convertStreamToString(resEntity.getContent());
                }

            } catch (IOException e) {
            } finally {
                // Runs on success and on failure, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String webServiceResult) {
            super.onPostExecute(webServiceResult);
            String responseString = webServiceResult;
            // A reply that is null, empty, "[null]" after trimming, or exactly "ERROR" leaves the
            // images row in place for the next connectivity change; any other reply, such as "OK",
            // counts as accepted.
            if ((responseString != null) && (!"".equals(responseString)) && (!"[null]".equals(responseString.trim()))) {
                if ("ERROR".equals(responseString)) {
                    return;
                }
            } else {
                return;
            }

            DatabaseHandler db = new DatabaseHandler(mContext);
            SQLiteDatabase dbHandler = db.getWritableDatabase();
            // The primary key was passed along as text and is parsed back as an int; the row is
            // matched by this task's own member id and key, and an IMAGE notification names that
            // key.
            db.deleteImage(dbHandler, l_member_id, Integer.parseInt(s_image_id_PK));
            dbHandler.close();
            db.close();
            DatabaseHandler.createNotification(mContext,s_image_id_PK, "IMAGE");
        }
    }
    /**
     * Uploads every images row whose rec_id equals the given record id, whatever its member; each
     * upload is sent with the rec_id argument rather than the column value.
     */
    public void checkStoredImages(Context context, long rec_id_PK, String rec_id) {
        String selectQuery;
        selectQuery = "SELECT  * FROM images WHERE rec_id = ?";

        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase dbHandler = db.getWritableDatabase();
        Cursor cursor = dbHandler.rawQuery(selectQuery, new String[]{String.valueOf(rec_id)});
        // looping through all rows and uploading each image
        if (cursor.moveToFirst()) {
            do {
                y_member_id = "";
                y_user_code = "";
                y_module_code = "";
                y_rec_id = "";
                y_file_name = "";
                y_image_id_PK = 0;
                y_file_path = "";

                y_member_id = cursor.getString(cursor.getColumnIndex("member_id"));
                y_user_code = cursor.getString(cursor.getColumnIndex("user_code"));
                y_file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                y_file_path = cursor.getString(cursor.getColumnIndex("file_path"));
                y_module_code = cursor.getString(cursor.getColumnIndex("module_code"));
                y_image_id_PK = cursor.getLong(cursor.getColumnIndex("image_id_PK"));

                new uploadBackGroundImages(context).execute(
                        y_member_id,
                        y_user_code,
                        rec_id,
                        y_module_code,
                        y_file_name,
                        Long.toString(y_image_id_PK),
                        y_file_path);
            } while (cursor.moveToNext());
        }
        dbHandler.close();
        cursor.close();
    }
    /**
     * Only images stored for the logged-in member are uploaded.
     */
    public void checkAllStoredImages(Context context) {
        String selectQuery;
        SharedPreferences preferences_login;
        preferences_login = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String key_member_id = preferences_login.getString("memberID", null);
        selectQuery = "SELECT  * FROM images WHERE member_id = ?";

        DatabaseHandler db = new DatabaseHandler(context);
        SQLiteDatabase dbHandler = db.getWritableDatabase();
        Cursor cursor = dbHandler.rawQuery(selectQuery, new String[]{String.valueOf(key_member_id)});
        // looping through all rows and uploading each image
        if (cursor.moveToFirst()) {
            do {
                y_member_id = "";
                y_user_code = "";
                y_module_code = "";
                y_rec_id = "";
                y_file_name = "";
                y_image_id_PK = 0;
                y_file_path = "";

                y_member_id = cursor.getString(cursor.getColumnIndex("member_id"));
                y_user_code = cursor.getString(cursor.getColumnIndex("user_code"));
                y_file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                y_file_path = cursor.getString(cursor.getColumnIndex("file_path"));
                // Each row's own rec_id is sent, so images of different records go up in one scan.
                String rec_id = cursor.getString(cursor.getColumnIndex("rec_id"));
                y_module_code = cursor.getString(cursor.getColumnIndex("module_code"));
                y_image_id_PK = cursor.getLong(cursor.getColumnIndex("image_id_PK"));

                new uploadBackGroundImages(context).execute(
                        y_member_id,
                        y_user_code,
                        rec_id,
                        y_module_code,
                        y_file_name,
                        Long.toString(y_image_id_PK),
                        y_file_path);
            } while (cursor.moveToNext());
        }
        dbHandler.close();
        cursor.close();
    }

    /**
     * Creates a new ARGB_8888 bitmap the size of toEdit, draws the current time as "yyyy-MM-dd
     * HH:mm:ss" in blue 35-pixel text, and writes it as JPEG at quality 100 to a file named
     * timestamped in the external storage root. The text starts 20 pixels from the left with its
     * baseline at the measured width of "yY" plus 15. Returns the drawn bitmap, or null when the
     * file cannot be opened.
     */
    private Bitmap timestampItAndSave(Bitmap toEdit) {
        Bitmap dest = Bitmap.createBitmap(toEdit.getWidth(), toEdit.getHeight(), Bitmap.Config.ARGB_8888);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(Calendar.getInstance().getTime());

        Canvas cs = new Canvas(dest);
        Paint tPaint = new Paint();
        tPaint.setTextSize(35);
        tPaint.setColor(Color.BLUE);
        tPaint.setStyle(Paint.Style.FILL);
        cs.drawText(dateTime, 20f, tPaint.measureText("yY") + 15f, tPaint);
        cs.drawBitmap(dest, 0f, 0f, tPaint);
        try {
            dest.compress(Bitmap.CompressFormat.JPEG, 100,
                    new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/timestamped")));
            return dest;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts one inspection result as a JSON body to saveInspectionResults and removes the local
     * row when the reply carries a results_id other than "ERROR". execute takes five strings in
     * this order: survey inspection id, asset id, work-order record id, task id and answer id
     * array.
     */
    public class saveInspectionData extends AsyncTask<String, Void, String> {
        String l_survey_inspection_id;
        String l_asset_id;
        String l_wo_rec_id;
        String l_task_id;
        String l_answer_id_array;
        String l_user_code;

        public saveInspectionData(Context mContext) {
            ConnectionChangeReceiver.this.mContext = mContext;
            l_user_code = y_user_code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            l_survey_inspection_id = arguments[0];
            l_asset_id = arguments[1];
            l_wo_rec_id = arguments[2];
            l_task_id = arguments[3];
            l_answer_id_array = arguments[4];

            SharedPreferences preferences_login;
            preferences_login = mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String key_info_memberKey = preferences_login.getString("memberKey", null);
            String key_info_userCode = preferences_login.getString("userCode", null);
            String employeeID = preferences_login.getString("employeeID", null);

            SharedPreferences preferences_membership;
            preferences_membership = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String
                    k_member_url_api = preferences_membership.getString("member_url_web_services", null)
                    ;
            String WebServiceUrl;
            WebServiceUrl =
                    k_member_url_api +
                            "hwServices/CISService.svc/saveInspectionResults"
            ;

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", key_info_memberKey));
            // user_code is the receiver's y_user_code field as it was when this task was created,
            // not an execute argument.
            nameValuePairs.add(new BasicNameValuePair("user_code", l_user_code));
            nameValuePairs.add(new BasicNameValuePair("survey_inspection_id", l_survey_inspection_id));
            nameValuePairs.add(new BasicNameValuePair("asset_id", l_asset_id));
            nameValuePairs.add(new BasicNameValuePair("answer_id_array", l_answer_id_array));
            // Work-order and task ids are sent only together, and only when the work-order id is
            // non-empty.
            if ((!"".equals(l_wo_rec_id)) && (l_wo_rec_id != null)) {
                nameValuePairs.add(new BasicNameValuePair("wo_rec_id", l_wo_rec_id));
                nameValuePairs.add(new BasicNameValuePair("task_id", l_task_id));
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            // Starts as "" so a failed request returns an empty string, which onPostExecute
            // ignores, leaving the row in place.
            String result = "";
            JSONObject jsonobject = new JSONObject();
            try {
                HttpPost httppost = new HttpPost(WebServiceUrl);
                // The name/value pairs become keys of one flat JSON object; org.json drops a key
                // whose value is null, so a missing member key is left out of the body rather than
                // sent.
                for (NameValuePair postStr : nameValuePairs) {
                    jsonobject.put(postStr.getName(), postStr.getValue());
                }
                StringEntity stringEntity = new StringEntity(jsonobject.toString());
                httppost.setEntity(stringEntity);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httppost);
                HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity != null) {
                    result = RestClient.convertStreamToString(resEntity.getContent());
                }
            } catch (JSONException | IOException e) {
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }


        @Override
        protected void onPostExecute(String webServiceResult) {
            super.onPostExecute(webServiceResult);
            String responseString = webServiceResult;

            JSONArray jsonArray;
            // The reply is wrapped as the array under SaveInspectionResults and results_id of its
            // first element is read; for example [{"results_id":"512"}] deletes the local row,
            // while [{"results_id":"ERROR"}], an empty reply or an element without that key leaves
            // it for the next attempt.
            if ((responseString != null) && (!"".equals(responseString)) && (!"[null]".equals(responseString.trim()))) {
                String responseString1 = "{'SaveInspectionResults':"+responseString+"}";
                try {
                    String results_id = "";
                    JSONObject jObject = new JSONObject(responseString1);
                    jsonArray = jObject.getJSONArray("SaveInspectionResults");
                    results_id = jsonArray.getJSONObject(0).getString("results_id");

                    if ((!"ERROR".equals(results_id))) { //"success!" so database updated on the web server. update the local version

                        DatabaseHandler db = new DatabaseHandler(mContext);
                        SQLiteDatabase dbHandler = db.getWritableDatabase();

                        // Matches on y_member_id as it stands now, plus this task's survey
                        // inspection and work-order ids.
                        db.deleteInspectionResultsRow(dbHandler, y_member_id, l_survey_inspection_id, l_wo_rec_id);

                        dbHandler.close();
                        db.close();
                        return;
                    }
                } catch (JSONException e) {

                }
            }
        }
    }


}
