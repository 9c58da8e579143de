package com.quaremex.v1306.v11;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

/**
 * GIS work dashboard: hosts hwGisDashboardFragment_a, which looks up drawer_layout, fab and
 * nav_view2 (with the basemap group and layer list in its header) in this layout. The fab opens
 * the layer drawer.
 */
public class MainGISWorkDashboardActivity extends AppCompatActivity implements SaveStatusTask.FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gis_work_dashboard);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.END);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gis_dashboard_container, hwGisDashboardFragment_a.newInstance()).commit();
        }
    }

    /**
     * The fragment's work list adapter reports status changes here; as in MainActivity, only "OS"
     * (on site) opens the work order.
     */
    @Override
    public void onTaskDone(String result, String status, String woid) {
        if ("OS".equals(status)) {
            Intent intent = new Intent(this, WorkOrderMaster.class);
            Bundle bundle = new Bundle();
            bundle.putString("module_code", "WO");
            bundle.putString("ACTION", "STATUSCHANGED");
            bundle.putString("wo_id", woid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
