/*
 * Plays one video or a list of episodes full screen, getting each stream URL from a network
 * request before it builds the player. onCreate reads the video list, position and flags from
 * saved state or intent extras. init then either plays a trailer at once or goes through
 * showBookmarkPlayDialog and getPlaybackUrl, whose reply reaches onSuccess and then play(). Player
 * state changes go through onStateChanged to onBufferingUpdate, onPrepared and onCompletion;
 * completion moves to the next episode or finishes. One Handler runs the controller fade-out, the
 * once-a-second progress refresh and repeated fast seeks. Leaving playback can post a bookmark,
 * which is then stored in the local database.
 */
package qa.MozaicGO.Android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.veygo.android.veygoplayer.VideoSurfaceView;
import co.veygo.platform.ReportLanguage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import qa.MozaicGO.Android.data.Bookmarks;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.layout.MyProgressDialog;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.FavoriteBookmarkHandler;
import qa.MozaicGO.Android.parsing.UrlHandler;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Reporting;

/**
 * Activity responsible for Video playback.
 *
 */
public class LgyPlayerActivity extends FragmentActivity implements SurfaceHolder.Callback, Player.Listener,
		Requestlistener {

	private static final String TAG = "LgyPlayerActivity";
	/**
	 * The keys for saving instance state and reading intent extras
	 */

	private static final String EXTRA_POSITION = "position";
	public static final String EXTRA_VIDEO_PATH = "videoPath";

	/** player utility class */
	private Player mPlayer = null;
	/** The surface view for video rendering. */
	private VideoSurfaceView mSurface;
	/** The surface holder. */
	private SurfaceHolder mHolder;
	/** The media controller layout. */
	private RelativeLayout mControls;
	/**
	 * Layout around the video: tapping it toggles the controller, and on large screens it is
	 * resized by the full-screen toggle.
	 */
	private RelativeLayout mPlayerView;
	/**
	 * Root layout; its background turns black in full-screen mode and transparent in windowed
	 * mode.
	 */
	private RelativeLayout mLayoutMain;
	/** The media controller pause button image. */
	private ImageButton mPauseButton;
	/**
	 * Full-screen toggle; it is only wired up when the isLarge resource is true and is hidden
	 * otherwise.
	 */
	private ImageButton mButtonToggleScreen;
	/**
	 * Previous and next episode buttons; play() shows them only for a list of episodes, depending
	 * on mCurrentVideoIndex.
	 */
	private ImageButton mPrevEpisodeButton;
	private ImageButton mNextEpisodeButton;
	/** The media controller seek bar progress. */
	private SeekBar mProgress;
	/** The media controller end time. */
	private TextView mEndTime;
	/** The media controller current time. */
	private TextView mCurrentTime;
	/** The video status of the player activity. */
	private TextView mStatus;
	/**
	 * Title of the current video; play() reads it back as the name it passes to
	 * Reporting.reportView.
	 */
	private TextView mSubtitle;
	/** media controller string builder */
	private StringBuilder mFormatBuilder;
	/** media controller formaater */
	private Formatter mFormatter;
	/** current play postion */
	private long mCurrentPosition = 0;
	/** current video duration */
	private long mDuration = 0;
	/** The media controller show status. */
	private boolean mShowing;
	/** The prepared. */
	private boolean mPrepared;
	/** The video path. */
	private String mVideoPath = null;

	/**
	 * Screen size in pixels: the first surfaceChanged call fills it, and the full-screen toggle
	 * overwrites it with display metrics.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/** The video height. */
	private int mVideoHeight;
	/** The video width. */
	private int mVideoWidth;

	/**
	 * Bookmark time in whole seconds; it is sent in the bookmark request and written to the local
	 * database when the reply succeeds.
	 */
	private long bookmarkPosition = 0;

	/**
	 * Ids returned by mNetworManager.addRequest; onSuccess compares the reply id with them, and -1
	 * means no such request is pending.
	 */
	private int mVideoUrlReq = -1;
	private int mBookmarkReq = -1;

	/**
	 * Animated buffering indicator; onPrepared hides it and onBufferingUpdate shows it again while
	 * buffering.
	 */
	private ImageView mProgressIndicator = null;

	/**
	 * "More options" label; updateLanguages shows it only when the player reports more than one
	 * audio track.
	 */
	private TextView mTextViewMoreOptions = null;

	private CryptoManager prefsManager = null;

	/**
	 * Progress dialog for a pending bookmark request; dismissProgressDialog closes it when the
	 * reply arrives.
	 */
	private MyProgressDialog progressDialog;

	/**
	 * Local database access, used for bookmarks and for the media file list that getPlaybackUrl
	 * needs.
	 */
	private SQLUtils sqlUtils = null;

	private NetworManager mNetworManager = null;

	/**
	 * Set when a seek-bar drag paused a playing video, so that onStopTrackingTouch starts it
	 * again.
	 */
	private boolean mResumeAfterSeek = false;

	/**
	 * Set by onPause only when it paused a playing video, so onResume restarts only what it
	 * stopped itself.
	 */
	private boolean mResumeAfterPause = false;

	/**
	 * Area around the video; tapping it pauses playback and asks whether to bookmark the position.
	 */
	private View mEmptyView = null;
	/**
	 * Cover shown until the first READY state; onPrepared hides it 100 ms after that state.
	 */
	private View mCoverView = null;

	// Index of the episode being played
	private int mCurrentVideoIndex = 0;

	/**
	 * These keys serve both as intent extras and as saved-state keys, so onCreate can read both
	 * sources the same way.
	 */
	public static final String EXTRA_IS_SERIES = "is_series";
	public static final String EXTRA_EPISODES = "episodes";
	public static final String EXTRA_EPISODE = "episode";
	private boolean isSeries = false;

	// Used to set video screen to full screen mode
	private boolean isFullScreen = true;

	// add Vod movie detail for bookmark
	public static final String EXTRA_FAT_VODID = "fatVodId";
	/**
	 * Parent id sent with the bookmark request and stored with the local bookmark; it stays "-1"
	 * unless an extra or saved state sets it.
	 */
	private String fatVodId = "-1";
	public static final String EXTRA_IS_TRAILER = "isTrailer";

	/**
	 * When movie is set it takes priority over movies everywhere: in the title, the bookmark id,
	 * the dialog choice and where the URL is stored.
	 */
	private ArrayList<Vod> movies = null;
	private Vod movie = null;
	/**
	 * Video chosen by the last showBookmarkPlayDialog call; the dialog callbacks read it later to
	 * request its URL.
	 */
	private Vod mTempVod = null;

	/**
	 * *******************************************************************************
	 * Onconfig change
	 * *******************************************************************************
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged orientation=" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * ******************************************************************************
	 * Activity life-cycle methods
	 * *******************************************************************************
	 */

	private boolean mResumePlayAfterFastForwardRewind = false;
	/**
	 * Trailers skip both bookmark dialogs and play the Vod's own play URL without a network
	 * request.
	 */
	private boolean isTrailer = false;

	/**
	 * Sets up the window, reads the state, builds the surface and views, and starts playback
	 * through initViews and init. The controller starts hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays; here it is
		// only set on API 17 and later.
		if (Build.VERSION.SDK_INT >= 17) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// Keeps the screen awake during playback; onStop and onDestroy clear the flag.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.player);
		// Saved state takes priority over the intent, so after a recreation the current episode,
		// index and position are kept, not the original extras.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(EXTRA_POSITION)) {
				mCurrentPosition = savedInstanceState.getLong(EXTRA_POSITION);
			}
			if (savedInstanceState.containsKey(EXTRA_EPISODE)) {
				movie = (Vod) savedInstanceState.getSerializable(EXTRA_EPISODE);
			}
			if (savedInstanceState.containsKey(EXTRA_EPISODES)) {
				movies = (ArrayList<Vod>) savedInstanceState.getSerializable(EXTRA_EPISODES);
			}
			if (savedInstanceState.containsKey(EXTRA_IS_SERIES)) {
				isSeries = savedInstanceState.getBoolean(EXTRA_IS_SERIES);
			}
			// The index is only read from saved state; a fresh start from an intent always begins
			// with episode 0.
			if (savedInstanceState.containsKey("currentIndex")) {
				mCurrentVideoIndex = savedInstanceState.getInt("currentIndex");
			}
			if (savedInstanceState.containsKey(EXTRA_FAT_VODID)) {
				fatVodId = savedInstanceState.getString(EXTRA_FAT_VODID);
			}
			if (savedInstanceState.containsKey(EXTRA_IS_TRAILER)) {
				isTrailer = savedInstanceState.getBoolean(EXTRA_IS_TRAILER, false);
			}
		} else if (getIntent().getExtras() != null) {
			Bundle mBundle = getIntent().getExtras();
			if (mBundle.containsKey(EXTRA_POSITION)) {
				mCurrentPosition = mBundle.getLong(EXTRA_POSITION);
			}
			if (mBundle.containsKey(EXTRA_EPISODE)) {
				Log.d(TAG, "onCreate() EXTRA_EPISODE");
				movie = (Vod) mBundle.getSerializable(EXTRA_EPISODE);

			}
			if (mBundle.containsKey(EXTRA_EPISODES)) {
				Log.d(TAG, "onCreate() EXTRA_EPISODES");
				movies = (ArrayList<Vod>) mBundle.getSerializable(EXTRA_EPISODES);

			}
			if (mBundle.containsKey(EXTRA_IS_SERIES)) {
				isSeries = mBundle.getBoolean(EXTRA_IS_SERIES);
			}
			if (mBundle.containsKey(EXTRA_FAT_VODID)) {
				fatVodId = mBundle.getString(EXTRA_FAT_VODID);
			}
			if (mBundle.containsKey(EXTRA_IS_TRAILER)) {
				isTrailer = mBundle.getBoolean(EXTRA_IS_TRAILER, false);
			}
		}

		// The surface has to exist before initViews, because init may call play() at once, and
		// play() reads the surface holder.
		initSurface();
		if (Build.VERSION.SDK_INT >= 11) {
			CompatibilityClass11.setOnSystemUiVisibilityChangeListener(mSurface, new UiVisibilityListenerClass());
		}

		initViews();

		// mShowing is set true first so that hide() passes its guard, hides the controller and
		// applies the navigation-hiding flags.
		mShowing = true;
		hide();
	}

	/** Formats the bytes as space separated hex values */
	private static String getHexString(byte[] bytes, int off, int len) {
		// Each byte is written as two hex digits and a space; the capacity is only a starting
		// size, and the builder grows as needed. For example, bytes 0x0A, 0xFF give "0A FF ".
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		Formatter formatter = new Formatter(sb);

		// Covers indices off to off + len - 1; the only caller passes the whole array.
		for (int i = off; i < off + len; i++)
			formatter.format("%02X ", bytes[i]);

		formatter.close();

		return sb.toString();
	}

	/**
	 * Writes the same keys onCreate reads back. The episode list is saved only when it is
	 * non-empty, and the position is the last value recorded in mCurrentPosition.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_POSITION, mCurrentPosition);

		if (movie != null) {
			outState.putSerializable(EXTRA_EPISODE, movie);
		}

		if (movies != null && movies.size() > 0) {
			outState.putSerializable(EXTRA_EPISODES, movies);
		}

		outState.putBoolean(EXTRA_IS_SERIES, isSeries);

		outState.putInt("currentIndex", mCurrentVideoIndex);

		outState.putString(EXTRA_FAT_VODID, fatVodId);
		outState.putBoolean(EXTRA_IS_TRAILER, isTrailer);
	}

	/**
	 * ******************************************************************************
	 * Player initialization
	 * *******************************************************************************
	 */

	/**
	 * Initialize the surface view
	 */
	private void initSurface() {
		mSurface = (VideoSurfaceView) findViewById(R.id.surfaceView);
		mSurface.setZOrderOnTop(false);
		mHolder = mSurface.getHolder();
		mHolder.setKeepScreenOn(true);
		// Registers this activity for surface events; losing the surface in surfaceDestroyed
		// releases the player and closes the activity.
		mHolder.addCallback(this);
	}

	/**
	 * . Initialize the views
	 */
	private void initViews() {

		mStatus = (TextView) findViewById(R.id.status);
		mSubtitle = (TextView) findViewById(R.id.txt_subtitle);
		mControls = (RelativeLayout) findViewById(R.id.media_controls);
		mPlayerView = (RelativeLayout) findViewById(R.id.drm_layout);
		// Each tap flips the controller between shown and hidden.
		mPlayerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "initViews() Inside click");
				if (mShowing) {
					hide();
				} else {
					show();
				}
			}
		});

		mLayoutMain = (RelativeLayout) findViewById(R.id.main_layout);

		mTextViewMoreOptions = (TextView) findViewById(R.id.tvMoreOptions);
		mTextViewMoreOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Track visibility is refreshed before the popup opens, so the label matches the
				// player's current audio tracks.
				updateLanguages();
				showMoreOptions(v);

			}
		});
		mProgressIndicator = (ImageView) findViewById(R.id.indicator);
		// The indicator's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mProgressIndicator.getBackground();
		mAnimationDrawable.start();
		mEmptyView = findViewById(R.id.emptyView);
		if (mEmptyView != null) {
			mEmptyView.setBackgroundColor(getResources().getColor(R.color.black));
			// Tapping outside the video pauses it and offers a bookmark. Any exception here, such
			// as having no player yet, ends the activity.
			mEmptyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "initViews() out side Clicked");
					try {
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
						}
						long position = mPlayer.getCurrentPosition();
						showAddToBookmarkDialog(position);
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			});
		}

		mCoverView = findViewById(R.id.coverView);
		if (mCoverView != null) {
			mCoverView.setKeepScreenOn(true);
		}
		// The controller views must be bound before init, because play() sets the episode buttons'
		// visibility and may run from inside init.
		initControllerView(mControls);

		init();

		mLayoutMain.requestLayout();
	}

	/**
	 * . Initialize the helpers and start the playback
	 */
	private void init() {

		prefsManager = CryptoManager.getInstance(this);
		SQLUtils.initialize(this);
		sqlUtils = SQLUtils.getInstance();
		mNetworManager = NetworManager.getInstance();
		mNetworManager.addListener(this);
		// Non-trailers go through the bookmark choice, which ends in getPlaybackUrl and a network
		// request; trailers start playing at once.
		if (isTrailer == false) {
			showBookmarkPlayDialog();
		} else {
			play();
		}

	}

	/**
	 * Calculate video aspect ratio
	 * 
	 * @return the video aspect ratio
	 */
	private float getVideoAspectRatio() {
		// With an unknown height of 0 the ratio stays 1.0, which avoids a division by zero.
		float aspectRatio = 1.0f;
		if (mVideoHeight != 0)
			aspectRatio = mVideoWidth / mVideoHeight;
		return aspectRatio;
	}

	/**
	 * The index is lowered first and then checked; stepping below 0 or past the list closes the
	 * activity instead of playing.
	 */
	View.OnClickListener mPrevEpisodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentVideoIndex--;
			if (mCurrentVideoIndex >= 0 && movies != null && movies.size() > mCurrentVideoIndex) {
				showBookmarkPlayDialog();
			} else {
				finish();
			}
		}
	};

	/**
	 * No range check here: showBookmarkPlayDialog finishes the activity when no episode exists at
	 * the new index.
	 */
	View.OnClickListener mNextEpisodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurrentVideoIndex++;
			showBookmarkPlayDialog();
		}
	};

	/**
	 * Initialize the media controller view
	 * 
	 * @param v
	 *            the media controller view
	 */
	private void initControllerView(View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "initControllerView() Control clicked");
			}
		});

		mPrevEpisodeButton = (ImageButton) v.findViewById(R.id.btnBack);
		if (mPrevEpisodeButton != null) {
			mPrevEpisodeButton.setOnClickListener(mPrevEpisodeClickListener);
		}

		mNextEpisodeButton = (ImageButton) v.findViewById(R.id.btnNext);
		if (mNextEpisodeButton != null) {
			mNextEpisodeButton.setOnClickListener(mNextEpisodeClickListener);
		}

		mPauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (mPauseButton != null) {
			// The pause button takes focus, so key navigation starts on it.
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mButtonToggleScreen = (ImageButton) v.findViewById(R.id.btnToggleFullScreen);
		// Only large-screen configurations get the full-screen toggle; on other devices it is
		// hidden and has no listener.
		if (!getResources().getBoolean(R.bool.isLarge)) {
			// Hide toggle size button if not tablet
			mButtonToggleScreen.setVisibility(View.GONE);
		} else {
			mButtonToggleScreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing changes until a player exists; each tap flips isFullScreen, restyles
					// the background and resizes the surface and its container.
					if (mPlayer != null) {
						isFullScreen = !isFullScreen;

						if (isFullScreen) {
							if (mEmptyView != null) {
								mEmptyView.setBackgroundColor(getResources().getColor(R.color.black));
							}
							show();
						} else {
							if (mEmptyView != null) {
								mEmptyView.setBackgroundColor(getResources().getColor(R.color.transparent_dim));
							}
							// A timeout of 0 queues no new fade-out, so in windowed mode the
							// controller is not set to auto-hide.
							show(0);
						}
						mButtonToggleScreen.setImageResource((isFullScreen) ? R.drawable.icon_smallscreen
								: R.drawable.icon_fullscreen);

						// Change layout params of surface view
						mScreenWidth = getResources().getDisplayMetrics().widthPixels;
						mScreenHeight = getResources().getDisplayMetrics().heightPixels;
						int param_w = (mScreenWidth > 0) ? mScreenWidth : getResources().getDisplayMetrics().widthPixels;
						int param_h = (mScreenHeight > 0) ? mScreenHeight : getResources().getDisplayMetrics().heightPixels;

						float aspectRatio = getVideoAspectRatio();

						Log.i(TAG, "video aspect ratio is " + aspectRatio);
						int newWidth = param_w;
						int newHeight = param_h;

						// Windowed mode uses 70% of each screen side; for example, 1280x800
						// becomes 896x560.
						if (!isFullScreen) {
							newHeight = (int) (param_h * 0.7f);
							newWidth = (int) (param_w * 0.7f);
						}

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurface.getLayoutParams();
						// Rounds up to a multiple of 16: (w + 15) & -16 turns 1000 into 1008, and
						// leaves 896 as 896.
						params.width = ((newWidth + 15) & -0x10);
						params.height = ((newHeight + 15) & -0x10);
						// -1 is the value of RelativeLayout.TRUE, which turns on centring in the
						// parent.
						params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
						mSurface.setLayoutParams(params);

						RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();

						// In full screen the container fills its parent; in windowed mode it takes
						// the same rounded size as the surface.
						if (isFullScreen) {
							mLayoutMain.setBackgroundColor(getResources().getColor(android.R.color.black));
							mParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
							mParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
						} else {
							mLayoutMain.setBackgroundColor(getResources().getColor(android.R.color.transparent));
							mParams.width = ((newWidth + 15) & -0x10);
							mParams.height = ((newHeight + 15) & -0x10);
						}

						mParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
						mPlayerView.setLayoutParams(mParams);
						mPlayerView.invalidate();
						mSurface.invalidate();
						// Asking the parent for a new layout makes the changed layout params take
						// effect.
						mPlayerView.getParent().requestLayout();
					}
				}
			});
		}

		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// Progress is measured in thousandths of the duration; setProgress and the seek
			// listener both use this 0..1000 scale.
			mProgress.setMax(1000);
			mProgress.setFocusable(false);
		}

		// Touches on the controller whose x lies within the seek bar are sent to the bar, with x
		// shifted into the bar's coordinates and y set to its vertical middle. fromTop remembers
		// that a gesture was forwarded, so its UP, CANCEL or OUTSIDE end is delivered as
		// ACTION_UP. Every touch is consumed.
		mControls.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_OUTSIDE) || (event.getAction() == MotionEvent.ACTION_UP))
						&& fromTop) {
					event.setLocation(event.getX() - mProgress.getLeft(), mProgress.getHeight() / 2);
					event.setAction(MotionEvent.ACTION_UP);
					mProgress.dispatchTouchEvent(event);
					fromTop = false;
				} else if ((event.getX() > mProgress.getLeft()) && (event.getX() < mProgress.getRight())) {
					fromTop = true;
					event.setLocation(event.getX() - mProgress.getLeft(), mProgress.getHeight() / 2);
					mProgress.dispatchTouchEvent(event);
				}
				return true;
			}
		});

		// Keeps the layout stable and hides the status bar while the controller is laid out.
		if (Build.VERSION.SDK_INT >= 11) {
			CompatibilityClass11.setSystemUiVisibility(mControls, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		if (Build.VERSION.SDK_INT >= 14) {
			CompatibilityClass14.setFitsSystemWindows(mControls, true);
		}

		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
		mFormatBuilder = new StringBuilder();
		// The formatter writes into mFormatBuilder; stringForTime clears the builder before each
		// use.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	}

	/**
	 * Play the video file.
	 */
	private void play() {
		// Any previous player is released first, so only one player instance is kept.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			Log.w(TAG, "play() player was not freed");
		}
		mSurface.setVisibility(RelativeLayout.VISIBLE);
		Log.d(TAG, "play() mCurrentPosition=" + mCurrentPosition + " mVideoPath= " + mVideoPath);
		// A single movie's stored play URL replaces mVideoPath; for episode lists, onSuccess has
		// already set mVideoPath.
		if (movie != null) {
			if (movie.getPlayUrl() != null) {
				mVideoPath = movie.getPlayUrl();
			}
		}

		mPlayer = new Player(this, mVideoPath);
		// A new player starts unprepared, so its first READY state in onPrepared starts it, seeks
		// to the saved position and schedules the language check.
		mPrepared = false;
		mPlayer.addListener(this);
		// Playback is set to begin automatically once the player is ready, and an event logger
		// session is attached for info and internal errors.
		mPlayer.setSurface(mSurface.getHolder().getSurface());

		mPlayer.setPlayWhenReady(true);
		PlayerEventLogger eventLogger = new PlayerEventLogger();
		eventLogger.startSession();
		mPlayer.addListener(eventLogger);
		mPlayer.setInfoListener(eventLogger);
		mPlayer.setInternalErrorListener(eventLogger);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Log.d(TAG, "play() mVideoPath= " + mVideoPath);
		// A single movie hides both episode buttons. For a list, previous is hidden at index 0 and
		// next at the last index; with 3 episodes, index 1 shows both and index 2 hides next.
		if (movie != null) {
			mSubtitle.setText(movie.getName());
			mPrevEpisodeButton.setVisibility(View.GONE);
			mNextEpisodeButton.setVisibility(View.GONE);
		} else if (movies != null) {
			if (movies.size() > mCurrentVideoIndex) {
				mSubtitle.setText(movies.get(mCurrentVideoIndex).getName());
			}
			if (mCurrentVideoIndex == 0) {
				mPrevEpisodeButton.setVisibility(View.GONE);
			} else if (movies.size() > 1) {
				mPrevEpisodeButton.setVisibility(View.VISIBLE);
			}
			if (mCurrentVideoIndex >= (movies.size() - 1)) {
				mNextEpisodeButton.setVisibility(View.GONE);
			} else if (movies.size() > 1) {
				mNextEpisodeButton.setVisibility(View.VISIBLE);
			}
		}
		Log.d(TAG, "play() " + mSubtitle.getText().toString());
		Log.d(TAG, "play() " + mVideoPath);
		// The view report uses the title just written to mSubtitle, tagged "trailer" or "vod".
		if (isTrailer == true) {
			Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(), mSubtitle.getText().toString(), mVideoPath, "trailer");
		} else {
			Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(), mSubtitle.getText().toString(), mVideoPath, "vod");
		}

		// Preparation starts last, once the listeners, surface and reporting are in place.
		mPlayer.prepare();
	}

	/**
	 * Hides the controller. If the video is playing, it is paused and marked for onResume;
	 * doPauseResume also records the position.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (mPlayer != null) {
			hide();
		}
		if (mPlayer != null && mPlayer.isPlaying()) {
			mResumeAfterPause = true;
			doPauseResume();
		}
	}

	/**
	 * Pending handler messages are removed so no progress or fade callback runs after destruction,
	 * and the network listener is unregistered.
	 */
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mNetworManager.removeListeners(this);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (mHandler != null) {
			mHandler.removeMessages(UPDATE_POSITION);
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Cancels automatic seeking. If a fast seek had paused playback, stopAutomaticSeek starts the
	 * player again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopAutomaticSeek();
	}

	/**
	 * Playback restarts only if onPause paused it. The flag is cleared either way, and the
	 * controller is shown.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		if (mPlayer != null && mResumeAfterPause) {
			doPauseResume();
		}
		mResumeAfterPause = false;
		show();

	}

	/**
	 * ******************************************************************************
	 * Player sufaceview callbacks
	 * *******************************************************************************
	 */

	/**
	 * Sufaceview is changed.
	 * 
	 * @param holder
	 *            the surface holder
	 * @param format
	 *            the surface format
	 * @param width
	 *            the surface width
	 * @param height
	 *            the surface height
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the first reported size is kept, while mScreenWidth is still 0.
		Log.d(TAG, "surfaceChanged() ! width is " + width + " height is " + height);
		if (mScreenWidth == 0) {
			mScreenWidth = width;
			mScreenHeight = height;
		}
	}

	/**
	 * Sufaceview is created.
	 * 
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated(), ready to play");
	}

	/**
	 * Surfaceview is destroyed, release the player and close the activity.
	 * 
	 * @param holder
	 *            the surface holder
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface ends the session. The position is saved only if the video was
		// playing, then the player is released and the activity finishes.
		Log.d(TAG, "surfaceDestroyed()");
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mCurrentPosition = mPlayer.getCurrentPosition();
			}
			mPlayer.release();
			mPlayer = null;
			finish();
		}
	}

	/**
	 * Non-trailers pause and ask about a bookmark, and that dialog decides whether to leave.
	 * Trailers release the player and leave at once, as does the case with no player.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			long position = mPlayer.getCurrentPosition();
			if (isTrailer == false) {
				showAddToBookmarkDialog(position);
			} else {

				mPlayer.release();
				super.onBackPressed();
				mPlayer = null;
			}
		} else {
			Log.d(TAG, "[onBackPressed] player is null");
			super.onBackPressed();
		}
	}

	/**
	 * position is in milliseconds. Yes saves a bookmark, No leaves without saving, and cancelling
	 * the dialog resumes playback.
	 */
	private void showAddToBookmarkDialog(final long position) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(LgyPlayerActivity.this);
		mBuilder.setMessage("Bookmark this video?");
		Log.d(TAG, "showAddToBookmarkDialog()");
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}

		// Uses the single movie's id, or else the current episode's; with no id, nothing is sent.
		mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "PositiveButton.onClick()");
				dialog.dismiss();
				String vodId = "";
				if (movie != null) {
					vodId = movie.getId();
				} else if (movies != null && movies.size() > 0 && movies.size() > mCurrentVideoIndex) {
					Vod vod = movies.get(mCurrentVideoIndex);
					vodId = vod.getId();
				}

				if (!TextUtils.isEmpty(vodId)) {

					showProgressDialog();
					// Milliseconds are cut to whole seconds, so 95500 becomes 95.
					bookmarkPosition = position / 1000;
					Reporting.getInstance().reportBookmark((int) bookmarkPosition);

					// The id is kept so onSuccess can recognise the reply, which then stores the
					// bookmark, releases the player and finishes.
					mBookmarkReq = mNetworManager.addRequest(MozaicRequestBuilder.addToBookmarkRequest(vodId, fatVodId, (int) bookmarkPosition), RequestMethod.POST, LgyPlayerActivity.this,
							"BookmarkManagement");
					Log.d(TAG, "Added request to bookmark");
				}
			}

				});
		// Releases the player and closes without saving a bookmark.
		mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						doPauseResume();
						mPlayer.pause();
					}
					mPlayer.release();
					mPlayer = null;
				}
				finish();
			}
		});

		// Cancelling with back or an outside tap resumes the paused video.
		mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG, "onCancel()");
				if (mPlayer != null) {
					mPlayer.start();
				}
			}
		});
		mBuilder.create().show();
	}

	/**
	 * Picks the single movie or the episode at mCurrentVideoIndex; if neither exists, the activity
	 * finishes. This is also the range check for next-episode and auto-advance.
	 */
	private void showBookmarkPlayDialog() {

		mTempVod = null;

		if (movie != null) {
			mTempVod = movie;
		} else if (movies != null && movies.size() > mCurrentVideoIndex) {
			mTempVod = movies.get(mCurrentVideoIndex);
		}

		if (mTempVod == null) {
			finish();
		} else {
			// The position is reset so a new episode does not inherit the last one's position.
			mCurrentPosition = 0;
			// A bookmark is looked up in the local database by video id; the choice dialog appears
			// only when one exists.
			final Bookmarks mBookmark = sqlUtils.getBookmark(mTempVod.getId());
			if (mBookmark != null) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(LgyPlayerActivity.this);
				mBuilder.setMessage("Play from bookmark or from the begining?");
				mBuilder.setPositiveButton("Bookmark", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String time = (mBookmark).getTime();
						Log.d(TAG, "showBookmarkPlayDialog() time=" + time);
						if (!TextUtils.isEmpty(time)) {
							// The stored time is in seconds and must be numeric: "95" gives 95000
							// ms and "12.5" gives 12500 ms.
							float timeInSeconds = Float.parseFloat(time);
							mCurrentPosition = (long) (timeInSeconds * 1000);
						}
						// getPlaybackUrl returns false when nothing was started or requested (no
						// network, region not allowed, no media file), and the activity then
						// closes.
						if (getPlaybackUrl(mTempVod) == false) {
							finish();
						}

					}

						});
				mBuilder.setNegativeButton("Begining", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCurrentPosition = 0;
						if (getPlaybackUrl(mTempVod) == false) {
							finish();
						}
					}
				});

				AlertDialog alertDialog = mBuilder.create();
				// Cancelling keeps mCurrentPosition at the 0 set above, so playback starts from
				// the beginning.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Handle dialog cancel options
						if (getPlaybackUrl(mTempVod) == false) {
							finish();
						}
					}
				});
				alertDialog.show();
			}else{
				mCurrentPosition = 0;
				if (getPlaybackUrl(mTempVod) == false) {
					finish();
				}
			}
		}

	}
	
	public void showProgressDialog() {
		progressDialog = new MyProgressDialog(this);
	}

	/**
	 * Only a dialog that is currently showing is dismissed, and only then is the reference
	 * cleared.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * ******************************************************************************
	 * Helper methods
	 * *******************************************************************************
	 */

	/**
	 * Convert time in ms to a HH:MM:SS string.
	 * 
	 * @param timeMs
	 *            time in milliseconds
	 * @return time in HH:MM:SS format
	 */
	private String stringForTime(int timeMs) {
		// Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as
		// "1:02:05"; 65000 ms gives "01:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The shared formatter appends to mFormatBuilder, so it must be emptied or the old text
		// would stay in front.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Updates the media controller view
	 */
	private int setProgress() {
		// While the user holds the seek bar, 0 is returned and nothing is updated, so the drag is
		// not overwritten.
		if (mPlayer == null || mProgress.isPressed()) {
			return 0;
		}
		mCurrentPosition = mPlayer.getCurrentPosition();
		mDuration = mPlayer.getDuration();
		if (mProgress != null) {
			// The duration check avoids dividing by zero. Example: 30000 ms of 120000 ms gives
			// 1000 * 30000 / 120000 = 250.
			if (mDuration > 0) {
				long pos = 1000L * mCurrentPosition / mDuration;
				mProgress.setProgress((int) pos);
			}
		}
		if (mEndTime != null) {
			mEndTime.setText(stringForTime((int) mDuration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(stringForTime((int) mCurrentPosition));
		}
		// The position in milliseconds lets the SHOW_PROGRESS loop time its next tick for the next
		// whole second.
		return (int) mCurrentPosition;
	}

	/**
	 * Show the media controller
	 */
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Show the media controller in timeout milliseconds.
	 * 
	 * @param timeout
	 *            the time out in milliseconds
	 */
	public void show(int timeout) {
		// Progress is recomputed and the view shown only on the change from hidden to shown.
		if (!mShowing) {
			setProgress();
			mControls.setVisibility(View.VISIBLE);
			mShowing = true;
		}
		mControls.requestLayout();
		updatePausePlay();

		// Starts the progress loop, which keeps going while the controller is shown and the video
		// plays.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		// A non-zero timeout replaces any queued fade-out, so the hide timer restarts from now.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}

	}

	/**
	 * Media controller show time out.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;

	/**
	 * get the player visibility status.
	 * 
	 * @return is player shown status
	 */
	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Uses the strongest set of hide flags the API level allows; full-screen layout flags apply
	 * only on API 16 and later.
	 */
	private void hideNav() {
		if (mSurface != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				CompatibilityClass11.setSystemUiVisibility(mSurface, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else if (Build.VERSION.SDK_INT >= 14) {
				CompatibilityClass11.setSystemUiVisibility(mSurface, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else if (Build.VERSION.SDK_INT >= 11) {
				CompatibilityClass11.setSystemUiVisibility(mSurface, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}

	/**
	 * Hide the media controller.
	 */
	public void hide() {
		// The guard turns repeated calls into no-ops; hiding also stops the progress loop and
		// hides the system navigation.
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mControls.setVisibility(View.INVISIBLE);
			mShowing = false;

			hideNav();
		}
	}

	/**
	 * ******************************************************************************
	 * Player callbacks
	 * *******************************************************************************
	 */

	/**
	 * The video is prepared
	 */
	public void onPrepared() {
		Log.d(TAG, "onPrepared()");
		if (mPlayer != null) {
			Log.d(TAG, "onPrepared() mPlayer not null");
			// start() runs only on the first READY of each player, so a pause survives later
			// buffering and seeks.
			if (!mPrepared) {
				mPlayer.start();
			}

			// mHandler was created with the activity, on the main thread, so these view changes
			// run on the UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					if (mProgressIndicator.getVisibility() == View.VISIBLE) {
						AnimationDrawable mDrawable = (AnimationDrawable) mProgressIndicator.getBackground();
						if (mDrawable.isRunning()) {
							mDrawable.stop();
						}
						mProgressIndicator.setVisibility(View.GONE);
					}

					// After 100 ms the surface, controller, status text and indicator are brought
					// to the front again, and the cover view is removed.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSurface.bringToFront();
							if (mControls != null) {
								mControls.bringToFront();
							}

							mStatus.bringToFront();
							mProgressIndicator.bringToFront();
							if (mCoverView != null && mCoverView.getVisibility() == View.VISIBLE) {
								mCoverView.setVisibility(View.GONE);
							}
						}
					}, 100);

					mStatus.setVisibility(View.INVISIBLE);
					updateSurfaceSize();
				}
			});

			// onPrepared runs on every READY state, including after buffering and seeks. play()
			// clears mPrepared for each new player, so the restore seek and the delayed language
			// check run on the first READY of each video.
			if (!mPrepared) {
				mPrepared = true;
				// A position of 0 means start from the beginning, so no seek is made.
				if (mCurrentPosition > 0)
					mPlayer.seekTo(mCurrentPosition);

				mDuration = mPlayer.getDuration();
				Log.d(TAG, "onPrepared() duration of movie is " + mDuration / 1000 + " seconds  position=" + mCurrentPosition);

				// Five seconds after the first READY state, the audio tracks are checked to decide
				// whether the "more options" label appears.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						updateLanguages();

					}
				}, 5000);

			}
		}
	}

	/**
	 * The label appears only with two or more audio tracks; a single track leaves nothing to
	 * choose.
	 */
	private void updateLanguages() {

		if (mPlayer != null) {

			if (mPlayer.getTrackCount(Player.TYPE_AUDIO) > 1) {
				mTextViewMoreOptions.setVisibility(View.VISIBLE);
			} else {
				mTextViewMoreOptions.setVisibility(View.GONE);
			}

		}

	}

	private void updateSurfaceSize() {
	}

	/**
	 * The video playback is completed
	 */
	public void onCompletion() {
		// For a list, the index moves forward and the next episode is offered; past the last one,
		// the session ends. Example: with 3 episodes at index 2, the index becomes 3, which is not
		// below 3, so it ends.
		Log.d(TAG, "onCompletion()");

		boolean end = true;

		if (movies != null && movies.size() > 0) {
			mCurrentVideoIndex++;
			if (mCurrentVideoIndex < movies.size()) {
				end = false;
				showBookmarkPlayDialog();
			}
		}

		// finished playing all episodes
		if (end) {

			if (mPlayer != null) {
				// If pausing throws, the reference is dropped.
				try {
					mPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
					mPlayer = null;
				}
			}
			stopAutomaticSeek();
			finish();
		}

	}

	/**
	 * updated current playback video information
	 * 
	 * @param vod
	 */
	private void updateVideoInfo(final Vod vod) {
		// The title change is posted to the handler so it runs on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSubtitle.setText(vod.getName());
			}
		});
	}

	/**
	 * play error happens
	 * 
	 * @param e
	 */
	@Override
	public void onError(final Exception e) {
		// Shows the error text and hides the indicator; playback itself is not stopped here.
		// onSuccess also uses this path when the reply has no URL.
		Log.e(TAG, "Player error", e);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mStatus.setText(R.string.video_error);
				mStatus.setVisibility(View.VISIBLE);
				mStatus.bringToFront();
				mProgressIndicator.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * The display ratio is width times the pixel aspect ratio, divided by height; 1920x1080 with
	 * square pixels gives about 1.78. A height of 0 gives 1.
	 */
	@Override
	public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
		float pixelWidthHeightRatio = pixelWidthAspectRatio;
		mSurface.setVideoWidthHeightRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
	}

	/**
	 * update video buffer percent
	 */
	public void onBufferingUpdate(final int percent) {
		// percent comes from the player's buffered percentage during buffering. At 100 or more the
		// indicator is hidden; below that it is shown and its animation restarted.
		Log.d(TAG, "onBufferingUpdate() buffering... " + percent);
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				if (percent >= 100) {
					mProgressIndicator.setVisibility(View.GONE);
					Log.d(TAG, "onBufferingUpdate() Buffered completed " + percent);
				} else {
					mProgressIndicator.setVisibility(View.VISIBLE);
					AnimationDrawable mDrawable = (AnimationDrawable) mProgressIndicator.getBackground();
					mDrawable.start();

					Log.d(TAG, "onBufferingUpdate() buffering... " + percent);
				}

			}
		});
	}

	/**
	 * ******************************************************************************
	 * Helper classes and definitions
	 * *******************************************************************************
	 */

	/**************************
	 * Handler Part
	 *************************/

	private static final int SHOW_PROGRESS = 2;
	/**
	 * Message codes for mHandler; each must stay distinct so removeMessages clears only its own
	 * kind.
	 */
	private static final int FADE_OUT = 1;

	// handler for forward/rewind
	private static final int SEEK_FORWARD = 4;
	private static final int SEEK_BACKWARD = 5;
	/**
	 * Each fast seek moves 10 s; FAST_FORWARD_PERIOD times the first repeat, and the handler uses
	 * the same 3 s for later repeats.
	 */
	private static final int FAST_FORWARD_INTERVAL = 10000;
	private static final int FAST_FORWARD_PERIOD = 3000;

	/**
	 * Hander message
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			// Sent by show() after its timeout.
			case FADE_OUT:
				hide();
				break;
			// The loop continues only while the controller is shown and the video plays. The delay
			// lines up with the next whole second: at 12345 ms it waits 655 ms. Exceptions are
			// logged, and the loop stops.
			case SHOW_PROGRESS:
				try {
					pos = setProgress();

					if (!mShowing || mPlayer == null || !mPlayer.isPlaying()) {
						break;
					} else {
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// Records the playing position and reposts itself every second until stopAutomaticSeek
			// or onDestroy removes it.
			case UPDATE_POSITION:
				if (mPlayer.isPlaying()) {
					mCurrentPosition = mPlayer.getCurrentPosition();
				}
				sendMessageDelayed(obtainMessage(UPDATE_POSITION), 1000);
				break;
			// Moves forward 10 s, capped at the duration, and repeats every 3 s until the end is
			// reached. Example: at 120000 ms of 125000 ms, the new position is 125000 ms, which
			// equals the duration, so it stops.
			case SEEK_FORWARD:
				if (mPlayer != null) {
					long newPos = Math.min(mPlayer.getCurrentPosition() + FAST_FORWARD_INTERVAL, mPlayer.getDuration());
					mPlayer.seekTo(newPos);
					if (newPos != mPlayer.getDuration()) {
						mHandler.sendEmptyMessageDelayed(SEEK_FORWARD, 3 * 1000);
					} else {
						stopAutomaticSeek();
					}
				}
				break;
			// Moves back 10 s with a floor of 0, and repeats until it reaches 0.
			case SEEK_BACKWARD:
				if (mPlayer != null) {
					long newPos = Math.max(mPlayer.getCurrentPosition() - FAST_FORWARD_INTERVAL, 0);
					mPlayer.seekTo(newPos);
					if (newPos > 0) {
						mHandler.sendEmptyMessageDelayed(SEEK_BACKWARD, 3 * 1000);
					} else {
						stopAutomaticSeek();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**************************
	 * OnSeekBarChangeListener
	 *************************/
	private SeekBarChangeListener mSeekListener = new SeekBarChangeListener();

	/**
	 * time holds when the controller was last refreshed during a drag, for the 100 ms limit below.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		long time;

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A playing video is paused while dragging, and the listener remembers whether to
			// resume it on release.
			show();
			time = System.currentTimeMillis();

			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				mResumeAfterSeek = true;
			} else {
				mResumeAfterSeek = false;
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {

			if (fromtouch) {
				// Converts the thousandths back to milliseconds: progress 250 of a 120000 ms video
				// gives 30000 ms.
				long newposition = (mDuration * progress) / 1000L;
				// Limits show(DEFAULT_TIMEOUT) to at most once every 100 ms while dragging.
				if ((System.currentTimeMillis() - time) > 100) {
					show(DEFAULT_TIMEOUT);
					time = System.currentTimeMillis();
				}
				if (mCurrentTime != null) {
					// While dragging, only the time label changes; the actual seek happens on
					// release.
					mCurrentTime.setText(stringForTime((int) newposition));
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {

			if (mPlayer != null) {
				// Seeks to the released position and stores it, then resumes if the drag paused
				// playback and restarts the fade timer.
				long newposition = (mDuration * mProgress.getProgress()) / 1000L;
				mPlayer.seekTo(newposition);
				mCurrentPosition = newposition;
				setProgress();

				if (mResumeAfterSeek) {
					mPlayer.start();
				}

				updatePausePlay();
				show(DEFAULT_TIMEOUT);
			}
		}
	}

	/**
	 * Toggles playback and keeps the controller up for another 3 s.
	 */
	private final View.OnClickListener mPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doPauseResume();
			show(DEFAULT_TIMEOUT);
		}
	};

	private static final int UPDATE_POSITION = 3;
	/**
	 * Set while a touch gesture is being forwarded to the seek bar, so the gesture's end can be
	 * delivered to the bar as ACTION_UP.
	 */
	private boolean fromBottom;
	private boolean fromTop;

	/**
	 * Called when the user touch the screen, if user touch the screen the media
	 * controller will be shown
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches no view used. The end of a forwarded gesture reaches the bar as
		// ACTION_UP. A DOWN above the controller's bottom toggles the controller. Touches below it
		// and right of the bar's left edge go to the bar, shifted by both left offsets. All are
		// consumed.
		if (((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_OUTSIDE) || (event.getAction() == MotionEvent.ACTION_UP)) && fromBottom && mShowing) {
			event.setLocation(event.getX() - mProgress.getLeft() - mControls.getLeft(), mProgress.getHeight() / 2);
			event.setAction(MotionEvent.ACTION_UP);
			mProgress.dispatchTouchEvent(event);
			fromBottom = false;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getY() < mControls.getBottom())) {
			if (mShowing) {
				hide();
			} else {
				show();
			}
		} else if (((event.getY() > mControls.getBottom()) && (event.getX() > (mProgress.getLeft() + mControls.getLeft()))) && mShowing) {
			fromBottom = true;
			event.setLocation(event.getX() - mProgress.getLeft() - mControls.getLeft(), mProgress.getHeight() / 2);
			mProgress.dispatchTouchEvent(event);
		}

		return true;

	}

	/**
	 * Called when the user touch the trak ball.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		// Shows the controller but returns false, so normal trackball handling still runs.
		if (!mShowing) {
			show();
		}
		return false;
	}

	/**
	 * Key event handler
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first press of headset hook, play/pause or space toggles playback and is consumed.
		// Media stop only pauses. Menu's first press toggles the controller. Volume, back and all
		// other keys go to the default handling.
		boolean ret = true;
		int keyCode = event.getKeyCode();
		if ((event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			doPauseResume();
			show(DEFAULT_TIMEOUT);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (mPlayer != null && mPlayer.isPlaying()) {
				doPauseResume();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			ret = super.dispatchKeyEvent(event);
		} else if ((event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			ret = super.dispatchKeyEvent(event);
		} else if ((event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_MENU)) {
			if (mShowing) {
				hide();
			} else {
				show();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	/** play/pause switch */
	private void updatePausePlay() {
		// The icon shows what a tap will do: pause while playing, play otherwise.
		if (mPauseButton == null)
			return;

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPauseButton.setImageResource(R.drawable.button_pause);
		} else {
			mPauseButton.setImageResource(R.drawable.button_play);
		}
	}

	/**
	 * play/pause control
	 */
	private void doPauseResume() {
		// Pausing records the position, so saved state and onPause have a current value.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mCurrentPosition = mPlayer.getCurrentPosition();
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		}
		updatePausePlay();
	}

	/** android os compat class */
	@TargetApi(11)
	private static class CompatibilityClass11 {
		public static void setSystemUiVisibility(View view, int visible) {
			view.setSystemUiVisibility(visible);
		}

		public static void setOnSystemUiVisibilityChangeListener(View view, UiVisibilityListenerClass listener) {
			view.setOnSystemUiVisibilityChangeListener(listener);
		}
	}

	/** android os compat class for API 14 */
	@TargetApi(14)
	private static class CompatibilityClass14 {
		/**
		 * Holds the API 14 call; initControllerView checks SDK_INT before using it.
		 */
		public static void setFitsSystemWindows(View view, boolean visible) {
			view.setFitsSystemWindows(visible);
		}
	}

	/**
	 * OnSystemUIVisibilityChange Listener
	 */
	@TargetApi(11)
	private class UiVisibilityListenerClass implements View.OnSystemUiVisibilityChangeListener {
		/**
		 * Last visibility flags seen, so each change can be compared with the one before it.
		 */
		int mLastSystemUiVis = 0;

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// XOR keeps the bits that changed. The controller appears when low-profile has just
			// been cleared, for example when the last value had LOW_PROFILE and the new value is
			// 0. On API 14 and later, the hide-navigation layout flag must also be clear.
			int diff = mLastSystemUiVis ^ visibility;
			mLastSystemUiVis = visibility;

			if (Build.VERSION.SDK_INT >= 16) {
				if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0
						&& ((visibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0)
						&& (diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
					show();
				}
			} else if (Build.VERSION.SDK_INT >= 14) {
				if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0
						&& (visibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0
						&& ((diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0)) {
					show();
				}
			} else {
				if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0 && (diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
					show();
				}
			}

		}
	}

	/**
	 * READY can come many times (after buffering and seeks), so onPrepared guards its one-time
	 * work with mPrepared; other states are ignored here.
	 */
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		if (playbackState == Player.STATE_BUFFERING) {
			onBufferingUpdate(mPlayer.getBufferedPercentage());
		} else if (playbackState == Player.STATE_ENDED) {
			onCompletion();
		} else if (playbackState == Player.STATE_READY) {
			onPrepared();
		}
	}

	/**
	 * Cancels fast-seek repeats, position tracking and the progress loop. If a fast seek paused
	 * playback, it starts the player again; clearing the flag means that resume happens once.
	 */
	private void stopAutomaticSeek() {
		mHandler.removeMessages(LgyPlayerActivity.SEEK_FORWARD);
		mHandler.removeMessages(LgyPlayerActivity.SEEK_BACKWARD);
		mHandler.removeMessages(LgyPlayerActivity.UPDATE_POSITION);
		mHandler.removeMessages(LgyPlayerActivity.SHOW_PROGRESS);

		if (mResumePlayAfterFastForwardRewind && mPlayer != null) {
			mPlayer.start();
		}

		mResumePlayAfterFastForwardRewind = false;

	}

	/**
	 * The view's selected state acts as an on/off switch. Turning it on pauses playback, remembers
	 * to resume, jumps 10 s at once and repeats every 3 s; turning it off stops that. If the first
	 * jump reaches the end (for example from 50 s of 55 s), no repeat is queued and the view stays
	 * unselected.
	 */
	public void onFastForwardClicked(View v) {
		if (mPlayer == null) {
			if (v.isSelected()) {
				v.setSelected(false);
			}
		} else {
			if (v.isSelected()) {
				stopAutomaticSeek();
				v.setSelected(false);
			} else {
				stopAutomaticSeek();
				if (mPlayer.isPlaying()) {
					mResumePlayAfterFastForwardRewind = true;
					mPlayer.pause();
				} else {
					mResumePlayAfterFastForwardRewind = false;
				}
				long newPos = Math.min(mPlayer.getCurrentPosition() + FAST_FORWARD_INTERVAL, mPlayer.getDuration());
				mPlayer.seekTo(newPos);
				if (newPos != mPlayer.getDuration()) {
					mHandler.sendEmptyMessageDelayed(SEEK_FORWARD, FAST_FORWARD_PERIOD);
					v.setSelected(true);
				}
			}
		}
	}

	/**
	 * Works like fast-forward but moves back with a floor of 0; from 8 s the first jump reaches 0,
	 * so no repeat is queued.
	 */
	public void onFastRewindClicked(View v) {

		if (mPlayer == null) {
			if (v.isSelected()) {
				v.setSelected(false);
			}
		} else {
			if (v.isSelected()) {
				stopAutomaticSeek();
				v.setSelected(false);
			} else {
				stopAutomaticSeek();
				if (mPlayer.isPlaying()) {
					mResumePlayAfterFastForwardRewind = true;
					mPlayer.pause();
				} else {
					mResumePlayAfterFastForwardRewind = false;
				}
				long newPos = Math.max(mPlayer.getCurrentPosition() - FAST_FORWARD_INTERVAL, 0);
				mPlayer.seekTo(newPos);

				if (newPos > 0) {
					mHandler.sendEmptyMessageDelayed(SEEK_BACKWARD, FAST_FORWARD_PERIOD);
					v.setSelected(true);

				}
			}
		}
	}

	/**
	 * Change audio track
	 */

	private void showLanguageSelectionDialog() {
		// Lists the player's audio track names with the current track pre-checked; OK applies the
		// checked track.
		final int count = mPlayer.getTrackCount(Player.TYPE_AUDIO);
		final String[] items = new String[count];
		int selected = mPlayer.getSelectedTrackIndex(Player.TYPE_AUDIO);
		for (int i = 0; i < count; i++) {
			items[i] = mPlayer.getTrackName(Player.TYPE_AUDIO, i);
		}

		final String itemsFinal[] = items;

		new AlertDialog.Builder(this).setTitle("Audio Tracks").setSingleChoiceItems(items, selected, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				if (selectedPosition >= 0) {
					if (mPlayer != null) {
						// The checked index must lie within the track count read when the dialog
						// opened.
						if (count > selectedPosition) {
							// The reported language comes from the track name in lower case: "ara"
							// gives Arabic, otherwise "fr" gives French, otherwise English. "ara"
							// is tested first.
							ReportLanguage rl = ReportLanguage.ENGLISH;
							if (itemsFinal[selectedPosition].toLowerCase().contains("ara")) {
								rl = ReportLanguage.ARABIC;
							} else if (itemsFinal[selectedPosition].toLowerCase().contains("fr")) {
								rl = ReportLanguage.FRENCH;
							}
							Reporting.getInstance().changeAudioTrack(rl);
							mPlayer.selectTrack(Player.TYPE_AUDIO, selectedPosition);
						}
					}
					// Without a checked item the dialog stays open.
					dialog.dismiss();
				}
			}
		}).show();
	}

	/**
	 * At most one popup exists: a new one dismisses the old one, and dismissal clears the
	 * reference.
	 */
	private QuickAction mQuickAction = null;

	public void showMoreOptions(View v) {
		if (mPlayer != null) {

			if (mQuickAction != null) {
				mQuickAction.dismiss();
			}

			final int audioCount = mPlayer.getTrackCount(Player.TYPE_AUDIO);

			mQuickAction = new QuickAction(this, 1);

			// The audio entry uses action id 0, which opens the language dialog; any other id goes
			// to showSubtitleSelectionDialog.
			if (audioCount > 0) {
				ActionItem actionItem = new ActionItem(0, "Audio Tracks");
				mQuickAction.addActionItem(actionItem);
			}

			// setup the action item click listener
			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					// Audio Tracks
					if (actionId == 0) {
						showLanguageSelectionDialog();
					} else {
						showSubtitleSelectionDialog();
					}
				}
			});

			mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
				@Override
				public void onDismiss() {
					mQuickAction = null;
				}
			});
			// show the quick action box
			mQuickAction.show(v);

		}
	}

	private void showSubtitleSelectionDialog() {
	}

	/**
	 * Logs the GUID and payload of a received SEI message as space-separated hex.
	 */
	public void onSEIUserDataReceived(byte[] guid, byte[] userdata) {
		Log.d(TAG, "SEI metadata received");
		Log.i(TAG, "GUID : " + getHexString(guid, 0, guid.length));
		Log.d(TAG, "Raw data : " + getHexString(userdata, 0, userdata.length));
	}

	/**
	 * Returns true when playback started or a URL request was queued. Trailers with a URL play
	 * directly. Otherwise it needs a network, an allowed country and a stored media file; the
	 * first file's id goes into a "Play" request whose reply reaches onSuccess. Each failure shows
	 * a toast and returns false.
	 */
	private boolean getPlaybackUrl(Vod vod) {
		boolean started = false;
		Log.d(TAG, "getPlaybackUrl() mCurrentPosition=" + mCurrentPosition);
		if (isTrailer && vod.getPlayUrl() != null) {
			mVideoPath = vod.getPlayUrl();
			play();
			started = true;
		} else if (ConnectivityTools.isNetworkAvailable(this)) {
			if (Profile.getCurrent().isFromAllowedCountry() == true) {
				List<Media> mediaList = sqlUtils.getAllMediaFile(vod.getId());
				Media media = (mediaList != null && !mediaList.isEmpty()) ? mediaList.get(0) : null;
				if (media != null) {
					String mediaPlan = "1";
					if (isSeries == true) {
					}
					// If the media file has no id, an empty media id is sent.
					String mediaId = "";
					if (media != null && !TextUtils.isEmpty(media.getId())) {
						mediaId = media.getId();
					}
					mVideoUrlReq = mNetworManager.addRequest(MozaicRequestBuilder.getPlayBackUrl(vod.getId(), mediaId, mediaPlan), RequestMethod.POST, LgyPlayerActivity.this, "Play");
					started = true;
				} else {
					// no play back url available
					Toast.makeText(this, getString(R.string.video_not_available),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.Content_not_available),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// no data connection
			Toast.makeText(this, getString(R.string.nointerent),
					Toast.LENGTH_LONG).show();
		}
		return started;
	}

	@Override
	public void onSuccess(int id, String response) {
		// The id is reset to -1 after the reply, so a later reply with the old id is not handled
		// as a URL again.
		if (id == mVideoUrlReq) {
			Log.e(TAG, "[Response GetPlayBackUrl]" + response);
			UrlHandler urlParser = new UrlHandler();
			urlParser.parse(new StringReader(response));
			String mVideoUrl = urlParser.getRetUrl();
			mVideoUrlReq = -1;
			if (!TextUtils.isEmpty(mVideoUrl)) {
				Log.d(TAG, "onSuccess() Original Play URL= " + mVideoUrl);
				// For a single movie the URL is stored on it, since play() prefers the movie's
				// URL. For a list it is stored on the current episode and the seek bar is reset;
				// an index past the list ends the activity.
				if (movie != null) {
					mVideoPath = mVideoUrl;
					movie.setPlayUrl(mVideoUrl);
					updateVideoInfo(movie);
				} else if (movies != null && movies.size() > 0) {
					if (movies.size() > mCurrentVideoIndex) {
						movies.get(mCurrentVideoIndex).setPlayUrl(mVideoUrl);
						mVideoPath = mVideoUrl;
						mProgress.setProgress(0);
						updateVideoInfo(movies.get(mCurrentVideoIndex));
					} else {
						finish();
						return;
					}
				}
				// mVideoPath is null here only when neither a movie nor a non-empty list is set.
				if (mVideoPath == null) {
					throw new NullPointerException("mVideoPath is null");
				} else {
					play();
				}
			} else {
				// An empty URL in the reply shows the error status and does not play anything.
				RuntimeException e = new RuntimeException("Could not found play url");
				onError(e);

			}
		} else if (id == mBookmarkReq) {

			// A return code of "0" means success: the old local bookmark for this video is removed
			// before the new one is added, so each id keeps one entry. Whatever the code, the
			// dialog closes, the player is released and the activity finishes.
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));
			if (mFavoriteBookmarkHandler.getRetCode().equals("0")) {
				Vod mTemp = null;
				if (movie != null) {
					mTemp = movie;
				} else if (movies != null && movies.size() > 0 && movies.size() > mCurrentVideoIndex) {
					mTemp = movies.get(mCurrentVideoIndex);
				}

				if (mTemp != null) {
					Bookmarks mBookmark = new Bookmarks();
					mBookmark.setVodId(mTemp.getId());
					mBookmark.setFatVodId(fatVodId);
					mBookmark.setTime(String.valueOf(bookmarkPosition));
					sqlUtils.removeBookMark(mTemp.getId());
					sqlUtils.addToBookmark(mBookmark);
					Log.e(TAG, "Added bookmark in local DB");
				}
			}

			dismissProgressDialog();
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			finish();
		}
	}

	@Override
	public void onError(int id, String response) {
		if (id == mVideoUrlReq) {
		}
	}

}
