/*
 * Declares an empty activity with no behaviour of its own.
 */
package com.quaremex.v1306.v11.barcode;

import androidx.appcompat.app.AppCompatActivity;

public class PartsScan extends AppCompatActivity {
}
