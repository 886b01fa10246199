package qa.MozaicGO.Android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import qa.MozaicGO.Android.utils.Log;

/**
 * The app's stream player, on top of android.media.MediaPlayer. prepare() reports STATE_BUFFERING,
 * then STATE_READY once the stream is prepared (and starts it when playWhenReady is set), and
 * STATE_ENDED at the end of the stream. A buffer underrun during playback is reported as
 * STATE_BUFFERING followed by STATE_READY. start, pause and seekTo report no state. Callbacks run
 * on the main thread; after release() every call is a no-op and nothing is reported.
 */
public class Player {

	private static final String TAG = "Player";

	public static final int STATE_BUFFERING = 3;
	public static final int STATE_READY = 4;
	public static final int STATE_ENDED = 5;

	/** Track type of audio tracks, as MediaPlayer numbers it. */
	public static final int TYPE_AUDIO = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);

		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
	}

	/** The player's informational reports. */
	public interface InfoListener {
		/** How much of the stream is buffered, in percent. */
		void onBufferingUpdate(int percent);

		/** A MediaPlayer info code (MediaPlayer.MEDIA_INFO_*) and its extra value. */
		void onInfo(int what, int extra);
	}

	/** Errors reported by the media engine, before they reach Listener.onError. */
	public interface InternalErrorListener {
		/** A MediaPlayer error code (MediaPlayer.MEDIA_ERROR_*) and its extra value. */
		void onInternalError(int what, int extra);
	}

	private final Context mContext;
	private final String mUrl;
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Listener> mListeners = new ArrayList<Listener>();
	private InfoListener mInfoListener;
	private InternalErrorListener mInternalErrorListener;

	private boolean mPlayWhenReady;
	private boolean mPrepared;
	private boolean mReleased;
	/** Set when the end was reported, so it is reported once until the next start or seek. */
	private boolean mEnded;
	private int mBufferedPercentage;

	public Player(Context context, String url) {
		mContext = context;
		mUrl = url;
		Callbacks callbacks = new Callbacks();
		mMediaPlayer.setOnPreparedListener(callbacks);
		mMediaPlayer.setOnCompletionListener(callbacks);
		mMediaPlayer.setOnErrorListener(callbacks);
		mMediaPlayer.setOnInfoListener(callbacks);
		mMediaPlayer.setOnBufferingUpdateListener(callbacks);
		mMediaPlayer.setOnVideoSizeChangedListener(callbacks);
	}

	public Player(String url) {
		this(null, url);
	}

	public void addListener(Listener listener) {
		if (!mReleased) {
			mListeners.add(listener);
		}
	}

	public void setInfoListener(InfoListener listener) {
		mInfoListener = listener;
	}

	public void setInternalErrorListener(InternalErrorListener listener) {
		mInternalErrorListener = listener;
	}

	public void setSurface(Surface surface) {
		if (!mReleased) {
			mMediaPlayer.setSurface(surface);
		}
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		if (playWhenReady) {
			start();
		} else {
			pause();
		}
	}

	/**
	 * Opens the URL and prepares it in the background. A missing URL or one that cannot be opened
	 * is reported through onError after the current task.
	 */
	public void prepare() {
		if (mReleased) {
			return;
		}
		if (TextUtils.isEmpty(mUrl)) {
			postError(new IllegalArgumentException("No stream URL"));
			return;
		}
		try {
			if (mContext != null) {
				mMediaPlayer.setDataSource(mContext, Uri.parse(mUrl));
			} else {
				mMediaPlayer.setDataSource(mUrl);
			}
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			postError(e);
			return;
		}
		reportState(STATE_BUFFERING);
	}

	public void start() {
		if (mReleased) {
			return;
		}
		mPlayWhenReady = true;
		if (mPrepared && !mMediaPlayer.isPlaying()) {
			mEnded = false;
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mReleased) {
			return;
		}
		mPlayWhenReady = false;
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return !mReleased && mPrepared && mMediaPlayer.isPlaying();
	}

	/** Moves to the position in ms, kept within 0 and the duration. */
	public void seekTo(long position) {
		if (mReleased || !mPrepared) {
			return;
		}
		long duration = mMediaPlayer.getDuration();
		if (duration > 0 && position > duration) {
			position = duration;
		}
		mEnded = false;
		mMediaPlayer.seekTo((int) Math.max(0, position));
	}

	/** The position in ms; 0 until the stream is prepared. */
	public long getCurrentPosition() {
		if (mReleased || !mPrepared) {
			return 0;
		}
		return mMediaPlayer.getCurrentPosition();
	}

	/** The duration in ms as MediaPlayer knows it (-1 when unknown, as for live streams); 0 until prepared. */
	public long getDuration() {
		if (mReleased || !mPrepared) {
			return 0;
		}
		return mMediaPlayer.getDuration();
	}

	public int getBufferedPercentage() {
		return mBufferedPercentage;
	}

	public int getTrackCount(int type) {
		return tracksOfType(type).size();
	}

	/** The index, among the tracks of the type, of the selected one; -1 when none is. */
	public int getSelectedTrackIndex(int type) {
		List<Integer> tracks = tracksOfType(type);
		if (tracks.isEmpty()) {
			return -1;
		}
		try {
			return tracks.indexOf(mMediaPlayer.getSelectedTrack(type));
		} catch (RuntimeException e) {
			Log.e(TAG, "getSelectedTrackIndex() " + e);
			return -1;
		}
	}

	/** The track's language code (e.g. "eng", "ara", "fre"), "und" when the stream gives none. */
	public String getTrackName(int type, int index) {
		List<Integer> tracks = tracksOfType(type);
		return mMediaPlayer.getTrackInfo()[tracks.get(index)].getLanguage();
	}

	public void selectTrack(int type, int index) {
		List<Integer> tracks = tracksOfType(type);
		mMediaPlayer.selectTrack(tracks.get(index));
	}

	/** MediaPlayer's indexes of the tracks of the type; none before prepare or when the engine cannot list them. */
	private List<Integer> tracksOfType(int type) {
		List<Integer> tracks = new ArrayList<Integer>();
		if (mReleased || !mPrepared) {
			return tracks;
		}
		try {
			MediaPlayer.TrackInfo[] info = mMediaPlayer.getTrackInfo();
			for (int i = 0; info != null && i < info.length; i++) {
				if (info[i].getTrackType() == type) {
					tracks.add(i);
				}
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "tracksOfType() no track info: " + e);
		}
		return tracks;
	}

	public void release() {
		if (mReleased) {
			return;
		}
		mReleased = true;
		mListeners.clear();
		mInfoListener = null;
		mInternalErrorListener = null;
		mHandler.removeCallbacksAndMessages(null);
		mMediaPlayer.release();
	}

	private void reportState(int state) {
		for (Listener listener : new ArrayList<Listener>(mListeners)) {
			if (mReleased) {
				return;
			}
			listener.onStateChanged(mPlayWhenReady, state);
		}
	}

	private void reportError(Exception e) {
		Log.e(TAG, "error on " + mUrl + ": " + e);
		for (Listener listener : new ArrayList<Listener>(mListeners)) {
			if (mReleased) {
				return;
			}
			listener.onError(e);
		}
	}

	private void postError(final Exception e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				reportError(e);
			}
		});
	}

	private class Callbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnVideoSizeChangedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mReleased) {
				return;
			}
			mPrepared = true;
			if (mPlayWhenReady) {
				mMediaPlayer.start();
			}
			reportState(STATE_READY);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!mReleased && !mEnded) {
				mEnded = true;
				reportState(STATE_ENDED);
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mReleased) {
				return true;
			}
			mPrepared = false;
			if (mInternalErrorListener != null) {
				mInternalErrorListener.onInternalError(what, extra);
			}
			reportError(new Exception("MediaPlayer error " + what + ", extra " + extra));
			return true;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (mReleased) {
				return true;
			}
			if (mInfoListener != null) {
				mInfoListener.onInfo(what, extra);
			}
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				reportState(STATE_BUFFERING);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				reportState(STATE_READY);
			}
			return true;
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mReleased) {
				return;
			}
			mBufferedPercentage = percent;
			if (mInfoListener != null) {
				mInfoListener.onBufferingUpdate(percent);
			}
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mReleased) {
				return;
			}
			for (Listener listener : new ArrayList<Listener>(mListeners)) {
				if (mReleased) {
					return;
				}
				listener.onVideoSizeChanged(width, height, 1f);
			}
		}
	}
}
