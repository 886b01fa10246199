/*
 * Shows the details of one video chosen from a list passed in the fragment arguments, and lets the
 * user play it, subscribe to it, mark it as a favourite or move to a neighbouring item. Each time
 * an item is drawn, showDetailsView fills the views from local data and sends an authorization
 * request through the shared NetworManager. The response arrives in onSuccess, which switches the
 * screen between the watch and subscribe buttons. Favourite, parental PIN and playback URL
 * requests go through the same manager. onSuccess and onError tell the responses apart by
 * comparing the callback id with the request id stored when each request was sent. curIndex is
 * shared by every path and decides which item of arrVods every action uses. onCreate registers the
 * network listener and the "subscribed" receiver, and onDestroy removes both.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import qa.MozaicGO.Android.adapters.FilmDetailsVodAdapter;
import qa.MozaicGO.Android.data.Favorite;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Product;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.layout.MyProgressDialog;
import qa.MozaicGO.Android.layout.SwipeDetector;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.CheckPasswordHandler;
import qa.MozaicGO.Android.parsing.FavoriteBookmarkHandler;
import qa.MozaicGO.Android.parsing.ProductHandler;
import qa.MozaicGO.Android.parsing.UrlHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.KeyboardUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.utils.Utils;

public class MoviesFragmentCompat extends Fragment implements Requestlistener,
		View.OnClickListener {
	private static final String TAG = MoviesFragmentCompat.class
			.getSimpleName();

	/**
	 * Gates the debug logging; because it is true, every Log call wrapped in if (D) runs.
	 */
	private static final boolean D = true;
	private ListView lstLikeVodes;
	private TextView tvName, tvTime, tvDesc, tvActors, tvActorsDetail;
	private ImageView imgPoster, imgRating;
	private TextView txtDirector;
	private ToggleButton btnFavourite;
	private Button btnWatch;
	private Button btnSubscribe;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Full list being browsed. curIndex is a position in it, and it is saved and restored under
	 * the "vods" key.
	 */
	private ArrayList<Vod> arrVods;
	/**
	 * Request ids are -1 until a request is sent. They are then replaced by the id that
	 * manager.addRequest returns, and the response callbacks use them to pick their branch.
	 */
	private int vod_authantication = -1, mAddFavoriteReqId = -1,
			mDeleteFavoriteReqId = -1;
	private ImageView imgNext, imgPrev;
	private ArrayList<Product> arrProducts;
	/**
	 * Read from the "intercept" key. When false, swipes and arrow clicks hand the new item to the
	 * parent TopSliderFragment instead of redrawing it here.
	 */
	private boolean isTouchable = true;
	private MyProgressDialog progressDialog;
	private String vodtype = "";
	/**
	 * Copy of arrVods without the current item; it feeds the list of other videos under the
	 * details.
	 */
	private ArrayList<Vod> arrTempVod;
	private SQLUtils sqlUtils = null;
	private FilmDetailsVodAdapter adapter = null;
	private ScrollView scrMain = null;
	private NetworManager manager;
	private int curIndex = 0;
	private Animation myAnimation = null;
	private SwipeDetector swipeDetector;
	private CryptoManager prefsManager = null;
	private View v;
	/**
	 * First visible row of the other-videos list, kept up to date by the scroll listener and read
	 * on ACTION_DOWN to decide who handles the touch.
	 */
	private int currentVisibleItem = 0;
	private int mVideoUrlReq = -1;
	/**
	 * Only the products with id "1980" or "1979" from the last subscription-needed response; these
	 * are passed to the subscription screen.
	 */
	private ArrayList<Product> filter_products;
	private int mParentalAuthId = -1;
	/**
	 * Items captured when a favourite request is sent, so the response updates the local database
	 * for that item even if curIndex has moved since.
	 */
	private Vod mAddFavoriteVod = null, mDeleteFavoriteVod = null;

	/**
	 * Reset to false by every showDetailsView call. It becomes true only when an authorization
	 * response has code "0", or for an anonymous user when the code is non-zero, or briefly when
	 * the "subscribed" broadcast arrives.
	 */
	private boolean isSubscribed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.d(TAG, "onCreate()");

		// Arguments give the starting values; onActivityCreated later overrides them with any
		// saved instance state.
		if (getArguments() != null) {

			if (getArguments().containsKey("idx")) {
				curIndex = getArguments().getInt("idx");
			}

			if (getArguments().containsKey("type")) {
				vodtype = getArguments().getString("type");
			}

			if (getArguments().containsKey("vods")) {

				arrVods = (ArrayList<Vod>) getArguments().getSerializable(
						"vods");
			}

			if (getArguments().containsKey("intercept"))
				isTouchable = getArguments().getBoolean("intercept");

		}

		// Listens for the "subscribed" broadcast. The registration must be matched by the
		// unregisterReceiver call in onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("subscribed");
		getActivity().registerReceiver(mSubscribeBroadcastReceiver, mFilter);

		myAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.textanim);
		sqlUtils = SQLUtils.getInstance();
		imageLoader = ImageLoader.getInstance();

		// The noimage drawable stands in while the poster loads, for an empty URI and on failure;
		// loaded posters are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
		prefsManager = CryptoManager.getInstance(getActivity());

		manager = NetworManager.getInstance();
		// From here on this fragment gets the manager's callbacks until onDestroy removes it;
		// replies to requests it did not send match none of its ids.
		manager.addListener(this);

	}

	/**
	 * After a subscription elsewhere, redraws the current item, which sends a fresh authorization
	 * request. showDetailsView resets isSubscribed straight away, so the buttons end up following
	 * that new response.
	 */
	BroadcastReceiver mSubscribeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("subscribed")) {
				if (D)
					Log.d(TAG, "BroadcastReceiver() Broadcast called");
				isSubscribed = true;
				showDetailsView(curIndex);
			}
		}
	};

	/**
	 * Uses the same keys as the arguments, so onActivityCreated can read either source the same
	 * way.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("idx", curIndex);
		outState.putString("type", vodtype);
		outState.putSerializable("vods", arrVods);
		outState.putBoolean("intercept", isTouchable);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D)
			Log.d(TAG, "onCreateView()");

		// Kept in a field so onDestroy can clear its background.
		v = inflater.inflate(R.layout.vod_detail, container, false);
		tvName = (TextView) v.findViewById(R.id.movies_name);
		tvTime = (TextView) v.findViewById(R.id.txtTime);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		txtDirector = (TextView) v.findViewById(R.id.txtDirector);
		tvActorsDetail = (TextView) v.findViewById(R.id.tvActor);
		tvActors = (TextView) v.findViewById(R.id.tvActors);
		imgPoster = (ImageView) v.findViewById(R.id.img_vod);
		// A tap on the poster acts like whichever button matches the current subscription state.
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
		lstLikeVodes = (ListView) v.findViewById(R.id.list);
		scrMain = (ScrollView) v.findViewById(R.id.scrMain);
		btnWatch = (Button) v.findViewById(R.id.btnWatch);
		btnSubscribe = (Button) v.findViewById(R.id.btnSubscribe);
		imgPrev = (ImageView) v.findViewById(R.id.arrow_prev);
		imgNext = (ImageView) v.findViewById(R.id.arrow_next);
		imgNext.setOnClickListener(this);
		imgPrev.setOnClickListener(this);
		btnWatch.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		// A ToggleButton flips its checked state before this listener runs, so favoriteManagement
		// reads the new state: checked means add, unchecked means remove.
		btnFavourite.setOnClickListener(new View.OnClickListener() {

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

		// The same detector is also fed from the list's touch listener, so swipes over the list
		// change the item too.
		swipeDetector = new SwipeDetector(new swipeInterface());

		v.findViewById(R.id.scrMain).setOnTouchListener(swipeDetector);

		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());

		mTypefaceUtils.applyTypeface(tvName);
		mTypefaceUtils.applyTypeface(tvTime);
		mTypefaceUtils.applyTypeface(tvActors);
		mTypefaceUtils.applyTypeface(txtDirector);
		mTypefaceUtils.applyTypeface(btnFavourite);
		mTypefaceUtils.applyTypeface(btnWatch);

		mTypefaceUtils.applyTypeface((TextView) v
				.findViewById(R.id.tvDescLabel));
		mTypefaceUtils.applyTypeface(tvDesc);

		mTypefaceUtils.applyTypeface(
				(TextView) v.findViewById(R.id.tvActorHeader),
				3);
		mTypefaceUtils.applyTypeface(tvActorsDetail, 2);
		mTypefaceUtils.applyTypeface(
				(TextView) v.findViewById(R.id.tvCountryHeader),
				3);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvCountry),
				2);

		mTypefaceUtils.applyTypeface((TextView) v
				.findViewById(R.id.tvProposalLabel));
		return v;
	}

	/**
	 * This runs after onCreate, so saved state wins over the arguments after a re-creation;
	 * vodtype then picks the activity background.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Override some values with restoring instance

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("idx")) {
				curIndex = savedInstanceState.getInt("idx");
			}

			if (savedInstanceState.containsKey("type")) {
				vodtype = savedInstanceState.getString("type");
			}

			if (savedInstanceState.containsKey("intercept"))
				isTouchable = savedInstanceState.getBoolean("intercept");

			if (savedInstanceState.containsKey("vods")) {
				arrVods = (ArrayList<Vod>) savedInstanceState
						.getSerializable("vods");

			}

		}
		MainActivity.chengeActivityBackground(vodtype);

	}

	/**
	 * Forced redraw on every resume, which also sends a new authorization request for the current
	 * item.
	 */
	@Override
	public void onResume() {
		super.onResume();

		showDetailsView(curIndex, true);
	}

	/**
	 * Non-forced form: it draws only when arrVods is non-empty and index is inside it.
	 */
	private void showDetailsView(int index) {
		showDetailsView(index, false);
	}

	/**
	 * force skips the range check. An out-of-range index or a null list then throws on
	 * arrVods.get, and the outer catch leaves the screen as it was.
	 */
	private void showDetailsView(int index, boolean force) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Until the authorization response arrives, the poster tap and the watch button route to
		// subscribe.
		isSubscribed = false;

		try {
			if (force
					|| (arrVods != null && arrVods.size() > 0 && (index >= 0 && index < arrVods
							.size()))) {
				final Vod currVod = arrVods.get(index);

				// Without a network no authorization is sent, so the buttons keep the state of the
				// last response while the text fields still update from local data.
				if (ConnectivityTools.isNetworkAvailable(getActivity())) {
					if (arrProducts != null && arrProducts.size() > 0)
						arrProducts.clear();

					// Only users from an allowed country get an authorization request; others get
					// a toast and no button change.
					if (Profile.getCurrent().isFromAllowedCountry()) {
						vod_authantication = manager
								.addRequest(
										MozaicRequestBuilder
												.callVODAuthorization(
														"2012",
														currVod),
										RequestMethod.POST, getActivity(),
										"Authorization");
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.Content_not_available),
								Toast.LENGTH_LONG).show();
					}

				}
				tvName.startAnimation(myAnimation);
				tvTime.startAnimation(myAnimation);

				((MainActivity) (MainActivity) getActivity())
						.updateActionTitle((currVod.getName()));
				// The drawable is found by name, e.g. rating id "3" resolves to rating3. If no
				// drawable has that name, getIdentifier returns 0, getDrawable throws, and the
				// outer catch stops the remaining fields from being filled.
				imgRating.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"rating" + currVod.getRatingid(), "drawable",
								getActivity().getPackageName())));
				tvName.setText(currVod.getName());
				tvName.setMovementMethod(LinkMovementMethod.getInstance());

				// When nested in the slider, the title goes to the parent fragment; otherwise it
				// goes to the activity's action bar.
				if (getParentFragment() != null
						&& getParentFragment() instanceof TopSliderFragment) {
					((TopSliderFragment) getParentFragment())
							.setMovieTitle(currVod.getName());
				} else {
					if (getActivity() instanceof MainActivity)
						((MainActivity) getActivity()).updateActionTitle(currVod.getName());
				}

				tvDesc.setText(currVod.getIntroduce());
				tvActorsDetail.setText(currVod.getCast_actor());
				tvActors.setText((!TextUtils.isEmpty(currVod.getCast_actor())) ? "Actors: "
						+ currVod.getCast_actor() : "");

				// The length comes from the local database, not from the Vod. With no stored media
				// and the genres "Drama", the line reads "0 min - Drama".
				Media media = sqlUtils.getDuration(currVod.getId());
				StringBuffer sTime = new StringBuffer();
				if (media != null && media.getElapsetime() != null) {
					sTime.append(Utils.formatLength(Long.parseLong(media
							.getElapsetime())));
				} else {
					sTime.append("0 min");
				}

				sTime.append((!TextUtils.isEmpty(currVod.getGenres())) ? " - "
						+ currVod.getGenres() : "");
				tvTime.setText(sTime.toString());
				// A blank director leaves the label empty instead of showing "By " alone.
				txtDirector.setText((!TextUtils.isEmpty(currVod
						.getCast_director())) ? "By "
						+ currVod.getCast_director() : "");
				imageLoader.displayImage(currVod.getPoster(), imgPoster,
						options);

				// Favourite state is read from the local database, so it matches what the
				// favourite responses last wrote there.
				if (sqlUtils.isFavorite(currVod.getId())) {
					btnFavourite.setChecked(true);
				} else {
					btnFavourite.setChecked(false);
				}
				// A shallow copy, so arrVods itself keeps every item. With five items and index 2,
				// the list shows items 0, 1, 3 and 4, and the adapter also gets index 2.
				arrTempVod = (ArrayList<Vod>) arrVods.clone();
				arrTempVod.remove(index);
				adapter = new FilmDetailsVodAdapter(getActivity(), arrTempVod,
						index);
				lstLikeVodes.setAdapter(adapter);
				scrMain.requestLayout();

				// Inside the slider the parent shows the picked item. Otherwise the item's
				// position in the full list is looked up with indexOf; an index of -1 draws
				// nothing because this call is not forced.
				lstLikeVodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long arg3) {

						try {
							Vod vod = (Vod) parent.getAdapter().getItem(
									position);
							if (getParentFragment() != null
									&& getParentFragment() instanceof TopSliderFragment) {
								((TopSliderFragment) getParentFragment())
										.showDetails(vod);
							} else {
								int index = arrVods.indexOf(vod);
								if (D)
									Log.e(TAG, "OnItemClickListener() index"
											+ index);
								curIndex = index;
								showDetailsView(index);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

				// Every event also goes to the swipe detector. On ACTION_DOWN, if the list is
				// dirty and scrolled to its first row, the parent scroll view may take the
				// gesture; otherwise it is blocked so the list scrolls itself. ACTION_UP releases
				// the block. The list then handles the event directly, and returning true stops
				// the default dispatch.
				lstLikeVodes.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("NewApi")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// pass through our swipe detector
						swipeDetector.onTouch(v, event);

						switch (action) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						case MotionEvent.ACTION_DOWN:
							if (lstLikeVodes.isDirty()
									&& currentVisibleItem == 0) {
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												false);
								break;
							} else {
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												true);
								break;
							}

						}
						v.onTouchEvent(event);
						return true;
					}
				});
				// Only the first visible position is needed; the scroll-state callback is left
				// empty.
				lstLikeVodes.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						currentVisibleItem = firstVisibleItem;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Balances onCreate: removes the network listener and unregisters the receiver, then clears
	 * the root view's background.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.removeListeners(this);
		getActivity().unregisterReceiver(mSubscribeBroadcastReceiver);
		
		v.setBackgroundDrawable(null);
	}

	/**
	 * A null response is ignored. Otherwise the id picks which stored request this response
	 * answers.
	 */
	@Override
	public void onSuccess(int id, String response) {
		if (D)
			Log.d(TAG, "onSuccess()");

		if (response != null) {
			// An empty code changes nothing. A code of "0", or any code for an anonymous user,
			// shows the watch button. For a signed-in user, "-2" signs out, "117571586" shows the
			// subscribe button with its products, and any other code shows the server message.
			if (id == vod_authantication) {
				Log.e(TAG, "onSuccess() [Response]" + response);
				ProductHandler productParser = new ProductHandler();
				productParser.parse(new StringReader(response));

				String ret_code = productParser.getRetCode();
				if (!TextUtils.isEmpty(ret_code)) {
					if (!ret_code.equals("0")
							&& !Profile.getCurrent().isAnonymous()) {
						// Broadcasts BEFORE_LOGIN_EXIT, starts InitialActivity with
						// FLAG_ACTIVITY_CLEAR_TOP and finishes this activity. The same steps
						// follow a "-2" in the favourite and PIN responses below.
						if (ret_code.equals("-2")) {
							Intent intent = new Intent(
									"BEFORE_LOGIN_EXIT");
							getActivity().sendBroadcast(intent);
							startActivity(new Intent(getActivity(),
									InitialActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							getActivity().finish();
						} else if (ret_code
								.equals("117571586")
								|| Profile.getCurrent().isAnonymous()) {
							btnWatch.setVisibility(View.GONE);
							btnSubscribe.setVisibility(View.VISIBLE);
							btnSubscribe.setEnabled(true);
							btnWatch.setEnabled(false);
							arrProducts = productParser.getProductData();
							isSubscribed = false;

							// The list is reused by clearing it when it has items; otherwise it is
							// created, so it is never null past this point.
							if (filter_products != null
									&& filter_products.size() > 0) {
								filter_products.clear();
							} else {
								filter_products = new ArrayList<Product>();
							}

							// For example, products with ids 1979, 2000 and 1980 leave 1979 and
							// 1980 in filter_products, in that order.
							for (Product product : arrProducts) {
								if (product.getProductid().equals(
										"1980")
										|| product.getProductid().equals(
												"1979")) {
									filter_products.add(product);
								}

								Log.d(TAG,
										"onSuccess() SUBSCRIPTION productId="
												+ product.getProductid());
							}

						} else {
							// Falls back to "Internal server error" when the response has no
							// message.
							Toast.makeText(
									getActivity(),
									(!TextUtils.isEmpty(productParser
											.getRetMessage())) ? productParser
											.getRetMessage()
											: "Internal server error",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						btnWatch.setVisibility(View.VISIBLE);
						btnSubscribe.setVisibility(View.GONE);
						btnSubscribe.setEnabled(false);
						btnWatch.setEnabled(true);
						isSubscribed = true;
					}

				}
			} else if (id == mVideoUrlReq) {
				if (D)
					Log.d(TAG, "onSuccess() [Response GetPlayBackUrl]"
							+ response);
				UrlHandler urlParser = new UrlHandler();
				urlParser.parse(new StringReader(response));
				String mVideoUrl = urlParser.getRetUrl();

				if (!TextUtils.isEmpty(mVideoUrl)) {
					// Stores the URL on the item at curIndex when the response arrives, which may
					// not be the item that was current when the request was sent.
					arrVods.get(curIndex).setPlayUrl(mVideoUrl);
				}

				// Clears the id so a later response cannot match this branch again.
				mVideoUrlReq = -1;
				dismissProgressDialog();
			} else if (id == mAddFavoriteReqId) {
				// On code "0" the item is written to the local favourites. Any code other than
				// "-2" unchecks the toggle, undoing the click that started the request.
				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));
				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {
					ArrayList<Favorite> favList = new ArrayList<Favorite>();
					Favorite favorite = new Favorite();
					favorite.setId(mAddFavoriteVod.getId());
					favList.add(favorite);
					sqlUtils.addToFavorites(favList);
					favList.clear();

				} else if ("-2".equals(mFavoriteBookmarkHandler.getRetCode())) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(),
							InitialActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else {
					btnFavourite.setChecked(false);
				}

			} else if (id == mDeleteFavoriteReqId) {
				// Mirrors the add branch: success removes the item locally, and a failure
				// re-checks the toggle.
				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));

				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {

					sqlUtils.removeFromFavorites(mDeleteFavoriteVod.getId());

				} else if ("-2".equals(mFavoriteBookmarkHandler.getRetCode())) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(),
							InitialActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else {
					btnFavourite.setChecked(true);
				}

			} else if (id == mParentalAuthId) {
				if (D)
					Log.d(TAG, "onSuccess() Response= " + response);
				// Here the return code is an int. 0 plays the current item, -2 signs out and 1
				// reports a wrong PIN; any other code does nothing.
				CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
				mPasswordHandler.parse(new StringReader(response));
				if (mPasswordHandler.getRetCode() == 0) {
					playVideo(arrVods.get(curIndex));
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
		}
	}

	/**
	 * A failed authorization disables both buttons until the next redraw, and a failed favourite
	 * request restores the toggle to its state before the click.
	 */
	@Override
	public void onError(int id, String message) {
		if (D)
			Log.d(TAG, "onError() message=" + message);
		if (id == vod_authantication) {
			btnSubscribe.setEnabled(false);
			btnWatch.setEnabled(false);
		} else if (id == mAddFavoriteReqId) {
			btnFavourite.setChecked(false);
		} else if (id == mDeleteFavoriteReqId) {
			btnFavourite.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWatch:

			// Anonymous users get the login screen, and users without access are sent to
			// subscribe; only then is the parental check made.
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance()
						.showLoginScreen(getActivity());
			} else {
				if (!isSubscribed) {
					btnSubscribe.performClick();
				} else {

					Vod vod = arrVods.get(curIndex);
					// A missing preference and a blank rating both default to the NR ordinal. With
					// a limit of 3, rating "4" asks for the PIN and rating "2" plays at once; a
					// rating equal to the limit also asks.
					int accessLimit = prefsManager.getPrefs().getInt(
							"parental_access",
							ParantalControlActivity.ParentalControl.NR
									.ordinal());
					int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
					if (!TextUtils.isEmpty(vod.getRatingid())) {
						videoRatingId = Integer.parseInt(vod.getRatingid());
					}
					if (D)
						Log.d(TAG, "onClick() videoRatingId= " + videoRatingId
								+ " accessLimit= " + accessLimit);
					if (videoRatingId >= accessLimit) {
						showGetParentialAccessPinDialog();
					} else
						playVideo(vod);
				}

			}
			break;
		case R.id.btnSubscribe:

			// Large screens open a separate activity; others push a SubscriptionFragment onto
			// MainActivity. Both get curIndex and filter_products.
			if (getResources().getBoolean(R.bool.isLarge)) {
				Intent mIntent = new Intent(getActivity(),
						SubscriptionActivity.class);
				mIntent.putExtra("index", curIndex);
				mIntent.putExtra("products", filter_products);
				startActivity(mIntent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("products", filter_products);
				SubscriptionFragment subscriptionFragment = new SubscriptionFragment(
						curIndex);
				subscriptionFragment.setArguments(bundle);
				((MainActivity) getActivity()).addFragment(
						subscriptionFragment, true);
			}
			break;
		// The arrows reuse the swipe handlers: prev steps back through onRight and next steps
		// forward through onLeft.
		case R.id.arrow_prev:
			new swipeInterface().onRight();

			break;
		case R.id.arrow_next:

			new swipeInterface().onLeft();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");

	}

	/**
	 * The item is handed to the player as the "episode" extra.
	 */
	private void playVideo(Vod vod) {
		Intent playerIntent = new Intent(getActivity(), LgyPlayerActivity.class);
		playerIntent.putExtra("episode", vod);
		getActivity().startActivity(playerIntent);
	}

	/**
	 * The login screen is shown for an anonymous user, but the request below is still sent. The
	 * item and the request id are stored so onSuccess and onError can apply or undo the result.
	 */
	private void favoriteManagement() {
		if (Profile.getCurrent().isAnonymous()) {
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}
		if (btnFavourite.isChecked()) {
			// add to favourite
			mAddFavoriteVod = arrVods.get(curIndex);
			mAddFavoriteReqId = manager.addRequest(MozaicRequestBuilder
					.addFavouriteRequest(arrVods.get(curIndex).getId()),
					RequestMethod.POST, getActivity(), "FavoriteManagement");
		} else {
			// remove from favourite
			mDeleteFavoriteVod = arrVods.get(curIndex);
			mDeleteFavoriteReqId = manager.addRequest(MozaicRequestBuilder
					.getClearFavouriteRequest(arrVods.get(curIndex).getId()),
					RequestMethod.POST, getActivity(), "FavoriteManagement");
		}
	}

	/**
	 * Only creates the dialog object; the field is what dismissProgressDialog checks.
	 */
	public void showProgressDialog() {
		progressDialog = new MyProgressDialog(getActivity());

	}

	/**
	 * Acts only when the dialog exists and is showing, then drops the reference, so a repeated
	 * call does nothing.
	 */
	public void dismissProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The soft keyboard is forced open with the dialog. OK hides it and closes the dialog, then a
	 * blank PIN gives a toast and anything else is sent for checking; cancel only closes the
	 * dialog.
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
							@Override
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
	 * The result comes back in onSuccess under mParentalAuthId, which plays the item at curIndex
	 * on success.
	 */
	private void varifyParentialAccess(String password) {
		mParentalAuthId = manager
				.addRequest(MozaicRequestBuilder.checkPassword(password, 2),
						RequestMethod.POST, getActivity(), "CheckPassword");
	}

	/**
	 * Both handlers wrap around: with five items, onLeft moves from 4 to 0 and onRight from 0 to
	 * 4. When isTouchable is false, the getParentFragment result is cast to TopSliderFragment, so
	 * the fragment must be nested in one in that mode.
	 */
	public class swipeInterface implements Utils.swipeDetection {

		@Override
		public void onLeft() {

			if (D)
				Log.d(TAG, "onLeft() Left to right");

			// An empty list makes size() - 1 equal -1, so curIndex becomes 0 and the next
			// arrVods.get throws.
			if (curIndex < arrVods.size() - 1) {
				curIndex = curIndex + 1;
			} else {
				curIndex = 0;
			}
			if (!isTouchable) {
				((TopSliderFragment) getParentFragment())
						.showDetails(arrVods.get(curIndex));
			} else {

				showDetailsView(curIndex);
			}
		}

		@Override
		public void onRight() {
			if (D)
				Log.d(TAG, "onRight() right to left");
			if (curIndex > 0) {
				curIndex = curIndex - 1;
			} else {
				// Wraps from the first item to the last; curIndex is then size() - 1.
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
}
