package com.quaremex.v1306.v11.gis;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen map of a work order's assets: hwFragmentGisQuery_a with this activity's extras
 * (wo_id, and latitude and longitude when known) as its arguments.
 */
public class GisActivityQuery3 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hwFragmentGisQuery_a fragment = new hwFragmentGisQuery_a();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
