/*
 * Lets the user schedule a recording of one program. The dialog shows the program name and channel
 * logo, start and end times that can be changed with 24-hour time pickers, a spinner of devices
 * and a spinner of recurrence choices. Channel, playbill, devices, listener and both option flags
 * must be set before showing, since onCreateDialog reads them when building the view. Times live
 * as HH:mm text in two text views, are parsed into Time values for comparison, and on Enter are
 * written into the playbill's start and end dates before the listener is called.
 */
package qa.MozaicGO.Android.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.adapters.DeviceArrayAdapter;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;

public class GuideRecordDialog extends DialogFragment implements View.OnClickListener {
	Channel channel;
	Playbill playbill;
	List<Device> devices;
	TextView startTimeTextView;
	TextView endTimeTextView;
	Spinner stb;
	TextView programName;
	ImageView chanelIcon;
	Button enterButton;
	Spinner recurence;
	RecordClickListener recordClickListener;
	ArrayAdapter<Recurrence> recurrenceAdapter;

    /**
     * Read in onCreateDialog: true offers One time and Series, false offers One time only.
     */
    boolean withSeriesFlag = true;
    /**
     * Read in onCreateDialog to enable or disable the Enter button; changing it after the dialog
     * is built does not affect the button already shown.
     */
    boolean enterEnabledFlag = true;

    public RecordClickListener getRecordClickListener() {
		return recordClickListener;
	}

	public void setRecordClickListener(RecordClickListener recordClickListener) {
		this.recordClickListener = recordClickListener;
	}

	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public Playbill getPlaybill() {
		return playbill;
	}

	public void setPlaybill(Playbill playbill) {
		this.playbill = playbill;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

    public enum Recurrence{
		  ONE_TIME("One time"), SERIES("Series");
		  String text;

		Recurrence(String string) {
			text =string;
		}
	  }

    public void adjustRecurrenceOptions(boolean withSeries){
        withSeriesFlag = withSeries;
    }
    public void sebEnterButtonEnabled(boolean enabled){
        enterEnabledFlag = enabled;
    }

    public Recurrence[] oneTime(){
        Recurrence[] recurrences = { Recurrence.ONE_TIME };
        return recurrences;
    }

    public Recurrence[] withSeries(){
        Recurrence[] recurrences = { Recurrence.ONE_TIME,  Recurrence.SERIES };
        return recurrences;
    }

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// All three inputs are needed to fill the view, so if any is missing the fragment
		// dismisses itself and returns the base dialog.
		if (playbill == null || channel == null || devices == null) {
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_record, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		startTimeTextView = (TextView) view.findViewById(R.id.dialog_record_start_time);
		endTimeTextView = (TextView) view.findViewById(R.id.dialog_record_end_time);
		stb = (Spinner) view.findViewById(R.id.dialog_record_stb);
		chanelIcon = (ImageView) view.findViewById(R.id.dialog_record_image);
		programName = (TextView) view.findViewById(R.id.dialog_record_title);
		enterButton = (Button) view.findViewById(R.id.dialog_record_enter);
		recurence = (Spinner) view.findViewById(R.id.dialog_record_recurence);


		programName.setText(playbill.getName());

		Picasso.with(getActivity()).load(channel.getChannelLogoUri()).fit().centerInside().into(chanelIcon);

		if (playbill != null) {
			Date d1 = playbill.getStartTime();
			if (d1 != null)
				startTimeTextView.setText( getTime(d1.getHours(),d1.getMinutes()));
			Date d2 = playbill.getEndTime();
			if (d2 != null)
                endTimeTextView.setText(getTime(d2.getHours(),d2.getMinutes()));
		}
		ArrayAdapter<Device> stbAdapter = new DeviceArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, devices);
		stbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stb.setAdapter(stbAdapter);

        if(withSeriesFlag) {
            recurrenceAdapter = new ArrayAdapter<Recurrence>(getActivity(), android.R.layout.simple_spinner_item, withSeries());
        }else {
            recurrenceAdapter = new ArrayAdapter<Recurrence>(getActivity(), android.R.layout.simple_spinner_item, oneTime());
        }
		recurrenceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recurence.setAdapter(recurrenceAdapter);
        new ArrayList<>();
		
		// Tapping a time opens a picker, and tapping Enter hands the choices to the listener; a
		// disabled Enter button receives no taps.
		startTimeTextView.setOnClickListener(this);
		endTimeTextView.setOnClickListener(this);
		enterButton.setOnClickListener(this);
        enterButton.setEnabled(enterEnabledFlag);
		return builder.create();
	}

