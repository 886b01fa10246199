/*
 * Shows the details of one vod from a list passed in the arguments and lets the user step through
 * that list by swiping, by the arrows or by tapping the related-items list. Each time a vod is
 * shown, showDetailsView fills the views and sends an authorization request through the shared
 * NetworManager. onSuccess then matches the response id against the request ids kept in fields to
 * decide whether the play button or the rent button is offered. Favorite toggles and parental PIN
 * checks follow the same pattern, with onError reverting the UI. curIndex is the position in
 * arrVods that the click, favorite and swipe handlers all read.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import qa.MozaicGO.Android.adapters.FilmDetailsVodAdapter;
import qa.MozaicGO.Android.data.Favorite;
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

/**
 * Registers itself as a Requestlistener on the singleton NetworManager, so it receives responses
 * for every request sent through it and must filter them by the request ids it stored.
 */
public class TvControlMoviesFragment extends Fragment implements Requestlistener, View.OnClickListener {
	private static final String TAG = TvControlMoviesFragment.class.getSimpleName();
	private TextView tvName;
	private TextView tvActors;
	private TextView tvTime;
	private TextView tvPrice;
	private ImageView imgPoster;
	private View v;
	private TextView tvDesc;

	private Button btnPlayOnTV;
	private Button btnRent,btnWatchPreview;
	private ToggleButton btnFavourite;

	private ListView lstLikeVodes;

	private ArrayList<Product> arrProducts;
	private ArrayList<Product> filter_products;
	private ArrayList<Vod> arrVods;
	private ArrayList<Vod> arrTempVod;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private NetworManager manager;

	/**
	 * Request ids returned by manager.addRequest; -1 means no request of that kind is pending, and
	 * handled ones are reset to -1.
	 */
	private int vod_authantication = -1;
	private int mAddFavoriteReqId = -1;
	private int mParentalAuthId = -1;

	private int mDeleteFavoriteReqId = -1;
	private Vod mAddFavoriteVod = null;
	private Vod mDeleteFavoriteVod = null;

	/**
	 * When false, swipes and arrows do not redraw this fragment but ask the parent
	 * TopSliderFragment to show the chosen vod.
	 */
	private boolean isTouchable = true;
	private String vodtype = "";
	private Activity activity;
	private SQLUtils sqlUtils = null;
	private FilmDetailsVodAdapter adapter = null;
	private SwipeDetector swipeDetector;
	private MyProgressDialog progressDialog;
	private ScrollView scrMain = null;
	/**
	 * Position of the displayed vod in arrVods; it is saved and restored with the instance state
	 * and kept in step by swipes and list clicks.
	 */
	private int curIndex = 0;
	private Animation myAnimation = null;
	private CryptoManager prefsManager = null;

