/*
 * Fills a list screen from a JSON array, but only when the "defaultModule" stored in "login_data"
 * equals "SOLIDWASTE". A worker thread parses the embedded obj string and stores its "kat" array
 * in items. It then signals the main-thread handler with message 2 on success or 1 on a parse
 * error, and the handler wraps items in a ListViewAdapter and attaches it to the list view.
 */
package com.quaremex.v1306.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.quaremex.v1306.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class hwmTaskList extends Activity {

    //test data
    public final String obj = "{\"kat\":[{\"id\":\"21ye21\",\"title\":\"FirstCategory\"},{\"id\":\"89oy89\",\"title\":\"SecondCategory\"},{\"id\":\"34ew34\",\"title\":\"ThirdCategory\"}]}";
    public final String result = "[{\"id\":\"21ye21\",\"title\":\"FirstCategory\"},{\"id\":\"89oy89\",\"title\":\"SecondCategory\"},{\"id\":\"34ew34\",\"title\":\"ThirdCategory\"}]";

    private ListViewAdapter adapter = null;
    private ListView myList = null;

    /**
     * Starts empty so the field is never null before parsing finishes.
     */
    private JSONArray items = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);

        myList = findViewById(R.id.Lists_notificationsListview);

        SharedPreferences hwPrefs = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String defaultModule = hwPrefs.getString("defaultModule", null);

        // Calling equals on the literal keeps a missing (null) preference from throwing; any other
        // module leaves the list empty.
        if ("SOLIDWASTE".equals(defaultModule)) {
            loadSaintationPickups();
        }
    }

    private void loadSaintationPickups() {
        Thread t = new Thread() {

            @Override
            public void run() {

                // Looper.loop() blocks until the looper quits; the looper is quit before loop() is
                // entered, so this thread ends after it posts its result.
                Looper.prepare();

                new StringBuilder(obj);

                try {
                    JSONObject json = new JSONObject(obj);
                    // items is assigned before the message is sent, so the handler reads the
                    // parsed array when message 2 arrives.
                    items = json.getJSONArray("kat");

                    handler.sendEmptyMessage(2);

                } catch (JSONException e) {
                    handler.sendEmptyMessage(1);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        t.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this activity, the
     * main thread, so handleMessage may touch views. Message 0 reloads, 1 does nothing and 2
     * displays the list.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadSaintationPickups();
            } else if (msg.what == 1) {
                // parsing failed; nothing to display
            } else if (msg.what == 2) {
                // A fresh adapter is built each time message 2 arrives.
                adapter = new ListViewAdapter(hwmTaskList.this, items);
                myList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
