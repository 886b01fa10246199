package qa.MozaicGO.Android.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * A time picker opened on the current time. Nothing in the app reads the picked time, so no
 * listener is set.
 */
public class TimePickerFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
	}
}
