/*
 * Shows the sr_new layout as a plain screen, with nothing beyond setting it.
 */
package com.quaremex.v1306;

import android.app.Activity;
import android.os.Bundle;

public class srNew extends Activity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.sr_new );
	}
}
