/*
 * Plays a single stream in a title-less activity through SimplePlayerView. onCreate reads the URL,
 * channel name and reporting value from the intent and hides the full-screen toggle unless the
 * large-screen flag is set. Each onResume prepares the view and loads the URL half a second later.
 * onPause cancels that pending load and disposes the view, so each return to the screen reloads
 * the stream.
 */
package qa.MozaicGO.Android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;

import java.io.IOException;

import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.views.SimplePlayerView;

public class SimplePlayerActivity extends ActionBarActivity {

    public static final String ARG_URL = "ARG_URL";
    /**
     * The key string differs from the constant's name, so senders must use the constant.
     */
    public static final String ARG_CHANNEL_NAME = "ARG_ID";
    public static final String ARG_REPORTING = "ARG_REPORTING";

    SimplePlayerView mPlayerView;
    String mUrl;
    private String channelName;
    private int reporting;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_simple_player);

        mPlayerView = (SimplePlayerView) findViewById(R.id.playerView);

        // get arguments
        mUrl = getIntent().getStringExtra(ARG_URL);
        channelName = getIntent().getStringExtra(ARG_CHANNEL_NAME);
        
        // Falls back to 2 when the caller sets no value, and is passed unchanged to
        // loadVideoAtURL.
        reporting = getIntent().getIntExtra(ARG_REPORTING, 2);

        // hide the full-screen toggle on smartphones
        if (!getResources().getBoolean(R.bool.isLarge) && mPlayerView != null) {
            View btnFullScreen = mPlayerView.findViewById(R.id.btnToggleFullScreen);
            if (btnFullScreen != null) {
                btnFullScreen.setVisibility(View.GONE);
            }
        }
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            mPlayerView.prepare();

            // The load is deferred 500 ms after prepare, and onPause can still cancel it.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        mPlayerView.loadVideoAtURL(mUrl,channelName,reporting);
                    } catch (IOException e) {
                        // The failure is only logged; nothing retries it.
                        Log.e("SimplePlayerActivity", "onResume() could not play", e);
                    }

                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a load that is still waiting, so it cannot run on a disposed view.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayerView != null) {
            mPlayerView.dispose();
        }
    }

}
