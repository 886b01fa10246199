package qa.MozaicGO.Android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import qa.MozaicGO.Android.services.HBService;

public class Utils {

	/**
	 * Callbacks of layout.SwipeDetector: onRight for a left-to-right swipe, onLeft for a
	 * right-to-left one.
	 */
	public interface swipeDetection {
		public void onLeft();

		public void onRight();
	}

	/**
	 * The PendingIntent that starts HBService. Both schedule and cancel build it the same way, so
	 * cancel finds the alarm that schedule set.
	 */
	private static PendingIntent hbServiceIntent(Context context) {
		Intent intent = new Intent(context, HBService.class);
		return PendingIntent.getService(context, HBService.HBSERVICE_ALARMID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Starts the heartbeat: HBService runs every HBService.INTERVAL, the first time one interval
	 * from now. Scheduling again replaces the earlier alarm.
	 */
	public static void scheduleHBService(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + HBService.INTERVAL, HBService.INTERVAL,
				hbServiceIntent(context));
	}

	public static void cancelHBServiceSchedule(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = hbServiceIntent(context);
		am.cancel(pi);
		pi.cancel();
	}

	/**
	 * Media length in seconds as display text in whole minutes, e.g. 5400 gives "90 min".
	 */
	public static String formatLength(long seconds) {
		return (seconds / 60) + " min";
	}
}
