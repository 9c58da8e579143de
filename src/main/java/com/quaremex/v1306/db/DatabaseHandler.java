/*
 * Keeps a local SQLite database of seven tables whose layouts are string arrays, and posts a
 * notification when stored data has been sent. onCreate builds every table from TABLES with an
 * autoincrement integer key and TEXT for every other column. The add methods pass a model's
 * package-private fields to insert, which matches them by position to the columns. Most write
 * methods open the writable database, make one change and close it; deleteImage and
 * deleteInspectionResultsRow instead work on a database that the caller holds open.
 */
package com.quaremex.v1306.db;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The app's local SQLite store: work orders for offline use, offline completions waiting to be
 * sent, pending inspection results and images, and the inspection definitions.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every table and its rows and
     * then builds the tables again empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "offline_store.db";
    /**
     * Notification channel id; createNotification registers it on Android 8.0 and later before it
     * posts.
     */
    private static final String CHANNEL_ID = "offline_sync";

    // Each table: its name, its key column, then its columns in the order the add methods write them.
    private static final String[] SO_WO_ACTIVE = {"so_wo_active", "so_wo_active_id_PK", "member_id", "so_wo_id",
            "so_wo_rec_id", "so_wo_type", "so_wo_status_code", "rec_status", "task_id", "task_desc", "asset_premise_code",
            "asset_premise_desc", "priority_level", "priority_desc", "service_type_code", "problem", "comments",
            "crew_name", "latitude", "longitude", "request_date", "due_date"};
    private static final String[] SO_WO_ACTIVE_RESPONSE = {"so_wo_active_response", "so_wo_active_response_id_PK",
            "member_id", "so_wo_id", "so_wo_rec_id", "module_code", "rec_status", "so_wo_status_code", "crew_comments",
            "user_code"};
    private static final String[] SURVEY_RESULTS_MASTER = {"survey_results_master", "survey_results_master_id_PK",
            "member_id", "user_code", "survey_inspection_id", "asset_id", "wo_rec_id", "task_id", "answer_id_array"};
    private static final String[] IMAGES = {"images", "image_id_PK", "member_id", "user_code", "file_name",
            "file_path", "rec_id", "module_code"};
    private static final String[] SURVEY_MASTER = {"survey_master", "survey_master_id_PK", "member_id", "survey_id",
            "survey_code", "survey_name", "dept_id", "intro_text", "survey_header", "survey_footer", "thank_you",
            "survey_style", "survey_template", "task_id", "asset_class_id", "skip_asset_edit_flag", "sort_order"};
    private static final String[] SURVEY_QUESTION_MASTER = {"survey_question_master", "survey_question_master_id_PK",
            "member_id", "survey_question_id", "survey_question_code", "survey_question", "survey_style", "sort_order",
            "question_type", "comment_field_label", "internal_text_field", "internal_numeric_field",
            "require_answer_to_question", "q_email_recepients", "comment_field_enabled", "comment_type", "survey_id_FK"};
    private static final String[] SURVEY_ANSWER_MASTER = {"survey_answer_master", "survey_answer_master_id_PK",
            "member_id", "survey_answer_id", "survey_answer_name", "survey_question_id", "list_value",
            "survey_answer_response_style", "answer_sort_order", "condition_code", "internal_text_field", "default_value"};
    /**
     * The tables that onCreate builds and drop removes, in this order; a new layout array must
     * also be listed here, or its table is never created.
     */
    private static final String[][] TABLES = {SO_WO_ACTIVE, SO_WO_ACTIVE_RESPONSE, SURVEY_RESULTS_MASTER, IMAGES,
            SURVEY_MASTER, SURVEY_QUESTION_MASTER, SURVEY_ANSWER_MASTER};

    public DatabaseHandler(Context context) {
        // The file is created or opened on the first getWritableDatabase call, which also runs
        // onCreate when the file is new.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // For SO_WO_ACTIVE this yields CREATE TABLE IF NOT EXISTS so_wo_active
            // (so_wo_active_id_PK INTEGER PRIMARY KEY AUTOINCREMENT, member_id TEXT, ..., due_date
            // TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + table[1]
                    + " INTEGER PRIMARY KEY AUTOINCREMENT");
            // Starts at index 2 because index 0 is the table name and index 1 is the key column
            // added above; every data column, numbers and dates included, is stored as TEXT.
            for (int i = 2; i < table.length; i++) {
                sql.append(", ").append(table[i]).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row, including unsent completions and results, is lost on a version change.
        drop(db);
        onCreate(db);
    }

    /**
     * Calling this when the tables exist changes nothing because of IF NOT EXISTS; only missing
     * tables are built, and existing ones keep their rows.
     */
    public void createTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
        db.close();
    }

    /**
     * Leaves the database with no tables until createTables is called or the version changes.
     */
    public void dropTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        drop(db);
        db.close();
    }

    private void drop(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
    }

    // Inserts one row; values go to the table's columns in order.
    private void insert(String[] table, String... values) {
        ContentValues row = new ContentValues();
        // values[i] goes to column table[i + 2], so the first value lands in the first column
        // after the key. Fewer values than columns leave the remaining columns null, and more
        // values than columns run past the array and throw.
        for (int i = 0; i < values.length; i++) {
            row.put(table[i + 2], values[i]);
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // The key column is never written, so SQLite assigns the next id.
        db.insert(table[0], null, row);
        db.close();
    }

    /**
     * Twenty values in SO_WO_ACTIVE column order; a reordered argument stores a value under the
     * wrong column without any error.
     */
    public void addSoWoActiveRow(SoWoActiveMaster m) {
        insert(SO_WO_ACTIVE, m._member_id, m._so_wo_id, m._so_wo_rec_id, m._so_wo_type, m._so_wo_status_code,
                m._rec_status, m._task_id, m._task_desc, m._asset_premise_code, m._asset_premise_desc,
                m._priority_level, m._priority_desc, m._service_type_code, m._problem, m._comments, m._crew_name,
                m._latitude, m._longitude, m._request_date, m._due_date);
    }

    /**
     * Writes only the fields that the eight-argument SoWoActiveMaster constructor sets.
     */
    public void addSoWoActiveResponseRow(SoWoActiveMaster m) {
        insert(SO_WO_ACTIVE_RESPONSE, m._member_id, m._so_wo_id, m._so_wo_rec_id, m._module_code, m._rec_status,
                m._so_wo_status_code, m._crew_comments, m._user_code);
    }

    /**
     * Fifteen values in SURVEY_MASTER column order, from member_id to sort_order.
     */
    public void addInspectionRow(InspectionMaster m) {
        insert(SURVEY_MASTER, m._member_id, m._survey_id, m._survey_code, m._survey_name, m._dept_id, m._intro_text,
                m._survey_header, m._survey_footer, m._thank_you, m._survey_style, m._survey_template, m._task_id,
                m._asset_class_id, m._skip_asset_edit_flag, m._sort_order);
    }

    /**
     * The question row keeps its parent inspection's id in its last column, survey_id_FK.
     */
    public void addInspectionQuestionRow(InspectionQuestionMaster m) {
        insert(SURVEY_QUESTION_MASTER, m._member_id, m._survey_question_id, m._survey_question_code,
                m._survey_question, m._survey_style, m._sort_order, m._question_type, m._comment_field_label,
                m._internal_text_field, m._internal_numeric_field, m._require_answer_to_question,
                m._q_email_recepients, m._comment_field_enabled, m._comment_type, m._survey_id_FK);
    }

    /**
     * Answer rows link to their question through survey_question_id, in the fourth column.
     */
    public void addInspectionResponseRow(InspectionAnswerMaster m) {
        insert(SURVEY_ANSWER_MASTER, m._member_id, m._survey_answer_id, m._survey_answer_name,
                m._survey_question_id, m._list_value, m._survey_answer_response_style, m._answer_sort_order,
                m._condition_code, m._internal_text_field, m._default_value);
    }

    /**
     * Sets both rec_status and so_wo_status_code of the member's work order rows.
     */
    public void updateSoWoActiveRowStatus(String member_id, String so_wo_id, String status) {
        ContentValues row = new ContentValues();
        row.put("rec_status", status);
        row.put("so_wo_status_code", status);
        SQLiteDatabase db = this.getWritableDatabase();
        // Changes every row that matches both ids, not only one, and a match that finds nothing
        // changes nothing; the ids are bound as arguments and are not spliced into the SQL.
        db.update("so_wo_active", row, "member_id = ? AND so_wo_id = ?", new String[]{member_id, so_wo_id});
        db.close();
    }

    public void deleteAllSoWoActive() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row of so_wo_active for all members.
        db.delete("so_wo_active", null, null);
        db.close();
    }

    public void deleteSoWoActiveRow(String member_id, String so_wo_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // so_wo_active_response rows for the same order stay until deleteSoWoActiveResponseRow is
        // called.
        db.delete("so_wo_active", "member_id = ? AND so_wo_id = ?", new String[]{member_id, so_wo_id});
        db.close();
    }

    public void deleteSoWoActiveResponseRow(String member_id, String so_wo_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("so_wo_active_response", "member_id = ? AND so_wo_id = ?", new String[]{member_id, so_wo_id});
        db.close();
    }

    /**
     * Uses the caller's open database and leaves it open.
     */
    public void deleteImage(SQLiteDatabase db, String member_id, int image_id_PK) {
        // The id is bound as text, so 42 becomes "42"; SQLite applies the key column's integer
        // affinity when it compares the two.
        db.delete("images", "member_id = ? AND image_id_PK = ?", new String[]{member_id, String.valueOf(image_id_PK)});
    }

    /**
     * Uses the caller's open database and leaves it open.
     */
    public void deleteInspectionResultsRow(SQLiteDatabase db, String member_id, String survey_inspection_id, String wo_rec_id) {
        db.delete("survey_results_master", "member_id = ? AND survey_inspection_id = ? AND wo_rec_id = ?",
                new String[]{member_id, survey_inspection_id, wo_rec_id});
    }

    /**
     * Tells the user that a stored work order ("WORKORDER") or image ("IMAGE") with this id was sent.
     */
    public static void createNotification(Context context, String id, String type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; registering the same id again does not create a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Offline sync",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Any type other than "IMAGE" gets the work order text; for example, id 1017 with
        // "WORKORDER" reads "Work order 1017 submitted."
        String text = "IMAGE".equals(type) ? "Image " + id + " uploaded." : "Work order " + id + " submitted.";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentTitle("Offline data sent")
                .setContentText(text)
                .setAutoCancel(true);
        // The tag is type plus id with notification id 0, so a second notice for the same item
        // replaces the first while notices for different items stack; auto-cancel removes a notice
        // when it is tapped.
        manager.notify(type + id, 0, builder.build());
    }
}
