package com.quaremex.v1306.tasks;

import android.content.Intent;

/**
 * Implementers perform startActivityForResult on the caller's behalf and accept five values, each
 * passed as one string.
 */
public interface StartActivityForResultInterface {
    /**
     * execute startActivityForResult
     *
     * @param intent
     * @param intent1
     */
    public void myStartActivityForResult(final Intent intent, int intent1);

    /**
     * Sending data
     *
     * @param wo_ids
     * @param temp_sso_ids
     * @param crew_ids
     * @param temp_crew_admin_ids
     * @param customHolidays
     */
    public void myDataInterface(String wo_ids, String temp_sso_ids, String crew_ids, String temp_crew_admin_ids, String customHolidays);
}//end of custom interface to start activity
