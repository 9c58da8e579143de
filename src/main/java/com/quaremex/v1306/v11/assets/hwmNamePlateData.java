/*
 * Fetches an asset's nameplate data in the background with GetAssetNameplateDataA, then shows the
 * reply as a two-line list of label and value. The asset and class ids come from the launching
 * intent, and the asset id also appears in the title. The callback parses the reply and sets the
 * empty-view text before the adapter is set.
 */
package com.quaremex.v1306.v11.assets;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetAssetNameplateDataA;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the nameplate data (label and value pairs) of the asset in the "asset_id" and
 * "asset_class_id" extras.
 */
public class hwmNamePlateData extends AppCompatActivity {

    /**
     * Both views are kept so that the callback, which runs after onCreate returns, can fill them.
     */
    private ListView lvNameplate;
    private TextView txtNameplateEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_nameplate);

        // The activity must be started with extras; without them, getExtras returns null and the
        // next line throws.
        Bundle extras = getIntent().getExtras();
        String sAssetID = extras.getString("asset_id");
        String sAssetClassID = extras.getString("asset_class_id");
        setTitle("Nameplate | " + sAssetID);

        lvNameplate = (ListView) findViewById(R.id.lvNameplate);
        txtNameplateEmpty = (TextView) findViewById(R.id.txtNameplateEmpty);
        // The list has no adapter until the callback runs, so the empty text view shows while
        // loading.
        lvNameplate.setEmptyView(txtNameplateEmpty);

        new GetAssetNameplateDataA(this, sAssetID, sAssetClassID, new GetAssetNameplateDataA.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                try {
                    // The reply is a bare JSON array, and wrapping it lets org.json, which accepts
                    // single-quoted keys, parse it. For example, [{"label":"Volts","value":"480"}]
                    // gives one row, Volts / 480. A null or malformed reply throws and goes to the
                    // catch.
                    JSONArray nameplate = new JSONObject("{'NamePlateData':" + result + "}").getJSONArray("NamePlateData");
                    for (int i = 0; i < nameplate.length(); i++) {
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("label", nameplate.getJSONObject(i).getString("label"));
                        row.put("value", nameplate.getJSONObject(i).getString("value"));
                        rows.add(row);
                    }
                    // The text is set even when rows exist, but the list shows it only when the
                    // array was empty.
                    txtNameplateEmpty.setText("No nameplate data for this asset.");
                } catch (JSONException e) {
                    // Rows added before the failure are kept and shown; this message appears only
                    // when none were added.
                    txtNameplateEmpty.setText("The nameplate data could not be loaded.");
                }
                // The label goes to text1 and the value to text2 of the built-in two-line row.
                lvNameplate.setAdapter(new SimpleAdapter(hwmNamePlateData.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }
        }).execute();
    }
}
