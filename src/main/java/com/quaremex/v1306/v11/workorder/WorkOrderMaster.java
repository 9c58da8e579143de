package com.quaremex.v1306.v11.workorder;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.v11.hwWebViewSummaryFragment;

/**
 * Work order screen: hosts WorkOrderDetailsFragment in R.id.wo_master_container (the fragment's
 * layout has its own R.id.container). With a "summary_url" extra, "Summary" lays the summary page
 * over the details. Result 5 (the default) tells the lists nothing changed; 4 and RESULT_OK reload them.
 */
public class WorkOrderMaster extends AppCompatActivity implements SaveStatusTask.FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_master);
        setResult(5);
        if (savedInstanceState == null) {
            // Opened from the offline list, the work order is shown and closed from the local tables.
            boolean offline = "OFFLINE_NATIVE".equals(getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("CURRENT_FRAGMENT", ""));
            getSupportFragmentManager().beginTransaction().add(R.id.wo_master_container,
                    offline ? new WorkOrderDetailsFragmentOffline() : new WorkOrderDetailsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("summary_url") != null) {
            menu.add(0, 1, 0, "Summary");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Added over the details, whose R.id.container the summary looks up.
            getSupportFragmentManager().beginTransaction().add(R.id.wo_master_container, new hwWebViewSummaryFragment())
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskDone(String result, String status, String woid) {
        setResult(RESULT_OK);
    }
}
