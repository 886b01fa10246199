package qa.MozaicGO.Android.utils;

import android.content.Context;

import co.veygo.platform.ReportLanguage;
import co.veygo.platform.ReportViewOrigin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Usage reports of one session: what was watched, bookmarked, recorded and bought, and audio
 * track changes. initReporting opens the session, closeSession ends it. Each report is kept in
 * memory for the session, as one line "time kind values", and logged. Reports made while no
 * session is open are only logged.
 */
public class Reporting {

	private static final String TAG = "Reporting";

	private static Reporting sInstance;

	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private final List<String> mReports = new ArrayList<String>();
	private boolean mInit;

	public static synchronized Reporting getInstance() {
		if (sInstance == null) {
			sInstance = new Reporting();
		}
		return sInstance;
	}

	public boolean isAlreadyInit() {
		return mInit;
	}

	public void initReporting(Context context) {
		mInit = true;
		mReports.clear();
		record("session", context.getPackageName());
	}

	public void closeSession() {
		record("close", mReports.size() + " reports");
		mInit = false;
		mReports.clear();
	}

	/**
	 * A viewing: title (programme, channel or video name), stream URL and kind ("live", "vod",
	 * "trailer", "catch up").
	 */
	public void reportView(Context context, String title, String url, String kind) {
		record("view", title, url, kind);
	}

	public void reportView(Context context, String title, String url, String kind, ReportViewOrigin origin) {
		record("view", title, url, kind, String.valueOf(origin));
	}

	/** A bookmark at the position in seconds. */
	public void reportBookmark(int seconds) {
		record("bookmark", String.valueOf(seconds));
	}

	public void changeAudioTrack(ReportLanguage language) {
		record("audio", String.valueOf(language));
	}

	/** A recording of a channel (media id) on a device; the programme id is "0" for a series. */
	public void scheduleRecording(String channelMediaId, String deviceId, String programId) {
		record("recording", channelMediaId, deviceId, programId);
	}

	/** A purchase, described in words (product name and id). */
	public void subscribeVOD(String description) {
		record("subscribe", description);
	}

	/** The reports of the open session, oldest first. */
	synchronized List<String> getReports() {
		return new ArrayList<String>(mReports);
	}

	private synchronized void record(String kind, String... values) {
		StringBuilder line = new StringBuilder(mTimeFormat.format(new Date())).append(' ').append(kind);
		for (String value : values) {
			line.append(" | ").append(value);
		}
		if (mInit) {
			mReports.add(line.toString());
		}
		Log.i(TAG, line.toString());
	}
}
