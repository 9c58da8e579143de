package com.quaremex.v1306.v11.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.quaremex.v1306.R;

/**
 * The barcode scanner with a field for typing the code by hand. A typed code is returned as the
 * "BarcodeText" string extra; a scanned one as the "Barcode" extra, as in BarcodeCaptureActivity.
 */
public class BarcodeCaptureActivityManualEntry extends BarcodeCaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.barcode_manual_entry).setVisibility(View.VISIBLE);
        final EditText txtBarcode = (EditText) findViewById(R.id.barcode_manual_text);
        findViewById(R.id.barcode_manual_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sBarcode = txtBarcode.getText().toString().trim();
                if ("".equals(sBarcode)) {
                    Toast.makeText(BarcodeCaptureActivityManualEntry.this, "Enter a code or scan a barcode.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("BarcodeText", sBarcode);
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
    }
}
