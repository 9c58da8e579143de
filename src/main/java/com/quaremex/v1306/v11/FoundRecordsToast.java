/*
 * Runnable that shows a long toast reporting the fragment's iSearchCount as records found, using
 * the fragment's activity as context.
 */
package com.quaremex.v1306.v11;

import android.widget.Toast;

class FoundRecordsToast implements Runnable {
    private final hwGisDashboardFragment_a fragment;

    FoundRecordsToast(hwGisDashboardFragment_a fragment_a) {
        fragment = fragment_a;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getActivity(), "Found " + fragment.iSearchCount + " Records", Toast.LENGTH_LONG).show();
    }
}
