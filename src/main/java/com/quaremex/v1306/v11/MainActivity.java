/*
 * Hosts the dashboard screens in the single container R.id.container. The options menu numbers its
 * items 1 to 8, and onOptionsItemSelected maps each number to a fragment. Map fragments live in
 * the framework fragment manager and all the others in the support manager, so show and the map
 * case each clear the other manager's fragment before placing their own. The connectivity receiver
 * is registered in onCreate and unregistered in onDestroy. onTaskDone turns a report of an "OS"
 * status into a launch of WorkOrderMaster.
 */
package com.quaremex.v1306.v11;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaremex.v1306.R;
import com.quaremex.v1306.connectivity.ConnectionChangeReceiver;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.v11.dashboard.ROWDashboard;
import com.quaremex.v1306.v11.dashboard.hwCompletedFragment;
import com.quaremex.v1306.v11.dashboard.hwListFragment_native;
import com.quaremex.v1306.v11.dashboard.hwStartStopTimeListFragment;
import com.quaremex.v1306.v11.dashboard.hwStartStopTimeListFragment_completed;
import com.quaremex.v1306.v11.search.hwSearchFragment;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

/**
 * Main dashboard: the work list in R.id.container; the options menu switches fragments (item id =
 * section number). ConnectionChangeReceiver is registered while it runs (API 24+ needs that).
 */
public class MainActivity extends AppCompatActivity implements SaveStatusTask.FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This pairs with the unregister in onDestroy, which relies on getInstance returning the
        // same object; another object would make unregisterReceiver throw
        // IllegalArgumentException.
        registerReceiver(ConnectionChangeReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // After recreation the fragment manager restores the last fragment itself, so adding the
        // work list again would put a second fragment in the container.
        if (savedInstanceState == null) {
            show(hwListFragment_native.newInstance(1));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(ConnectionChangeReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item id here must match a case in onOptionsItemSelected; for example, id 5 opens
        // hwSearchFragment.
        menu.add(0, 1, 0, "Work List");
        menu.add(0, 2, 0, "Timed Work");
        menu.add(0, 3, 0, "Timed Work Completed");
        menu.add(0, 4, 0, "Completed Work");
        menu.add(0, 5, 0, "Search");
        menu.add(0, 6, 0, "Right of Way");
        menu.add(0, 7, 0, "To Do List");
        menu.add(0, 8, 0, "Map");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The work list is created with section number 1, the id of its own menu item.
            case 1: show(hwListFragment_native.newInstance(1)); return true;
            case 2: show(new hwStartStopTimeListFragment()); return true;
            case 3: show(new hwStartStopTimeListFragment_completed()); return true;
            case 4: show(new hwCompletedFragment()); return true;
            case 5: show(new hwSearchFragment()); return true;
            case 6: show(new ROWDashboard()); return true;
            // The web view fragment gets 7, its menu item id.
            case 7: show(hwWebViewFragment.newInstance(7)); return true;
            case 8:
                // hwMapFragment is a framework fragment, so it goes through getFragmentManager,
                // where it looks itself up by R.id.container.
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
                // A support fragment would otherwise stay in the container under the map, because
                // the framework manager does not replace it.
                if (current != null) {
                    getSupportFragmentManager().beginTransaction().remove(current).commit();
                }
                getFragmentManager().beginTransaction().replace(R.id.container, hwMapFragment.newInstance()).commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        // Only the framework manager can hold the map, so this lookup finds the map or nothing.
        android.app.Fragment map = getFragmentManager().findFragmentById(R.id.container);
        if (map != null) {
            getFragmentManager().beginTransaction().remove(map).commit();
        }
        // replace swaps out whatever support fragment is showing; repeated choices never stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** The Right of Way list's "Save Order" button (android:onClick reaches the activity, not the fragment). */
    public void SaveList(View v) {
        ((ROWDashboard) getSupportFragmentManager().findFragmentById(R.id.container)).SaveList(v);
    }

    /**
     * The list adapters report status changes here. As in the lists' own handlers, only "OS"
     * (on site) opens the work order.
     */
    @Override
    public void onTaskDone(String result, String status, String woid) {
        // Other statuses open nothing. The woid becomes wo_id, and module_code "WO" together with
        // ACTION "STATUSCHANGED" tells WorkOrderMaster what kind of change led to the launch.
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
