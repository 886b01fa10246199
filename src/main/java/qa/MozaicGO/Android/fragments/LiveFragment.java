/*
 * Shows a live TV screen: a video player above a horizontal strip of channels of one type, plus
 * four day buttons that swap this screen for a TV guide. Channels are read from SQLUtils when the
 * view is built, and the adapter's selected position is the shared state that drives which channel
 * plays. onResume prepares the player and starts a channel, and onPause disposes it. A fullscreen
 * toggle from the player swaps its layout parameters and hides or shows the host's action bar.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.devsmart.android.ui.HorizontalListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.adapters.ChannelListAdapter;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.views.SimplePlayerView;

@SuppressLint("ValidFragment")
public class LiveFragment extends Fragment implements SimplePlayerView.Listener {

	private static final boolean D = true;
	
	private static String TAG = LiveFragment.class.getSimpleName();

	SimplePlayerView mPlayerView;
	
	private HorizontalListView channelListView;
	private ChannelListAdapter mChannelListAdapter;

	/**
	 * One params object is shared by all instances; fullscreen is detected by comparing the
	 * player's current params with this object, so it must be the exact value set on entering
	 * fullscreen.
	 */
	private static RelativeLayout.LayoutParams sFullScreenPlayerLayoutParams =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	static {
		sFullScreenPlayerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		sFullScreenPlayerLayoutParams.setMargins(0, 0, 0, 0);
	}
	/**
	 * Captured just before switching to fullscreen and put back when leaving it.
	 */
	private RelativeLayout.LayoutParams mDefaultPlayerLayoutParams;

	/**
	 * Filled in onCreateView and used by the click listener to move the selected state between the
	 * four day buttons.
	 */
	private List<Button> mTopButtons = new ArrayList<Button>();

	Channel mInitiallySelectedChannel;

	private String type;
	View view;
	
	
	/**
	 * Takes its arguments directly, which is why the ValidFragment lint check is suppressed; the
	 * channel may be null.
	 */
	@SuppressLint("ValidFragment") public LiveFragment(Channel selectedChannel, String type) {
		mInitiallySelectedChannel = selectedChannel;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		if(D)Log.d(TAG, "onCreateView()");
		view = inflater.inflate(R.layout.fragment_live, container, false);
        mPlayerView = (SimplePlayerView) view.findViewById(R.id.playerView);
		mPlayerView.setListener(this);
		mPlayerView.setIsFullscreen(false);
		mPlayerView.blockTimeBar(true);
        // The list is filtered by the type passed to the constructor, and the same type is
        // forwarded to every TVGuideFragment this screen opens.
        List<Channel> channels = SQLUtils.getInstance().getChannelsWithoutPlaybils(type);
        mChannelListAdapter = new ChannelListAdapter(getActivity().getApplicationContext(), R.layout.item_channel, channels);
        channelListView = (HorizontalListView) view.findViewById(R.id.channelListView);
		if (null != channelListView) {
			channelListView.setAdapter(mChannelListAdapter);
			channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Channel channel = mChannelListAdapter.getItem(position);
					onChannelSelected(channel);
				}
			});
		}
		
		// onCreateView can run again for the same instance when it returns from the back stack, so
		// old buttons are dropped before the new view's buttons are added.
		mTopButtons.clear();
		int[] buttonIds = new int[] {
				R.id.yesterdayButton, 
				R.id.liveButton, 
				R.id.tonightButton, 
				R.id.tomorrowButton
				};
				for (int id : buttonIds) {
					Button button = (Button) view.findViewById(id);
					if (null != button) {
				TypefaceUtils.getInstance(getActivity().getApplicationContext()).applyTypeface(button);
						button.setOnClickListener(mButtonClickListener);
						mTopButtons.add(button);
						// On each fresh view the live button starts selected.
						if (R.id.liveButton ==  button.getId()) 
							button.setSelected(true);
					}
		}
		
        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Casts the host to MainActivity, so this fragment only works inside that activity.
		MainActivity activity = (MainActivity)(MainActivity) getActivity();
		activity.updateActionTitle(getResources().getString(R.string.live_tv));
		if (null != mPlayerView) 
			mPlayerView.prepare();
		if(D)Log.d(TAG, "onResume() pos="+mChannelListAdapter.getSelectedPosition());
		// Picks what to play in order: the adapter's remembered selection from an earlier resume,
		// then the constructor's channel, then the first channel; with an empty list and no
		// initial channel nothing plays.
		if(mChannelListAdapter.getSelectedPosition()>=0){
			onChannelSelected(mChannelListAdapter.getItem(mChannelListAdapter.getSelectedPosition()));
		}else{
			if(mInitiallySelectedChannel != null){
				onChannelSelected(mInitiallySelectedChannel);
			}else{
				if(mChannelListAdapter.getCount()>0)
				onChannelSelected(mChannelListAdapter.getItem(0));
			}
		}
		// Keeps the action bar hidden when resuming while the player is still fullscreen.
		showActionBar(!playerIsFullScreen());

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with prepare() in onResume, so the player is released whenever the screen is not
		// in front.
		if (null != mPlayerView) 
			mPlayerView.dispose();
		showActionBar(true);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showActionBar(boolean show) {
		if(D)Log.d(TAG, "showActionBar() " + show);
		// The host activity's action bar is the support one (AppCompat theme). On versions before
		// Honeycomb this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (show) {
				((MainActivity) getActivity()).getSupportActionBar().show();
				MainActivity.chengeActivityBackground("default");
			} else {
				((MainActivity) getActivity()).getSupportActionBar().hide();
				MainActivity.chengeActivityBackground("black");

			}
		}
	}

	protected void onChannelSelected(Channel channel) {
        int selectedIndex = mChannelListAdapter.getPosition(channel);
        // The first visible position is read before the selection changes and set back at the end,
        // so choosing a channel does not scroll the strip.
        int lastPosition = channelListView.getFirstVisiblePosition();
        // A negative index leaves the previous selection in place, yet the channel is still
        // loaded.
        if(selectedIndex>=0)
        mChannelListAdapter.setSelectedPosition(selectedIndex);
        try {
			String url = channel.getLiveTVPlayUri().toString();
	        mPlayerView.loadVideoAtURL(url, channel.getChannelName(), 1);
		} catch (IOException e) {
			if(D)Log.e(TAG, "onChannelSelected() Error playing video", e);
		}
        channelListView.setSelection(lastPosition);
	}

	protected Channel getSelectedChannel() {
		int position = mChannelListAdapter.getSelectedPosition();
		// A negative position means nothing is selected, and null is returned.
		if (position < 0) 
			return null;
		return mChannelListAdapter.getItem(position);
	}
	
	private boolean playerIsFullScreen() {
		return (null == mPlayerView ? false : sFullScreenPlayerLayoutParams.equals(mPlayerView.getLayoutParams()));
	}

	@Override
	public void simplePlayerViewControlsVisibilityChanged(SimplePlayerView playerView) { }

	@Override
	public void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView playerView) {
		if (null != mPlayerView) {
			boolean isFullScreen = playerIsFullScreen();
			if (!isFullScreen) {
				showActionBar(false);
				// Must be saved before replacing the params, because the exit branch restores
				// exactly this value.
				mDefaultPlayerLayoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();				
				mPlayerView.setLayoutParams(sFullScreenPlayerLayoutParams);
			} else {
				showActionBar(true);
				mPlayerView.setLayoutParams(mDefaultPlayerLayoutParams);
			}
			mPlayerView.setIsFullscreen(!isFullScreen);
			mPlayerView.requestLayout();
		}
	}
	
	@Override
	public void onError() { }

	@Override
	public void onCompletion() { }
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (Button b : mTopButtons) 
			    b.setSelected(b.getId() == v.getId()); 	// select the button that was clicked
			  
			Fragment fragment;
			switch (v.getId()) {
			case R.id.yesterdayButton :
				// One day is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int, so the
				// guide opens at this same time yesterday; the tomorrow case adds the same amount.
				fragment = new TVGuideFragment(type, new Date( System.currentTimeMillis() - 24 * 60 * 60 * 1000));
				break;
			case R.id.liveButton :
				fragment = new TVGuideFragment(type);
				break;
			case R.id.tonightButton :
				fragment = new TVGuideFragment(type, TVGuideFragment.tonight(new Date()));
				break;
			case R.id.tomorrowButton :
				fragment = new TVGuideFragment(type, new Date(System.currentTimeMillis() + 1 * 24 * 60 * 60 * 1000 ));
				break;
			default :
				fragment = new TVGuideFragment(type);
			}
			MainActivity activity = (MainActivity) getActivity();
			// The guide replaces this fragment and is added to the back stack, so Back returns
			// here; executing pending transactions applies the swap at once instead of on a later
			// pass.
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
			activity.getSupportFragmentManager().executePendingTransactions();

		}
	};

}
