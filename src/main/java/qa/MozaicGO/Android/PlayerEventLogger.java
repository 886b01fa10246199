/*
 * Turns every report of a Player into a log line, since one object can be registered as its
 * Listener, InfoListener and InternalErrorListener at once. Times are ms since the last
 * startSession(); before the first call mSessionStart is 0, so they show the whole elapsedRealtime
 * instead. Errors go to the error log, info codes to the info log, and the rest to debug.
 */
package qa.MozaicGO.Android;

import android.os.SystemClock;

import qa.MozaicGO.Android.utils.Log;

/**
 * Logs everything a Player reports, with the time since startSession() in ms.
 */
public class PlayerEventLogger implements Player.Listener, Player.InfoListener, Player.InternalErrorListener {

	private static final String TAG = "PlayerEventLogger";

	private long mSessionStart;

	public void startSession() {
		mSessionStart = SystemClock.elapsedRealtime();
		Log.d(TAG, "start session");
	}

	private long sessionTime() {
		return SystemClock.elapsedRealtime() - mSessionStart;
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		Log.d(TAG, "state [" + sessionTime() + ", " + playWhenReady + ", " + stateName(playbackState) + "]");
	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "error [" + sessionTime() + "] " + e);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
		// Carries no session time, unlike the other lines.
		Log.d(TAG, "video size [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
	}

	@Override
	public void onBufferingUpdate(int percent) {
		Log.d(TAG, "buffered [" + sessionTime() + ", " + percent + "%]");
	}

	@Override
	public void onInfo(int what, int extra) {
		Log.i(TAG, "info [" + sessionTime() + ", " + what + ", " + extra + "]");
	}

	@Override
	public void onInternalError(int what, int extra) {
		Log.e(TAG, "internal error [" + sessionTime() + ", " + what + ", " + extra + "]");
	}

	private static String stateName(int state) {
		switch (state) {
			case Player.STATE_BUFFERING:
				return "buffering";
			case Player.STATE_READY:
				return "ready";
			case Player.STATE_ENDED:
				return "ended";
			default:
				// Any other state value is logged as its number.
				return String.valueOf(state);
		}
	}
}
