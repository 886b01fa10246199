/*
 * Builds the home screen: a top strip of featured titles from category "1025" above a sliding-up
 * panel of category rows read from SQLUtils. On large layouts the strip is a HorizontalListView of
 * trailers with an inline SimplePlayerView that plays one trailer after another; otherwise it is a
 * CoverFlow with a dot page indicator that a Timer rotates every five seconds. Setup is spread
 * over the lifecycle in order: onCreate makes the handler and image loader, onCreateView binds
 * views and listeners, onViewCreated sizes the panel and, on large layouts, pads and positions the
 * trailer list after a delay, and onActivityCreated loads the strip and fills the rows. Timer
 * tasks do no view work themselves; they post to mHandler or send numbered messages to
 * handlerTrailer. The static mTopSlider list, midleElem and the adapter's selected item are shared
 * by the playback callbacks, and canPlay, cleared in onPause, keeps a late URL from starting
 * playback.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import qa.MozaicGO.Android.LgyPlayerActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.adapters.FilmGalleryAdapter;
import qa.MozaicGO.Android.adapters.TrailerAdapter;
import qa.MozaicGO.Android.carousel.AbstractCoverFlowImageAdapter;
import qa.MozaicGO.Android.carousel.CoverFlow;
import qa.MozaicGO.Android.carousel.RemoteImageAdapter;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.fragments.TVControlGridViewFragment.CategoriesInGrid;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.UrlHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Pref;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.views.SimplePlayerView;
import qa.MozaicGO.Android.views.SlidingUpPanelLayout;
import qa.MozaicGO.Android.views.SlidingUpPanelLayout.PanelSlideListener;
import qa.MozaicGO.Android.views.TwoWayView;

/**
 * Must be hosted by MainActivity: lifecycle methods and click handlers cast getActivity() to it.
 */
public class TvControlMainFragment extends Fragment {
	private static final String TAG = TvControlMainFragment.class
			.getSimpleName();

	// for debugging
	private static final boolean D = true;

	private SQLUtils sqlUtils = null;
	/**
	 * Anchor point of the sliding panel, as a fraction, for normal layouts; large layouts use
	 * SLIDING_TOP_7. onPanelSlide later replaces the anchor with the last drag offset.
	 */
	private static final float SLIDING_TOP = 0.33F;
	private static final float SLIDING_TOP_7 = 0.20F;

	/**
	 * Featured titles from category "1025", static so it outlives one fragment instance.
	 * loadTopSliderVodList replaces it, and on large layouts onViewCreated pads it with empty Vod
	 * entries, so its indices there are padded positions.
	 */
	private static ArrayList<Vod> mTopSlider = new ArrayList<Vod>();
	private CoverFlow mCoverFlow;
	private HorizontalListView trailersListView;
	private TrailerAdapter kwTrailerAdapter;
	private SimplePlayerView mPlayer;
	/**
	 * Bottom edge of tvFilmTitle in pixels, read after the first layout to size the panel.
	 */
	int channelListBottom = 0;
	private RelativeLayout llTrailerPlay;
	/**
	 * Both the initial delay and the period, in milliseconds, of the cover flow rotation.
	 */
	private static final int COVERFLOW_ROTATE_TIME = 5000;
	private CryptoManager prefsManager;
	private TextView tvFilmTitle, tvFilmTitle2, tvError;
	private AbstractCoverFlowImageAdapter coverImageAdapter;
	private SlidingUpPanelLayout layout;
	private ScrollView scroll;
	/**
	 * Display height in pixels from onCreateView; used by both panel height computations.
	 */
	int screenH;
	/**
	 * Current cover flow index, shared by the rotation task and the selection and click listeners;
	 * static, so it keeps its value across instances until setupCoverFlow resets it to 0.
	 */
	private static int coverflowSelectedPosition = 0;
	private LinearLayout mCategoryContainer = null;
	/**
	 * Set in onCreateView from R.bool.isLarge; chooses the trailer list or the cover flow in every
	 * later step.
	 */
	private static boolean isLarge = false;
	private Activity activity;
	private LinearLayout pageIndicator = null;
	/**
	 * One dot per cover flow item; stays null when mTopSlider is empty.
	 */
	private ImageView[] dots = null;

	/**
	 * Drives the cover flow rotation; replaced on each setupCoverFlow and cancelled in
	 * onDestroyView.
	 */
	private Timer timer = null;
	/**
	 * Created in onCreate so the rotation task, which runs on the Timer's own thread, can post
	 * view updates back to the thread that made it.
	 */
	private Handler mHandler = null;
	private ViewTreeObserver vto;
	/**
	 * Step of the ping-pong rotation, +1 or -1, flipped at either end.
	 */
	private int direction = 1;
	/**
	 * Gate for loadVideoAtURL: set in onResume, onViewCreated and onActivityCreated and cleared in
	 * onPause, so a trailer URL that arrives after the fragment pauses is not played.
	 */
	private boolean canPlay = true;

