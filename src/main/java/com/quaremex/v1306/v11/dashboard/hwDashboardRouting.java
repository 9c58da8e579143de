/*
 * A fragment that inflates the placeholder layout and adds no behaviour beyond the default
 * lifecycle.
 */
package com.quaremex.v1306.v11.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaremex.v1306.R;

public class hwDashboardRouting extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent container, so layout parameters on the placeholder's root view
        // are not applied.
        View v=inflater.inflate(R.layout.fragment_placeholder,null,false);
        return v;
    }

    private void routeDashboard(){

    }

}
