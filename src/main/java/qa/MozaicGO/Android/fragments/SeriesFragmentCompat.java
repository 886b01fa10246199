/*
 * Shows one series out of a list passed in by the caller, with its poster, rating, favourite
 * toggle, episode list, subscription state and play buttons. showDetailsView fills the page from
 * arrVods at an index, then takes the episodes from the local database or requests them from the
 * server. showListofEpisodes then selects an episode and calls subscribeVod, whose authorization
 * reply decides whether Watch or Subscribe is shown. Every server reply reaches onSuccess or
 * onError, which tell them apart only by comparing the reply id with the stored request ids.
 * Swipes and arrow taps move curIndex through arrVods with wrap-around, and playback goes to the
 * player activity, through a server-checked parental PIN when the rating is at or above the stored
 * limit.
 */
package qa.MozaicGO.Android.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.KeyboardUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.utils.Utils;

/**
 * Registered with the shared network manager in onCreate, so it gets replies to every request made
 * through that manager and must ignore ids it did not issue.
 */
public class SeriesFragmentCompat extends Fragment implements Requestlistener,
		View.OnClickListener {
	private static final String TAG = SeriesFragmentCompat.class
			.getSimpleName();
	private View v;
	private TextView tvName, tvTitleName, tvEpisodeName,
			tvDesc, tvGenere, tvDuration;
	private TextView tvEpisodeDuration, tvHeaderDesc;
	private Button btnWatch, btnSubscribe, btnWatchEpisode;
	private ListView lstEpisodes;
	/**
	 * Id of the pending episode list request, or -1 when none was sent or when the episodes came
	 * from the local database.
	 */
	private int episode_request = -1;
	private ImageView imgPoster;
	private ArrayList<Vod> arrVods;
	private ArrayList<Vod> mArrEpisodes;
	private ImageView imgPrev;
	private ImageView imgNext;
	private ToggleButton btnFavourite;
	/**
	 * Id of the authorization request sent by subscribeVod, matched in both onSuccess and onError.
	 */
	private int vod_authantication = -1;
	/**
	 * Read from the "intercept" key; when false, swipes and arrow taps hand the newly chosen
	 * series to the parent TopSliderFragment instead of redrawing this fragment.
	 */
	private boolean isTouchable = true;

	/**
	 * Index into arrVods of the shown series; it is the value saved in onSaveInstanceState and
	 * shown again in onResume.
	 */
	private int id = 0;
	private String vodtype = "";
	private VodEpisodesAdpater adapter;
	private ArrayList<Product> arrProducts;
	private SQLUtils sqlUtils = null;
	private ScrollView scrMain = null;
	private CryptoManager prefsManager;
	private NetworManager manager;
	private SwipeDetector swipeDetector;
	/**
	 * Index used by the click handlers, the favourite and authorization requests and the swipe
	 * handler; showDetailsView keeps it equal to id.
	 */
	private int curIndex = 0;
	private ScrollView scroll_detail = null;
	private View header = null;
	private Animation myAnimation = null;
	private ImageView imgRating;

	/**
	 * Request ids for favourite add and delete, kept apart so onSuccess and onError know which way
	 * to correct the toggle.
	 */
	private int mAddFavoriteReqId = -1;
	private int mDeleteFavoriteReqId = -1;
	/**
	 * The series id each favourite request was sent for, so the database update in onSuccess uses
	 * that id even if curIndex has moved since.
	 */
	private String mAddFavoriteVodId = null, mDeleteFavoriteVodId = null;
	/**
	 * Products from a not-subscribed authorization reply, kept only when their product id is one
	 * of two fixed values; handed to the subscription screen.
	 */
	private ArrayList<Product> filter_products = null;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Episode last shown by showEpisodeDetailsView; it is what btnWatchEpisode plays.
	 */
	private Vod mCurrentVod = null;
	/**
	 * Id of the parental PIN check request sent by varifyParentialAccess.
	 */
	private int mParentalAuthId = -1;
	/**
	 * True only after an authorization reply with ret code "0" or for an anonymous profile; the
	 * poster tap and btnWatchEpisode use it to choose between playing and subscribing.
	 */
	private boolean isSubscribed = false;
	/**
	 * Records which button opened the PIN dialog, so a successful PIN check plays either the
	 * single mCurrentVod (true) or the whole episode list (false).
	 */
	private boolean isEpisodeRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments give the start index, the type, the full series list and the swipe mode; any
		// missing key keeps the field default.
		if (getArguments() != null) {
			if (getArguments().containsKey("idx")) {
				id = getArguments().getInt("idx");
			}

			if (getArguments().containsKey("type")) {
				vodtype = getArguments().getString("type");
			}

			if (getArguments().containsKey("vods")) {
				arrVods = (ArrayList<Vod>) getArguments().getSerializable(
						"vods");
			}

			if (getArguments().containsKey("intercept")) {
				isTouchable = getArguments().getBoolean("intercept");
			}
		}

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("subscribed");
		// Registered on the activity for the whole fragment lifetime and removed in onDestroy; a
		// "subscribed" broadcast redraws the current series.
		getActivity().registerReceiver(mSubscribeBroadcastReceiver, mFilter);

		myAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.textanim);

		manager = NetworManager.getInstance();
		manager.addListener(this);

		prefsManager = CryptoManager.getInstance(getActivity());
		sqlUtils = SQLUtils.getInstance();
		imageLoader = ImageLoader.getInstance();
		// The no-image drawable is shown while loading, for an empty URI and on failure; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Same four keys as the arguments, so onActivityCreated restores them with the same
		// lookups used in onCreate.
		outState.putInt("idx", id);
		outState.putString("type", vodtype);
		outState.putSerializable("vods", arrVods);
		outState.putBoolean("intercept", isTouchable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		v = inflater.inflate(R.layout.series_detail, container, false);

		tvName = (TextView) v.findViewById(R.id.movies_name);
		imgPoster = (ImageView) v.findViewById(R.id.img_vod);
		// Tapping the poster acts like the visible main button: performClick sends the tap to this
		// class's onClick for Watch or Subscribe.
		imgPoster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isSubscribed) {
					btnWatch.performClick();
				} else {
					btnSubscribe.performClick();
				}
			}
		});
		imgRating = (ImageView) v.findViewById(R.id.imgRating);
		btnFavourite = (ToggleButton) v.findViewById(R.id.btnFavourite);
		scrMain = (ScrollView) v.findViewById(R.id.scrMain);
		scroll_detail = (ScrollView) v.findViewById(R.id.scroll_detail);
		lstEpisodes = (ListView) v.findViewById(R.id.lstSeries);
		// Single choice mode lets the list keep one selected episode; showListofEpisodes clears it
		// when a new list is loaded.
		lstEpisodes.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		tvEpisodeName = (TextView) v.findViewById(R.id.tvEpisodeName);
		tvEpisodeDuration = (TextView) v.findViewById(R.id.tvEpisodeTime);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		tvGenere = (TextView) v.findViewById(R.id.tvGenere);
		tvDuration = (TextView) v.findViewById(R.id.tvDuration);
		tvTitleName = (TextView) v.findViewById(R.id.tvTitleName);
		tvHeaderDesc = (TextView) v.findViewById(R.id.txtHeaderDesc);
		lstEpisodes.setVisibility(View.VISIBLE);

		// The header is added before any adapter is set, so it sits at list position 0 and every
		// episode position is its index plus one.
		header = getActivity().getLayoutInflater().inflate(
				R.layout.list_header, null);
		lstEpisodes.addHeaderView(header);
		// Starts empty; showListofEpisodes later puts in a new adapter with the loaded episodes.
		adapter = new VodEpisodesAdpater(getActivity(),
				new ArrayList<Vod>());
		lstEpisodes.setAdapter(adapter);

		imgPrev = (ImageView) v.findViewById(R.id.arrow_prev);
		imgNext = (ImageView) v.findViewById(R.id.arrow_next);
		imgNext.setOnClickListener(this);
		imgPrev.setOnClickListener(this);

		// The episode detail pane stays hidden until showListofEpisodes gets at least one episode.
		scroll_detail.setVisibility(View.GONE);
		lstEpisodes.setVisibility(View.VISIBLE);

		btnWatch = (Button) v.findViewById(R.id.btnWatch);
		btnSubscribe = (Button) v.findViewById(R.id.btnSubscribe);
		btnWatchEpisode = (Button) v.findViewById(R.id.btnWatchEpisode);
		btnWatchEpisode.setOnClickListener(this);
		btnWatch.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);

		// A ToggleButton has already flipped its checked state when this listener runs, so
		// favoriteManagement reads the new state as the change to request.
		btnFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Profile.getCurrent().isAnonymous()){
					MozaicGOApplication.getInstance().showLoginScreen(getActivity());
				}else {
					favoriteManagement();
				}
			}
		});

		lstEpisodes.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// use a variable to track the action

				int action = event.getAction();

				// swipeDetector is created in onActivityCreated, which runs after onCreateView, so
				// it exists by the time a touch arrives.
				swipeDetector.onTouch(v, event);

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// if we want to intercept the ListView events then we want
					// to
					// tell the
					// parent views not to
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// but when we finish, we want to always leave the Parent
					// view
					// in a
					// clean state, so we clear it out
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				// Handle ListView touch events.
				v.onTouchEvent(event);
				// The event is handed to the list's own onTouchEvent before returning true, so
				// scrolling and item clicks still work while the listener consumes it.
				return true;
			}
		});

		scroll_detail.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// use a variable to track the action
				swipeDetector.onTouch(v, event);
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// let the parent views intercept the touch
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_UP:
					// stop the parent views from intercepting the touch
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				default:
					break;
				}
				// Handle ScrollView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

		lstEpisodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
									int position, long arg3) {
				try {
					Log.e(TAG, "list onItemClick = " + position);
					// With a header view the list's adapter wraps the episode adapter, so position
					// 0 is the header, whose item is null and is skipped by the check below.
					Vod vodDetails = (Vod) parent.getAdapter().getItem(
							position);
					if (vodDetails != null) {
						// The raw list position is passed on and shown as the episode number, so
						// the first episode shows as 1.
						showEpisodeDetailsView(vodDetails, position);
					}
				} catch (Exception e) {
					e.printStackTrace();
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
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvEpisodeTime), 2);
		mTypefaceUtils.applyTypeface(btnWatchEpisode);
		mTypefaceUtils.applyTypeface(tvDesc);
		mTypefaceUtils.applyTypeface(tvGenere, 2);
		mTypefaceUtils.applyTypeface(tvDuration, 2);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state, when present, overrides the values read from the arguments in onCreate.
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey("idx")) {
				id = savedInstanceState.getInt("idx");
			}

			if (savedInstanceState.containsKey("vods")) {
				arrVods = (ArrayList<Vod>) savedInstanceState
						.getSerializable("vods");
			}

			if (savedInstanceState.containsKey("type")) {
				vodtype = savedInstanceState.getString("type");
			}

			if (savedInstanceState.containsKey("intercept")) {
				isTouchable = savedInstanceState.getBoolean("intercept");
			}
		}

		MainActivity.chengeActivityBackground(vodtype);

		// Both the main scroll view and the two inner touch listeners feed this detector, which
		// calls back into swipeInterface.
		swipeDetector = new SwipeDetector(new swipeInterface());
		scrMain.setOnTouchListener(swipeDetector);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume shows the item at id. showDetailsView keeps id equal to the shown item,
		// and that is also what gets saved.
		showDetailsView(id, false);
	}

	private void showDetailsView(int index) {
		// Plain redraw with the range check applied; used by swipes and by the subscription
		// broadcast.
		showDetailsView(index, false);
	}

	private void showDetailsView(int index, boolean force) {
		try {
			// Both indexes are set before the range check, so they change even when the index is
			// outside arrVods and nothing is drawn.
			curIndex = index;
			id = index;
			// Without force, draws only for a non-empty arrVods and 0 <= index <= size - 1: with 5
			// series, index 4 is drawn and index 5 is skipped.
			if (force || (arrVods != null && arrVods.size() > 0) && (index >= 0 && index <= arrVods.size() - 1)) {
				
				
				// The play and subscribe controls stay disabled until an authorization reply or
				// error calls setSubscribed(true).
				btnWatch.setEnabled(false);
				imgPoster.setEnabled(false);
				btnSubscribe.setEnabled(false);
				btnSubscribe.setVisibility(View.VISIBLE);
				tvName.startAnimation(myAnimation);
				final Vod currVod = arrVods.get(index);
				
				// the series name is used as the action bar title
				((MainActivity)(MainActivity)getActivity()).updateActionTitle(currVod.getName());
				
				
				tvName.setText(currVod.getName());
				tvTitleName.setText(currVod.getName());
				tvHeaderDesc.setText(currVod.getIntroduce());
				Log.e(TAG, "Rating ID" + currVod.getRatingid());
				// The rating image is looked up by name: rating id "3" gives the drawable
				// "rating3"; if no such drawable exists the lookup throws and the catch below
				// skips the rest of this method.
				imgRating.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"rating" + currVod.getRatingid(), "drawable",
								getActivity().getPackageName())));

				Media media = sqlUtils.getDuration(currVod.getId());
				StringBuffer sTime = new StringBuffer();
				if (media != null && media.getElapsetime() != null)
					sTime.append(Utils.formatLength(Long.parseLong(media
							.getElapsetime())));
				else
					sTime.append("0 min");
				sTime.append(!TextUtils.isEmpty(currVod.getGenres()) ? " - "
						+ currVod.getGenres() : "");
				imageLoader.displayImage(currVod.getPoster(), imgPoster,
						options);
				// The toggle follows the local favourites table, which onSuccess updates after
				// each confirmed add or delete.
				if (sqlUtils.isFavorite(currVod.getId()))
					btnFavourite.setChecked(true);
				else
					btnFavourite.setChecked(false);

				if (header != null) {
					((TextView) header.findViewById(R.id.tvSeriesName))
							.setText(currVod.getName());
				}

				// Episodes are loaded only when the network is up; offline, the header is filled
				// but the list and buttons are left as they were.
				if (ConnectivityTools.isNetworkAvailable(getActivity())) {
					btnWatch.setEnabled(false);
					imgPoster.setEnabled(false);
					btnSubscribe.setEnabled(false);
					// Episodes cached by an earlier onSuccess for this series are used without a
					// request; that path still reaches subscribeVod through showListofEpisodes.
					ArrayList<Vod> arrEpisodes = sqlUtils
							.getEpisodesFromCategory(currVod.getId());
					if (arrEpisodes != null && arrEpisodes.size() > 0) {
						Log.d(TAG, "showDetailsView() showListofEpisodes = "
								+ arrEpisodes.size());
						episode_request = -1;
						showListofEpisodes(arrEpisodes);
					} else {
						Log.d(TAG,
								"showDetailsView() addRequest = episode_request = "
										+ episode_request);
						// The reply arrives in onSuccess and is matched against this id.
						episode_request = manager.addRequest(MozaicRequestBuilder
								.getListOfEpisodes(currVod.getId()),
								RequestMethod.POST, getActivity(),
								"SitcomList");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		// A null response or an id that matches none of the stored request ids is ignored; any
		// exception while parsing or updating views is caught below.
		if (response != null) {
			try {
				if (id == episode_request) {
					Log.d(TAG, "onSuccess() episode_request Response"
							+ response);
					VodHandler vodParser = new VodHandler();
					vodParser.parse(new StringReader(response));
					ArrayList<Vod> arrEpisodes = vodParser
							.getVods();
					if (arrEpisodes.size() > 0)
						Log.d(TAG, "onSuccess() episode_request vod="
								+ arrEpisodes.get(0).getId()
								+ "mediafiles.size="
								+ arrEpisodes.get(0).getMediaFiles().size());
					// The list is shown only when the parser's ret code is an empty string; a ret
					// code of "-2" instead ends the session.
					if (arrEpisodes != null && vodParser.getCount() >= 0
							&& vodParser.getRetcode().equals("")) {
						showListofEpisodes(arrEpisodes);
						try {
							// Cached under the id of the series now at curIndex, so the next
							// showDetailsView for that series reads it from the database.
							sqlUtils.insertEpisode(arrEpisodes, arrVods.get(curIndex).getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (vodParser != null
							&& vodParser.getRetcode().equals("-2")) {
						// Ret code "-2" is handled the same way in every branch: a
						// "BEFORE_LOGIN_EXIT" broadcast, InitialActivity started with CLEAR_TOP,
						// and this activity finished.
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);
						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					}
				} else if (id == vod_authantication) {
					Log.e(TAG, "[Response]" + response);
					ProductHandler productParser = new ProductHandler();
					productParser.parse(new StringReader(response));
					String ret_code = productParser.getRetCode();
					if (!TextUtils.isEmpty(ret_code)) {
						// An anonymous profile is treated as subscribed here, so such a user sees
						// Watch and is then sent to the login screen by onClick.
						if (ret_code.equals("0") || Profile.getCurrent().isAnonymous()) {
							setSubscribed(true);
							isSubscribed = true;
							btnWatch.setVisibility(View.VISIBLE);
							btnSubscribe.setVisibility(View.GONE);
							btnWatchEpisode.setText(getString(R.string.watch_episoe));
							btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(getResources()
									.getDrawable(R.drawable.arrow_play), null, null, null);
						} else {
							if (ret_code.equals("-2")) {
								Intent intent = new Intent("BEFORE_LOGIN_EXIT");
								getActivity().sendBroadcast(intent);
								startActivity(new Intent(getActivity(),
										InitialActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								getActivity().finish();
							} else if (!ret_code.equals("117571586") && !Profile.getCurrent().isAnonymous()) {

								Toast.makeText(
										getActivity(),
										!TextUtils.isEmpty(productParser.getRetMessage()) ? productParser.getRetMessage() : "Internal server error",
										Toast.LENGTH_SHORT).show();
							} else {
								// Reached for that fixed code: the controls are enabled so
								// Subscribe can be tapped, while isSubscribed stays false and the
								// episode button becomes a subscribe button.
								setSubscribed(true);
								isSubscribed = false;
								btnWatch.setVisibility(View.GONE);
								btnSubscribe.setVisibility(View.VISIBLE);
								btnWatchEpisode.setText(getString(R.string.subscribe));
								btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(getResources()
										.getDrawable(R.drawable.add), null, null, null);
								if (arrProducts != null && arrProducts.size() > 0) {
									arrProducts.clear();
								}
								// The old list is cleared before the parser's list replaces it;
								// filter_products is then rebuilt from it.
								arrProducts = productParser.getProductData();
								if (filter_products != null
										&& filter_products.size() > 0) {
									filter_products.clear();
								} else {
									filter_products = new ArrayList<>();
								}
								// Keeps only the products whose id is "1980" or "1979", in the
								// order the parser returned them.
								for (Product product : arrProducts) {
									if (product.getProductid().equals("1980")
											|| product.getProductid().equals(
													"1979")) {
										filter_products.add(product);
									}
								}
							}
						}
					}
				} else if (id == mAddFavoriteReqId) {
					FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
					mFavoriteBookmarkHandler.parse(new StringReader(response));
					if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
							&& mFavoriteBookmarkHandler.getRetCode().equals(
									"0")) {
						// A confirmed add is written to the local favourites table, which
						// showDetailsView reads to set the toggle.
						ArrayList<Favorite> favList = new ArrayList<>();
						Favorite favorite = new Favorite();
						favorite.setId(mAddFavoriteVodId);
						favList.add(favorite);
						sqlUtils.addToFavorites(favList);
					} else if (mFavoriteBookmarkHandler.getRetCode().equals(
							"-2")) {
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);
						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else {
						// Any other failure unchecks the toggle, undoing the flip the user made
						// before the request.
						btnFavourite.setChecked(false);
					}
				} else if (id == mDeleteFavoriteReqId) {
					FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
					mFavoriteBookmarkHandler.parse(new StringReader(response));
					if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
							&& mFavoriteBookmarkHandler.getRetCode().equals(
									"0")) {
						sqlUtils.removeFromFavorites(mDeleteFavoriteVodId);
					} else if (mFavoriteBookmarkHandler.getRetCode().equals(
							"-2")) {
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);
						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else {
						// A failed delete checks the toggle again, the mirror of the add case.
						btnFavourite.setChecked(true);
					}
				} else if (id == mParentalAuthId) {
					Log.d(TAG, "Response= " + response);
					CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
					mPasswordHandler.parse(new StringReader(response));
					// The PIN check reply uses a numeric ret code: 0 plays, -2 ends the session, 1
					// reports a wrong PIN, and any other value does nothing.
					if (mPasswordHandler.getRetCode() == 0) {
						if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
							final Intent mIntent = new Intent(getActivity(),
									LgyPlayerActivity.class);
							// Same extras as the direct play paths in onClick, so the player gets
							// the same data with or without the PIN check.
							if (isEpisodeRequested) {
								mIntent.putExtra("episode", mCurrentVod);
								mIntent.putExtra("fatVodId", arrVods
										.get(curIndex).getId());
							} else {
								mIntent.putExtra("episodes", mArrEpisodes);
								mIntent.putExtra("fatVodId", arrVods
										.get(curIndex).getId());
							}
							getActivity().startActivity(mIntent);
						} else {
							Toast.makeText(getActivity(),
									"No episodes available to play",
									Toast.LENGTH_SHORT).show();
						}
					} else if (String.valueOf(mPasswordHandler.getRetCode())
							.equals("-2")) {
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);
						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else if (mPasswordHandler.getRetCode() == 1) {
						Toast.makeText(getActivity(), R.string.invalid_pin,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(int id, String message) {
		// Errors for other request ids, including the episode and PIN requests, are only logged.
		Log.e(TAG, "onError() message=" + message);
		if (id == vod_authantication) {
			// A failed authorization leaves an empty product list and enables the controls, so the
			// subscription screen can still be opened.
			filter_products = new ArrayList<Product>();
			setSubscribed(true);
		} else if (id == mAddFavoriteReqId) {
			btnFavourite.setChecked(false);
		} else if (id == mDeleteFavoriteReqId) {
			btnFavourite.setChecked(true);
		}
	}

	/**
	 * Fills the episode detail pane; returns early if the activity is gone, because the string and
	 * view calls need it.
	 */
	private void showEpisodeDetailsView(Vod vod, int position) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (vod != null && !TextUtils.isEmpty(vod.getId())) {
			mCurrentVod = vod;
			// position is the list position including the header row, so it reads 1 for the first
			// episode.
			tvEpisodeName.setText(getActivity().getString(R.string.Episodes, position, vod.getName()));
			if (vod.getMediaFiles() != null && vod.getMediaFiles().size() > 0) {
				// Duration comes from the first media file's elapsed time, parsed as a long; a
				// missing list, media or time shows "0 min".
				Media media = vod.getMediaFiles().get(0);
				if (media != null && media.getElapsetime() != null) {
					String time = Utils.formatLength(Long.parseLong(media
							.getElapsetime()));
					tvEpisodeDuration.setText(time);
					tvDuration.setText("Duration: " + time);
				} else {
					tvEpisodeDuration.setText("0 min");
					tvDuration.setText("Duration : 0 min");
				}
			} else {
				tvEpisodeDuration.setText("0 min");
				tvDuration.setText("Duration : 0 min");
			}

			tvDesc.setText(vod.getIntroduce());
			tvGenere.setText("Genre : " + vod.getGenres());
		} else {
			tvEpisodeName.setText("");
			tvEpisodeDuration.setText("0 min");
			tvDuration.setText("Duration : 0 min");
			tvDesc.setText("");
			tvGenere.setText("Genre : ");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWatch) {
			if (Profile.getCurrent().isAnonymous()){
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			}else {
				// The series at curIndex is used for the rating check, while the whole episode
				// list is what gets played.
				Vod vod = arrVods.get(curIndex);
				if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
					// Rating ids at or above the stored limit need the PIN: with a limit of 3,
					// rating 4 opens the dialog and rating 2 plays at once; with no rating id the
					// NR ordinal is used, so NR content always meets the default limit.
					int accessLimit = prefsManager.getPrefs().getInt(
							"parental_access",
							ParantalControlActivity.ParentalControl.NR.ordinal());
					int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
					if (!TextUtils.isEmpty(vod.getRatingid())) {
						videoRatingId = Integer.parseInt(vod.getRatingid());
					}
					Log.d(TAG, "onClick() btnWatch videoRatingId= "
							+ videoRatingId + " accessLimit= " + accessLimit);
					if (videoRatingId >= accessLimit) {
						isEpisodeRequested = false;
						showGetParentialAccessPinDialog();
					} else {
						final Intent mIntent = new Intent(getActivity(),
								LgyPlayerActivity.class);
						mIntent.putExtra("episodes", mArrEpisodes);
						mIntent.putExtra("fatVodId", arrVods.get(curIndex)
								.getId());
						getActivity().startActivity(mIntent);
					}
				} else {
					Toast.makeText(getActivity(),
							"No episodes available to play", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (v.getId() == R.id.btnSubscribe) {
			// Large screens open the subscription as its own activity; smaller ones push a
			// fragment, only when the host is MainActivity.
			if (getResources().getBoolean(R.bool.isLarge)) {
				Intent mIntent = new Intent(getActivity(),
						SubscriptionActivity.class);
				mIntent.putExtra("index", curIndex);

				// filter_products is only filled by a not-subscribed authorization response.
				// Before that response it is null, and it is passed as it is, as on small screens.
				Log.d(TAG, "onClick() filter_prod.size=" + (filter_products != null ? filter_products.size() : 0));
				mIntent.putExtra("products", filter_products);
				startActivity(mIntent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("products", filter_products);
				SubscriptionFragment subscriptionFragment = new SubscriptionFragment(
						curIndex);
				subscriptionFragment.setArguments(bundle);
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).addFragment(subscriptionFragment,
							true);
				}
			}
		} else if (v.getId() == R.id.btnWatchEpisode) {
			if (Profile.getCurrent().isAnonymous()){
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			}else {
				// Not subscribed: the episode button goes to the Subscribe flow instead of
				// playing.
				if (!isSubscribed) {
					btnSubscribe.performClick();
				} else {
					if (arrVods != null && arrVods.size() > 0
							&& mCurrentVod != null) {
						int accessLimit = prefsManager.getPrefs().getInt(
								"parental_access",
								ParantalControlActivity.ParentalControl.NR.ordinal());
						int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
						// Here the selected episode's own rating is checked, not the series rating
						// used by btnWatch.
						if (!TextUtils.isEmpty(mCurrentVod.getRatingid())) {
							videoRatingId = Integer.parseInt(mCurrentVod
									.getRatingid());
						}
						Log.d(TAG, "onClick() btnWatchEpisode videoRatingId= "
								+ videoRatingId + " accessLimit= " + accessLimit);
						if (videoRatingId >= accessLimit) {
							isEpisodeRequested = true;
							showGetParentialAccessPinDialog();
						} else {
							final Intent mIntent = new Intent(getActivity(),
									LgyPlayerActivity.class);
							mIntent.putExtra("episode", mCurrentVod);
							mIntent.putExtra("fatVodId", arrVods.get(curIndex)
									.getId());
							getActivity().startActivity(mIntent);
						}
					} else {
						Toast.makeText(getActivity(),
								"No episode available to play",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}  else if (v.getId() == R.id.arrow_next) {
			// The arrows reuse the swipe logic: next is a left swipe and previous a right swipe.
			new swipeInterface().onLeft();
		} else if (v.getId() == R.id.arrow_prev) {
			new swipeInterface().onRight();
		}
	}

	/**
	 * On destroy the network listener and the broadcast receiver are removed
	 */
	@Override
	public void onDestroy() {
		if (manager != null) {
			// Removing the listener stops replies from reaching this fragment once it is
			// destroyed.
			manager.removeListeners(this);
		}
		if (getActivity() != null) {
			getActivity().unregisterReceiver(mSubscribeBroadcastReceiver);
		}
		if (v != null) {
			v.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}

	/**
	 * Moves curIndex through arrVods in a ring and then either redraws here or asks the parent to
	 * show the chosen series.
	 */
	public class swipeInterface implements Utils.swipeDetection {
		@Override
		public void onLeft() {
			// Wraps at the end: with 4 series, index 3 goes to 0.
			if (curIndex < arrVods.size() - 1) {
				curIndex = curIndex + 1;
			} else {
				curIndex = 0;
			}

			// With isTouchable false the parent fragment must be a TopSliderFragment, since the
			// cast is unchecked; curIndex changes but this fragment is not redrawn.
			if (!isTouchable) {
				((TopSliderFragment) getParentFragment())
						.showDetails(arrVods.get(curIndex));
			} else {
				showDetailsView(curIndex);
			}
		}

		@Override
		public void onRight() {
			if (curIndex > 0) {
				curIndex = curIndex - 1;
			} else {
				// Wraps at the start: with 4 series, index 0 goes to 3.
				curIndex = arrVods.size() - 1;
			}

			if (!isTouchable) {
				((TopSliderFragment) getParentFragment())
						.showDetails(arrVods.get(curIndex));
			} else {
				showDetailsView(curIndex);
			}
		}
	}

	BroadcastReceiver mSubscribeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("subscribed")) {
				Log.d(TAG, "BroadcastReceiver() Broadcast called");
				// Redrawing the current series runs showListofEpisodes again and so a new
				// authorization request, which picks up the new subscription state.
				showDetailsView(curIndex);
			}
		}
	};

	/**
	 * Subscribe the Vod
	 * 
	 * @param index_vod
	 */
	private void subscribeVod(int index_vod) {
		// Nothing happens offline; the controls keep whatever state they had.
		if (ConnectivityTools.isNetworkAvailable(getActivity())) {
			if (arrProducts != null && arrProducts.size() > 0) {
				arrProducts.clear();
			}
			// Outside the allowed countries a message is shown and no request is made, so the
			// controls stay disabled from showDetailsView.
			if (Profile.getCurrent().isFromAllowedCountry()) {
				// Controls are disabled until the reply or error arrives in onSuccess or onError.
				setSubscribed(false);
				isSubscribed = false;
				vod_authantication = manager.addRequest(
						MozaicRequestBuilder.callVODAuthorization("2012",
								arrVods.get(index_vod)), RequestMethod.POST,
						getActivity(), "Authorization");
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.Content_not_available),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Enable/Disable the views
	 * 
	 * @param isSubscribed
	 */
	private void setSubscribed(boolean isSubscribed) {
		// Only the enabled state of the four controls changes; isSubscribed is kept separately,
		// and the not-subscribed reply also passes true so Subscribe can be tapped.
		btnSubscribe.setEnabled(isSubscribed);
		btnWatch.setEnabled(isSubscribed);
		imgPoster.setEnabled(isSubscribed);
		btnWatchEpisode.setEnabled(isSubscribed);
	}

	/**
	 * Send request for favorite add/delete
	 */
	private void favoriteManagement() {
		if (Profile.getCurrent().isAnonymous()){
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}else {
			if (ConnectivityTools.isNetworkAvailable(getActivity())) {
				// The checked state is the new one after the user's tap: checked means add,
				// unchecked means delete.
				if (btnFavourite.isChecked()) {
					// The series id is kept with the request id so the reply updates the database
					// for this series.
					mAddFavoriteVodId = arrVods.get(curIndex).getId();
					mAddFavoriteReqId = manager.addRequest(MozaicRequestBuilder
							.addFavouriteRequest(arrVods.get(curIndex).getId()), RequestMethod.POST,
							getActivity(), "FavoriteManagement");
				} else {
					mDeleteFavoriteVodId = arrVods.get(curIndex).getId();
					mDeleteFavoriteReqId = manager.addRequest(MozaicRequestBuilder
							.getClearFavouriteRequest(arrVods.get(curIndex).getId()), RequestMethod.POST,
							getActivity(), "FavoriteManagement");
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.nointerent), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the episode list and selects the requested or the first episode
	 * 
	 * @param arrEpisodes
	 */
	private void showListofEpisodes(ArrayList<Vod> arrEpisodes) {
		Log.d(TAG, "showListofEpisodes() Size of episodes="
				+ arrEpisodes.size());
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// An existing list is refilled in place; otherwise the given list itself becomes
		// mArrEpisodes.
		if (mArrEpisodes != null) {
			mArrEpisodes.clear();
			mArrEpisodes.addAll(arrEpisodes);
		} else {
			mArrEpisodes = arrEpisodes;
		}
		lstEpisodes.clearChoices();
		// A new adapter is set each time; the header added in onCreateView stays at position 0.
		adapter = new VodEpisodesAdpater(getActivity(),
				arrEpisodes);
		lstEpisodes.setAdapter(adapter);

		if (arrEpisodes.size() > 0) {
			scroll_detail.setVisibility(View.VISIBLE);
		} else {
			scroll_detail.setVisibility(View.GONE);
		}
		lstEpisodes.setVisibility(View.VISIBLE);
		// Every episode list shown, from cache or from the server, is followed by an authorization
		// request for the series at curIndex.
		subscribeVod(curIndex);
		Log.e(TAG, "showListofEpisodes() 3");
		if (header != null) {
			Log.e(TAG, "showListofEpisodes() 4");
			((TextView) header.findViewById(R.id.tvTotalEpisode))
					.setText(arrEpisodes.size() > 0 ? getString(
							R.string.total_episondes, mArrEpisodes.size()) : "");
		}
		Log.e(TAG, "showListofEpisodes() 5");
		// With an "episodeid" argument, the matching episode is clicked 200 ms later at its index
		// plus one for the header: an episode at index 2 is clicked at position 3.
		if (getArguments() != null && getArguments().containsKey("episodeid")) {
			Log.e(TAG, "showListofEpisodes() 6");
			for (int i = 0; i < arrEpisodes.size(); i++) {
				Log.e(TAG, "7 = " + i);
				if (arrEpisodes.get(i).getId()
						.equals(getArguments().getString("episodeid"))) {
					Log.e(TAG,
							"Episode id in bundle"
									+ getArguments().getString("episodeid"));
					Log.e(TAG, "position in bundle" + i);
					final int position = i + 1;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG, "8 = " + position);
							lstEpisodes.performItemClick(lstEpisodes.getAdapter()
									.getView(position, null, null), position,
									lstEpisodes.getAdapter().getItemId(position));
						}
					}, 200);
					// Only the first matching episode is clicked; if none matches, none is
					// selected.
					break;
				}
			}
		} else {
			Log.e(TAG, "showListofEpisodes() 9");
			if (arrEpisodes != null && arrEpisodes.size() > 0) {
				Log.e(TAG, "showListofEpisodes() 10");
				// Position 1 is the first episode after the header, which shows its details
				// through the item click listener.
				lstEpisodes.performItemClick(lstEpisodes, 1, lstEpisodes
						.getAdapter().getItemId(0));
			} else {
				showEpisodeDetailsView(new Vod(), 1);
			}
		}
		Log.e(TAG, "showListofEpisodes() 11");
	}

	/**
	 * Show dialog box to enter password for parental control
	 */
	private void showGetParentialAccessPinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View inflatedView = getActivity().getLayoutInflater().inflate(
				R.layout.get_parential_pin_popup, null);
		EditText mEditText = (EditText) inflatedView
				.findViewById(R.id.pincodeText);
		mEditText.requestFocus();
		builder.setView(inflatedView).setTitle(R.string.enter_pin_title)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EditText pincodeText;
								pincodeText = (EditText) inflatedView
										.findViewById(R.id.pincodeText);
								KeyboardUtils.hideKeyboard(pincodeText);
								dialog.dismiss();
								// The dialog is closed first; a blank PIN shows an error toast and
								// sends no request.
								if (pincodeText.getText().toString().trim()
										.length() == 0) {
									Toast.makeText(getActivity(),
											R.string.invalid_pin,
											Toast.LENGTH_SHORT).show();
									return;
								}
								varifyParentialAccess(pincodeText.getText()
										.toString().trim());
							}
						}).setNegativeButton(android.R.string.cancel, null);
		AlertDialog mDialog = builder.create();
		// The soft keyboard is asked to show as soon as the dialog opens, for the focused PIN
		// field.
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();
	}

	/**
	 * Sends the entered pin to the server for the parental control check
	 * 
	 * @param password
	 */
	private void varifyParentialAccess(final String password) {
		// The reply arrives in onSuccess under mParentalAuthId, and isEpisodeRequested, set before
		// the dialog opened, decides what gets played.
		mParentalAuthId = manager.addRequest(
				MozaicRequestBuilder
						.checkPassword(password, 2),
				RequestMethod.POST, getActivity(),
				"CheckPassword");
	}
}
