package com.quaremex.v1306.v11.workorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts ListJobTypeFragment, which reads this activity's intent extras (action, service_type_*,
 * current_latitude, current_longitude).
 */
public class ListJobType extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ListJobTypeFragment())
					.commit();
		}
	}
}
