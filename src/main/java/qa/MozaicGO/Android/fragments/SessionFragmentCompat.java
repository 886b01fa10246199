/*
 * Shows the seasons and episodes of one catalog entry, taken from arrVods at curIndex. It also
 * handles favorites, subscription status and parental-PIN checks before playback. onResume calls
 * filSessions with the entry's category id; that loads seasons from SQLUtils and builds the season
 * picker. filSessions then calls showDetailsView, which fills the season header and either shows
 * cached episodes or requests them. showListofEpisodes fills the list and calls subscribeVod,
 * whose reply sets the watch and subscribe buttons. Every network reply reaches onSuccess or
 * onError and is routed by comparing its id with the request ids kept in fields, so each request
 * must store its id when sent. Swipes and arrow clicks move curIndex around arrVods in a loop.
 */
package qa.MozaicGO.Android.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.StringReader;
import java.util.ArrayList;

import qa.MozaicGO.Android.InitialActivity;
import qa.MozaicGO.Android.LgyPlayerActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.ParantalControlActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.SubscriptionActivity;
import qa.MozaicGO.Android.adapters.VodEpisodesAdpater;
import qa.MozaicGO.Android.data.Favorite;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.layout.SwipeDetector;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.CheckPasswordHandler;
import qa.MozaicGO.Android.parsing.FavoriteBookmarkHandler;
import qa.MozaicGO.Android.parsing.ProductHandler;
import qa.MozaicGO.Android.parsing.VodHandler;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.KeyboardUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.utils.Utils;

/**
 * Registers with the shared NetworManager in onCreate and unregisters in onDestroy; also serves as
 * the click listener for the buttons wired in onCreateView.
 */
public class SessionFragmentCompat extends Fragment implements Requestlistener, View.OnClickListener {
	
	/**
	 * Argument and saved-state key for the starting season index, read in onCreate and
	 * onActivityCreated.
	 */
	public static final String TAG_SESSION_INDEX = "sIndex";
	private static final String Tag = SessionFragmentCompat.class.getSimpleName();

	/**
	 * Compile-time switch for debug logging; being true, every guarded log call runs.
	 */
	private static final boolean D = true;
	private NetworManager manager;
	/**
	 * Id of the pending episode-list request. It is set back to -1 when episodes come from the SQL
	 * cache, so a later network reply carrying an older id no longer matches in onSuccess.
	 */
	private int episode_request = -1;
	/**
	 * Seasons of the current category, loaded by filSessions; sessionIndex points into this list.
	 */
	private ArrayList<Vod> arrSessions;
	/**
	 * Catalog entries passed in under "vods"; curIndex points into this list and the swipe
	 * handlers wrap it around.
	 */
	private ArrayList<Vod> arrVods;
	private TextView tvName;
	private TextView tvHeaderDesc;
	private ImageView imgPoster;
	private TextView tvDesc;
	private TextView tvDuration;
	private TextView tvGenere;
	private ToggleButton btnFavourite;

	private Button btnSessions;
	private ScrollView scrMain = null;
	private ScrollView scrDetails;
	private SwipeDetector swipeDetector;
	private int curIndex = 0;
	/**
	 * Index in arrSessions of the season on screen; showDetailsView sets it, and the favorite,
	 * watch and authorization calls read it.
	 */
	private int sessionIndex = 0;

	private CryptoManager prefsManager;
	private View header = null;

	private ListView lstEpisodes;
	private Animation myAnimation = null;
	private QuickAction listQuickAction = null;
	private TextView tvEpisodeName;
	private TextView tvEpisodeDuration;
	/**
	 * Passed to MainActivity.chengeActivityBackground in onActivityCreated to choose the
	 * background.
	 */
	private String vodtype = "";
	/**
	 * Products kept from an authorization reply and handed to the subscription screen by the
	 * subscribe button.
	 */
	private ArrayList<Product> filter_products = null;
	private Button btnSubscribe;
	private Button btnWatch;
	private Button btnWatchEpisode;
	private View v;
	private TextView tvTitleName;
	private Button imgReturn;
	private SQLUtils sqlUtils = null;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/** Request Id for Add Favorites Request **/
	private int mAddFavoriteReqId = -1;
	private ImageView imgRating;

	/** Request Id for Delete Favorites Request **/
	private int mDeleteFavoriteReqId = -1;
	/**
	 * Vod ids sent with the pending add or delete favorite requests, used when a success reply
	 * updates the local SQL favorites.
	 */
	private String mAddFavoriteVodId = null, mDeleteFavoriteVodId = null;

	/** Request ID to Verify Parental Pin **/
	private int mParentalAuthId = -1;

	/** List of Episodes */
	private ArrayList<Vod> mArrEpisodes;

	/** Current Media/Episode to be viewed **/
	private Vod mCurrentVod = null;

