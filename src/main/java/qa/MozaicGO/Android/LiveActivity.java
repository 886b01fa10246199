/*
 * Plays live TV full screen above a horizontal strip of channels read from the local database and
 * filtered by the starting intent's type extra. Every channel change goes through
 * onChannelSelected, whether it comes from a strip click, the channel-id extra in onCreate or the
 * restore step in onResume. That method marks the adapter, loads the channel's stream into the
 * player, scrolls the strip after half a second and, except on the first selection, hides the
 * strip five seconds later. The player is prepared in onResume and disposed in onPause and
 * onDestroy, and the strip's visibility also follows the player controls.
 */
package qa.MozaicGO.Android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.devsmart.android.ui.HorizontalListView;

import java.io.IOException;
import java.util.List;

import qa.MozaicGO.Android.adapters.ChannelListAdapter;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.views.SimplePlayerView;

public class LiveActivity extends ActionBarActivity implements SimplePlayerView.Listener {
	private static final String TAG = "LiveActivity";

    public static final String CHANNEL_ID_EXTRA = "CHANNEL_ID_EXTRA";
    
	/**
	 * Intent extra key for the channel type that is passed to getChannelsWithoutPlaybils to choose
	 * which channels the strip lists.
	 */
	public static final String CHANNEL_TYPE = "type";

    SimplePlayerView mPlayerView;
    private HorizontalListView channelListView;
    private ChannelListAdapter mChannelListAdapter;
    private int selectedIndex = 0;
    /**
     * Defaults to the first listed channel and is replaced by the one matching CHANNEL_ID_EXTRA;
     * onResume falls back to it when the adapter has no selected position.
     */
    Channel mInitiallySelectedChannel;
    Handler handler = new Handler();
    private Runnable hideChannel;
    /**
     * Keeps the strip visible after the first selection; onChannelSelected clears it at the end of
     * every call.
     */
    boolean firstRun = true;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live);
        String type = getIntent().getStringExtra(LiveActivity.CHANNEL_TYPE);

		mPlayerView = (SimplePlayerView)findViewById(R.id.playerView);
		mPlayerView.setListener(this);

        mPlayerView.setIsFullscreen(true);
        List<Channel> channelList = SQLUtils.getInstance().getChannelsWithoutPlaybils(type);
        mChannelListAdapter = new ChannelListAdapter(getApplicationContext(), R.layout.item_channel, channelList);
        Log.d(TAG, "onCreate() channel.count=" + channelList.size() +" adapter.count="+mChannelListAdapter.getCount());
        String initialChannelId = getIntent().getStringExtra(CHANNEL_ID_EXTRA);
        if(channelList.size()>0) {
        	mInitiallySelectedChannel = channelList.get(0);
        }
        

        channelListView = (HorizontalListView)findViewById(R.id.channelListView);
        if(channelListView !=null) {
        	channelListView.setAdapter(mChannelListAdapter);
        
	        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {     
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
	                Channel channel = (Channel) mChannelListAdapter.getItem(position);
	                onChannelSelected(channel);
	            }
	        });
	                
        }
        // There is no break, so if several channels match, each is selected in turn and the last
        // one wins; onResume then selects it again through the adapter's selected position.
        for (Channel channel : channelList) {
        	if(initialChannelId != null &&initialChannelId.equals(channel.getChannelId())) {
        		mInitiallySelectedChannel = channel;
        		
        		onChannelSelected(mInitiallySelectedChannel);
        		firstRun = false;
        	}
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		mPlayerView.pause();
		mPlayerView.dispose();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		if (mPlayerView != null)
			mPlayerView.showFullScreenButton(false);
		mPlayerView.blockTimeBar(true);
		mPlayerView.prepare();
		// Restores in priority order: the adapter's selected position, then the initial channel,
		// then the first list item; an empty list with no selection plays nothing.
		if(mChannelListAdapter.getSelectedPosition()>=0) {
			Log.d(TAG, "onResume() selectedPosition="+mChannelListAdapter.getSelectedPosition());
			onChannelSelected(mChannelListAdapter.getItem(mChannelListAdapter.getSelectedPosition()));
		} else if(mInitiallySelectedChannel != null) {
			Log.d(TAG, "onResume() minitialyycostam nienull");
			onChannelSelected(mInitiallySelectedChannel);
		} else if(mChannelListAdapter.getCount() > 0 ){
			Log.d(TAG, "onResume() firs from list");
			onChannelSelected(mChannelListAdapter.getItem(0));
		} 
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mPlayerView != null) {
			mPlayerView.dispose();
		}
	}
	
	protected void onChannelSelected(Channel channel) {
		Log.d(TAG, "onChannelSelected()");
		
		selectedIndex = mChannelListAdapter.getPosition(channel);
		Log.d(TAG, "onChannelSelected() selected=" + selectedIndex);
		// Captured before the selection changes so the strip's first visible item can be put back
		// at the end with setSelection.
		final int lastPosition = channelListView.getFirstVisiblePosition();
		// Cancels any pending hide, so quick successive selections restart the five-second timer.
		handler.removeCallbacks(hideChannel);
		 // Runs 500 ms later and reads selectedIndex only at that point, scrolling to
		 // selectedIndex times the first child's width; for example, index 3 with 200-pixel items
		 // scrolls to 600.
		 Runnable scroll = new Runnable() {
		        @Override
		        public void run() {
		        	int channelListItemWidth = channelListView.getChildAt(0).getWidth();

		        	channelListView.scrollTo(selectedIndex*channelListView.getChildAt(0).getWidth());
		        }
		    };
	        new Handler().postDelayed(scroll, 500);
	        if (selectedIndex >= 0)
	            mChannelListAdapter.setSelectedPosition(selectedIndex);
	        
	        try {
	        	// A load failure is only logged, and the adapter selection has already moved to
	        	// this channel.
	        	String url = channel.getLiveTVPlayUri().toString();
	        	mPlayerView.loadVideoAtURL(url, channel.getChannelName(), 1);
			} catch (IOException e) {
				Log.e(TAG, "onChannelSelected() Error playing video", e);
			}
	        Log.d("onChannelSelected() position", "" + selectedIndex);
	        channelListView.setSelection(lastPosition);
	        
	        hideChannel = new Runnable() {
				
				@Override
				public void run() {
					channelListView.setVisibility(View.GONE);

				}
			};
			
			// Only later selections hide the strip, 5000 ms after the switch.
			if(!firstRun) {
				handler.postDelayed(hideChannel, 5000);
			}
			
			firstRun = false;
	}
	
	@Override
	public void onError() {
		
	}

	@Override
	public void onCompletion() {
		
	}

	@Override
	public void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView playerView) {
	}

	/**
	 * Shows the strip together with the player controls and removes it when they hide, so the
	 * strip can reappear after the auto-hide.
	 */
	@Override
	public void simplePlayerViewControlsVisibilityChanged(SimplePlayerView playerView) {
		HorizontalListView channelListView = (HorizontalListView)findViewById(R.id.channelListView);
		if(channelListView !=null) {
			channelListView.setVisibility(playerView.controlsAreVisible() ? View.VISIBLE : View.GONE);
		}

	}
}
