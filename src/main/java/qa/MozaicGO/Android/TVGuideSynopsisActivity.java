/*
 * Shows the synopsis of one Playbill passed in the intent: its name, description, a
 * director-and-duration subtitle, first genre and start time. Each view is filled only if the
 * layout contains it, but the Playbill itself must be present.
 */
package qa.MozaicGO.Android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import qa.MozaicGO.Android.model.Playbill;

public class TVGuideSynopsisActivity extends ActionBarActivity {

    public static final String ARG_PLAYBILL = "ARG_PLAYBILL";

    /**
     * Shared by every instance and used only from onCreate.
     */
    static SimpleDateFormat sDateFormat = new SimpleDateFormat("d MMMM h a"); // 24
                                                                              // September
                                                                              // 8 AM
    static {
        // The zone is fixed, so start times read the same whatever the device's time zone is.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Qatar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tvguide_synopsis);

        // get arguments
        Playbill playbill = (Playbill) getIntent().getParcelableExtra(ARG_PLAYBILL);

        // playbill is used below without a null check, so the ARG_PLAYBILL extra must be set.
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        if (titleTextView != null) {
            titleTextView.setText(playbill.getName());
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        if (descriptionTextView != null) {
            descriptionTextView.setText(playbill.getIntroduce());
        }

        TextView subtitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        if (subtitleTextView != null) {
            // duration in seconds
            int duration = (int) ((playbill.getEndTime().getTime() - playbill.getStartTime().getTime()) / 1000);
            // For example, 9:00 to 10:20 is 4800 s, giving hours 1 and minute (4800 - 3600) / 60 =
            // 20, so "1h 20". Exactly 3600 s gives "1h", 2700 s gives "45m", and anything under a
            // minute gives "0m".
            String durationString;
            // 00m format

            if (duration < 3600) {
                int minutes = duration / 60;
                durationString = String.format("%dm", minutes);
            } else {
                int hours = duration / 3600;
                int minute = (duration - hours * 3600) / 60;
                if (minute != 0) {
                    // 1h 20 format
                    durationString = String.format("%dh %d", hours, minute);
                } else {
                    // 1h format
                    durationString = String.format("%dh", hours);
                }
            }

            // "By <director>, 1h 20"
            String director = playbill.getDirector();

            // A null or empty director leaves only the duration.
            if (director != null && director.length() > 0) {
                subtitleTextView.setText(String.format("By %s, %s", director, durationString));
            } else {
                subtitleTextView.setText(durationString);
            }
        }

        TextView subtitle2TextView = (TextView) findViewById(R.id.subtitle2TextView);
        if (subtitle2TextView != null) {
            // Only the first genre is shown, and an empty genre list blanks the line.
            subtitle2TextView.setText(playbill.getGenres().size() > 0 ? playbill.getGenres().get(0) : "");
        }

        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        if (dateTextView != null) {
            dateTextView.setText(sDateFormat.format(playbill.getStartTime()));
        }
    }

}
