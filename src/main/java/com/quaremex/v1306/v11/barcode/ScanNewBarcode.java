package com.quaremex.v1306.v11.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.AssignNewBarcode;
import com.quaremex.v1306.tasks.GetAssignedBarcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the barcode assigned to the asset in the "asset_id" extra and assigns a newly scanned (or
 * typed) one to it.
 */
public class ScanNewBarcode extends AppCompatActivity {

    private static final int RC_BARCODE_CAPTURE = 9001;
    private String sAssetID;
    private TextView txtCurrentBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_new_barcode);
        setTitle("Assign Barcode");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sAssetID = extras.getString("asset_id");
            ((TextView) findViewById(R.id.txtScanAssetDesc)).setText(extras.getString("asset_desc"));
        }
        txtCurrentBarcode = (TextView) findViewById(R.id.txtCurrentBarcode);

        findViewById(R.id.btnScanNewBarcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanNewBarcode.this, BarcodeCaptureActivityManualEntry.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("AutoDetect", true);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });

        loadAssignedBarcode();
    }

    private void loadAssignedBarcode() {
        new GetAssignedBarcode(this, sAssetID, new GetAssignedBarcode.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                try {
                    JSONObject row = new JSONObject(result).getJSONArray("TransferAsset").getJSONObject(0);
                    if ("SUCCESS".equalsIgnoreCase(row.getString("return_message"))) {
                        txtCurrentBarcode.setText(row.getString("barcode"));
                    } else {
                        txtCurrentBarcode.setText(row.getString("return_message"));
                    }
                } catch (JSONException e) {
                    txtCurrentBarcode.setText("The assigned barcode could not be read.");
                }
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == CommonStatusCodes.SUCCESS && data != null) {
            String sBarcode = data.getStringExtra("BarcodeText");
            if (sBarcode == null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                if (barcode != null) {
                    sBarcode = barcode.rawValue;
                }
            }
            if (sBarcode != null && !"".equals(sBarcode)) {
                assignBarcode(sBarcode);
            }
        }
    }

    private void assignBarcode(final String sBarcode) {
        new AssignNewBarcode(this, sAssetID, sBarcode, new AssignNewBarcode.FragmentCallback() {
            @Override
            public void onTaskDone(String serviceResult) {
                String sMessage;
                try {
                    sMessage = new JSONObject(serviceResult).getJSONArray("TransferAsset").getJSONObject(0).getString("return_message");
                } catch (JSONException e) {
                    sMessage = "The barcode could not be assigned.";
                }
                if ("SUCCESS".equalsIgnoreCase(sMessage)) {
                    sMessage = "Barcode " + sBarcode + " assigned.";
                    loadAssignedBarcode();
                }
                Toast.makeText(ScanNewBarcode.this, sMessage, Toast.LENGTH_LONG).show();
            }
        }).execute();
    }
}