	/**
	 * Resets the MainActivity title and menus for this screen each time it returns to the front,
	 * and re-enables playback that onPause disabled.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "onResume() ");
		((MainActivity) getActivity()).updateActionTitle("Home");
		sqlUtils = SQLUtils.getInstance();
		((MainActivity) getActivity()).showTvPlayMenu(false);
		((MainActivity) getActivity()).showTvControllMenu(true);
		((MainActivity) getActivity()).changeTab(false);
		canPlay = true;
		super.onResume();
	}

	/**
	 * Runs before onCreateView, so mHandler exists before setupCoverFlow schedules tasks that post
	 * to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.d(TAG, "onCreate() " + System.currentTimeMillis() / 1000);
		ImageLoaderConfiguration mConfiguration = ImageLoaderConfiguration
				.createDefault(getActivity());

		ImageLoader.getInstance().init(mConfiguration);
		sqlUtils = SQLUtils.getInstance();

		prefsManager = CryptoManager.getInstance(getActivity());
		((MainActivity) getActivity()).updateActionTitle("Home");
		
		mHandler = new Handler();
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (D)

			Log.d(TAG, "onViewCreated() " + System.currentTimeMillis() / 1000);
		// Waits for the first layout pass, since tvFilmTitle has no bottom coordinate until then.
		vto = mCoverFlow.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				ViewTreeObserver obs = tvFilmTitle.getViewTreeObserver();

				// Panel height is the space below the title minus the double action bar size; e.g.
				// screenH 1280, bottom 600 and a 112 px dimension give 568 px. An exception is
				// only printed and the height stays as it was.
				channelListBottom = tvFilmTitle.getBottom();
				try {
					layout.setPanelHeight(screenH - channelListBottom
							- getResources().getDimensionPixelSize(
									R.dimen.double_actionbar_size));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Unregisters after the first pass so later layouts do not resize the panel again;
				// before Jelly Bean only the older method name exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}

			}
		});
		canPlay = true;
		if (isLarge){
			// The 1800 ms delay lets setupTrailerListKw, called from onActivityCreated after this
			// method, fill mTopSlider and lets the list lay out the children whose count decides
			// midleElem.
			trailersListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "postDelayed tu ustawic pozycje i usunac tego loga");
					mPlayer.setVisibility(View.GONE);
					tvFilmTitle2.setVisibility(View.GONE);
					// Half the visible children, rounded down; e.g. 5 visible give 2, so [A,B,C]
					// becomes [empty,empty,A,B,C,empty,empty] and A is the middle child when the
					// list starts at 0.
					midleElem = trailersListView.getChildCount() / 2;
					// pad both ends with empty items so the first real trailer can sit in the middle
					for (int i=0; i < midleElem; i++){
						mTopSlider.add(0, new Vod());
						mTopSlider.add(new Vod());
					}
					
					kwTrailerAdapter.notifyDataSetChanged();
					// Stops the player before the list is repositioned; message 4 then selects and
					// plays the right item.
					trailersListView.scrollTo(1);
					mPlayer.pause();
					mPlayer.dispose();
					
					// Clears the selected state on every child and marks only the middle one, the
					// slot handlerTrailer treats as current.
					for (int i = 0; i < trailersListView.getChildCount(); i++) {
						View v = (View) trailersListView.getChildAt(i);
						if (v != null) {
							v.setSelected(false);
						}
					}
					View tmpV = trailersListView.getChildAt(midleElem);
					if (tmpV != null) {
						tmpV.setSelected(true);
					}
					
					// Scrolls so the first real item sits in the middle, using one child's width;
					// if no child exists, 200 px per item is assumed. The 8 px offset is added in
					// both cases.
					try {
						int scrollBy = trailersListView.getChildAt(0)
								.getWidth();
						
						trailersListView.scrollTo(midleElem* scrollBy + 8);
					} catch (Exception ex) {
						ex.printStackTrace();
						trailersListView.scrollTo(midleElem * 200 + 8);
					}
					// Message 4 restores lastPosTrailer if set, else selects midleElem, then
					// starts playback.
					handlerTrailer.obtainMessage(4).sendToTarget();
					
				}
			}, 1800);
		}
		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() ");
		
		// Read here, before onActivityCreated, which picks setupTrailerListKw or setupCoverFlow
		// from it.
		isLarge = getResources().getBoolean(R.bool.isLarge);
		
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_tv_control_main,
				container, false);
		
		tvFilmTitle = (TextView) view.findViewById(R.id.tvFilmTitle);
		TypefaceUtils.getInstance(getActivity()).applyTypeface(tvFilmTitle);
		tvFilmTitle2 = (TextView) view.findViewById(R.id.tvFilmTitle2);
		TypefaceUtils.getInstance(getActivity()).applyTypeface(tvFilmTitle2);
		tvError = (TextView) view.findViewById(R.id.tvError);
		TypefaceUtils.getInstance(getActivity()).applyTypeface(tvError);
		mCoverFlow = (CoverFlow) view.findViewById(R.id.cerouselView);

		trailersListView = (HorizontalListView) view
				.findViewById(R.id.horizontalListWithTrailers);

		llTrailerPlay = (RelativeLayout) view
				.findViewById(R.id.llTrailerPlay);
		// Only one strip is shown: large layouts hide the cover flow, others hide the trailer list
		// and its player container.
		if (isLarge) {
			mCoverFlow.setVisibility(View.GONE);
		} else {
			trailersListView.setVisibility(View.GONE);
			llTrailerPlay.setVisibility(View.GONE);
		}
		mPlayer = (SimplePlayerView) view.findViewById(R.id.player);
		pageIndicator = (LinearLayout) view.findViewById(R.id.pageIndicator);

		mCoverFlow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpater, View arg1, int arg2,
					long arg3) {
				// Opens the detail pager on the tapped title with the whole cover flow list; type
				// "0" is always set here, unlike the category rows, which skip it for price "-1".
				coverflowSelectedPosition = arg2;

				TopSliderFragment mFragment = new TopSliderFragment();
				final Bundle mBundle = new Bundle();

				mBundle.putSerializable("vods", mTopSlider);
				mBundle.putInt("idx", coverflowSelectedPosition);
				mBundle.putString("type", "0");
				mFragment.setArguments(mBundle);
				((MainActivity) getActivity()).addFragment(mFragment, true);

			}
		});
		mCoverFlow.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adpater, View arg1,
					int position, long arg3) {
				coverflowSelectedPosition = position;

				// Updates the title, repaints all dots plain, then highlights the one at position;
				// dots has one entry per item of mTopSlider, the list the adapter shows.
				Vod vod = (Vod) adpater.getItemAtPosition(position);
				tvFilmTitle.setText(vod.getName());
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageResource(R.drawable.dot);
				}
				dots[position].setImageResource(R.drawable.dot_selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				tvFilmTitle.setText("");

			}
		});

		layout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		mCategoryContainer = (LinearLayout) view
				.findViewById(R.id.category_container);

		layout.setShadowDrawable(getResources().getDrawable(
				R.drawable.above_shadow));

		// Large layouts anchor the panel at 20 percent, others at 33 percent.
		layout.setAnchorPoint(isLarge ? SLIDING_TOP_7 : SLIDING_TOP);
		layout.setEnableDragViewTouchEvents(true);
		layout.setDragView(mCategoryContainer);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		
		
		scroll.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// Lets the panel coordinate its drag with this ScrollView.
		layout.setScrollView(scroll);
		// Height comes from getSize on API 13 and later and from getHeight before.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenH = size.y;
		} else {
			screenH = display.getHeight();
		}
		// Initial panel height for large layouts; the global layout listener in onViewCreated
		// later replaces it from the title's bottom edge.
		if (isLarge){
			layout.setPanelHeight(screenH - getResources().getDimensionPixelSize(R.dimen.player_trailer_height));
		}

		// Consumes every touch while the panel is not fully expanded, so the rows only scroll once
		// the panel is open.
		scroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isIntercepted = false;
				if (!layout.isExpanded()) {
					isIntercepted = true;
					Log.e(TAG, "Touch was interceped");
				}
				return isIntercepted;
			}
		});

		layout.setPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				// Returns the rows to the top so the panel reopens at its start.
				scroll.smoothScrollTo(0, 0);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Moves the anchor to wherever the drag has reached, so the panel settles at the
				// last offset rather than a fixed fraction.
				layout.setAnchorPoint(slideOffset);
			}

		});
		Log.d(TAG, "onCreateView() end");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		canPlay = true;
		if (D){
			Log.d(TAG, "onActivityCreated() " + System.currentTimeMillis() / 1000);						
		}
		
		// mTopSlider is loaded here, after onViewCreated queued the delayed padding task, which
		// therefore sees the loaded list.
		if (isLarge) {
			setupTrailerListKw();
		} else {
			setupCoverFlow(false);
		}
		
		fillGrid();
		
		// Warns with a toast when Profile says the user is outside the allowed countries; the
		// screen is still built.
		if (!Profile.getCurrent().isFromAllowedCountry())
		    Toast.makeText(getActivity(), 
		            getString(R.string.Content_not_available),
		            Toast.LENGTH_LONG).show();
		
		MainActivity.chengeActivityBackground("default");
	}

	
	/**
	 * Builds the normal-layout strip: loads mTopSlider, adds one dot per title, attaches a
	 * RemoteImageAdapter and starts the rotation timer. The reflect argument is only logged. An
	 * exception is printed and leaves the strip partly built.
	 */
	private void setupCoverFlow(boolean reflect) {
		Log.d(TAG, "setupCoverFlow()  reflect=" + reflect);

		try {
			loadTopSliderVodList();
			Log.e(TAG, "Size" + mTopSlider.size());
			if (mTopSlider.size() > 0) {
				dots = new ImageView[mTopSlider.size()];
			}
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 4 dp in pixels; density 2.0 gives 8 px.
			mParams.leftMargin = (int) (4 * (getResources()
					.getDisplayMetrics().density));
			for (int i = 0; i < mTopSlider.size(); i++) {
				dots[i] = new ImageView(getActivity());
				dots[i].setImageResource(R.drawable.dot);
				dots[i].setLayoutParams(mParams);
				pageIndicator.addView(dots[i]);
			}

			coverImageAdapter = new RemoteImageAdapter(mTopSlider);

			coverImageAdapter.setHeight(getResources().getDimension(
					R.dimen.carrousel_item_height));
			coverImageAdapter.setWidth(getResources().getDimension(
					R.dimen.carrousel_item_width));
			mCoverFlow.setAdapter(coverImageAdapter, -1);
			if (mTopSlider.size() > 0) {
				coverflowSelectedPosition = 0;
				mCoverFlow.setSelection(coverflowSelectedPosition, true);
				// Highlights the dot at size/2 at start, e.g. index 2 of 5; onItemSelected
				// repaints the dots when the cover flow reports a selection.
				dots[mTopSlider.size() / 2]
						.setImageResource(R.drawable.dot_selected);
				
				// Cancels a previous rotation timer so two tasks never advance the same cover
				// flow.
				if (timer != null) {
					timer.purge();
					timer.cancel();
					timer = null;
				}			
				timer = new Timer();
				// rotates the cover flow back and forth between its ends
				final TimerTask mCoverflowTimerTask = new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's background thread, so the view work is
						// posted to mHandler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								int count = mCoverFlow.getAdapter().getCount();
								if (count > 0) {
									// Ping-pong walk: with count 3 the positions go 0,1,2,1,0,1
									// and so on, direction flipping to -1 on reaching count-1 and
									// back to 1 on reaching 0. The modulo keeps the index under
									// count.
									coverflowSelectedPosition = (coverflowSelectedPosition + direction);

									if (coverflowSelectedPosition >= (count - 1)) {
										direction = -1;
									} else if (coverflowSelectedPosition <= 0) {
										direction = 1;
									}

									coverflowSelectedPosition = coverflowSelectedPosition
											% count;
									mCoverFlow.setSelection(
											coverflowSelectedPosition, true);
								}
							}
						});
					}
				};
				timer.schedule(mCoverflowTimerTask, COVERFLOW_ROTATE_TIME,
						COVERFLOW_ROTATE_TIME);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}


	
	
	/**
	 * Builds the large-layout strip: loads mTopSlider into a TrailerAdapter whose posters call
	 * onClickPoster, prepares the player, and wires scroll and player callbacks. Scrolling delays
	 * playback through timerPlay and message 3; a finished trailer advances at once and a failed
	 * one after 2200 ms through message 2.
	 */
	private void setupTrailerListKw() {
		if (D)
			Log.d(TAG, "setupTrailerList() " + System.currentTimeMillis()/ 1000);

		loadTopSliderVodList();

		kwTrailerAdapter = new TrailerAdapter<Vod>(activity,
				R.layout.adapter_carusel_player, mTopSlider, onClickPoster);
		mPlayer.prepare();
		trailersListView.setAdapter(kwTrailerAdapter);

		
		trailersListView
				.setOnScrollListener(new HorizontalListView.OnMyScroll() {

					@Override
					public void onMyScroll(MotionEvent e1, float dist) {

						Log.d(TAG, "onMyScroll() action=" + e1.getAction()
								+ " dist=" + dist);
						// A user scroll turns off the one-item scroll that playTrailer does on
						// each call.
						idontunderstand = false;
						mPlayer.pause();
						mPlayer.dispose();
						mPlayer.setVisibility(View.GONE);
						tvFilmTitle2.setVisibility(View.GONE);
						tvError.setVisibility(View.GONE);

						// Only the middle child stays marked selected while the list moves.
						for (int i = 0; i < trailersListView.getChildCount(); i++) {
							View v = (View) trailersListView.getChildAt(i);
							if (v != null) {
								v.setSelected(false);
							}
						}
						View tmpV = trailersListView.getChildAt(midleElem);
						if (tmpV != null) {
							tmpV.setSelected(true);
						}

						// Each scroll event cancels the pending start and schedules a new one, so
						// playback starts 2200 ms after the last scroll; message 3 then plays the
						// middle item.
						if (timerPlay != null) {
							timerPlay.cancel();
						}

						timerPlay = new Timer();
						timerPlay.schedule(new TimerTask() {
							@Override
							public void run() {
								handlerTrailer.obtainMessage(3)
										.sendToTarget();
							}
						}, 2200);
					}
				});

		mPlayer.setListener(new SimplePlayerView.Listener() {

			@Override
			public void simplerPlayerViewRequestedToggleFullScreen(
					SimplePlayerView playerView) {
				// Opens the full player on the selected trailer and pauses the inline one.
				Vod vod = mTopSlider.get(kwTrailerAdapter.getSelectedItem());
				Intent playerIntent = new Intent(activity,
						LgyPlayerActivity.class);

				playerIntent.putExtra("episode", vod);
				playerIntent.putExtra("isTrailer", true);
				
				activity.startActivity(playerIntent);
				playerView.pause();
			}

			@Override
			public void simplePlayerViewControlsVisibilityChanged(
					SimplePlayerView playerView) {
			}

			@Override
			public void onError() {
				Log.d(TAG, "onError()");
				int pos = kwTrailerAdapter.getSelectedItem();
				if (D)Log.d(TAG, "onError() pos=" + pos);

				// Shows the error text only for a position at or past midleElem whose play URL is
				// missing or shorter than 4 characters.
				if (pos >= midleElem ){
					if (mTopSlider.get(pos).getPlayUrl() == null
							|| mTopSlider.get(pos).getPlayUrl().length() < 4) {
						tvError.setVisibility(View.VISIBLE);
					}
				}
						
				// Advances within the real items, which sit from midleElem to count-1-midleElem;
				// e.g. count 7 and midleElem 2 step 2,3,4 and then wrap to 2.
				if (pos < kwTrailerAdapter.getCount() - 1 - midleElem) {
					pos++;
				} else {
					pos = midleElem;
				}
				kwTrailerAdapter.setSelectedItem(pos);
				final int pomPos = pos;
				
				if (timerPlay != null) {
					timerPlay.cancel();
				}

				// Waits 2200 ms before trying the next trailer, whose position travels in arg1 of
				// message 2.
				timerPlay = new Timer();
				timerPlay.schedule(new TimerTask() {
					@Override
					public void run() {
						handlerTrailer.obtainMessage(
								2,pomPos,0)
								.sendToTarget();
					}
				}, 2200);

			}

			@Override
			public void onCompletion() {
				Log.d(TAG, "onCompletion()");
				int pos = kwTrailerAdapter.getSelectedItem();
				if (D) Log.d(TAG, "onCompletion() pos=" + pos);

				// Same advance and wrap as onError, but playback starts at once.
				if (pos < kwTrailerAdapter.getCount() - 1 - midleElem) {
					pos++;
				} else {
					pos = midleElem;
				}
				kwTrailerAdapter.setSelectedItem(pos);
				playTrailer(pos, "onCompletion" + pos);
			}
		});

	}

	/**
	 * Padded position of the trailer selected when a poster was opened; static so it survives the
	 * fragment being recreated. Message 4 scrolls back to it and resets it to 0.
	 */
	public static int lastPosTrailer = 0;
	/**
	 * Number of empty Vods added at each end of mTopSlider; also the offset from the first visible
	 * position to the middle one and from padded to unpadded indices.
	 */
	private int midleElem = 0;
	/**
	 * True until the user scrolls the trailer list; while true, playTrailer scrolls the list one
	 * item forward on each call.
	 */
	private boolean idontunderstand = true;
	/**
	 * Plays the trailer at padded position pos, from the Vod's cached play URL or after fetching
	 * one. The from string is only logged.
	 */
	private void playTrailer(final int pos, final String from) {
		if (D)
			Log.d(TAG, "playTrailer() pos=" + pos + " from="
					+ from);
		// A position at or past the end of mTopSlider does nothing. onError and onCompletion
		// wrap back to the first trailer, at midleElem, after the last one.
		if (pos < mTopSlider.size()) {
			mPlayer.prepare();
			if (D){
				Log.d(TAG, "playTrailer()2 pos=" + pos + " from="
						+ from);
			}
			tvError.setVisibility(View.GONE);
			tvFilmTitle2.setText(mTopSlider.get(pos).getName());
			trailersListView.clearFocus();
			trailersListView.requestFocus();
			trailersListView.requestFocusFromTouch();
			trailersListView.findFocus();

			if (idontunderstand) {
				try {
					// Scrolls by one item width; widths under 100 px count as 200, and a missing
					// first child falls back to 208 px.
					int scrollBy = trailersListView.getChildAt(0).getWidth();
					if (D)
					Log.d(TAG, "playTrailer()3 scrollBy=" + scrollBy);
					if (scrollBy<100)
						scrollBy = 200;
					trailersListView.scrollBy(scrollBy);
				} catch (Exception ex) {
					ex.printStackTrace();
					trailersListView.scrollBy(208);
				}
			}

			// Any non-empty cached URL is played without a request.
			if (mTopSlider.get(pos).getPlayUrl() != null
					&& mTopSlider.get(pos).getPlayUrl().length() >= 1) {
				
				// The selection is posted so it applies after the current layout pass; the list
				// index used is pos + 1.
				trailersListView.post(new Runnable() {
                    @Override
                    public void run() {
                    	trailersListView.setSelection(pos + 1);
                    }
                });
				
				
				for (int i = 0; i < trailersListView.getChildCount(); i++) {
					View v = (View) trailersListView.getChildAt(i);
					if (v != null) {
						v.setSelected(false);
					}
				}
				
				
				
				try {
					// Skipped when canPlay is false, that is after onPause.
					if (canPlay) {
						mPlayer.loadVideoAtURL(mTopSlider.get(pos).getPlayUrl(),
							mTopSlider.get(pos).getName(), 5);
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// no cached play url yet: request it, store it and then play
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							// POSTs a trailer URL request for the Vod's id; the listener callbacks
							// run when the response arrives.
							new NetworManager()
									.addListener(new Requestlistener() {

										@Override
										public void onSuccess(int id,
												String response) {
											qa.MozaicGO.Android.utils.Log.i(TAG,	"setupTrailerList.onSuccess() get trailer url ");
											String videoUrl = "";
											try {
												// Parses the response with UrlHandler and stores the
												// URL both on the Vod in mTopSlider and in the
												// database via setVodPlayUrl, so a later playTrailer
												// call for it skips the request.
												UrlHandler urlParser = new UrlHandler();
												urlParser
														.parse(new StringReader(
																response));
												videoUrl = urlParser.getRetUrl();
												if (D) 
												qa.MozaicGO.Android.utils.Log.d(TAG,
														"name="
																+ mTopSlider.get(pos)
																		.getName()
																+ " url = "
																+ videoUrl);
												mTopSlider.get(pos).setPlayUrl(
														videoUrl);
												sqlUtils.setVodPlayUrl(
														mTopSlider.get(pos),
														videoUrl);

											} catch (Exception ex) {
												ex.printStackTrace();
											}
											
											trailersListView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                	trailersListView.setSelection(pos + 1);
                                                }
                                            });
											
											
											for (int i = 0; i < trailersListView
													.getChildCount(); i++) {
												View v = (View) trailersListView.getChildAt(i);
												if (v != null) {
													v.setSelected(false);
												}
											}

											try {
												
												// canPlay is checked again because the response can
												// arrive after onPause.
												if (canPlay) {
													mPlayer.loadVideoAtURL(
													videoUrl, mTopSlider.get(
															pos).getName(), 5);
													
												}
												

											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onError(int id,
												String message) {
											// A failed request is only logged; nothing advances to
											// the next trailer from here.
											qa.MozaicGO.Android.utils.Log.e(TAG,	"playUrl sie nei udal");
										}
									})
									.addRequest(
											MozaicRequestBuilder
													.getTrailerUrl(mTopSlider
															.get(pos)
															.getId()),
											RequestMethod.POST,
											getActivity()
													.getApplicationContext(),
											"Play");

						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Replaces mTopSlider with the list for category "1025", initializing SQLUtils first if no
	 * instance was taken yet.
	 */
	private void loadTopSliderVodList() {
		Log.d(TAG, "ladTopSliderVodList() " + System.currentTimeMillis()/ 1000);
		if (sqlUtils == null) {
			SQLUtils.initialize(getActivity());
			sqlUtils = SQLUtils.getInstance();
		}
		mTopSlider = sqlUtils.getVodsFromCategory("1025");

	}

	/**
	 * Stops pending playback and the player and clears canPlay; the cover flow timer keeps running
	 * until onDestroyView.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() " + System.currentTimeMillis() / 1000);
		if (timerPlay != null) {
			timerPlay.cancel();
		}		
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.dispose();			
		}

		canPlay = false;
	}
	/**
	 * Cancels both timers and releases the player before the views go away.
	 */
	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView() ");
		super.onDestroyView();
		if (timerPlay != null) {
			timerPlay.cancel();
		}		
		if (timer != null) {
			timer.cancel();
		}
		
		mPlayer.pause();
		mPlayer.dispose();
		vto = null;
	}
	/**
	 * Releases the player again if it still exists, in case onDestroyView did not run.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() ");
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.dispose();
		}	
		super.onDestroy();
	}

	/**
	 * Adds one row per id in MozaicRequestBuilder.tvControllIds to the panel, each with a
	 * TwoWayView gallery. Three ids are recognized and merge several categories; any other id gets
	 * an empty gallery and no image or title.
	 */
	private void fillGrid() {
				if (D) Log.d(TAG, "fillGrid() ");
		if (sqlUtils == null) {
			SQLUtils.initialize(getActivity());
			sqlUtils = SQLUtils.getInstance();
		}

		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		getResources().getDisplayMetrics();

		for (int i = 0; i < MozaicRequestBuilder.tvControllIds.length; i++) {
			ArrayList<Vod> films = new ArrayList<Vod>();

			View categoryRow = getActivity().getLayoutInflater().inflate(
					R.layout.category_row, mCategoryContainer, false);
			ImageView mCategoryImage = (ImageView) categoryRow
					.findViewById(R.id.category_image);
			LinearLayout lCategoryImage = (LinearLayout) categoryRow
					.findViewById(R.id.ll_category_image);
			TextView categoryTextView = (TextView) categoryRow
					.findViewById(R.id.category_title);
			mTypefaceUtils.applyTypeface(categoryTextView);

			// Large layouts show the poster image, others the text title.
			if (getResources().getBoolean(R.bool.isLarge)) {
				categoryTextView.setVisibility(View.GONE);
			} else {
				mCategoryImage.setVisibility(View.GONE);
				lCategoryImage.setVisibility(View.GONE);
			}
			
			if (MozaicRequestBuilder.tvControllIds[i]
					.equals("1069")) {
				// Merges categories 1069, 1070 and 1002 in that order, skipping any Vod already in
				// films by equals, so the first occurrence keeps its place.
				films.addAll(sqlUtils.getVodFromCatId(
						"1069", "", true));

				ArrayList<Vod> tmpfilms = sqlUtils
						.getVodFromCatId(
								"1070", "",
								true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}

				tmpfilms = sqlUtils.getVodFromCatId(
						"1002", "",
						true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}
				mCategoryImage.setImageResource(R.drawable.poster_reco);
				categoryTextView.setText(R.string.tv_control_reco_promo);
			} else if (MozaicRequestBuilder.tvControllIds[i]
					.equals("1025")) {
				films.addAll(sqlUtils.getVodFromCatId(
						"1025", "", true));
				mCategoryImage.setImageResource(R.drawable.poster_blockbusters);
				categoryTextView.setText(R.string.tv_control_latest);
			} else if (MozaicRequestBuilder.tvControllIds[i]
					.equals("1045")) {
				// Merges 1045, 1086, 1087, 1010, 1066, 1088 and 1089 in that order, with the same
				// duplicate skipping.
				films.addAll(sqlUtils.getVodFromCatId(
						"1045", "", true));

				ArrayList<Vod> tmpfilms = sqlUtils
						.getVodFromCatId(
								"1086", "",
								true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}

				tmpfilms = sqlUtils.getVodFromCatId(
						"1087", "", true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}

				tmpfilms = sqlUtils.getVodFromCatId(
						"1010", "", true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}

				tmpfilms = sqlUtils.getVodFromCatId(
						"1066", "", true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}

				tmpfilms = sqlUtils.getVodFromCatId(
						"1088", "", true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}

				tmpfilms = sqlUtils.getVodFromCatId(
						"1089", "", true);
				for (Vod newVod : tmpfilms) {
					if (!films.contains(newVod)) {
						films.add(newVod);
					}
				}
				mCategoryImage.setImageResource(R.drawable.poster_library);
				categoryTextView.setText(R.string.tv_control_vodlibrary);
			}

			TwoWayView mGallery = (TwoWayView) categoryRow
					.findViewById(R.id.cat_gallery);
			mGallery.setAdapter(new FilmGalleryAdapter(getActivity(), films));
			// Tags the gallery with its category id.
			mGallery.setTag(MozaicRequestBuilder.tvControllIds[i]);

			// Opens the detail pager on the tapped film with this row's list; type "0" is only set
			// when the price is not "-1".
			mGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long arg3) {
					ArrayList<Vod> films = ((FilmGalleryAdapter) parent.getAdapter())
							.getFilms();

					TopSliderFragment mFragment = new TopSliderFragment();
					final Bundle mBundle = new Bundle();

					mBundle.putSerializable("vods", films);
					mBundle.putInt("idx", position);
					if (!films.get(position).getPrice().equals("-1")) {
						mBundle.putString("type", "0");
					}
					mFragment.setArguments(mBundle);
					((MainActivity) getActivity()).addFragment(mFragment, true);
				}
			});
			mCategoryContainer.addView(categoryRow);

			mCategoryImage.setTag(i);
			final int pos = i;
			// Image and title of a row share this listener; it puts the grid fragment for the
			// row's group (Recommended, Latest or All) in fragment_container, adds it to the back
			// stack and executes pending transactions so it is in place before returning.
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (D)
						Log.d(TAG, "onClick()");

					if (MozaicRequestBuilder.tvControllIds[pos] == "1069") {
						if (D)
							Log.d(TAG, "onClick() recomended");
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.fragment_container,
										TVControlGridViewFragment
												.getInstance(CategoriesInGrid.Recommended))
								.addToBackStack(null).commit();
						getActivity().getSupportFragmentManager()
								.executePendingTransactions();
					} else if (MozaicRequestBuilder.tvControllIds[pos] == "1025") {
						if (D)
							Log.d(TAG, "onClick() blckbuster");
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.fragment_container,
										TVControlGridViewFragment
												.getInstance(CategoriesInGrid.Latest))
								.addToBackStack(null).commit();
						getActivity().getSupportFragmentManager()
								.executePendingTransactions();
					} else if (MozaicRequestBuilder.tvControllIds[pos] == "1045") {
						if (D)
							Log.d(TAG, "onClick() genres");
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.fragment_container,
										TVControlGridViewFragment
												.getInstance(CategoriesInGrid.All))
								.addToBackStack(null).commit();
						getActivity().getSupportFragmentManager()
								.executePendingTransactions();
					}
				}
			};

			categoryTextView.setOnClickListener(onClickListener);
			mCategoryImage.setOnClickListener(onClickListener);
		}
	}
	/**
	 * The poster's tag holds its padded list position.
	 */
	private OnClickListener onClickPoster= new OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			if (D)Log.d(TAG, "onClickPoster.onClick() position=" + pos);
			Pref.setItemPicked(TvControlMainFragment.this.getActivity(),pos);

			// Remembered so message 4 can return to this trailer when the fragment comes back.
			lastPosTrailer = kwTrailerAdapter.getSelectedItem();

			TopSliderFragment mFragment = new TopSliderFragment();
			final Bundle mBundle = new Bundle();

			// Passes a fresh, unpadded list from category "1025", so the index drops midleElem;
			// e.g. pos 3 with midleElem 2 opens item 1.
			mBundle.putSerializable("vods", sqlUtils
					.getVodsFromCategory("1025"));
			mBundle.putInt("idx", pos-midleElem);
			mBundle.putString("type", "0");
			mFragment.setArguments(mBundle);
			((MainActivity) TvControlMainFragment.this.getActivity()).addFragment(mFragment, true);
		}
	};
	/**
	 * Created with the looper of the thread that builds the fragment, so messages sent from
	 * timerPlay's thread run there. Message 3 plays the middle item after a scroll, 4 sets the
	 * start position after padding, and 2 plays the position in arg1 after an error.
	 */
	private Handler handlerTrailer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The middle visible item: first visible position plus midleElem.
			int pos = trailersListView.getFirstVisiblePosition() + midleElem;

				try {
					String ttx = mTopSlider.get(pos).getName();
					Log.d(TAG, "sel=" + trailersListView.getSelectedItemPosition() + " name="+ttx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			switch (msg.what) {
			case 3:
				kwTrailerAdapter.setSelectedItem(pos);
				mPlayer.setVisibility(View.VISIBLE);
				tvFilmTitle2.setVisibility(View.VISIBLE);

				playTrailer(pos, "handler");
				break;

			case 4:
				// A remembered position above 0 wins over the default middle slot and is used only
				// once.
				if (lastPosTrailer >0){
					Log.d(TAG, "postDelayed teraz powinno przesnac na pozycje="+lastPosTrailer);
					pos = lastPosTrailer;
					lastPosTrailer = 0;
					kwTrailerAdapter.setSelectedItem(pos);
					mPlayer.setVisibility(View.VISIBLE);
					tvFilmTitle2.setVisibility(View.VISIBLE);
					try {
						int scrollBy = trailersListView.getChildAt(0).getWidth();
						trailersListView.scrollTo(pos * scrollBy + 8);
					} catch (Exception ex) {
						ex.printStackTrace();
						trailersListView.scrollTo(pos * 200 + 8);
					}
					
					Log.d(TAG, "handler 4 scrollto="+(midleElem*200)+"8");
				}else{
					kwTrailerAdapter.setSelectedItem(pos);
					mPlayer.setVisibility(View.VISIBLE);
					tvFilmTitle2.setVisibility(View.VISIBLE);
					try {
						int scrollBy = trailersListView.getChildAt(0).getWidth();
						trailersListView.scrollTo(midleElem* scrollBy + 8);
					} catch (Exception ex) {
						ex.printStackTrace();
						trailersListView.scrollTo(midleElem * 200 + 8);
					}
					Log.d(TAG, "handler 4 scrollto="+(midleElem*200)+"8");
				}
				final int pos1 = pos;
				// Playback starts 400 ms after the scroll, giving the list time to move.
				trailersListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						playTrailer(pos1, "handler");						
					}
				}, 400);
				break;
			case 2:
				playTrailer(msg.arg1, "handler onError");
				break;
			}
		}

	};
	/**
	 * Schedules delayed trailer starts; each scroll or error cancels it and puts a new Timer in
	 * its place.
	 */
	Timer timerPlay = new Timer();
}