	/**
	 * First visible row of the related list, updated by its scroll listener and read by its touch
	 * listener.
	 */
	private int currentVisibleItem = 0;
	private int mVideoUrlReq = -1;
	/**
	 * Set true only when the authorization response grants playback; the poster and play buttons
	 * branch on it.
	 */
	private boolean isSubscribed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "[onCreate]");

		// Arguments and saved state use the same four keys ("idx", "type", "vods", "intercept");
		// activity is only assigned when arguments are present, and the trailer request later
		// passes it.
		if (getArguments() != null) {
			Log.d(TAG, "[onCreate] onCreate");

			if (getArguments().containsKey("idx")) {
				curIndex = getArguments().getInt("idx");
			}
			if (getArguments().containsKey("type")) {
				vodtype = getArguments().getString("type");
			}

			if (getArguments().containsKey("vods")) {
				arrVods = (ArrayList<Vod>) getArguments().getSerializable("vods");
			}

			if (getArguments().containsKey("intercept")) {
				isTouchable = getArguments().getBoolean("intercept");
			}
			// activity is captured here because the delayed trailer request may run after
			// getActivity() has changed.
			activity = getActivity();
		}

		myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.textanim);
		sqlUtils = SQLUtils.getInstance();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
		prefsManager=CryptoManager.getInstance(getActivity());
		manager = NetworManager.getInstance();
		// Removed again in onDestroy; without that, the singleton would keep calling back into a
		// destroyed fragment.
		manager.addListener(this);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same keys as the arguments, so onActivityCreated can read them back
		// the same way.
		outState.putInt("idx", curIndex);
		outState.putString("type", vodtype);
		outState.putSerializable("vods", arrVods);
		outState.putBoolean("intercept", isTouchable);
		super.onSaveInstanceState(outState);
		Log.d(TAG, "[onSaveInstanceState]");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");

		v = inflater.inflate(R.layout.tv_control_vod_detail, container, false);

		tvName = (TextView) v.findViewById(R.id.movies_name);
		tvTime = (TextView) v.findViewById(R.id.txtTime);

		tvPrice = (TextView) v.findViewById(R.id.txtPrice);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		tvActors = (TextView) v.findViewById(R.id.tvActor);
		imgPoster = (ImageView) v.findViewById(R.id.img_vod);
		if(getResources().getBoolean(R.bool.isLarge)){
			v.findViewById(R.id.arrow_prev).setOnClickListener(this);
			v.findViewById(R.id.arrow_next).setOnClickListener(this);
		}
		imgPoster.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isSubscribed){
					btnPlayOnTV.performClick();
				}else{
					btnRent.performClick();
				}
			}
		});

		btnFavourite = (ToggleButton) v.findViewById(R.id.btnFavourite);
		lstLikeVodes = (ListView) v.findViewById(R.id.list);

		scrMain = (ScrollView) v.findViewById(R.id.scrMain);

		btnPlayOnTV = (Button) v.findViewById(R.id.btnPlayOnTV);
		btnRent = (Button) v.findViewById(R.id.btnRent);

		// Requires arrVods to be non-null and curIndex in range at this point, since the argument
		// values from onCreate are what is available here.
		final Vod vod = arrVods.get(curIndex);

		btnWatchPreview = (Button) v.findViewById(R.id.btnWatchPreview);
		btnWatchPreview.setOnClickListener(this);
		// Poster taps are routed to onClick's img_vod case, which plays the vod; the poster is
		// enabled together with the preview button only when a trailer URL exists.
		imgPoster.setOnClickListener(this);

		if (hasTrailer(vod)) {
			btnWatchPreview.setEnabled(true);
			imgPoster.setEnabled(true);
		} else {
			btnWatchPreview.setEnabled(false);
			imgPoster.setEnabled(false);
		}

		btnPlayOnTV.setOnClickListener(this);
		btnRent.setOnClickListener(this);

		// The ToggleButton has already flipped its checked state when this runs, so
		// favoriteManagement treats checked as "add" and unchecked as "remove".
		btnFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Profile.getCurrent().isAnonymous()) {
					MozaicGOApplication.getInstance().showLoginScreen(getActivity());
				} else {
					favoriteManagement();
				}

			}
		});

		// Swipes on the scroll view are turned into onLeft and onRight calls of swipeInterface.
		swipeDetector = new SwipeDetector(new swipeInterface());
		scrMain.setOnTouchListener(swipeDetector);

		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(tvName);
		mTypefaceUtils.applyTypeface(tvTime);
		mTypefaceUtils.applyTypeface(tvPrice);
		mTypefaceUtils.applyTypeface(btnFavourite);
		mTypefaceUtils.applyTypeface(btnPlayOnTV);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvDescLabel));
		mTypefaceUtils.applyTypeface(tvDesc);
		// The second argument of applyTypeface selects a typeface variant for headers and values;
		// the call without it uses the default one.
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvActorHeader), 3);
		mTypefaceUtils.applyTypeface(tvActors, 2);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvCountryHeader), 3);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvCountry), 2);

		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvProposalLabel));

		// Fetch the trailer url when the vod has none yet
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "onCreateView().postDelayed() url=#" + vod.getPlayUrl() + "#");
				if (!hasTrailer(vod)) {
					Log.d(TAG, "onCreateView().postDelayed() url is empty - get trailer url");

					// A fresh NetworManager with its own listener is used here, so this response
					// never reaches the fragment's onSuccess and its id does not need tracking.
					NetworManager manager = new NetworManager();
					manager.addListener(new Requestlistener() {

						@Override
						public void onSuccess(int id, String response) {

							Log.i(TAG, "onSuccess() get trailer url id=" + id);
							String videoUrl = "";
							try {
								UrlHandler urlParser = new UrlHandler();
								urlParser.parse(new StringReader(response));
								videoUrl = urlParser.getRetUrl();
								Log.d(TAG, "onSuccess() url = " + videoUrl);
								// The fetched URL is stored both on the in-memory vod and in the
								// local database, so later displays of the same vod find it via
								// hasTrailer.
								vod.setPlayUrl(videoUrl);

								sqlUtils.setVodPlayUrl(vod, videoUrl);

							} catch (Exception e) {
								e.printStackTrace();
							}

							// Only a non-empty URL enables preview and poster; a failed parse
							// leaves videoUrl empty and both stay disabled.
							if (videoUrl != null && videoUrl.length() > 0) {
								Log.d(TAG, "onSuccess() videoUrl=" + videoUrl);
								btnWatchPreview.setEnabled(true);
								imgPoster.setEnabled(true);
							} else {
								Log.e(TAG, "onSuccess() videoUrl is empty");

							}

						}

						@Override
						public void onError(int id, String message) {
						}
					}).addRequest(MozaicRequestBuilder.getTrailerUrl(vod.getId()), RequestMethod.POST,activity, "Play");

				}
			}
		}, 800);
		return v;

	}

	/**
	 * A play URL counts as a trailer only when non-null and at least six characters long; for
	 * example null or "" gives false.
	 */
	private boolean hasTrailer(Vod vod) {
		return vod.getPlayUrl() != null && vod.getPlayUrl().length() >= 6;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		Log.d(TAG, "[onActivityCreated: Pre] CurrentIndex= " + curIndex);

		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the restored values take effect on the next showDetailsView
		// call from onResume.
		if (savedInstanceState != null) {
			Log.d(TAG, "[onCreate] savedInstanceState");

			if (savedInstanceState.containsKey("idx")) {
				curIndex = savedInstanceState.getInt("idx");
			}
			if (savedInstanceState.containsKey("type")) {
				vodtype = savedInstanceState.getString("type");
			}
			if (savedInstanceState.containsKey("intercept")) {
				isTouchable = savedInstanceState.getBoolean("intercept");
			}

			if (savedInstanceState.containsKey("vods")) {
				arrVods = (ArrayList<Vod>) savedInstanceState.getSerializable("vods");
			}

		}
		if (v != null) {
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash));
		}
		Log.d(TAG, "[onActivityCreated: Post] CurrentIndex= " + curIndex);

	}

	@Override
	public void onResume() {
		super.onResume();
		// force is true here so the bounds check in showDetailsView is skipped on resume.
		showDetailsView(curIndex, true);
	}

	private void showDetailsView(int index) {
		showDetailsView(index, false);
	}

	/**
	 * Without force, the call does nothing unless arrVods holds index; for example index -1 or
	 * index equal to the size is ignored. All exceptions inside are caught and printed.
	 */
	private void showDetailsView(int index, boolean force) {

		if (getActivity() != null && !getActivity().isFinishing()) {
			try {
				if (force || (arrVods != null && arrVods.size() > 0 && index >= 0 && index < arrVods.size())) {
					final Vod currVod = arrVods.get(index);
					// Both buttons are disabled until the authorization response arrives, so the
					// user cannot play or rent on a stale state from the previous vod.
					isSubscribed=false;
					// Check network
					if (ConnectivityTools.isNetworkAvailable(getActivity())) {
						if (arrProducts != null && arrProducts.size() > 0) {
							arrProducts.clear();
						}
						// Outside the allowed countries no authorization request is sent, so both
						// buttons stay disabled.
						if (Profile.getCurrent().isFromAllowedCountry()) {
							setSubscribed(false);		      			
							vod_authantication = manager.addRequest(
									MozaicRequestBuilder.callVODAuthorization("2012", currVod), RequestMethod.POST,
									getActivity(), "Authorization");
						} else {
							Toast.makeText(getActivity(), getString(R.string.Content_not_available),
									Toast.LENGTH_LONG).show();
						}

					}

					tvName.startAnimation(myAnimation);
					tvTime.startAnimation(myAnimation);
					tvPrice.startAnimation(myAnimation);

					tvName.setText(currVod.getName());
					tvName.setMovementMethod(LinkMovementMethod.getInstance());
					tvDesc.setText(currVod.getIntroduce());
					tvActors.setText(currVod.getCast_actor());
					sqlUtils.getDuration(currVod.getId());
					tvTime.setText(currVod.getGenres());

					// A null price becomes the sentinel "-1", which leaves tvPrice unchanged;
					// otherwise ".0" is removed, for example "25.0" shows as "25 QAR".
					String price = currVod.getPrice() == null ? "-1" : currVod.getPrice().replace(".0", "");
					if (!price.equals("-1")) {
						tvPrice.setText(price + " QAR");

					}
					imageLoader.displayImage(currVod.getPoster(), imgPoster, options);

					if (sqlUtils.isFavorite(currVod.getId())) {
						btnFavourite.setChecked(true);
					} else {
						btnFavourite.setChecked(false);
					}

					// The related list is a copy of arrVods without the current vod; for example
					// with five vods at index 2 the adapter gets four items and the index 2.
					arrTempVod = (ArrayList<Vod>) arrVods.clone();
					arrTempVod.remove(index);

					adapter = new FilmDetailsVodAdapter(getActivity(), arrTempVod , index);
					lstLikeVodes.setAdapter(adapter);

					scrMain.requestLayout();

					// Scroll back to the top once the layout has settled
					scrMain.postDelayed(new Runnable() {

						@Override
						public void run() {
							scrMain.smoothScrollTo(0, 0);
							
						}
					}, 100);

					lstLikeVodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
							try {
								Vod vod = (Vod) parent.getAdapter().getItem(position);

								// Inside a TopSliderFragment the parent decides what to show;
								// otherwise the clicked vod is looked up in the full list, and an
								// indexOf of -1 is dropped by the bounds check in showDetailsView.
								if (getParentFragment() != null && getParentFragment() instanceof TopSliderFragment) {
									((TopSliderFragment) getParentFragment()).showDetails(vod);
								} else {
									int index = arrVods.indexOf(vod);
									Log.e("Index", "index" + index);
									curIndex = index;
									showDetailsView(index);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					lstLikeVodes.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							// Every touch is also fed to the swipe detector, so swipes on the list
							// change the vod the same way as swipes on the scroll view.
							swipeDetector.onTouch(v, event);
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								// When the list is scrolled to its first row, the parent scroll
								// view is allowed to take the gesture; otherwise the list keeps it
								// so its own rows scroll.
								if (lstLikeVodes.isDirty() && currentVisibleItem == 0) {
									v.getParent().requestDisallowInterceptTouchEvent(false);
									break;
								}
								v.getParent().requestDisallowInterceptTouchEvent(true);
								break;
							// ACTION_UP falls through to default, which only breaks; the event is
							// then passed to the list itself and always reported as consumed.
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);

							default:
								break;
							}
							v.onTouchEvent(event);
							return true;
						}
					});

					lstLikeVodes.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							currentVisibleItem = firstVisibleItem;

						}
					});

				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Enables or disables both action buttons together; it does not change which of them is
	 * visible.
	 */
	private void setSubscribed(boolean isSubscribed){
		btnRent.setEnabled(isSubscribed);
		btnPlayOnTV.setEnabled(isSubscribed);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.removeListeners(this);
		v.setBackgroundDrawable(null);

	}

	@Override
	public void onSuccess(int id, String response) {

		Log.d(TAG, "onSuccess() id=" + id);
		if (response != null) {

			// The return code picks the state: "0", or any anonymous profile, shows the play
			// button; "-2" opens the login screen; "117571586" shows the rent button and keeps the
			// offered products; anything else shows the server message or a fallback text.
			if (id == vod_authantication) {
				Log.d(TAG, "onSuccess() [Response]" + response);
				ProductHandler productParser = new ProductHandler();
				productParser.parse(new StringReader(response));

				String ret_code = productParser.getRetCode();

				if (!TextUtils.isEmpty(ret_code)) {

					if (ret_code.equals("0") || Profile.getCurrent().isAnonymous()) {

						btnPlayOnTV.setVisibility(View.VISIBLE);
						btnRent.setVisibility(View.GONE);
						btnRent.setEnabled(false);
						btnPlayOnTV.setEnabled(true);
						isSubscribed = true;
					} else if (ret_code.equals("-2")) {
						MozaicGOApplication.getInstance().showLoginScreen(getActivity());
					} else if (ret_code.equals("117571586") || Profile.getCurrent().isAnonymous()) {

						btnPlayOnTV.setVisibility(View.GONE);
						btnRent.setVisibility(View.VISIBLE);
						btnRent.setEnabled(true);
						btnPlayOnTV.setEnabled(false);
						isSubscribed = false;

						arrProducts = productParser.getProductData();

						// filter_products is reused across vods, so it is cleared or created
						// before being refilled.
						if (filter_products != null && filter_products.size() > 0) {
							filter_products.clear();
						} else {
							filter_products = new ArrayList<Product>();
						}

						// Only products with id "1980" or "1979" are passed on to the rent screen.
						for (Product product : arrProducts) {
							if (product.getProductid().equals("1980") || product.getProductid().equals("1979"))
								filter_products.add(product);
						}


					} else {
						Toast.makeText(getActivity(), !TextUtils.isEmpty(productParser.getRetMessage()) ? productParser
								.getRetMessage() : "Internal server error", Toast.LENGTH_SHORT).show();
					}
                }
				// Reset so a later response cannot be taken for this authorization.
				vod_authantication = -1;
			}
			else if (id == mVideoUrlReq) {

				Log.e(TAG, "onSuccess() [Response GetPlayBackUrl]" + response);
				UrlHandler urlParser = new UrlHandler();

				urlParser.parse(new StringReader(response));
				String mVideoUrl = urlParser.getRetUrl();
				if (!TextUtils.isEmpty(mVideoUrl)) {
					// The URL is written to the vod at the current index, so the index must not
					// have changed since the request was sent.
					arrVods.get(curIndex).setPlayUrl(mVideoUrl);
				}
				mVideoUrlReq = -1;
				dismissProgressDialog();
			}

			else if (id == mAddFavoriteReqId) {

				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));
				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {

					// On success the vod id is stored as a local favorite, so sqlUtils.isFavorite
					// checks it on the next display.
					ArrayList<Favorite> favList = new ArrayList<Favorite>();

					Favorite mFavorite = new Favorite();
					mFavorite.setId(mAddFavoriteVod.getId());
					favList.add(mFavorite);

					sqlUtils.addToFavorites(favList);

				} else if ("-2".equals(mFavoriteBookmarkHandler.getRetCode())) {
					// A "-2" code broadcasts "BEFORE_LOGIN_EXIT", restarts InitialActivity on top
					// of a cleared task and finishes this activity.
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else {
					// Any other code puts the toggle back to unchecked because the add did not
					// happen.
					btnFavourite.setChecked(false);
				}
				mAddFavoriteReqId = -1;
			}

			else if (id == mDeleteFavoriteReqId) {

				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));
				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {

					sqlUtils.removeFromFavorites(mDeleteFavoriteVod.getId());

				} else if ("-2".equals(mFavoriteBookmarkHandler.getRetCode())) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else {
					// The removal failed, so the toggle is set back to checked to match the
					// server.
					btnFavourite.setChecked(true);
				}
				mDeleteFavoriteReqId = -1;
			}

			else if (id == mParentalAuthId) {

				Log.d(TAG, "onSuccess()  Response= " + response);

				CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
				mPasswordHandler.parse(new StringReader(response));

				// getRetCode returns an int here; 0 plays the current vod, -2 goes back to the
				// initial screen and 1 shows the invalid PIN message.
				if (mPasswordHandler.getRetCode() == 0) {
					playVideo(arrVods.get(curIndex));
				} else if (String.valueOf(mPasswordHandler.getRetCode()).equals("-2")) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else if (mPasswordHandler.getRetCode() == 1) { // 1 = wrong pin
					Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onError(int id, String message) {

		// Each failed request reverts what the click changed: a failed authorization offers
		// renting, and failed favorite calls reset the toggle.
		if (id == vod_authantication) {
			btnRent.setEnabled(true);
			btnPlayOnTV.setEnabled(false);
		} else if (id == mAddFavoriteReqId) {
			btnFavourite.setChecked(false);
		} else if (id == mDeleteFavoriteReqId) {
			btnFavourite.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {
		// The vod is read before the switch, so every case acts on the vod at curIndex.
		Vod vod = arrVods.get(curIndex);
		switch (v.getId()) {
		case R.id.img_vod:
			playVideo(vod);
			break;
		case R.id.arrow_prev:
			// The previous arrow maps to onRight (index down) and the next arrow to onLeft (index
			// up).
			new swipeInterface().onRight();
			break;
		case R.id.arrow_next:
			new swipeInterface().onLeft();
			break;
		case R.id.btnPlayOnTV:
			// Anonymous users are sent to login, unsubscribed users are sent to renting, and only
			// subscribed users reach the parental check.
			if(Profile.getCurrent().isAnonymous()){
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			}else if(!isSubscribed){
				btnRent.performClick();
			}else{
				// Check parental access
				int accessLimit = prefsManager.getPrefs().getInt("parental_access",
						ParantalControlActivity.ParentalControl.NR.ordinal());
				int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();

				if (!TextUtils.isEmpty(vod.getRatingid())) {
					videoRatingId = Integer.parseInt(vod.getRatingid());
				}

				Log.d(TAG, "onClick() videoRatingId= " + videoRatingId);
				Log.d(TAG, "onClick() accessLimit= " + accessLimit);

				// A rating at or above the limit asks for the PIN; for example with limit 3,
				// rating 4 gives the dialog and rating 2 plays at once.
				if (videoRatingId >= accessLimit) {
					showGetParentialAccessPinDialog();
				} else {
					playVideo(vod);
					
				}
			}
			break;

		case R.id.btnRent:
			Bundle mBundle = new Bundle();
			// filter_products is only filled when an authorization answered with the rent code,
			// and it is handed to the subscription screen together with curIndex.
			mBundle.putSerializable("products", filter_products);
			SubscriptionFragment mSubscriptionFragment = new SubscriptionFragment(curIndex);
			mSubscriptionFragment.setArguments(mBundle);
			// The subscription screen is shown only when the host is MainActivity, since
			// addFragment is called on it.
			if(getActivity() instanceof MainActivity){			
				((MainActivity)getActivity()).addFragment(mSubscriptionFragment, true);
			}				
			break;
		case R.id.btnWatchPreview:

			playVideo(vod);
			break;

		}

	}

	

	/**
	 * Starts the player with the vod as "episode" and isTrailer set to true in every case.
	 */
	private void playVideo(Vod vod) {
		Log.d(TAG, "playVideo() videoUrl=" + vod.getPlayUrl());
		Intent mPlayerIntent = new Intent(getActivity(), LgyPlayerActivity.class);
		mPlayerIntent.putExtra("episode", vod);
		mPlayerIntent.putExtra("isTrailer", true);
		getActivity().startActivity(mPlayerIntent);
	}

	private void favoriteManagement() {

		// Opens the login screen for anonymous profiles, then still goes on to send the request.
		if (Profile.getCurrent().isAnonymous()) {
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}

		// Remembers which vod the request was for, so onSuccess updates the right favorite even if
		// curIndex changes before the answer arrives.
		if (btnFavourite.isChecked()) {
			mAddFavoriteVod = arrVods.get(curIndex);
			mAddFavoriteReqId = manager.addRequest(MozaicRequestBuilder.addFavouriteRequest(arrVods.get(curIndex).getId()),
					RequestMethod.POST, getActivity(), "FavoriteManagement");
		} else {
			mDeleteFavoriteVod = arrVods.get(curIndex);
			mDeleteFavoriteReqId = manager.addRequest(MozaicRequestBuilder.getClearFavouriteRequest(arrVods.get(
					curIndex).getId()), RequestMethod.POST, getActivity(), "FavoriteManagement");
		}
	}

	public void showProgressDialog() {
		progressDialog = new MyProgressDialog(getActivity());
	}

	/**
	 * Only acts on a dialog that is showing, and clears the field so a later call is a no-op.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showGetParentialAccessPinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.get_parential_pin_popup, null);

		EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
		mEditText.requestFocus();
		builder.setView(inflatedView)
				.setTitle(R.string.enter_pin_title)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						EditText edt = (EditText) inflatedView.findViewById(R.id.pincodeText);

						KeyboardUtils.hideKeyboard(edt);

						dialog.dismiss();

						// A PIN that is empty after trimming is rejected locally without a
						// request; otherwise the trimmed PIN is sent for checking.
						if (edt.getText().toString().trim().length() == 0) {
							Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
						} else {
							varifyParentialAccess(edt.getText().toString().trim());
						}

					}
				}).setNegativeButton(android.R.string.cancel, null);

		final AlertDialog mDialog = builder.create();
		// Opens the soft keyboard with the dialog so the PIN field, focused above, can be typed
		// into at once.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mDialog.show();

	}

	/**
	 * The answer arrives in onSuccess under mParentalAuthId, which plays the vod at curIndex when
	 * the PIN is accepted.
	 */
	private void varifyParentialAccess(String pinCode) {
		mParentalAuthId = manager.addRequest(MozaicRequestBuilder.checkPassword(pinCode, 2), RequestMethod.POST,
				getActivity(), "CheckPassword");
	}

	/**
	 * Moves curIndex one step with wrap-around and either redraws this fragment or delegates to
	 * the parent TopSliderFragment, depending on isTouchable.
	 */
	public class swipeInterface implements Utils.swipeDetection {

		@Override
		public void onLeft() {
			Log.e("Left to right", "Left to right");

			// Moves forward and wraps to the start; for example with five vods index 4 becomes 0.
			if (curIndex < arrVods.size() - 1)
				curIndex++;
			else
				curIndex = 0;

			// When isTouchable is false the parent fragment must be a TopSliderFragment, because
			// it is cast without a check.
			if (!isTouchable) {
				((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(curIndex));
			} else {

				showDetailsView(curIndex);
			}
		}

		@Override
		public void onRight() {
			Log.e("right to left", "right to left");

			// Moves back and wraps to the end; for example with five vods index 0 becomes 4.
			if (curIndex > 0)
				curIndex--;
			else
				curIndex = arrVods.size() - 1;

			if (!isTouchable) {
				((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(curIndex));
			} else {
				showDetailsView(curIndex);
			}

		}

	}
}
