package com.quaremex.v1306.v11.workorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts ListJobTypeFragment, which reads this activity's intent extras (action, service_type_*,
 * current_latitude, current_longitude), or, given a "job_type_code", ListTaskFragment.
 */
public class ListJobType extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, getIntent().hasExtra("job_type_code") ? new ListTaskFragment() : new ListJobTypeFragment())
					.commit();
		}
	}
}
