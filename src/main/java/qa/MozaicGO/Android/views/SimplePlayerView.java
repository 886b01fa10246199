/*
 * A video player view that connects its inflated child views (seek bar, play/pause and fullscreen
 * buttons, time labels, buffering indicator, tap overlay) to a Player that draws on a SurfaceView.
 * prepare() registers the surface callbacks and starts a 500 ms refresh loop, so it must run after
 * inflation and before playback. loadVideoAtURL builds a Player at once if a surface holder
 * exists; otherwise it keeps the URL in mUrlToLoad, and surfaceCreated builds the player from it,
 * while surfaceDestroyed, dispose and detaching release it. Player state callbacks drive the
 * buffering indicator, the first autostart and the completion notice. Shown controls hide after 5
 * s while playing, and in fullscreen hiding them also dims the system UI.
 */
package qa.MozaicGO.Android.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.veygo.platform.ReportViewOrigin;

import java.io.IOException;
import java.util.Locale;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.Player;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Reporting;

/**
 * Implements three callback interfaces: system UI changes for fullscreen control restore, surface
 * lifecycle for creating and releasing the player, and Player.Listener for playback state and
 * errors.
 */
public class SimplePlayerView extends RelativeLayout implements View.OnSystemUiVisibilityChangeListener, SurfaceHolder.Callback, Player.Listener {
    /**
     * Host callbacks for fullscreen requests, control visibility changes, playback errors and end
     * of playback; every call site null-checks mListener, so a host need not set one.
     */
    public interface Listener {
        void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView player);
        void simplePlayerViewControlsVisibilityChanged(SimplePlayerView player);
        void onError();