    /**
     * Formats a 24-hour time with both parts padded to two digits; for example, 7 and 5 give
     * 07:05.
     */
    private String getTime(int hour, int minute){
        return twoSignNumber(hour)+":"+twoSignNumber(minute);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_record_start_time:
                String s = startTimeTextView.getText().toString();
				// The picker opens at the time currently shown, so this text must already be in
				// H:M form.
				Time parse = parse(s);

				new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						String newTime = twoSignNumber(hourOfDay) + ":" + twoSignNumber(minute);
						// The new start is accepted only if it is strictly earlier than the shown
						// end. With an end of 10:30, picking 10:30 is rejected with a toast and
						// the old start stays.
						if(parse(newTime).isBefore(parse(endTimeTextView.getText().toString()))){
                            startTimeTextView.setText(newTime);
						}else{
							Toast.makeText(getActivity(), "Bad Time", Toast.LENGTH_LONG).show();
						}

					}
				}, parse.hourOfDay, parse.minute, true).show();
				break;
			case R.id.dialog_record_end_time:
				s = endTimeTextView.getText().toString();
				parse = parse(s);

				new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						String newTime = twoSignNumber(hourOfDay) + ":" + twoSignNumber(minute);
                        // Mirror of the start check: the new end must be strictly later than the
                        // shown start.
                        if(parse(startTimeTextView.getText().toString()).isBefore(parse(newTime))){
                            endTimeTextView.setText(newTime);
                        }else{
							Toast.makeText(getActivity(), "Bad Time", Toast.LENGTH_LONG).show();
						}
					}
				}, parse.hourOfDay, parse.minute, true).show();

				break;

			case R.id.dialog_record_enter:
				Date startTime = playbill.getStartTime();
				Date endTime = playbill.getEndTime();
				// Only the hours and minutes of the returned Date objects are replaced, so their
				// day stays the same. The values come from the text views, which hold the last
				// accepted picker choices.
				startTime.setHours(parse(startTimeTextView.getText().toString()).hourOfDay);
				startTime.setMinutes(parse(startTimeTextView.getText().toString()).minute);
				endTime.setHours(parse(endTimeTextView.getText().toString()).hourOfDay);
				endTime.setMinutes(parse(endTimeTextView.getText().toString()).minute);
				
				if(recordClickListener != null){
					recordClickListener.onClickEnter((Device)stb.getSelectedItem(), playbill, channel, (Recurrence)recurence.getSelectedItem());
				}
				// Dismissed after the listener runs, whether or not a listener was set.
				dismiss();
				break;

			default:
				break;
		}
	}


	/**
	 * Pads only one-character strings, so 7 becomes 07 while 12 passes through unchanged.
	 */
	private String twoSignNumber(String string) {
        if (string.length() == 1) {
            return "0" + string;
        }
        return string;
    }

    private String twoSignNumber(int number) {
        return twoSignNumber(number+"");
    }

	/**
	 * Splits on the colon and parses both parts as integers; text without a colon or with
	 * non-numeric parts throws.
	 */
	private Time parse(String text) {
		String[] split = text.split(":");
		Time time = new Time();
		time.hourOfDay = Integer.parseInt(split[0]);
		time.minute = Integer.parseInt(split[1]);
		return time;
	}

	private class Time {
        int hourOfDay;
        int minute;

        /**
         * Compares the hour first, then the minute. Equal times return false, which is what makes
         * the pickers reject a start equal to the end.
         */
        public boolean isBefore(Time parse) {
            if (this.hourOfDay > parse.hourOfDay) {
                return false;
            }
            if (this.hourOfDay < parse.hourOfDay) {
                return true;
            }
            if (this.minute < parse.minute) {
                return true;
            } else {
                return false;
            }
        }
    }
	/**
	 * Called once on Enter with the device and recurrence currently selected in the spinners,
	 * together with the playbill and channel given to the dialog.
	 */
	public interface RecordClickListener{
		void onClickEnter(Device selectedStb, Playbill playbill, Channel channel, Recurrence selectedRecurrence);
	}
}
