/*
 * Lets a user pick a vehicle and record its odometer. onCreate either shows the vehicle handed in
 * through the intent or opens the barcode capture screen. onActivityResult passes the captured
 * code to findVehicle, which resolves it to an asset code through TaskGetAssetInfo_barcode and
 * then calls showVehicle. showVehicle stores that code in sAssetCode and loads the previous
 * reading, and saveReading refuses to run until sAssetCode is set. Each server reply is a JSON
 * array that the callbacks parse themselves.
 */
package com.quaremex.v1306.v11.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetOdometerReading;
import com.quaremex.v1306.tasks.SaveOdometerReading;
import com.quaremex.v1306.tasks.TaskGetAssetInfo_barcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Odometer entry for a vehicle: the vehicle comes from the "asset_code" extra or, without it,
 * from a scanned (or typed) barcode. Shows the last reading and saves a new one.
 */
public class ScanVehicleBarcode extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks so it accepts only this scan's result.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private String sAssetCode;
    private TextView txtVehicleCode;
    private TextView txtLastReading;
    private EditText edOdometerReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_vehicle_barcode);
        setTitle("Odometer Reading");

        txtVehicleCode = (TextView) findViewById(R.id.txtVehicleCode);
        txtLastReading = (TextView) findViewById(R.id.txtLastReading);
        edOdometerReading = (EditText) findViewById(R.id.edOdometerReading);

        findViewById(R.id.btnScanVehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        findViewById(R.id.btnSaveOdometer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReading();
            }
        });

        Bundle extras = getIntent().getExtras();
        String sCode = extras == null ? null : extras.getString("asset_code");
        // An empty extra counts as missing. Without one, the scanner opens only on a fresh start;
        // when the activity is recreated, savedInstanceState is non-null and the scan is not
        // reopened.
        if (sCode != null && !"".equals(sCode)) {
            showVehicle(sCode);
        } else if (savedInstanceState == null) {
            startScan();
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, BarcodeCaptureActivityManualEntry.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("AutoDetect", true);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and a null intent are ignored, so the current
        // vehicle stays as it is.
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == CommonStatusCodes.SUCCESS && data != null) {
            // BarcodeText is read first; the parcelable Barcode's rawValue is used only when that
            // extra is absent.
            String sBarcode = data.getStringExtra("BarcodeText");
            if (sBarcode == null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                if (barcode != null) {
                    sBarcode = barcode.rawValue;
                }
            }
            if (sBarcode != null && !"".equals(sBarcode)) {
                findVehicle(sBarcode);
            }
        }
    }

    /**
     * Looks the scanned code up as a barcode (or asset code) and shows the asset found.
     */
    private void findVehicle(String sBarcode) {
        new TaskGetAssetInfo_barcode(this, sBarcode, new TaskGetAssetInfo_barcode.TaskGetAssetCallback() {
            @Override
            public void onTaskGetAssetDone(String json) {
                try {
                    // Wrapping the reply in {'AssetInfo':...}, which org.json accepts with single
                    // quotes, lets it be read as a JSON array, and the first element is taken. A
                    // reply that is not an array, or an empty one, throws JSONException and ends
                    // at the toast below.
                    JSONObject asset = new JSONObject("{'AssetInfo':" + json + "}").getJSONArray("AssetInfo").getJSONObject(0);
                    // getString gives "null" both for a JSON null and for that text, and this
                    // marks a found asset. The vehicle shown is the asset_code from the reply, not
                    // the scanned text.
                    if ("null".equals(asset.getString("return_message"))) {
                        showVehicle(asset.getString("asset_code"));
                        return;
                    }
                } catch (JSONException e) {
                }
                Toast.makeText(ScanVehicleBarcode.this, "This vehicle does not exist or you do not have access to it.", Toast.LENGTH_LONG).show();
            }
        }).execute();
    }

    private void showVehicle(String sCode) {
        // Set before the reading is fetched, so saving works even when the last reading fails to
        // load.
        sAssetCode = sCode;
        txtVehicleCode.setText(sCode);
        // Cleared so the previous vehicle's reading is not shown while this one loads.
        txtLastReading.setText("");
        new GetOdometerReading(this, sCode, new GetOdometerReading.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                try {
                    JSONArray readings = new JSONObject("{'OdometerReading':" + result + "}").getJSONArray("OdometerReading");
                    if (readings.length() == 0) {
                        txtLastReading.setText("No reading recorded.");
                    } else {
                        // The first array element is shown as the last reading.
                        JSONObject last = readings.getJSONObject(0);
                        txtLastReading.setText("Last reading: " + last.getString("reading_value") + " (" + last.getString("reading_date") + ")");
                    }
                } catch (JSONException e) {
                    txtLastReading.setText("The last reading could not be loaded.");
                }
            }
        }).execute();
    }

    private void saveReading() {
        // The reading is only trimmed; no numeric check is made before it is sent.
        String sReading = edOdometerReading.getText().toString().trim();
        if (sAssetCode == null) {
            Toast.makeText(this, "Scan the vehicle first.", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(sReading)) {
            Toast.makeText(this, "Enter the odometer reading.", Toast.LENGTH_SHORT).show();
            return;
        }
        new SaveOdometerReading(this, sAssetCode, sReading, new SaveOdometerReading.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                String sMessage;
                try {
                    // Example: a reply [{"return_message":"Success"}] gives "Success", which
                    // passes the case-insensitive check below and closes the screen; any other
                    // server message is shown as it is.
                    sMessage = new JSONObject("{'SaveOdometer':" + result + "}").getJSONArray("SaveOdometer").getJSONObject(0).getString("return_message");
                } catch (JSONException e) {
                    sMessage = "The reading could not be saved.";
                }
                if ("SUCCESS".equalsIgnoreCase(sMessage)) {
                    Toast.makeText(ScanVehicleBarcode.this, "Odometer reading saved.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ScanVehicleBarcode.this, sMessage, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