        void onCompletion();
    }

    /**
     * Called on each 500 ms refresh tick with the remaining time in milliseconds (duration minus
     * position), and only while a player exists.
     */
    public interface RefreshListener {
        void refresh(int durationLeft);
    }

    /**
     * Clickable layer over the video; taps on it toggle the controls.
     */
    View surfaceOverlay;

    private Listener mListener;
    Channel channel;
    Vod vod;
    RefreshListener refreshListener;
    public void setRefreshListener(RefreshListener refreshListener){

        this.refreshListener=refreshListener;




    }


    private static final String TAG = "SimplePlayerView";

    /**
     * Gates the "No surface found" error log in initSurface.
     */
    private static final boolean D = true;

    /**
     * Null before any load and after destroyPlayer; each playback method checks it before use.
     */
    private Player mPlayer = null;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; when non-null, loadVideoAtURL can
     * build the player immediately instead of deferring.
     */
    private SurfaceHolder mHolder;

    private ViewGroup mControlsContainer;
    TextView mTimeElapsedLabel;
    TextView mTimeRemainingLabel;
    ImageView mIndicator;

    private SeekBar mSeekBar;
    ImageButton mToggleFullScreenButton;

    /**
     * Created in onFinishInflate; message code 0 is the self-rescheduling refresh tick started by
     * prepare and removed by dispose.
     */
    private Handler mUpdateSeekbarHandler;

    /**
     * Last system UI flags seen, kept so onSystemUiVisibilityChange can detect the moment
     * low-profile mode is cleared.
     */
    int mPreviousSystemUiVisibility;

    /**
     * Set only through setIsFullscreen by the host; the fullscreen button merely asks the listener
     * and does not change it.
     */
    private boolean mIsFullScreen;

    private long mBonusTime=1440 * 60 * 1000;

    /**
     * Last requested URL, reused by initPlayer when a surface appears after the load call.
     */
    private String mUrlToLoad;
    /**
     * Lets the first READY state of a player start playback while later READY states only hide the
     * indicator; reset to false whenever a player is released or replaced.
     */
    private boolean mPrepared;

    public Player getPlayer() {
        return mPlayer;
    }



    public SimplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Seeking happens only when the drag ends, so dragging issues a single seek; progress is
        // in milliseconds because onPrepared sets the maximum to the duration.
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mPlayer != null) {
                        mPlayer.seekTo(seekBar.getProgress());
                    }
                }
            });
        }

        mControlsContainer = (ViewGroup) findViewById(R.id.controlsContainer);

        mTimeElapsedLabel = (TextView) findViewById(R.id.timeElapsedTextView);
        mTimeRemainingLabel = (TextView) findViewById(R.id.timeRemainingTextView);

        mIndicator=(ImageView) findViewById(R.id.indicator);

        ImageButton pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        togglePlayPause();
                }
            });
        }
        mToggleFullScreenButton = (ImageButton) findViewById(R.id.btnToggleFullScreen);
        if (mToggleFullScreenButton != null) {
            mToggleFullScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView.this);
                    }
                }
            });
        }

        // Runs on the main looper so it may touch views; each message redraws and then queues the
        // next one 500 ms later, keeping one loop alive until removeMessages(0).
        mUpdateSeekbarHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                updateSeekbar();
                updateTimeLabels();
                sendMessageDelayed(obtainMessage(0), 500);

                // The refresh listener still fires while blockTimeBar has frozen the labels, since
                // updateTime is not checked here.
                if(refreshListener!=null&& mPlayer!=null) refreshListener.refresh((int) (mPlayer.getDuration() - mPlayer.getCurrentPosition()));

            }
        };

        surfaceOverlay = findViewById(R.id.surfaceOverlay);
        if (surfaceOverlay != null) {
            surfaceOverlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While not fullscreen (or below API 8) every tap toggles; in fullscreen with
                    // controls hidden the tap is ignored here, because touching clears the
                    // hidden-navigation flags and onSystemUiVisibilityChange then shows the
                    // controls.
                    if (Build.VERSION.SDK_INT < 8 || false == mIsFullScreen || controlsAreVisible()) {
                        // Toggle the player controls on touch (but not while they are hidden in fullscreen mode)
                        toggleShowControls();
                    }
                }
            });
        }
    }


    /**
     * GONE removes the button from the layout rather than leaving an empty gap.
     */
    public void showFullScreenButton(boolean show){
        if(show)mToggleFullScreenButton.setVisibility(View.VISIBLE);
        else mToggleFullScreenButton.setVisibility(View.GONE);
    }
    /**
     * Freezes the time display by clearing updateTime, which both update methods check; unblocking
     * redraws the labels at once instead of waiting up to 500 ms for the next tick.
     */
    public void blockTimeBar(boolean block){
        if(block){
            updateTime=false;
            mTimeRemainingLabel.setText("00:00");
            mSeekBar.setEnabled(false);

        }
        else{
            updateTime=true;
            updateTimeLabels();
            mSeekBar.setEnabled(true);
        }

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The first tick arrives after 500 ms; the player itself is created later in surfaceCreated,
     * once the holder callback fires.
     */
    public void prepare() {
        initSurface();

        // Initialize (start) the runnable to update the seekbar
        mUpdateSeekbarHandler.sendMessageDelayed(mUpdateSeekbarHandler.obtainMessage(0), 500);
    }

    /**
     * Releases the player and stops the refresh loop; the surface callbacks stay registered.
     */
    public void dispose() {
        destroyPlayer();

        // Stop the seekbar runnable
        if (mUpdateSeekbarHandler != null) {
            mUpdateSeekbarHandler.removeMessages(0);
        }
    }

    public View getSurfaceOverlay() {
        return surfaceOverlay;
    }

    /**
     * Records the state and swaps the button icon; the layout change itself is left to the host.
     */
    public void setIsFullscreen(boolean fullscreen) {
        mIsFullScreen = fullscreen;

        // Update the graphic on the fullscreen button
        if (mToggleFullScreenButton != null) {
            mToggleFullScreenButton.setImageResource(
                    fullscreen ? R.drawable.icon_smallscreen : R.drawable.icon_fullscreen);

            if (Build.VERSION.SDK_INT >= 8) {
                if (false == fullscreen) {
                    // Restore the system UI when exiting fullscreen
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Example: previous flags LOW_PROFILE|HIDE_NAVIGATION and new flags 0 pass both tests, so
        // the controls come back; if the previous flags lacked LOW_PROFILE nothing happens.
        if (SYSTEM_UI_FLAG_LOW_PROFILE == (mPreviousSystemUiVisibility & SYSTEM_UI_FLAG_LOW_PROFILE) &&
                0 == (visibility & SYSTEM_UI_FLAG_LOW_PROFILE)) { // low profile mode was cleared
            // Show the player controls
            showControls(true);
        }

        // Stored after the comparison so the next change is compared against this one.
        mPreviousSystemUiVisibility = visibility;
    }

    /**
     * @category UI event handlers
     */

    private void toggleShowControls() {
        showControls(!controlsAreVisible());
    }

    /**
     * Returns false when the layout has no controls container.
     */
    public boolean controlsAreVisible() {
        return (mControlsContainer != null && mControlsContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * The listener is told on every call, even when visibility does not change.
     */
    public void showControls(boolean show) {
        if (mControlsContainer != null) {
            mControlsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (mListener != null) {
            mListener.simplePlayerViewControlsVisibilityChanged(this);
        }

        // Use a scheduled handler
        mControlsVisibilityHandler.removeCallbacks(mHideControlsRunnable);

        // Because the pending hide was removed above, each show restarts the full 5 second
        // countdown and at most one hide is queued.
        if (show) {
            // After 5 seconds, hide the controls
            mControlsVisibilityHandler.postDelayed(mHideControlsRunnable, 5000);
        }

        // Only fullscreen on API 8 or higher dims the system UI; in windowed mode the bars are
        // left alone.
        if (mIsFullScreen && Build.VERSION.SDK_INT >= 8) {
            if (false == show) {
                // Hide the navigation bar
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);

                // Watch for when this should be cleared
                setOnSystemUiVisibilityChangeListener(this);
            }
            else {
                // Restore the system UI and stop watching it while the controls are shown
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }
    private Handler mControlsVisibilityHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides only while playing, so controls shown by pause() stay on screen until the user toggles
     * them.
     */
    private Runnable mHideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                 if (mPlayer.isPlaying()){
                    showControls(false);
                }
            }
         }
    };

    /**
     * Cleared by blockTimeBar; when false, the seek bar and both time labels keep their last
     * values.
     */
    boolean updateTime=true;
    /**
     * Decides by the player's own isPlaying state rather than the button icon.
     */
    private void togglePlayPause() {
        if (mPlayer == null) {
            Log.e(TAG, "togglePlayPause() null player");
            return;
        }

        if (mPlayer.isPlaying()) {
            pause();
        }
        else {
            play();
        }
    }
/**
 * Starts the player, then switches the button icon to pause; the button is looked up on each call.
 */
public void play(){
    if (mPlayer == null) {
        Log.e(TAG, "play() null player");
        return;
    }

    ImageButton pauseButton = (ImageButton) findViewById(R.id.pause);
    mPlayer.start();

    if (pauseButton != null) {
        pauseButton.setImageResource(R.drawable.button_pause);
    }

}


    /**
     * Pausing also shows the controls, and since the hide runnable checks isPlaying they stay
     * visible while paused.
     */
    public void pause(){
        if (mPlayer == null) {
            Log.e(TAG, "pause() null player");
            return;
        }

        ImageButton pauseButton = (ImageButton) findViewById(R.id.pause);
        mPlayer.pause();


        if (pauseButton != null) {
            pauseButton.setImageResource(R.drawable.button_play);
        }

        showControls(true);
    }


    /**
     * The reporting code picks the reported type and origin: 1 live/LIVE, 2 live/EPG, 3 vod/VOD, 4
     * and 5 trailer/VOD, 6 catch up/EPG; any other value reports nothing, e.g. 0 only loads the
     * video.
     */
    public void  loadVideoAtURL(String url,  String category,int reporting) throws IOException {
        Log.d(TAG, String.format("loadVideoAtURL() report="+reporting+" Loading url %s", url));

        if (mPlayer != null) {
            mPlayer.release();
            mPrepared=false;

        }
        switch (reporting){
            case 1:
                Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(),category,url,"live", ReportViewOrigin.LIVE);

            break;
            case 2:
                Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(),category,url,"live", ReportViewOrigin.EPG);
                break;
            case 3:
                Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(),category,url,"vod", ReportViewOrigin.VOD);
                break;
            case 4:
                Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(),category,url,"trailer", ReportViewOrigin.VOD);
                break;
            case 5:
                Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(),category,url,"trailer", ReportViewOrigin.VOD);
                break;
            case 6:
                Reporting.getInstance().reportView(MozaicGOApplication.getInstance().getApplicationContext(),category,url,"catch up", ReportViewOrigin.EPG);
                break;

        }

        // playWhenReady lets the player start as soon as it is ready; the buffering indicator
        // stays up until READY or an error hides it.
        if (mHolder != null) {
            mUrlToLoad = url;
            mPlayer = new Player(url);
            mPlayer.addListener(this);
            mPlayer.setSurface(mHolder.getSurface());
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();

            showIndicator(true);

        } else {
            // Keep the URL so when holder is created, we'll start playing
            mUrlToLoad = url;
        }

    }
    /**
     * Passing null for both resolves to the Channel/Vod overload, clearing any stored channel and
     * vod.
     */
    public void loadVideoAtURL(String url) throws IOException
    {
        loadVideoAtURL(url,null,null);

    }
    public void loadVideoAtURL(String url,  Channel channel ) throws IOException {
        loadVideoAtURL(url,channel,null);
    }
    public void loadVideoAtURL(String url,   Vod vod) throws IOException {
        loadVideoAtURL(url,null,vod);
    }



    /**
     * Stores channel and vod, then releases and discards any current player so the new one's first
     * READY state triggers play().
     */
    public void loadVideoAtURL(String url, Channel ch, Vod v) throws IOException {
        this.channel=ch;
        this.vod=v;
        Log.d(TAG, String.format("Loading url %s", url));

        if (mPlayer != null) {
            mPlayer.release();
            mPrepared=false;
            mPlayer=null;


        }

        if (mHolder != null) {
            Log.d(TAG,"start playera powinien byc url="+url);
            mUrlToLoad = url;


                mPlayer = new Player(url);

            mPlayer.addListener(this);
            mPlayer.setSurface(mHolder.getSurface());
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();

            showIndicator(true);
        } else {
            // Keep the URL so when holder is created, we'll start playing
            mUrlToLoad = url;
        }
    }

    /**
     * Progress is the current position in milliseconds, matching the maximum set in onPrepared.
     */
    private void updateSeekbar() {
        if(updateTime){
        if (mSeekBar != null && mPlayer != null) {
            mSeekBar.setProgress((int) mPlayer.getCurrentPosition());
        }}
    }

    private void updateTimeLabels() {
        if(updateTime){
        if (mPlayer != null) {
            if (mTimeElapsedLabel != null) {
                mTimeElapsedLabel.setText(formatTime((int) mPlayer.getCurrentPosition()));
            }
            if (mTimeRemainingLabel != null) {
                mTimeRemainingLabel.setText(
                        formatTime((int) (mPlayer.getDuration() - mPlayer.getCurrentPosition())));
            }
        }

        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, minutes (3725/60)%60 = 2, hours 1, seconds 5, so
     * "1:02:05"; 125000 ms gives "02:05". Locale.ENGLISH keeps ASCII digits on any device locale.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;

        seconds %= 60;

        String time = "";
        if (hours > 0) {
            time = String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else {
            time = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds).toString();
        }

        return time;
    }

    /**
     * Releases the player when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        destroyPlayer();
    }

    /**
     * @category Surface callback methods
     */

    private void initSurface() {
        // Looks up the SurfaceView by id; without it no holder callbacks arrive and the player is
        // never created.
        SurfaceView surface = (SurfaceView) findViewById(R.id.playerSurfaceView);

        if (surface == null) {
            if (D) Log.e(TAG, "No surface found.");
        }
        else {
            surface.setZOrderOnTop(false);

            SurfaceHolder holder = surface.getHolder();
            holder.setFormat(1);  // RGBA_8888 = 1 as defined in PixelFormat
            // Keeps the screen awake while the surface is displayed.
            holder.setKeepScreenOn(true);
            holder.addCallback(this);
        }
    }

    /**
     * Does nothing when there is no player, so dispose, detach and surfaceDestroyed can each call
     * it in any order.
     */
    private void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }

    /**
     * Rebuilds the player from mUrlToLoad; with no URL loaded yet it leaves the view without a
     * player.
     */
    private void initPlayer(SurfaceHolder holder) {
        Log.d(TAG, "initPlayer()");

        if (holder == null) {
            Log.e(TAG, "initPlayer() Null holder provided");
            return;
        }

        if (mPlayer != null) {
            // Start by cleaning up any previous player
            destroyPlayer();
        }

        if (mUrlToLoad != null) {
            mPrepared=false;
            mPlayer = new Player(mUrlToLoad);
            mPlayer.addListener(this);
            mPlayer.setSurface(holder.getSurface());
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated");
        initPlayer(surfaceHolder);

        // Assigned after initPlayer, which uses the passed holder directly and so does not depend
        // on this field.
        mHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        Log.d(TAG, String.format("Surface changed: %d %d %d", i, i2, i3));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "Surface destroyed");
        destroyPlayer();
        // With the holder cleared, later loadVideoAtURL calls only store the URL until a new
        // surface is created.
        mHolder = null;
    }

    /**
     * @category Player.Listener implemented methods
     */

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Only the buffering, ready and ended states are acted on, and all others are ignored.
        if(playbackState== Player.STATE_BUFFERING) {
            // Buffering shows or hides the indicator based on the buffered percentage.
            onBufferingUpdate(mPlayer.getBufferedPercentage());
        }
        else if(playbackState== Player.STATE_ENDED) {
            onCompletion();
        } else if(playbackState== Player.STATE_READY) {
            onPrepared();
        }

    }

    @Override
    public void onError(Exception e) {
         // Hides the buffering indicator so it does not keep spinning after a failure.
         showIndicator(false);
        if (mListener != null) mListener.onError();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    /**
     * The work is posted to the main looper so views update on the UI thread; mPrepared is set
     * before posting so repeated READY states cannot queue a second play().
     */
    public void onPrepared() {
        if(mPrepared){
            showIndicator(false);
            return;
        }
        mPrepared=true;
        // When the player is prepared, start playing and show updated player state
        Handler mainHandler = new Handler(getContext().getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSeekBar != null && mPlayer!= null) {
                    // Setting the maximum to the duration in milliseconds lets setProgress use raw
                    // positions.
                    mSeekBar.setMax((int) mPlayer.getDuration());
                }

                showIndicator(false);
                play();
            }
        });
    }

    public void onCompletion() {
        if (mListener != null) {
            mListener.onCompletion();
        }

    }

    /**
     * Example: 40 shows the indicator, 100 hides it.
     */
    public void onBufferingUpdate(int percent) {
        // Show the 'buffering' indicator unless the percent is 100
        showIndicator(percent < 100);
    }

    /**
     * Casts the indicator background to AnimationDrawable, so the animation runs only while the
     * indicator is visible.
     */
    private void showIndicator(boolean show) {
        if (mIndicator != null) {
            mIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
            AnimationDrawable mDrawable = (AnimationDrawable) mIndicator.getBackground();
            if(show)
            mDrawable.start();
            else mDrawable.stop();
        }

    }
}
