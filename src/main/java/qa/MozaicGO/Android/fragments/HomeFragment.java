/*
 * Builds the home screen from the local database: a cover-flow carousel of top-slider videos with
 * a dot page indicator and timed back-and-forth rotation, a horizontal strip of live channels, and
 * a sliding-up panel holding one gallery row per on-demand category. onCreateView inflates the
 * layout, wires the listeners and loads the channels. onViewCreated sizes the panel once the
 * channel strip has been laid out, and onActivityCreated then runs setupCoverFlow and fillGrid,
 * which need the views found earlier. The rotation Timer posts through mHandler from onCreate and
 * is cancelled in onDestroyView. Clicks pass data on to TopSliderFragment, LiveFragment,
 * LiveActivity or OnDemandGridViewFragment through MainActivity.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qa.MozaicGO.Android.LiveActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.adapters.ChannelListAdapter;
import qa.MozaicGO.Android.adapters.FilmGalleryAdapter;
import qa.MozaicGO.Android.carousel.AbstractCoverFlowImageAdapter;
import qa.MozaicGO.Android.carousel.CoverFlow;
import qa.MozaicGO.Android.carousel.RemoteImageAdapter;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.views.SlidingUpPanelLayout;
import qa.MozaicGO.Android.views.TwoWayView;

public class HomeFragment extends Fragment {
	/**
	 * Delay in milliseconds before the first carousel step and between later steps.
	 */
	private static final int COVERFLOW_ROTATE_TIME = 5000;
	private static final String TAG = HomeFragment.class.getSimpleName();
	private static final boolean D = true;

	private CoverFlow mCoverFlow;
	/**
	 * Static, so its value is shared across instances of this fragment. It is updated by clicks,
	 * by selection and by the timer, and setupCoverFlow sets it back to 0 whenever top-slider data
	 * exists.
	 */
	private static int coverflowSelectedPosition = 0; // to remeber last selected item
	private TextView tvFilmTitle;
	private ArrayList<Vod> mTopSlider;

	/**
	 * Pixel bottom of the channel strip, read on the first layout pass and used to derive the
	 * sliding panel height.
	 */
	private int channelListBottom =0;

	/**
	 * Step of the auto-rotation, +1 or -1; it flips at either end so the carousel moves back and
	 * forth instead of wrapping.
	 */
	private int direction = 1;

	private LinearLayout mCategoryContainer = null;
	private SQLUtils sqlUtils = null;
	private LinearLayout pageIndicator = null;
	/**
	 * One indicator dot per top-slider item, indexed by the same position as the carousel.
	 */
	private ImageView[] dots = null;

	private AbstractCoverFlowImageAdapter coverImageAdapter;
	/**
	 * Runs its task on a background thread, so view work must go through mHandler.
	 */
	private Timer timer = null;
	private Handler mHandler = null;
	private CryptoManager prefsManager;
	private ArrayAdapter<Channel> mChannelListAdapter;

	HorizontalListView channelList;


	private ScrollView scroll;
	private qa.MozaicGO.Android.views.SlidingUpPanelLayout layout;
	/**
	 * Full display height in pixels, the starting value for the panel height calculation.
	 */
	private float screenH;

	@Override
	public void onStart() {
		super.onStart();
		if(D) Log.d(TAG, "onStart() ");
	}


	/**
	 * Runs on every return to the foreground, so the home title, menu visibility and tab state are
	 * set again after another screen was shown.
	 */
	public void onResume() {
		if(D) Log.d(TAG, "onResume() " + System.currentTimeMillis()/1000);
		((MainActivity) getActivity()).updateActionTitle("Home");
		((MainActivity) getActivity()).showTvPlayMenu(true);
		((MainActivity) getActivity()).showTvControllMenu(false);
		((MainActivity) getActivity()).changeTab(true);
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() ");
		super.onCreate(savedInstanceState);
		// The shared ImageLoader gets a default configuration here, before this fragment's views
		// load any images through it.
		ImageLoaderConfiguration mConfiguration = ImageLoaderConfiguration.createDefault(getActivity());
		ImageLoader.getInstance().init(mConfiguration);
		prefsManager = CryptoManager.getInstance(getActivity());
		((MainActivity) getActivity()).updateActionTitle("Home");
		// Created in onCreate on the main thread, so runnables posted from the timer thread run
		// where views may be touched.
		mHandler = new Handler();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView() ");
		sqlUtils = SQLUtils.getInstance();

		View view = inflater.inflate(R.layout.home_fragment, container, false);
		tvFilmTitle = (TextView) view.findViewById(R.id.tvFilmTitle);
		TypefaceUtils.getInstance(getActivity()).applyTypeface(tvFilmTitle);
		mCoverFlow = (CoverFlow) view.findViewById(R.id.cerouselView);
		pageIndicator = (LinearLayout) view.findViewById(R.id.pageIndicator);
		// Opening the detail view passes the whole top-slider list plus the clicked index, so the
		// next fragment knows which item was chosen.
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpater, View view, int position, long id) {
				coverflowSelectedPosition = position;
				Fragment mFragment = new TopSliderFragment();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("vods", mTopSlider);
				mBundle.putInt("idx", coverflowSelectedPosition);
				mFragment.setArguments(mBundle);					
				((MainActivity) getActivity()).addFragment(mFragment, true);
			}
		});
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adpater, View view, int position, long id) {
				coverflowSelectedPosition = position;
				Vod vod = (Vod) adpater.getItemAtPosition(position);
				tvFilmTitle.setText(vod.getName());
				// All dots are reset first, then only the one at the selected position is marked,
				// so exactly one dot shows as selected.
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageResource(R.drawable.dot);
				}
				dots[position].setImageResource(R.drawable.dot_selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adpater) 
			{
				// With no selection the title is cleared rather than left showing a stale name.
				tvFilmTitle.setText("");
			}
		});

		// sliding_panel
		layout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
		mCategoryContainer = (LinearLayout) view.findViewById(R.id.category_container);
		layout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
		layout.setEnableDragViewTouchEvents(true);
		// The category container serves as the handle that drags the panel up and down.
		layout.setDragView(mCategoryContainer);

		scroll = (ScrollView) view.findViewById(R.id.scroll);
		scroll.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		layout.setScrollView(scroll);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Display.getSize needs API 13; older versions fall back to the deprecated getHeight.
		if (android.os.Build.VERSION.SDK_INT >= 13)
		{
			Point size = new Point();
			display.getSize(size);
			screenH = size.y;
		} else {
			screenH = display.getHeight();  // deprecated
		}

		Log.e(TAG, "slide top height = " + getResources().getDimension(R.dimen.carrousel_item_height));

		// Returning true swallows the touch, so the category list cannot scroll while the panel is
		// not expanded; once expanded, touches pass through.
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if(!layout.isExpanded()) {
					Log.e(TAG, "Touch was interceped");
					result = true;

				}
				return result;
			}
		});


		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				layout.setAnchorPoint(slideOffset);
			}

			@Override
			public void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				// Collapsing scrolls the category list back to the top, so it reopens at the first
				// row.
				scroll.smoothScrollTo(0, 0);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}
		});
		// end of sliding_panel



		if(D) Log.d(TAG, "onCreateView() przed adapterem");



		// Starts as an empty list, so if the query throws the adapter still gets a valid, empty
		// list.
		List<Channel> channels = new ArrayList<Channel>();
		try {
			channels = sqlUtils.getChannelsWithoutPlaybils("play");

		} catch (Exception e) {
			e.printStackTrace();
		}

		mChannelListAdapter = new ChannelListAdapter(getActivity().getApplicationContext(),
				R.layout.item_channel, channels);

		channelList = (HorizontalListView) view.findViewById(R.id.channelListView);
		// Listeners are attached only when the layout contains the channel strip.
		if(channelList !=null) {
			channelList.setAdapter(mChannelListAdapter);


			channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Anonymous profiles are sent to the login screen instead of starting
					// playback.
					if (Profile.getCurrent().isAnonymous()) {
						MozaicGOApplication.getInstance().showLoginScreen(getActivity());
					} else {
						Channel channel = (Channel) mChannelListAdapter.getItem(i);

						// Large screens show the live player as a fragment inside MainActivity;
						// other screens start LiveActivity with the channel id and type "play".
						if(getResources().getBoolean(R.bool.isLarge)) {
							Fragment mFragment = new LiveFragment(channel, "play");
							((MainActivity) getActivity()).addFragment(mFragment, true);

						} else {
							Intent intent = new Intent(getActivity(), LiveActivity.class);
							intent.putExtra("CHANNEL_ID_EXTRA", channel.getChannelId());



							intent.putExtra("type", "play");
							startActivity(intent);
						}
					}
				}
			});
		}

		if(D) Log.d(TAG, "onCreateView() end");
		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		if(D) Log.d(TAG, "onViewCreated() ");
		super.onViewCreated(view, savedInstanceState);
		// The strip's bottom is only known after layout, so a global layout listener reads it on
		// the first pass.
		final ViewTreeObserver vto = channelList.getViewTreeObserver();

		vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = channelList.getViewTreeObserver();

				channelListBottom = channelList.getBottom();
				try {
					// Panel height is the screen height minus the strip bottom and the action bar,
					// e.g. 1280 - 500 - 112 = 668 pixels; errors are only printed.
					layout.setPanelHeight((int) (screenH - channelListBottom - getResources().getDimensionPixelSize(R.dimen.actionbar_size)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The listener removes itself so this runs once; the non-deprecated removal method
				// exists only from Jelly Bean (API 16).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					obs.removeOnGlobalLayoutListener(this);
				} else
				{
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});


	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "onActivityCreated() " + System.currentTimeMillis()/1000);
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the carousel, indicator and category container already
		// exist.
		setupCoverFlow(false);
		fillGrid();
		// Outside allowed countries only a toast is shown; the content above is still loaded.
		if(! Profile.getCurrent().isFromAllowedCountry()) {
			Toast.makeText(getActivity(), getString(R.string.Content_not_available), Toast.LENGTH_LONG).show();
		}

		MainActivity.chengeActivityBackground("default");
	}


	/**
	 * Loads top-slider videos, builds one dot per item, attaches the carousel adapter, selects the
	 * first item and starts the rotation timer. The reflect flag is only logged; any exception is
	 * printed and leaves the carousel partly built.
	 */
	private void setupCoverFlow(boolean reflect) {
		if(D) Log.d(TAG, "setupCoverFlow()  reflect="+reflect);
		try {
			// SQLUtils is initialised here if onCreateView did not set it.
			if (sqlUtils == null) {
				SQLUtils.initialize(getActivity());
				sqlUtils = SQLUtils.getInstance();
			}
			mTopSlider = sqlUtils.getTopSlider();
			Log.e(TAG, "Size" + mTopSlider.size());
			// With an empty list no dot array is made, and the loop below does nothing.
			if (mTopSlider.size() > 0)
				dots = new ImageView[mTopSlider.size()];
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 4dp left margin converted to pixels, e.g. 8 pixels at density 2.0.
			mParams.leftMargin = (int) (4.f * getResources().getDisplayMetrics().density);

			for (int i = 0; i < mTopSlider.size(); i++) 
			{
				dots[i] = new ImageView(getActivity());
				dots[i].setImageResource(R.drawable.dot);
				dots[i].setLayoutParams(mParams);
				pageIndicator.addView(dots[i]);
			}
			coverImageAdapter = new RemoteImageAdapter(mTopSlider);
			coverImageAdapter.setHeight(getResources().getDimension(R.dimen.carrousel_item_height));
			coverImageAdapter.setWidth(getResources().getDimension(R.dimen.carrousel_item_width));
			mCoverFlow.setAdapter(coverImageAdapter, -1);

			if (mTopSlider.size() > 0) {
				Log.d(TAG, "setupCoverFlow() selection na 0");
				coverflowSelectedPosition = 0;
				mCoverFlow.setSelection(coverflowSelectedPosition, true);
				// Marks the dot at the middle index, e.g. index 2 for five items.
				dots[mTopSlider.size() / 2].setImageResource(R.drawable.dot_selected);

				// Any earlier timer is cancelled before a new one starts, so each call leaves a
				// single rotation task running.
				if (timer != null) {
					timer.purge();
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				TimerTask mCoverflowTimerTask = new TimerTask() {
					@Override
					public void run() 
					{
						// The timer thread only posts; the carousel is changed on the main thread
						// through mHandler.
						mHandler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								final int count = mCoverFlow.getAdapter().getCount();
								if (count > 0) 
								{
									// Ping-pong trace with count 4: 0→1→2→3, reaching count-1
									// flips the direction, then 2→1→0, and reaching 0 flips it
									// back.
									coverflowSelectedPosition += direction;
									if(coverflowSelectedPosition >= count-1) 
									{
										direction = -1;
									}
									else if(coverflowSelectedPosition <= 0) 
									{
										direction = 1;
									}
									coverflowSelectedPosition = coverflowSelectedPosition % count;
									mCoverFlow.setSelection(coverflowSelectedPosition, true);
								}
							}
						});
					}
				};
				// First step after 5 seconds, then one step every 5 seconds.
				timer.schedule(mCoverflowTimerTask, COVERFLOW_ROTATE_TIME, COVERFLOW_ROTATE_TIME);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView() ");
		// Cancelling stops further posts that would touch the carousel after its views are gone.
		if(timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Adds one category_row per entry in MozaicRequestBuilder.catIds to the panel, fills its
	 * gallery from database queries, and wires the gallery and header clicks.
	 */
	private void fillGrid() 
	{
		if(D) Log.d(TAG, "fillGrid() ");
		if (sqlUtils == null) {
			SQLUtils.initialize(getActivity());
			sqlUtils = SQLUtils.getInstance();
		}
		ArrayList<Vod> films;

		final TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());

		for (int i = 0; i < MozaicRequestBuilder.catIds.length; i++)
		{
			films = new ArrayList<Vod>();
			final View categoryRow = getActivity().getLayoutInflater().inflate(R.layout.category_row, mCategoryContainer, false);
			final ImageView mCategoryImage = (ImageView) categoryRow.findViewById(R.id.category_image);
			final LinearLayout lCategoryImage = (LinearLayout) categoryRow.findViewById(R.id.ll_category_image);

			final TextView categoryTextView = (TextView) categoryRow.findViewById(R.id.category_title);
			mTypefaceUtils.applyTypeface(categoryTextView);

			// for large screens image instead of text
			if(getResources().getBoolean(R.bool.isLarge)) {
				categoryTextView.setVisibility(View.GONE);
			} else {
				mCategoryImage.setVisibility(View.GONE);
				lCategoryImage.setVisibility(View.GONE);
			}

			// Each recognised category id picks its own queries, header image and title, and some
			// rows merge two query results with addAll. An id matched by none of these branches
			// keeps an empty list and blank header.
			if (MozaicRequestBuilder.catIds[i].equals("2022")) {
				films = sqlUtils.getCategoriesABCD_fromId("2260");
				mCategoryImage.setImageResource(R.drawable.starz_series);
				categoryTextView.setText(R.string.ondemand_starz_series);
			} else if (MozaicRequestBuilder.catIds[i].equals("2024")) {
				films = sqlUtils.getVodFromCatId("2290", "2290", false);
				films.addAll(sqlUtils.getCategoriesABCD_fromId("2289"));
				mCategoryImage.setImageResource(R.drawable.starz_kids);
				categoryTextView.setText(R.string.ondemand_starz_kids);
			} else if (MozaicRequestBuilder.catIds[i].equals("2023")) {
				films = sqlUtils.getVodFromCatId("2280", "2280", false);
				mCategoryImage.setImageResource(R.drawable.starz_movies);
				categoryTextView.setText(R.string.ondemand_starz_movies);
			} else if (MozaicRequestBuilder.catIds[i].equals("1129")) {
				films.addAll(sqlUtils.getVodsFromCategoryIds("2218"));
				mCategoryImage.setImageResource(R.drawable.mozaic_movies);
				categoryTextView.setText(R.string.ondemand_mozaic_movies);
			} else if (MozaicRequestBuilder.catIds[i].equals("1131")) {
				films = sqlUtils.getCategoriesABCD_fromId("2011");
				Log.d(TAG, "fillGrid() ABC size="+films.size());
				films.addAll(sqlUtils.getVodFromCatId("2247", "2247", false));
				mCategoryImage.setImageResource(R.drawable.mozaic_tv);
				categoryTextView.setText(R.string.ondemand_mozaic_tv);
			}
			Log.d(TAG, "fillGrid() Total="+ films.size() + " films available in category="+MozaicRequestBuilder.catIds[i]);
			final TwoWayView mGallery = (TwoWayView) categoryRow.findViewById(R.id.cat_gallery);
			mGallery.setAdapter(new FilmGalleryAdapter(getActivity(), films));
			// The category id is kept on the gallery and later passed on as the "type" argument.
			mGallery.setTag(MozaicRequestBuilder.catIds[i]);
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The list is read back from the clicked gallery's adapter, so each row passes
					// its own films.
					ArrayList<Vod> films = ((FilmGalleryAdapter) parent.getAdapter()).getFilms();
					Fragment mFragment = new TopSliderFragment();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("vods", films);
					mBundle.putInt("idx", position);
					Log.d(TAG, "tag_type="+ mGallery.getTag().toString());
					mBundle.putString("type", mGallery.getTag().toString());
					mFragment.setArguments(mBundle);
					((MainActivity) getActivity()).addFragment(mFragment, true);
				}
			});
			mCategoryContainer.addView(categoryRow);

			mCategoryImage.setTag(i);
			// A final copy of the index for the listener. The header image and title both open the
			// full grid for this category.
			final int pos = i;
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_container,
                                    OnDemandGridViewFragment.getInstance(MozaicRequestBuilder.catIds[pos])).addToBackStack(null).commit();
					// Runs the committed replacement at once instead of on the next main-loop
					// pass.
					getActivity().getSupportFragmentManager().executePendingTransactions();
				}
			};

			mCategoryImage.setOnClickListener(l);
			categoryTextView.setOnClickListener(l);

		}
	}
}
