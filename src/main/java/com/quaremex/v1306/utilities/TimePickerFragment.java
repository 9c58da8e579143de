package com.quaremex.v1306.utilities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Time picker opened on the "hourOfDay" and "minute" arguments. The picked time goes to the
 * listener given to setCallBack, which fills the caller's field (as 24-hour HHmm).
 */
public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener ontimeSet;

    public void setCallBack(TimePickerDialog.OnTimeSetListener ontime) {
        ontimeSet = ontime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), ontimeSet, args.getInt("hourOfDay"), args.getInt("minute"), true);
    }
}
