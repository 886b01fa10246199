package qa.MozaicGO.Android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain (not encrypted) app settings. Update times are epoch seconds.
 */
public class Pref {

	private static final String FILE_NAME = "app_prefs";

	private static final String KEY_LAST_UPDATE = "last_update";
	private static final String KEY_LAST_UPDATE_PLAYBILLS = "last_update_playbills";
	private static final String KEY_LAST_UPDATE_P2 = "last_update_p2";
	private static final String KEY_ITEM_PICKED = "item_picked";

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Time of the last full catalogue refresh.
	 */
	public static void setLastUpdate(Context c, long seconds) {
		prefs(c).edit().putLong(KEY_LAST_UPDATE, seconds).commit();
	}

	/**
	 * Time the playbills for playing were last fetched; 0 when never.
	 */
	public static void setLastUpdatePlaybills(Context c, long seconds) {
		prefs(c).edit().putLong(KEY_LAST_UPDATE_PLAYBILLS, seconds).commit();
	}

	public static long getLastUpdatePlaybills(Context c) {
		return prefs(c).getLong(KEY_LAST_UPDATE_PLAYBILLS, 0);
	}

	/**
	 * Time the channel list for recording was last fetched; 0 when never.
	 */
	public static void setLastUpdateP2(Context c, long seconds) {
		prefs(c).edit().putLong(KEY_LAST_UPDATE_P2, seconds).commit();
	}

	public static long getLastUpdateP2(Context c) {
		return prefs(c).getLong(KEY_LAST_UPDATE_P2, 0);
	}

	/**
	 * Index of the trailer last tapped on the TV-control screen.
	 */
	public static void setItemPicked(Context c, int position) {
		prefs(c).edit().putInt(KEY_ITEM_PICKED, position).commit();
	}
}
