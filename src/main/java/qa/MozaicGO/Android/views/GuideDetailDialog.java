/*
 * Shows the details of one program on one channel in an alert dialog: logo, channel name and
 * number, program name, description, start and end times, and Record and Watch buttons. Callers
 * set the channel, playbill, availability flags and button callback before the dialog is shown,
 * because onCreateDialog reads them once when it builds the view. The flags only decide which
 * buttons stay visible. Presses on the buttons are handed to the OnClickDialogButton callback.
 */
package qa.MozaicGO.Android.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.model.Playbill;

public class GuideDetailDialog extends DialogFragment implements View.OnClickListener{
    /**
     * When true, onCreateDialog hides Watch and keeps Record only for a program whose end time
     * lies in the future.
     */
    boolean recordAvalaible = false;
    /**
     * When true, Watch is hidden even if neither of the other flags is set.
     */
    boolean recordFromLive = false;

    /**
     * When true, Record is hidden, and Watch stays only for a program that has already started.
     */
    boolean watchAvailable = false;

    public boolean isWatchAvailable() {
        return watchAvailable;
    }

    public void setWatchAvailable(boolean watchAvailable) {
        this.watchAvailable = watchAvailable;
    }
    public boolean isRecordAvalaible() {
        return recordAvalaible;
    }

    public void setRecordAvalaible(boolean recordAvalaible) {
        this.recordAvalaible = recordAvalaible;
    }

    public void setRecordAvaiableInLiveTV(boolean recodrAvailable) {
        this.recordFromLive = recodrAvailable;
    }

    Channel channel;
	Playbill playbill;
	TextView programName;
	TextView programDetail;
	ImageView chanelImage;
	TextView channelName;
	Button recordButton;
    Button watchButton;
	OnClickDialogButton onClickDialogButton;
	
	public OnClickDialogButton getOnClickDialogButton() {
		return onClickDialogButton;
	}

	public void setOnClickDialogButton(OnClickDialogButton onClickDialogButton) {
		this.onClickDialogButton = onClickDialogButton;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public Playbill getPlaybill() {
		return playbill;
	}

	public void setPlaybill(Playbill playbill) {
		this.playbill = playbill;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without both a channel and a playbill there is nothing to show, so the fragment
		// dismisses itself and falls back to the plain base dialog.
		if (playbill == null || channel == null) {
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_guide_detail, null);
		channelName = (TextView) view.findViewById(R.id.channel_name);
		programName = (TextView) view.findViewById(R.id.program_name);
		programDetail = (TextView) view.findViewById(R.id.program_desc);
		chanelImage = (ImageView) view.findViewById(R.id.chanel_logo);
		recordButton = (Button) view.findViewById(R.id.button_record);
        watchButton = (Button) view.findViewById(R.id.button_watch);
        TextView programDate = (TextView) view.findViewById(R.id.program_data);
        TextView channelNr = (TextView) view.findViewById(R.id.channel_number);

        Picasso.with(getActivity()).load(channel.getChannelLogoUri()).fit().centerInside().into(chanelImage);
		channelName.setText(channel.getChannelName());
        channelNr.setText(channel.getChannelNo());
		programName.setText(playbill.getName());
		programDetail.setText(playbill.getIntroduce());

        if (playbill != null) {
            Date d1 = playbill.getStartTime();
            Date d2 = playbill.getEndTime();
            if (d1 != null && d2 != null) {
                // Both ends use a 24-hour format, so a program from 9:05 to 21:30 reads Start time
                // 09:05 - End time 21:30. If either date is null, the text view keeps its layout
                // text.
                programDate.setText("Start time "+new SimpleDateFormat("HH:mm").format(d1) +" - End time " + new SimpleDateFormat("HH:mm").format(d2));
            }
        }
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
        recordButton.setOnClickListener(this);
        watchButton.setOnClickListener(this);
        if(recordFromLive){
            watchButton.setVisibility(View.GONE);
        }
        if(watchAvailable){
            recordButton.setEnabled(false);
            recordButton.setVisibility(View.GONE);
            // A program that starts after now, or has no start time, cannot be watched yet, so
            // watch is hidden too.
            if(playbill.getStartTime() == null || playbill.getStartTime().after(new Date(System.currentTimeMillis()))){
                watchButton.setVisibility(View.GONE);
            }
        }
        // With both flags set, both buttons end up hidden: the earlier branch hides Record, this
        // one hides Watch, and neither branch makes a button visible again.
        if(recordAvalaible){
            watchButton.setEnabled(false);
            watchButton.setVisibility(View.GONE);
            // A program that has already ended, or has no end time, cannot be recorded, so record
            // is hidden as well.
            if(playbill.getEndTime() == null || playbill.getEndTime().before(new Date(System.currentTimeMillis()))){
                recordButton.setVisibility(View.GONE);
            }
        }
		return builder.create();
	}

    @Override
    public void onClick(View v) {
        // Dispatches by view id. If no callback has been set, the press does nothing and the
        // dialog stays open.
        switch (v.getId()){
            case R.id.button_record:
                if(onClickDialogButton != null){
                    onClickDialogButton.onClickRecordButton(v);
                }
                break;
            case R.id.button_watch:
                if(onClickDialogButton != null){
                    onClickDialogButton.onClickWatchButton(v);
                }
                break;
        }
    }

    /**
     * Receives the pressed button view; the dialog does not dismiss itself after either call.
     */
    public interface OnClickDialogButton{
		void onClickRecordButton(View v);
        void onClickWatchButton(View v);
	}
}
