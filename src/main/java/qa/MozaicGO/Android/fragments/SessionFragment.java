/*
 * Shows the detail screen for one series taken from a list passed in the arguments, moving between
 * series by swipe. For that series it loads its seasons from the local database and builds a
 * season picker. For the chosen season it loads episodes from the local cache or the network, then
 * asks the server for authorization to choose between the Watch and Subscribe controls. Each
 * network reply arrives through onSuccess or onError and is matched against request ids kept in
 * fields. Playback is gated by a parental rating check that may need a server-verified PIN. The
 * lifecycle order matters: onActivityCreated creates the swipe detector that the touch listeners
 * use, and onResume starts the season load.
 */
package qa.MozaicGO.Android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Every request this fragment sends reports back through onSuccess and onError with its id. Each
 * callback compares that id against the request-id fields and ignores any id that matches none of
 * them.
 */
public class SessionFragment extends Fragment implements Requestlistener, OnClickListener  {

	private static final String Tag = SessionFragment.class.getSimpleName();
	/**
	 * Switches on the full-response logging for episode replies in onSuccess.
	 */
	private static final boolean D = true;
	private View v;
	private TextView tvName, tvTime,tvEpisodeName,tvEpisodeDuration,tvDesc,tvGenere,tvDuration;
	private TextView tvTitleName;
	private ImageView imgPoster;
	private ToggleButton btnFavourite;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Button btnWatch,btnSubscribe,btnWatchEpisode,btnSessions;
	private NetworManager manager;
	private ListView lstEpisodes;
	private VodEpisodesAdpater adapter;
	private ArrayList<Vod> arrVods;
	private ArrayList<Vod> arrSessions;
	private SwipeDetector swipeDetector;
	/**
	 * Id of the pending episode-list request. It is reset to -1 whenever the episodes are served
	 * from the local cache instead.
	 */
	private int episode_request = -1;
	private SQLUtils sqlUtils = null;
	private ScrollView scrMain = null;
	/**
	 * Position of the shown series in arrVods. The swipe handlers move it and wrap it around at
	 * both ends.
	 */
	private int curIndex = 0;
	/**
	 * Position in arrSessions of the selected season. Favorites, authorization, subscription and
	 * playback all act on this season.
	 */
	private int sessionIndex = 0;
	private View header = null;
	private LinearLayout lnrDetails;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Button imgReturn;
	/**
	 * Id of the authorization request sent by subscribeVod. Its reply decides whether Watch or
	 * Subscribe is shown.
	 */
	private int vod_authantication = -1;
	private Animation myAnimation = null;
	private QuickAction listQuickAction = null;
	/**
	 * Passed to MainActivity.chengeActivityBackground in onActivityCreated.
	 */
	private String vodtype = "";
	private ArrayList<Product> arrProducts;
	/**
	 * Products kept from the last authorization reply and handed to the subscription screen. Only
	 * the two product ids matched in onSuccess are kept.
	 */
	private ArrayList<Product> filter_products = null;
	private CryptoManager prefsManager;

	/**
	 * The vod ids are captured when each request is sent. onSuccess then updates local favorites
	 * for that season even if the selection has changed since.
	 */
	private int mAddFavoriteReqId = -1, mDeleteFavoriteReqId = -1;
	private String mAddFavoriteVodId = null, mDeleteFavoriteVodId = null;
	private int mParentalAuthId = -1;
	/**
	 * Episodes of the selected season. The first load keeps the passed list itself; later loads
	 * refill that same list in place.
	 */
	private ArrayList<Vod> mArrEpisodes;
	/**
	 * Episode whose detail panel was opened last. Watch Episode acts on it.
	 */
	private Vod mCurrentVod = null;
	private boolean isSubscribed = false;
	/**
	 * Records which button asked for the PIN. The parental reply in onSuccess uses it to play
	 * either one episode or the whole list.
	 */
	private boolean isEpisodeRequested = false;

	public static final String TAG_SESSION_INDEX = "sIndex";

	/**
	 * Comes from the "intercept" argument. When false, swipes hand the next series to the parent
	 * TopSliderFragment instead of reloading seasons here.
	 */
	private boolean isTouchable = true;