	/**
	 * Set from the authorization reply; decides whether the poster and the watch-episode button
	 * play or open subscription.
	 */
	private boolean isSubscribed = false;

	private TextView tvTotalEpisode;

	/** Boolean value to check for episode request **/
	private boolean isEpisodeRequested = false;

	/** Request Id for User Subscription status **/
	private int vod_authantication = -1;


	/**
	 * Flag deciding whether swipes are handled here or passed to the parent slider
	 */
	private boolean isTouchable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments give the starting entry, type, catalog list, season index and swipe mode; any
		// missing key keeps the field default.
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			if (mBundle.containsKey("idx")) {
				curIndex = mBundle.getInt("idx");
			}
			if (mBundle.containsKey("type")) {
				vodtype = mBundle.getString("type");
			}
			if (mBundle.containsKey("vods")) {
				arrVods = (ArrayList<Vod>) mBundle.getSerializable("vods");
			}

			if (mBundle.containsKey(TAG_SESSION_INDEX)) {
				sessionIndex = mBundle.getInt(TAG_SESSION_INDEX);
			}
			
			if(getArguments().containsKey("intercept")){
				isTouchable = getArguments().getBoolean("intercept");
			}
		}

		// Register Broadcast receiver.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("subscribed");
		// Paired with unregisterReceiver in onDestroy; the receiver redraws the current season
		// when a "subscribed" broadcast arrives.
		getActivity().registerReceiver(mSubscribeBroadcastReceiver, mFilter);

		myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.textanim);
		manager = NetworManager.getInstance();
		// The manager is a singleton shared with other screens, so this listener must be removed
		// in onDestroy to stop callbacks to a destroyed fragment.
		manager.addListener(this);
		sqlUtils = SQLUtils.getInstance();

		prefsManager = CryptoManager.getInstance(getActivity());
		imageLoader = ImageLoader.getInstance();

		// The same placeholder drawable is used while loading, for an empty URI and on failure;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
				.cacheInMemory(true).cacheOnDisc(true).build();

		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onActivityCreated, where these values override the ones read from the
		// arguments.
		outState.putInt("idx", curIndex);
		outState.putSerializable("vods", arrVods);
		outState.putString("type", vodtype);
		outState.putBoolean("intercept", isTouchable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (D) {
			Log.d(Tag, "onCreateView()");
		}
		v = inflater.inflate(R.layout.session_detail, container, false);
		tvName =(TextView) v.findViewById(R.id.movies_name);
		imgPoster = (ImageView) v.findViewById(R.id.img_vod);
		// Forwards to the watch or subscribe button with performClick, so the poster runs the same
		// login, rating and subscription checks as those buttons.
		imgPoster.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isSubscribed) {
					btnWatch.performClick();
				}
				else {
					btnSubscribe.performClick();
				}
			}
		});
		btnFavourite = (ToggleButton) v.findViewById(R.id.btnFavourite);
		scrMain = (ScrollView) v.findViewById(R.id.scrollheader);
		scrDetails = (ScrollView) v.findViewById(R.id.scroll_detail);
		lstEpisodes = (ListView) v.findViewById(R.id.lstSeries);
		imgRating = (ImageView) v.findViewById(R.id.imgRating);
		lstEpisodes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		tvEpisodeName = (TextView) v.findViewById(R.id.tvEpisodeName);
		tvEpisodeDuration = (TextView) v.findViewById(R.id.tvEpisodeTime);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		tvHeaderDesc = (TextView) v.findViewById(R.id.txtHeaderDesc);
		tvGenere = (TextView) v.findViewById(R.id.tvGenere);
		tvDuration = (TextView) v.findViewById(R.id.tvDuration);
		imgReturn = (Button) v.findViewById(R.id.imgReturn);
		tvTitleName = (TextView) v.findViewById(R.id.tvTitleName);

		// The header becomes list position 0, so episode rows start at position 1; onItemClick and
		// showEpisodeDetailsView rely on this offset.
		header = getActivity().getLayoutInflater().inflate(R.layout.session_header, null);
		btnSessions = (Button) v.findViewById(R.id.btnSession);
		tvTotalEpisode = (TextView) header.findViewById(R.id.tvTotalEpisode);
		lstEpisodes.addHeaderView(header);
		// Empty placeholder adapter; showListofEpisodes replaces it once episodes are known.
		adapter = new VodEpisodesAdpater(getActivity(), new ArrayList<Vod>());
		lstEpisodes.setAdapter(adapter);
		lstEpisodes.setVisibility(View.VISIBLE);

		btnWatch = (Button) v.findViewById(R.id.btnWatch);
		btnSubscribe = (Button) v.findViewById(R.id.btnSubscribe);
		btnWatchEpisode = (Button) v.findViewById(R.id.btnWatchEpisode);
		imgPrev = (ImageView) v.findViewById(R.id.arrow_prev);
		imgNext = (ImageView) v.findViewById(R.id.arrow_next);

		imgNext.setOnClickListener(this);
		imgPrev.setOnClickListener(this);
		btnWatchEpisode.setOnClickListener(this);
		btnWatch.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		btnSessions.setOnClickListener(this);
		imgReturn.setOnClickListener(this);

		// The swipeDetector sees every event first so horizontal swipes are caught. On ACTION_DOWN
		// the parent stops intercepting so the list can scroll, and on ACTION_UP it may intercept
		// again. The event is then passed to the list by hand and always reported as consumed.
		// swipeDetector is created in onActivityCreated, which runs after this method and before
		// any touch.
		lstEpisodes.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				swipeDetector.onTouch(v, event);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle ListView touch events.

				v.onTouchEvent(event);
				return true;
			}
		});

		// Mirror of the list handler: the parent may intercept while the finger is down and is
		// blocked after release, while the swipe detector and the view itself still see each
		// event.
		scrDetails.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				swipeDetector.onTouch(v, event);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_UP:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}

				// Handle the details view's own touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

		lstEpisodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (D) {
					Log.e(Tag, "" + position);
				}
				// A click that ends a swipe is ignored so swiping does not also open an episode,
				// and position 0 is the header row.
				if (!swipeDetector.swipeDetected() && position > 0) {
					Vod vodDetails = (Vod) parent.getAdapter().getItem(position);
					// The list position doubles as the 1-based episode number because the header
					// occupies position 0.
					showEpisodeDetailsView(vodDetails, position);

				}
			}

		});
		/** Favorite button on clicked listener */
		btnFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anonymous users are sent to login instead of changing favorites.
				if (Profile.getCurrent().isAnonymous()) {
					MozaicGOApplication.getInstance().showLoginScreen(getActivity());
				} else {
					favoriteManagement();
				}

			}
		});

		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(tvName);
		mTypefaceUtils.applyTypeface((Button) v.findViewById(R.id.btnWatch));
		mTypefaceUtils.applyTypeface((Button) v.findViewById(R.id.btnSubscribe));
		mTypefaceUtils.applyTypeface(tvTitleName);
		mTypefaceUtils.applyTypeface(tvHeaderDesc);
		mTypefaceUtils.applyTypeface(tvEpisodeName);
		// Some views are given the typeface variant selected by the extra argument, the others the
		// default.
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvEpisodeTime), 2);
		mTypefaceUtils.applyTypeface(btnWatchEpisode);
		mTypefaceUtils.applyTypeface(tvDesc);
		mTypefaceUtils.applyTypeface(tvGenere, 2);
		mTypefaceUtils.applyTypeface(tvDuration, 2);
		mTypefaceUtils.applyTypeface(btnSessions);

		mTypefaceUtils.applyTypeface((TextView) header.findViewById(R.id.tvSeriesName));
		mTypefaceUtils.applyTypeface(imgReturn);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state, when present, replaces the values read from the arguments in onCreate.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("idx")) {
				curIndex = savedInstanceState.getInt("idx");
			}
			if (savedInstanceState.containsKey("vods")) {
				arrVods = (ArrayList<Vod>) savedInstanceState.getSerializable("vods");
			}

			if (savedInstanceState.containsKey("type")) {
				vodtype = savedInstanceState.getString("type");
			}

			if (savedInstanceState.containsKey(TAG_SESSION_INDEX)) {
				sessionIndex = savedInstanceState.getInt(TAG_SESSION_INDEX);
			}
			
			if(savedInstanceState.containsKey("intercept")){
				isTouchable = savedInstanceState.getBoolean("intercept");
			}

		}

		MainActivity.chengeActivityBackground(vodtype);

		try {
			// The same detector is fed by the header scroll view here and by the list and details
			// listeners; its callbacks change curIndex through swipeInterface.
			swipeDetector = new SwipeDetector(new swipeInterface());
			scrMain.setOnTouchListener(swipeDetector);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume: it reloads seasons from SQL and shows the first one with force, so
		// sessionIndex goes back to 0. It is skipped when the current entry has no category id.
		if (arrVods != null && !TextUtils.isEmpty(arrVods.get(curIndex).getCatid())) {

			filSessions(arrVods.get(curIndex).getCatid(), true);

		}
	}

	private void showDetailsView(int index) {
		// Without force, showDetailsView only draws an index inside arrSessions.
		showDetailsView(index, false);
	}

	private void showDetailsView(int index, boolean force) {

		// Replies and broadcasts can arrive after the activity is gone, so nothing is drawn then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		try {
			// With force the bounds test is skipped; any exception from a bad index is caught by
			// the surrounding catch and only logged.
			if (force || (arrSessions != null && arrSessions.size() > 0 && index >= 0 && index <= arrSessions.size() - 1)) {

				sessionIndex = index;
				tvName.startAnimation(myAnimation);
				Vod currVod = arrSessions.get(index);
				tvName.setText(currVod.getName());
				tvHeaderDesc.setText(currVod.getIntroduce());
				// The rating image is looked up by resource name: for example, ratingid "3"
				// resolves the drawable named rating3 in the app package.
				imgRating.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rating" + currVod.getRatingid(), "drawable", getActivity().getPackageName())));
				((MainActivity) getActivity()).updateActionTitle(currVod.getName());

				Media media = sqlUtils.getDuration(currVod.getId());
				StringBuffer sTime = new StringBuffer();
				if (media != null && media.getElapsetime() != null) {
					sTime.append(Utils.formatLength(Long.parseLong(media.getElapsetime())));
				} else
					sTime.append("0 min");
				sTime.append(!TextUtils.isEmpty(currVod.getGenres()) ? " - " + currVod.getGenres() : "");
				imageLoader.displayImage(currVod.getPoster(), imgPoster, options);

				// Mirrors the local SQL favorites table, so the toggle matches what the last
				// successful favorite reply stored.
				if (sqlUtils.isFavorite(currVod.getId())) {
					btnFavourite.setChecked(true);
				} else {
					btnFavourite.setChecked(false);
				}
				if (header != null) {
					((TextView) header.findViewById(R.id.tvSeriesName)).setText(currVod.getName());
				}
				// Episodes are only loaded with network access. Cached episodes for the season are
				// used first; otherwise a request is sent whose reply arrives in onSuccess.
				if (ConnectivityTools.isNetworkAvailable(getActivity())) {

					ArrayList<Vod> arrEpisodes = sqlUtils.getEpisodesFromCategory(currVod.getId());
					if (arrEpisodes != null && arrEpisodes.size() > 0) {
						episode_request = -1;
						showListofEpisodes(arrEpisodes);
					} else {
						episode_request = manager.addRequest(MozaicRequestBuilder.getListOfEpisodes(currVod.getId()), RequestMethod.POST, getActivity(), "SitcomList");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		if (getActivity() == null || getActivity().isFinishing() || response == null) {
			return;
		}

		if (id == episode_request) {
			if (D) {
				Log.e(Tag, "Response" + response);
			}
			VodHandler vodParser = new VodHandler();
			vodParser.parse(new StringReader(response));
			ArrayList<Vod> arrVods = vodParser.getVods();
			// The reply counts as valid when a list was parsed, the count is not negative and the
			// return code is empty; anything else except "-2" is dropped without notice.
			if (arrVods != null && vodParser.getCount() >= 0 && vodParser.getRetcode().equals("")) {
				if (D) {
					Log.e(Tag, "Size of episodes" + arrVods.size());
				}
				// The list is shown before caching, so a failing SQL insert, which is caught, does
				// not hide the episodes.
				showListofEpisodes(arrVods);
				try {
					// Cached under the season showing when the reply arrives, read through
					// sessionIndex at that moment.
					sqlUtils.insertEpisode(arrVods, arrSessions.get(sessionIndex).getId());
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if (vodParser != null && vodParser.getRetcode().equals("-2")) {
				// Return code "-2" starts the logout path: it broadcasts BEFORE_LOGIN_EXIT,
				// restarts InitialActivity with CLEAR_TOP and finishes the host activity. Each
				// reply branch below repeats this.
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			}
		} else if (id == vod_authantication) {

			if (D) {
				Log.e(Tag, "[Response]" + response);
			}
			ProductHandler productParser = new ProductHandler();
			productParser.parse(new StringReader(response));
			String ret_code = productParser.getRetCode();
			if (!TextUtils.isEmpty(ret_code)) {
				// Code "0", or any anonymous user, counts as subscribed: the buttons are enabled,
				// watch is shown, subscribe is hidden and the episode button gets the play label.
				if (ret_code.equals("0") || Profile.getCurrent().isAnonymous()) {
					setSubscribed(true);
					isSubscribed = true;
					btnWatch.setVisibility(View.VISIBLE);
					btnSubscribe.setVisibility(View.GONE);
					btnWatchEpisode.setText(getString(R.string.watch_episoe));
					btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_play), null, null, null);
				} else if (ret_code.equals("-2")) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else if (ret_code.equals("117571586") || Profile.getCurrent().isAnonymous()) {
					setSubscribed(true);
					isSubscribed = false;
					btnWatch.setVisibility(View.GONE);
					btnWatchEpisode.setText(getString(R.string.subscribe));
					btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add), null, null, null);
					btnSubscribe.setVisibility(View.VISIBLE);
					if (arrProducts != null && arrProducts.size() > 0) {
						arrProducts.clear();
					}
					// arrProducts is replaced by the parsed list, and filter_products is reused or
					// created, then filled only with products whose ids match the two listed
					// values.
					arrProducts = productParser.getProductData();
					if (filter_products != null && filter_products.size() > 0) {
						filter_products.clear();
					} else {
						filter_products = new ArrayList<Product>();
					}
					for (Product product : arrProducts) {
						if (product.getProductid().equals("1980") || product.getProductid().equals("1979")) {
							filter_products.add(product);

						}
					}

				} else {
					// Any other non-empty code shows the server message, or a fallback text, to
					// logged-in users only. The buttons stay disabled from subscribeVod.
					if (!Profile.getCurrent().isAnonymous()) {
						Toast.makeText(getActivity(), !TextUtils.isEmpty(productParser.getRetMessage()) ? productParser.getRetMessage() : "Internal server error", Toast.LENGTH_SHORT).show();
					}
				}
			}

		} else if (id == mAddFavoriteReqId) {
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));
			// The toggle was already flipped by the user's click before the request went out, so
			// success only records the favorite in SQL, and failure flips the toggle back.
			if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode()) && mFavoriteBookmarkHandler.getRetCode().equals("0")) {
				ArrayList<Favorite> favList = new ArrayList<Favorite>();
				Favorite favorite = new Favorite();
				favorite.setId(mAddFavoriteVodId);
				favList.add(favorite);
				sqlUtils.addToFavorites(favList);
			} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			} else {
				// Revert the Toggle Button.
				btnFavourite.setChecked(false);
			}
		} else if (id == mDeleteFavoriteReqId) {
			FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
			mFavoriteBookmarkHandler.parse(new StringReader(response));
			if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode()) && mFavoriteBookmarkHandler.getRetCode().equals("0")) {

				// Success removes the row saved by an earlier add; a failure re-checks the toggle.
				sqlUtils.removeFromFavorites(mDeleteFavoriteVodId);
			} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			} else {
				// Revert the Toggle Button.
				btnFavourite.setChecked(true);
			}

		} else if (id == mParentalAuthId) {
			Log.d(Tag, "Response= " + response);
			CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
			mPasswordHandler.parse(new StringReader(response));
			// Code 0 means the PIN matched. isEpisodeRequested, set before the dialog opened,
			// chooses between playing the single mCurrentVod or the whole episode list. Both pass
			// the current season id as "fatVodId".
			if (mPasswordHandler.getRetCode() == 0) {
				if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
					Intent mIntent = new Intent(getActivity(), LgyPlayerActivity.class);

					if (isEpisodeRequested) {
						mIntent.putExtra("episode", mCurrentVod);
						mIntent.putExtra("fatVodId", arrSessions.get(sessionIndex).getId());
					} else {
						mIntent.putExtra("episodes", mArrEpisodes);
						mIntent.putExtra("fatVodId", arrSessions.get(sessionIndex).getId());
					}
					getActivity().startActivity(mIntent);
				} else {
					Toast.makeText(getActivity(), "No episodes available to play", Toast.LENGTH_SHORT).show();
				}
			} else if (String.valueOf(mPasswordHandler.getRetCode()).equals("-2")) {
				Intent intent = new Intent("BEFORE_LOGIN_EXIT");
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
			} else if (mPasswordHandler.getRetCode() == 1) {
				Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onError(int id, String message) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Favorite failures undo the optimistic toggle change. An authorization failure leaves an
		// empty product list and enables the controls, while isSubscribed stays false, so the user
		// can still open subscription. Failures of other requests are ignored.
		if (id == mAddFavoriteReqId) {
			// Revert the Toggle Button.
			btnFavourite.setChecked(false);
		} else if (id == mDeleteFavoriteReqId) {
			// Revert the Toggle Button.
			btnFavourite.setChecked(true);
		} else if (id == vod_authantication) {
			filter_products = new ArrayList<Product>();
			setSubscribed(true);
		}
	}

	/**
	 * Replaced with a new adapter on each episode load.
	 */
	private VodEpisodesAdpater adapter;
	private ImageView imgNext;
	private ImageView imgPrev;
	/**
	 * Products from the last authorization reply that gave the not-subscribed code; cleared before
	 * each new authorization request.
	 */
	private ArrayList<Product> arrProducts;

	/**
	 * Swipe callbacks, also created fresh by the arrow buttons; being an inner class, every
	 * instance shares this fragment's fields. When isTouchable is false, the chosen entry is
	 * passed to the parent TopSliderFragment; otherwise seasons are reloaded here.
	 */
	public class swipeInterface implements Utils.swipeDetection {

		@Override
		public void onLeft() {
			Log.e("Left to right", "Left to right");

			if (curIndex < (arrVods.size() - 1)) {
				curIndex++;
			} else {
				curIndex = 0;
			}
			if(!isTouchable){
				((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(curIndex));
			}
			else {
				filSessions(arrVods.get(curIndex).getCatid());
			}
		}

		@Override
		public void onRight() {

			Log.e("right to left", "right to left");
			if (curIndex > 0) {
				curIndex--;
			} else {
				curIndex = arrVods.size() - 1;
			}
			if(!isTouchable){
				((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(curIndex));
			}
			else {
				filSessions(arrVods.get(curIndex).getCatid());
			}

		}
	}

	/**
	 * Does nothing for a null vod or an empty id. Name and duration are only updated when the vod
	 * has media files; the description and genre are always set.
	 */
	private void showEpisodeDetailsView(Vod vod, int position) {
		if (vod != null && !TextUtils.isEmpty(vod.getId())) {
			// Kept for the watch-episode button and the parental reply, which play this single
			// episode.
			mCurrentVod = vod;
			if (vod.getMediaFiles() != null && vod.getMediaFiles().size() > 0) {
				Media media = vod.getMediaFiles().get(0);
				// The adapter count includes the header row, hence the minus one: with 10 episodes
				// the count is 11, so the title shows the season text, the position and 10.
				tvTitleName.setText(getActivity().getString(R.string.SessionEpisodes, btnSessions.getText(), position, lstEpisodes.getAdapter().getCount()-1));
				tvEpisodeName.setText(vod.getName());
				if (media != null && media.getElapsetime() != null) {
					// The duration comes from the first media file, and elapsetime must hold a
					// decimal number, or parseLong throws.
					String time = Utils.formatLength(Long.parseLong(media.getElapsetime()));
					tvEpisodeDuration.setText(time);
					tvDuration.setText("Duration: "+time);
				} else {
					tvEpisodeDuration.setText("0 min");
					tvDuration.setText("Duration : 0 min");
				}
			}
			tvDesc.setText(vod.getIntroduce());
			tvGenere.setText("Genre : " + vod.getGenres());

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSession) {
			// Shows the season menu that the latest filSessions call built.
			listQuickAction.show(v);

		} else if (v.getId() == R.id.btnSubscribe) {
			// Small screens push a SubscriptionFragment holding sessionIndex into MainActivity.
			// Large screens start SubscriptionActivity holding curIndex. Both get the filtered
			// products.
			if (!getResources().getBoolean(R.bool.isLarge)) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("products", filter_products);
				SubscriptionFragment subscriptionFragment = new SubscriptionFragment(sessionIndex);
				subscriptionFragment.setArguments(bundle);
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).addFragment(subscriptionFragment, true);
				}
			} else {
				Intent mIntent = new Intent(getActivity(), SubscriptionActivity.class);
				mIntent.putExtra("index", curIndex);
				mIntent.putExtra("products", filter_products);
				startActivity(mIntent);
			}
		} else if (v.getId() == R.id.btnWatch) {
 
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			} else {
				Vod vod = arrSessions.get(sessionIndex);

				if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
					// The parental limit comes from the encrypted prefs, defaulting to the NR
					// ordinal, and a vod with no rating uses that same ordinal. A rating at or
					// above the limit needs the PIN: with limit 2, rating 3 opens the dialog and
					// rating 1 plays at once.
					int accessLimit = prefsManager.getPrefs().getInt("parental_access", ParantalControlActivity.ParentalControl.NR.ordinal());
					int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
					if (!TextUtils.isEmpty(vod.getRatingid()))
						videoRatingId = Integer.parseInt(vod.getRatingid());
					if (D)
						Log.d(Tag, "onClick() btnWatch videoRatingId= " + videoRatingId + " accessLimit= " + accessLimit);
					if (videoRatingId >= accessLimit) {
						// False tells the parental reply to play the whole episode list rather
						// than one episode.
						isEpisodeRequested = false;
						showGetParentialAccessPinDialog();
					} else {
						Intent mIntent = new Intent(getActivity(), LgyPlayerActivity.class);
						mIntent.putExtra("episodes", mArrEpisodes);
						mIntent.putExtra("fatVodId", arrSessions.get(sessionIndex).getId());
						getActivity().startActivity(mIntent);
					}
				} else {
					Toast.makeText(getActivity(), "No episodes available to play", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.btnWatchEpisode) {

			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			} else if (!isSubscribed) {
				btnSubscribe.performClick();
			} else {
				// mCurrentVod is set by showEpisodeDetailsView, so the first episode is used until
				// the user picks another.
				if (arrSessions != null && arrSessions.size() > 0 && mCurrentVod != null) {
					int accessLimit = prefsManager.getPrefs().getInt("parental_access", ParantalControlActivity.ParentalControl.NR.ordinal());
					int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
					if (!TextUtils.isEmpty(mCurrentVod.getRatingid()))
						videoRatingId = Integer.parseInt(mCurrentVod.getRatingid());
					if (D)
						Log.d(Tag, "onClick() btnWatchEpisode videoRatingId= " + videoRatingId + " accessLimit= " + accessLimit);
					if (videoRatingId >= accessLimit) {
						// True tells the parental reply to play only mCurrentVod.
						isEpisodeRequested = true;
						showGetParentialAccessPinDialog();
					} else {
						Intent mIntent = new Intent(getActivity(), LgyPlayerActivity.class);
						mIntent.putExtra("episode", mCurrentVod);
						mIntent.putExtra("fatVodId", arrSessions.get(sessionIndex).getId());
						getActivity().startActivity(mIntent);
					}
				} else {
					Toast.makeText(getActivity(), "No episodes available to play", Toast.LENGTH_SHORT).show();
				}
			}

		} else if (v.getId() == R.id.arrow_next) {
			// The next arrow advances like a left swipe and the previous arrow goes back like a
			// right swipe.
			new swipeInterface().onLeft();
		} else if (v.getId() == R.id.arrow_prev) {
			new swipeInterface().onRight();
		}
	}

	private void filSessions(String catid) {
		// Without force, the details only redraw when the category has at least one season.
		filSessions(catid, false);
	}

	private void filSessions(String catid, boolean force) {
		// A new menu is built on every call and replaces the previous one, along with its
		// listener.
		listQuickAction = new QuickAction(getActivity(), 1);
		listQuickAction.setAnimStyle(5);

		if (sqlUtils == null) {
			SQLUtils.initialize(getActivity());
			sqlUtils = SQLUtils.getInstance();
		}
		arrSessions = sqlUtils.getVodsFromCategory(catid);
		if (force || (arrSessions != null && arrSessions.size() > 0)) {
			btnSessions.setVisibility(View.VISIBLE);
			// Each season gets an action item whose id is its index in arrSessions; seasons with
			// empty names get no item, so menu positions and ids can differ.
			for (int i = 0; i < arrSessions.size(); i++) {
				String sName = arrSessions.get(i).getName();
				Log.d(Tag, "filSesions() sName=" + sName);
				if (sName.length() > 0) {

					// The label comes from the text after the last space, with that space kept,
					// and every "S" removed: "Show S2" gives " S2" and then " 2". Names with no
					// inner space, or whose suffix has no "S", use the running number i+1.
					int idxSpace = sName.lastIndexOf(" ");
					if (idxSpace > 0) {
						String sessionName = sName.substring(idxSpace, sName.length());
						if (sessionName.indexOf("S") != -1) {
							listQuickAction.addActionItem(new ActionItem(i, "Season " + sessionName.replace("S", "")));
						} else {
							listQuickAction.addActionItem(new ActionItem(i, "Season " + (i + 1)));
						}
					} else {
						listQuickAction.addActionItem(new ActionItem(i, "Season " + (i + 1)));
					}
				}
			}
			// A single season needs no picker.
			if (arrSessions.size() == 1){
				btnSessions.setVisibility(View.GONE);
			}
			if (arrSessions.size() > 0) {
				btnSessions.setText(listQuickAction.getActionItem(0).getTitle());
			}
			// Forced, so the first season is drawn and sessionIndex is reset to 0.
			showDetailsView(0, true);
		} else {
			// With no seasons, both the picker and the episode details are hidden.
			btnSessions.setVisibility(View.GONE);
			scrDetails.setVisibility(View.GONE);
		}

		listQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (D)
					Log.i("listQuickAction", "Action selected actionId: " + actionId + " Position: " + pos);

				// The action id is the arrSessions index used to draw the season, while pos only
				// picks the menu label.
				if (arrSessions != null && arrSessions.size() > 0 && !TextUtils.isEmpty(arrSessions.get(actionId).getId())) {
					btnSessions.setText(listQuickAction.getActionItem(pos).getTitle());
					showDetailsView(actionId);
				}
			}
		});
	}

	/**
	 * Does nothing without network. The controls are disabled until the authorization reply
	 * arrives. A user outside the allowed countries gets a message instead, and no request is
	 * sent.
	 */
	private void subscribeVod(int index_vod) {
		try {
			if (ConnectivityTools.isNetworkAvailable(getActivity())) {
				if (arrProducts != null && arrProducts.size() > 0) {
					arrProducts.clear();
				}
				if (Profile.getCurrent().isFromAllowedCountry()) {
					setSubscribed(false);
					isSubscribed = false;
					// The request id is stored so onSuccess and onError can recognise the reply.
					vod_authantication = manager.addRequest(MozaicRequestBuilder.callVODAuthorization("2012", arrSessions.get(index_vod)), RequestMethod.POST, getActivity(), "Authorization");

				} else {
					Toast.makeText(getActivity(), getString(R.string.Content_not_available), Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument enables or disables the four playback and subscription controls; it does not
	 * change the isSubscribed field.
	 */
	private void setSubscribed(boolean isSubscribed) {
		btnSubscribe.setEnabled(isSubscribed);
		btnWatch.setEnabled(isSubscribed);
		imgPoster.setEnabled(isSubscribed);
		btnWatchEpisode.setEnabled(isSubscribed);

	}

	private void showListofEpisodes(ArrayList<Vod> arrEpisodes) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// An existing list is refilled in place and is otherwise adopted, so mArrEpisodes always
		// holds the episodes the adapter shows.
		if (mArrEpisodes != null) {
			mArrEpisodes.clear();
			mArrEpisodes.addAll(arrEpisodes);
		} else {
			mArrEpisodes = arrEpisodes;
		}
		// Clears the row selection left from the previous season before the new adapter is set.
		lstEpisodes.clearChoices();
		adapter = new VodEpisodesAdpater(getActivity(), mArrEpisodes);
		lstEpisodes.setAdapter(adapter);
		if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
			scrDetails.setVisibility(View.VISIBLE);
			tvTotalEpisode.setText(getString(R.string.total_episondes, mArrEpisodes.size()));
			// Passes position 1, the first row after the header, so the title numbering matches a
			// click on that row.
			showEpisodeDetailsView(arrEpisodes.get(0), 1);
		} else {

			tvTotalEpisode.setText(getString(R.string.total_episondes, 0));
			scrDetails.setVisibility(View.GONE);
		}
		// Every episode load is followed by an authorization check for the current season, which
		// sets the buttons.
		subscribeVod(sessionIndex);

	}

	/**
	 * After a subscription elsewhere, redrawing the season reloads episodes and sends a new
	 * authorization request, so the buttons change to watch.
	 */
	BroadcastReceiver mSubscribeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("subscribed")) {
				if (D) {
					Log.d(Tag, "Broadcast called");
				}
				showDetailsView(sessionIndex);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; after this no reply or broadcast reaches the
		// fragment.
		getActivity().unregisterReceiver(mSubscribeBroadcastReceiver);
		manager.removeListeners(this);
		if (v != null) {
			v.setBackgroundDrawable(null);
		}
	}

	/**
	 * Uses the toggle state the click just set: checked sends an add request and unchecked sends a
	 * delete request. Each stores the season's vod id so the reply can update SQL.
	 */
	private void favoriteManagement() {
		if (Profile.getCurrent().isAnonymous()) {
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}
		if (btnFavourite.isChecked()) {
			mAddFavoriteVodId = arrSessions.get(sessionIndex).getId();
			mAddFavoriteReqId = manager.addRequest(MozaicRequestBuilder.addFavouriteRequest(arrSessions.get(sessionIndex).getId()), RequestMethod.POST, getActivity(), "FavoriteManagement");
		} else {
			mDeleteFavoriteVodId = arrSessions.get(sessionIndex).getId();
			mDeleteFavoriteReqId = manager.addRequest(MozaicRequestBuilder.getClearFavouriteRequest(arrSessions.get(sessionIndex).getId()), RequestMethod.POST, getActivity(), "FavoriteManagement");

		}
	}

	/**
	 * This method is used to show the user a dialog to Enter PIN for parental
	 * access
	 */
	private void showGetParentialAccessPinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Pass null as the parent view because its going in the dialog layout
		final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.get_parential_pin_popup, null);

		final EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
		// Focus goes to the PIN field, and the dialog's soft input mode below keeps the keyboard
		// visible.
		mEditText.requestFocus();
		builder.setView(inflatedView)
				// Add action buttons
				.setTitle(R.string.enter_pin_title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText pincodeText = (EditText) inflatedView.findViewById(R.id.pincodeText);
						KeyboardUtils.hideKeyboard(pincodeText);
						dialog.dismiss();
						// A blank or whitespace-only PIN is rejected here without any request;
						// otherwise the trimmed PIN is sent.
						if (pincodeText.getText().toString().trim().length() == 0) {
							Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
						} else {
							varifyParentialAccess(pincodeText.getText().toString().trim());
						}

					}
				}).setNegativeButton(android.R.string.cancel, null);
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();

	}

	/**
	 * This method is used to check the parental pin for video
	 */
	private void varifyParentialAccess(String password) {
		// The id is stored so onSuccess can match the reply, which reads isEpisodeRequested to
		// decide what to play.
		mParentalAuthId = manager.addRequest(MozaicRequestBuilder.checkPassword(password, 2), RequestMethod.POST, getActivity(), "CheckPassword");
	}
}