	/**
	 * Reads the initial state from the arguments. A saved state bundle later overrides the same
	 * keys in onActivityCreated.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
			if (getArguments().containsKey("intercept")) {
				isTouchable = getArguments().getBoolean("intercept");
			}

		}
		myAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.textanim);
		this.manager = NetworManager.getInstance();
		// Registers before any request is sent, so no reply is missed. onDestroy removes the
		// registration.
		this.manager.addListener(this);
		sqlUtils = SQLUtils.getInstance();
		prefsManager = CryptoManager.getInstance(getActivity());
		imageLoader = ImageLoader.getInstance();
		// The same no-image drawable is shown while loading, for an empty URI and on failure.
		// Loaded posters are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
		slideLeftIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_right_in);
		slideLeftOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_right_out);
	}

	/**
	 * Stores the keys that onActivityCreated reads back after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idx", curIndex);
		outState.putSerializable("vods", arrVods);
		outState.putString("type", vodtype);
		outState.putBoolean("intercept", isTouchable);
	}

	/**
	 * Builds the views and wires the listeners. Data is filled in later by filSessions and
	 * showDetailsView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.series_detail, container, false);
		tvName = (TextView) v.findViewById(R.id.movies_name);
		tvTime = (TextView) v.findViewById(R.id.txtTime);
		imgPoster = (ImageView) v.findViewById(R.id.img_vod);
		// A poster tap goes to Watch or to Subscribe, depending on the last authorization result
		// kept in isSubscribed.
		imgPoster.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSubscribed) {
					btnWatch.performClick();
				} else {
					btnSubscribe.performClick();
				}
			}
		});
		btnFavourite = (ToggleButton) v.findViewById(R.id.btnFavourite);
		scrMain = (ScrollView) v.findViewById(R.id.scrMain);
		lnrDetails = (LinearLayout) v.findViewById(R.id.lnrDetails);
		lstEpisodes = (ListView) v.findViewById(R.id.lstSeries);
		tvEpisodeName =(TextView)v.findViewById(R.id.tvEpisodeName);
		tvEpisodeDuration =(TextView)v.findViewById(R.id.tvEpisodeTime);
		tvDesc =(TextView)v.findViewById(R.id.tvDesc);
		tvGenere =(TextView)v.findViewById(R.id.tvGenere);
		tvDuration =(TextView)v.findViewById(R.id.tvDuration);
		imgReturn = (Button)v.findViewById(R.id.imgReturn);
		tvTitleName = (TextView)v.findViewById(R.id.tvTitleName);
		lstEpisodes.setVisibility(View.VISIBLE);
		lnrDetails.setVisibility(View.GONE);
		// The season button and series name sit in a list header, so they scroll with the
		// episodes. Because of the header, episode rows start at list position 1.
		header = getActivity().getLayoutInflater().inflate(
				R.layout.session_header, null);
		btnSessions = (Button) header.findViewById(R.id.btnSession);

		// The header is added before setAdapter, as older platform versions require.
		lstEpisodes.addHeaderView(header);
		lstEpisodes.setVisibility(View.VISIBLE);
		lnrDetails.setVisibility(View.GONE);
		// Starts with an empty adapter. showListofEpisodes replaces it once episodes arrive.
		adapter = new VodEpisodesAdpater(getActivity(),new ArrayList<Vod>());
		lstEpisodes.setAdapter(adapter);
		lstEpisodes.setVisibility(View.VISIBLE);
		btnWatch = (Button) v.findViewById(R.id.btnWatch);
		btnSubscribe = (Button)v.findViewById(R.id.btnSubscribe);
		btnWatchEpisode = (Button)v.findViewById(R.id.btnWatchEpisode);
		btnWatchEpisode.setOnClickListener(this);
		btnWatch.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		btnSessions.setOnClickListener(this);
		imgReturn.setOnClickListener(this);
		// Every event goes to swipeDetector, which only exists after onActivityCreated. The event
		// is also handed to the list itself and then consumed, so scrolling and item clicks still
		// work inside the ScrollView.
		lstEpisodes.setOnTouchListener(new OnTouchListener() {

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

				v.onTouchEvent(event);
				return true;
			}
		});
		
		// Does the reverse of the list: the parent may intercept on down and is blocked on up.
		// Events still reach the swipe detector and the panel.
		lnrDetails.setOnTouchListener(new OnTouchListener() {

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

				v.onTouchEvent(event);
				return true;
			}
		});
		// position counts the header row. A header click yields a null item, which
		// showEpisodeDetailsView ignores. Taps that ended a swipe are dropped.
		lstEpisodes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				Log.e(Tag, ""+position);
				if (!swipeDetector.swipeDetected()) {
					Vod vodDetails = (Vod) parent.getAdapter().getItem(position);
					showEpisodeDetailsView(vodDetails,position);
				}
			}
		});
		// A ToggleButton has already flipped its checked state when this runs. favoriteManagement
		// therefore reads the new state: checked means add, unchecked means remove.
		btnFavourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Profile.getCurrent().isAnonymous()) {
					MozaicGOApplication.getInstance().showLoginScreen(
							getActivity());
				} else {
					favoriteManagement();
				}
			}
		});
		

		// Applies the shared typeface, with italics for the time, genre and duration lines.
		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(tvName);
		mTypefaceUtils.applyTypeface(tvTime);
		mTypefaceUtils.applyTypeface((Button)v.findViewById(R.id.btnWatch));
		mTypefaceUtils.applyTypeface((Button)v.findViewById(R.id.btnSubscribe));
		mTypefaceUtils.applyTypeface(tvTitleName);
		mTypefaceUtils.applyTypeface(tvEpisodeName);
		mTypefaceUtils.applyTypeface((TextView)v.findViewById(R.id.tvEpisodeTime),Typeface.ITALIC);
		mTypefaceUtils.applyTypeface(btnWatchEpisode);
		mTypefaceUtils.applyTypeface(tvDesc);
		mTypefaceUtils.applyTypeface(tvGenere,Typeface.ITALIC);
		mTypefaceUtils.applyTypeface(tvDuration,Typeface.ITALIC);
		mTypefaceUtils.applyTypeface(btnSessions);
		mTypefaceUtils.applyTypeface((TextView)header.findViewById(R.id.tvSeriesName));
		mTypefaceUtils.applyTypeface(imgReturn);
		return v;
	}

	/**
	 * Values saved by onSaveInstanceState take precedence over the arguments read in onCreate.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("idx")) {
				curIndex = savedInstanceState.getInt("idx");
			}
			if (savedInstanceState.containsKey("vods")) {
				arrVods = (ArrayList<Vod>) savedInstanceState
						.getSerializable("vods");
			}
			if (savedInstanceState.containsKey("type")) {
				vodtype = savedInstanceState.getString("type");
			}
			if (savedInstanceState.containsKey(TAG_SESSION_INDEX)) {
				sessionIndex = savedInstanceState
						.getInt(TAG_SESSION_INDEX);
			}
			if (savedInstanceState.containsKey("intercept")) {
				isTouchable = savedInstanceState.getBoolean("intercept");
			}
		}
		MainActivity.chengeActivityBackground(vodtype);

		// The one detector created here serves the scroll view, the episode list and the details
		// panel. Its callbacks are in swipeInterface.
		try {
			swipeDetector = new SwipeDetector(new swipeInterface());
			scrMain.setOnTouchListener(swipeDetector);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the seasons each time the fragment resumes, but only when the current series has a
	 * category id. Views and the swipe detector already exist by this point.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(arrVods != null && !TextUtils.isEmpty(arrVods.get(curIndex).getCatid())){
			filSessions(arrVods.get(curIndex).getCatid());
		}
	}
	private void showDetailsView(int index) {
		showDetailsView(index, false);
	}

	/**
	 * Does nothing when the activity is gone or the index is outside arrSessions. For example,
	 * with 3 seasons, index 3 changes nothing. Otherwise it fills the texts, poster and favorite
	 * state for that season and then loads its episodes.
	 */
	private void showDetailsView(int index, boolean force) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			try {
				if (arrSessions != null && arrSessions.size() > 0 && index >= 0
						&& index <= arrSessions.size() - 1) {
					sessionIndex = index;
					tvName.startAnimation(myAnimation);
					tvTime.startAnimation(myAnimation);
					Vod currVod = arrSessions.get(index);
					tvName.setText(currVod.getName());
					tvTitleName.setText(currVod.getName());
					StringBuffer sTime = new StringBuffer();
					sTime.append((!TextUtils.isEmpty(currVod.getGenres()) ? currVod
							.getGenres() : "") );
					tvTime.setText(sTime.toString());
					imageLoader.displayImage(currVod.getPoster(), imgPoster,
							options);
					// The favorite toggle reflects the local database, not the server.
					if (sqlUtils.isFavorite(currVod.getId())) {
						btnFavourite.setChecked(true);
					} else {
						btnFavourite.setChecked(false);
					}
					if (header != null) {
						((TextView) header.findViewById(R.id.tvSeriesName))
								.setText(currVod.getName());
					}
					// When offline, no episodes are loaded, so no authorization request follows
					// either.
					if (ConnectivityTools.isNetworkAvailable(getActivity())) {
						ArrayList<Vod> arrEpisodes = sqlUtils
								.getEpisodesFromCategory(currVod.getId());
						// Cached episodes skip the network and go straight to showListofEpisodes,
						// which also starts authorization.
						if (arrEpisodes != null && arrEpisodes.size() > 0) {
							episode_request = -1;
							showListofEpisodes(arrEpisodes);
						} else {
							// The reply is handled in onSuccess under episode_request.
							episode_request = manager.addRequest(
									MozaicRequestBuilder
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
	}

	/**
	 * Replies that arrive after the activity is finishing, or with a null body, are ignored.
	 */
	@Override
	public void onSuccess(int id, String response) {

		if (getActivity() != null && !getActivity().isFinishing()
				&& response != null) {

			// The episode list is accepted only when the vod list is non-null, the count is not
			// negative and the return code is empty. The episodes are then shown and cached under
			// the current season's id for later showDetailsView calls.
			if (id == episode_request) {
				if (D)
					Log.e(Tag, "Response" + response);
				VodHandler vodParser = new VodHandler();
				vodParser.parse(new StringReader(response));
				// This local list holds the parsed episodes and hides the series field of the same
				// name.
				ArrayList<Vod> arrVods = vodParser.getVods();
				if (arrVods != null && vodParser.getCount() >= 0
						&& vodParser.getRetcode().equals("")) {
					if (D)
						Log.e(Tag, "Size of episodes" + arrVods.size());
					
					showListofEpisodes(arrVods);

					try {
						sqlUtils.insertEpisode(arrVods,
								arrSessions.get(sessionIndex).getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}  else if (vodParser != null
						&& vodParser.getRetcode().equals("-2")) {

					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);

					startActivity(new Intent(getActivity(),
							InitialActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();

				}
			} else if (id == vod_authantication) {
				Log.e(Tag, "[Response]" + response);

				ProductHandler productParser = new ProductHandler();

				productParser.parse(new StringReader(response));

				String ret_code = productParser.getRetCode();

				if (!TextUtils.isEmpty(ret_code)) {
					if (ret_code.equals("0")
							|| Profile.getCurrent().isAnonymous()) {
						setSubscribed(true);
						isSubscribed = true;
						btnWatch.setVisibility(View.VISIBLE);
						btnSubscribe.setVisibility(View.GONE);
						btnWatchEpisode.setText(getString(R.string.watch_episoe));
						btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.arrow_play),
								null, null, null);

					} else {
						if (ret_code.equals("-2")) {

							Intent intent = new Intent("BEFORE_LOGIN_EXIT");
							getActivity().sendBroadcast(intent);

							startActivity(new Intent(getActivity(),
									InitialActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							getActivity().finish();
						} else if (ret_code.equals("117571586")
								|| Profile.getCurrent().isAnonymous()) {
							setSubscribed(true);
							isSubscribed = false;
							btnWatch.setVisibility(View.GONE);
							btnWatchEpisode.setText(getString(R.string.subscribe));
							btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.add),
									null, null, null);
							btnSubscribe.setVisibility(View.VISIBLE);
							if (arrProducts != null && arrProducts.size() > 0) {
								arrProducts.clear();
							}
							// The previous list is cleared before it is replaced by the parser's
							// product list.
							arrProducts = productParser.getProductData();

							// Reuses the earlier filter list when it has items, otherwise creates
							// a new one. It is then filled only with products whose id matches one
							// of the two listed values.
							if (filter_products != null
									&& filter_products.size() > 0) {
								filter_products.clear();
							} else {
								filter_products = new ArrayList<Product>();
							}

							for (Product product : arrProducts) {
								if (product.getProductid().equals("1980")
										|| product.getProductid().equals("1979")) {
									filter_products.add(product);
								}
							}
						} else {
							// Any other code shows the server message, or a fallback text. The
							// controls stay disabled, as subscribeVod left them.
							Toast.makeText(
									getActivity(),
									!TextUtils.isEmpty(productParser
											.getRetMessage()) ? productParser
											.getRetMessage() : "Internal server error",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			} else if (id == mAddFavoriteReqId) {
				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));

				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {
					ArrayList<Favorite> favList = new ArrayList<Favorite>();
					Favorite favorite = new Favorite();
					favorite.setId(mAddFavoriteVodId);
					favList.add(favorite);
					sqlUtils.addToFavorites(favList);
				} else {
					if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);

						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else {
						btnFavourite.setChecked(false);
					}
				}
			} else if (id == mDeleteFavoriteReqId) {
				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));

				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {
					sqlUtils.removeFromFavorites(mDeleteFavoriteVodId);
				} else {
					if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);

						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else {
						btnFavourite.setChecked(true);
					}
				}
			} else if (id == mParentalAuthId) {
				Log.d(Tag, "Response= " + response);
				CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
				mPasswordHandler.parse(new StringReader(response));
				if (mPasswordHandler.getRetCode() == 0) {

					if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
						Intent mIntent = new Intent(getActivity(),
								LgyPlayerActivity.class);
						if (isEpisodeRequested) {
							mIntent.putExtra("episode", mCurrentVod);
							mIntent.putExtra("fatVodId",
									arrSessions.get(sessionIndex).getId());
						} else {
							mIntent.putExtra("episodes", mArrEpisodes);
							mIntent.putExtra("fatVodId",
									arrSessions.get(sessionIndex).getId());
						}
						getActivity().startActivity(mIntent);
					} else {
						Toast.makeText(getActivity(),
								"No episodes available to play",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					if (String.valueOf(mPasswordHandler.getRetCode()).equals("-2")) {
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);

						startActivity(new Intent(getActivity(),
								InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else {
						if (mPasswordHandler.getRetCode() == 1) {
							Toast.makeText(getActivity(), R.string.invalid_pin,
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			}

		}
	}

	/**
	 * Rolls back the optimistic favorite toggle. An authorization failure leaves an empty product
	 * list and re-enables the controls, while isSubscribed stays false from subscribeVod.
	 */
	@Override
	public void onError(int id, String message) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (id == mAddFavoriteReqId) {
			btnFavourite.setChecked(false);
		} else if (id == mDeleteFavoriteReqId) {
			btnFavourite.setChecked(true);
		} else if (id == vod_authantication) {
			filter_products = new ArrayList<Product>();
			setSubscribed(true);
		}
	}

	/**
	 * Fills the episode panel and slides it in. position includes the header row, so the first
	 * episode is shown as 1. The name and duration change only when the episode has media files;
	 * otherwise the earlier values stay.
	 */
	private void showEpisodeDetailsView(Vod vod,int position){
		if(vod != null && !TextUtils.isEmpty(vod.getId())){

			mCurrentVod = vod;
			if (vod.getMediaFiles() != null && vod.getMediaFiles().size() > 0) {
				Media media = vod.getMediaFiles().get(0);
				tvEpisodeName.setText(getActivity().getString(R.string.Episodes,
						position, vod.getName()));
				if (media != null && media.getElapsetime() != null) {
					// The elapse time of the first media file is parsed as a long and formatted by
					// Utils.formatLength.
					String time = Utils.formatLength(Long.parseLong(media
							.getElapsetime()));
					tvEpisodeDuration.setText(time);
					tvDuration.setText("Duration: "+time);
				} else {
					tvEpisodeDuration.setText("0 min");
					tvDuration.setText("Duration : 0 min");
				}
			}
			tvDesc.setText(vod.getIntroduce());
			tvGenere.setText("Genre : "+vod.getGenres());

			lnrDetails.setVisibility(View.VISIBLE);
			lnrDetails.startAnimation(slideLeftIn);
		}
	
	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.imgReturn){
			showAnimation();
		}else if(v.getId() == R.id.btnSession){
			// listQuickAction is rebuilt by filSessions for each series.
			listQuickAction.show(v);
		}else if(v.getId() == R.id.btnSubscribe){
			// Passes the filtered products and the season index to SubscriptionFragment. The
			// fragment is only added when the host is MainActivity.
			Bundle bundle=new Bundle();
			bundle.putSerializable("products", filter_products);
			SubscriptionFragment subscriptionFragment = new SubscriptionFragment(sessionIndex);
			subscriptionFragment.setArguments(bundle);
			if(getActivity() instanceof MainActivity){
				((MainActivity)getActivity()).addFragment(subscriptionFragment, true);
			}
		}else if(v.getId() == R.id.btnWatch){
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			} else {

				// Watch plays every episode of the season, so it checks the season's rating.
				Vod vod = arrSessions.get(sessionIndex);

				if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
					// The stored limit and a missing rating both default to the NR ordinal. With
					// neither set, the values are equal, and the >= test below asks for the PIN.
					int accessLimit = prefsManager.getPrefs().getInt(
							"parental_access",
							ParantalControlActivity.ParentalControl.NR.ordinal());
					int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();

					if (!TextUtils.isEmpty(vod.getRatingid())) {
						videoRatingId = Integer.parseInt(vod.getRatingid());
					}
					Log.d(Tag, "videoRatingId= " + videoRatingId);
					Log.d(Tag, "accessLimit= " + accessLimit);

					// A rating equal to the limit already needs the PIN. For example, with limit
					// 3, rating 3 asks for the PIN and rating 2 plays directly.
					if (videoRatingId >= accessLimit) {
						isEpisodeRequested = false;
						showGetParentialAccessPinDialog();
					} else {
						Intent mIntent = new Intent(getActivity(),
								LgyPlayerActivity.class);
						mIntent.putExtra("episodes", mArrEpisodes);
						mIntent.putExtra("fatVodId",
								arrSessions.get(sessionIndex).getId());
						getActivity().startActivity(mIntent);
					}
				} else {
					Toast.makeText(getActivity(),
							"No episodes available to play", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}else if(v.getId() == R.id.btnWatchEpisode){
			// Watch Episode checks the rating of the opened episode rather than the season. It
			// forwards to Subscribe until authorization has confirmed entitlement.
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			} else if (!isSubscribed) {
				btnSubscribe.performClick();
			} else {
				if (arrSessions != null && arrSessions.size() > 0
						&& mCurrentVod != null) {

					int accessLimit = prefsManager.getPrefs().getInt(
							"parental_access",
							ParantalControlActivity.ParentalControl.NR.ordinal());
					int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();

					if (!TextUtils.isEmpty(mCurrentVod.getRatingid())) {
						videoRatingId = Integer.parseInt(mCurrentVod
								.getRatingid());
					}
					Log.d(Tag, "videoRatingId= " + videoRatingId);
					Log.d(Tag, "accessLimit= " + accessLimit);

					if (videoRatingId >= accessLimit) {
						isEpisodeRequested = true;
						showGetParentialAccessPinDialog();
					} else {
						Intent mIntent = new Intent(getActivity(),
								LgyPlayerActivity.class);
						mIntent.putExtra("episode", mCurrentVod);
						mIntent.putExtra("fatVodId",
								arrSessions.get(sessionIndex).getId());

						getActivity().startActivity(mIntent);
					}

				} else {
					Toast.makeText(getActivity(),
							"No episodes available to play", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		
	
	}

	/**
	 * Hides the panel only when the slide-out animation ends, so the motion stays visible.
	 */
	private void showAnimation(){
		lnrDetails.startAnimation(slideLeftOut);
		slideLeftOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lnrDetails.setVisibility(View.GONE);
			}
		});
	}

	private void filSessions(String catid) {
		filSessions(catid, false);
	}

	/**
	 * Rebuilds the season picker from the local vods of the category, then selects the first
	 * season. That selection chains on to the episodes and authorization.
	 */
	private void filSessions(String catid, boolean force) {
		listQuickAction = new QuickAction(getActivity(), 1);
		listQuickAction.setAnimStyle(5);
		arrSessions = sqlUtils.getVodsFromCategory(catid);
		if (arrSessions != null && arrSessions.size() > 0) {
			btnSessions.setVisibility(View.VISIBLE);
			for (int i = 0; i < arrSessions.size(); i++) {
				String sName = arrSessions.get(i).getName();
				Log.d(Tag, "filSesions() sName=" + sName);
				// Seasons with an empty name get no picker item. This is why each item carries its
				// arrSessions index as the action id.
				if (sName.length() > 0) {
					int idxSpace = sName.lastIndexOf(" ");
					if(idxSpace >0){
						// The substring starts at the space. For "Drama S2" it gives " S2", which
						// becomes "Season  2" with two spaces. A name with no space, at index 2,
						// becomes "Season 3".
						String sessionName = sName.substring(idxSpace, sName.length());
						if (sessionName.indexOf("S") != -1) {
							listQuickAction.addActionItem(new ActionItem(i,
									"Season " + sessionName.replace("S", "")));
						} else {
							listQuickAction.addActionItem(new ActionItem(i,
									"Season " + (i+1)));
						}
					}else{
						listQuickAction.addActionItem(new ActionItem(i,
								"Season " + (i+1)));
					}
				}

			}
			// A single season needs no picker, so the button is hidden.
			if(arrSessions.size() == 1){
				btnSessions.setVisibility(View.GONE);
			}
			btnSessions.setText(listQuickAction.getActionItem(0).getTitle());
			showDetailsView(0, true);
		} else {
			btnSessions.setVisibility(View.GONE);
		}
		listQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {

						Log.i("listQuickAction",
								"Action selected actionId: " + actionId
										+ " Position: " + pos);

						// actionId is the arrSessions index, while pos is the item's place in the
						// picker, used only for its title.
						if (arrSessions != null && arrSessions.size() > 0 &&  !TextUtils.isEmpty(arrSessions.get(actionId).getId())){
							btnSessions.setText(listQuickAction
									.getActionItem(pos).getTitle());
							showDetailsView(actionId);
						}
					}
				});

	}

	/**
	 * Disables the controls and clears isSubscribed, then asks the server to authorize season
	 * index_vod. onSuccess or onError re-enables the controls. When offline nothing changes;
	 * outside the allowed country only a toast is shown.
	 */
	private void subscribeVod(int index_vod) {
		try {

			if (ConnectivityTools.isNetworkAvailable(getActivity())) {
				if (arrProducts != null && arrProducts.size() > 0) {
					arrProducts.clear();
				}

				if(Profile.getCurrent().isFromAllowedCountry()){
					setSubscribed(false);
					isSubscribed=false;
					vod_authantication = manager.addRequest(MozaicRequestBuilder.callVODAuthorization(
							"2012", arrSessions.get(index_vod)),
							RequestMethod.POST, getActivity(), "Authorization");
				}else{
					Toast.makeText(getActivity(),getString(R.string.Content_not_available) ,Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Only enables or disables the four controls. Entitlement is tracked separately in
	 * isSubscribed.
	 */
	private void setSubscribed(boolean isSubscribed) {
		btnSubscribe.setEnabled(isSubscribed);
		btnWatch.setEnabled(isSubscribed);
		imgPoster.setEnabled(isSubscribed);
		btnWatchEpisode.setEnabled(isSubscribed);
	}

	/**
	 * Replaces the adapter with the new episodes and hides any open episode panel. Each call also
	 * sends a fresh authorization request for the current season.
	 */
	private void showListofEpisodes(ArrayList<Vod> arrEpisodes) {

		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mArrEpisodes != null) {
				mArrEpisodes.clear();
				mArrEpisodes.addAll(arrEpisodes);
			} else {
				mArrEpisodes = arrEpisodes;
			}
			lstEpisodes.clearChoices();
			adapter = new VodEpisodesAdpater(getActivity(), arrEpisodes);
			lstEpisodes.setAdapter(adapter);
			lstEpisodes.setVisibility(View.VISIBLE);
			subscribeVod(sessionIndex);
			lnrDetails.setVisibility(View.GONE);

		}
	}

	/**
	 * Unregisters from the network manager so later replies no longer reach this fragment.
	 */
	public void onDestroy() {
		super.onDestroy();
		manager.removeListeners(this);
		v.setBackgroundDrawable(null);
	}

	/**
	 * onLeft moves to the next series and onRight to the previous one, wrapping at the ends. For
	 * example, with 4 series, onLeft at index 3 goes to 0 and onRight at 0 goes to 3.
	 */
	public class swipeInterface implements Utils.swipeDetection {

		@SuppressWarnings("deprecation")
		@Override
		public void onLeft() {
			Log.e("Left to right", "Left to right");

			if (curIndex < arrVods.size() - 1) {
				curIndex = curIndex + 1;
			}else {
				curIndex = 0;
			}
			if(!isTouchable){
				
				((TopSliderFragment)getParentFragment()).showDetails(arrVods.get(curIndex));
			}else{
				
				filSessions(arrVods.get(curIndex).getCatid());
			}

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onRight() {
			Log.e("right to left", "right to left");

			if (curIndex > 0) {
				curIndex = curIndex - 1;
			} else {
				curIndex = arrVods.size() - 1;
			}
			if(!isTouchable){
				
				((TopSliderFragment)getParentFragment()).showDetails(arrVods.get(curIndex));
			}else{
				
				filSessions(arrVods.get(curIndex).getCatid());
			}

		}

	}

	/**
	 * Sends an add or remove request for the current season, chosen by the toggle's new state.
	 * onSuccess and onError restore the toggle if the request fails.
	 */
	private void favoriteManagement() {
		if (Profile.getCurrent().isAnonymous()) {
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}

		if (btnFavourite.isChecked()) {
			mAddFavoriteVodId = arrSessions.get(sessionIndex).getId();
			mAddFavoriteReqId = manager.addRequest(
					MozaicRequestBuilder.addFavouriteRequest(arrSessions.get(sessionIndex).getId()),
					RequestMethod.POST, getActivity(), "FavoriteManagement");
		} else {
			mDeleteFavoriteVodId = arrSessions.get(sessionIndex).getId();
			mDeleteFavoriteReqId = manager.addRequest(MozaicRequestBuilder
					.getClearFavouriteRequest(arrSessions.get(sessionIndex).getId()),
					RequestMethod.POST, getActivity(), "FavoriteManagement");

		}
	}

	/**
	 * An empty or blank PIN only shows the invalid-PIN toast. Any other entry is sent to the
	 * server, and the keyboard is kept visible while the dialog is open.
	 */
	private void showGetParentialAccessPinDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View inflatedView = getActivity().getLayoutInflater().inflate(
				R.layout.get_parential_pin_popup, null);
		EditText mEditText = (EditText) inflatedView
				.findViewById(R.id.pincodeText);
		mEditText.requestFocus();
		builder.setView(inflatedView)
				.setTitle(R.string.enter_pin_title)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								EditText pincodeText = (EditText) inflatedView
										.findViewById(R.id.pincodeText);
								KeyboardUtils.hideKeyboard(pincodeText);
								dialog.dismiss();

								if (pincodeText.getText().toString().trim()
										.length() == 0) {
									Toast.makeText(getActivity(),
											R.string.invalid_pin,
											Toast.LENGTH_SHORT).show();
								} else {

									varifyParentialAccess(pincodeText.getText()
											.toString().trim());
								}
							}
						}).setNegativeButton(android.R.string.cancel, null);
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();
	}

	/**
	 * The reply is matched in onSuccess by mParentalAuthId.
	 */
	private void varifyParentialAccess(String password) {
		mParentalAuthId = manager.addRequest(MozaicRequestBuilder
				.checkPassword(password, 2), RequestMethod.POST, getActivity(),
				"CheckPassword");
	}

}
