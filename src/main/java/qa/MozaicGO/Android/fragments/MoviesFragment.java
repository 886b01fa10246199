/*
 * Shows the details of one video from a list passed in through the fragment arguments, and lets
 * the user swipe or tap through the other entries. It also lets the user subscribe, watch, behind
 * a parental PIN check when needed, and add or remove the video as a favorite. Each network call
 * goes through the shared NetworManager, and its request id is kept in a field. The callbacks
 * onSuccess and onError match the returned id against those fields to know which answer arrived,
 * then reset the field to -1. The current position curIndex is shared by the details view, the
 * swipe handler, the buttons and the network callbacks, so all of them act on
 * arrVods.get(curIndex).
 */
package qa.MozaicGO.Android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class MoviesFragment extends Fragment implements Requestlistener, OnClickListener {

	private static final String TAG = MoviesFragment.class.getSimpleName();
	private View v;
	/**
	 * Full list of videos the user can browse; curIndex points into it and every action reads the
	 * current video from here.
	 */
	private ArrayList<Vod> arrVods;
	/**
	 * Copy of arrVods without the shown entry, used as the backing list of the "like" list
	 * adapter.
	 */
	private ArrayList<Vod> arrTempVod;
	private ArrayList<Product> arrProducts;
	/**
	 * Products kept from the last authorization answer that asked for a subscription, handed to
	 * SubscriptionFragment when Subscribe is pressed.
	 */
	private ArrayList<Product> filter_products;
	/**
	 * Request ids for pending calls; -1 means no call of that kind is waiting, so no incoming id
	 * can match it.
	 */
	private int vod_authantication = -1;
	private int mAddFavoriteReqId = -1;
	private int mParentalAuthId = -1;
	private int mDeleteFavoriteReqId = -1;
	/**
	 * Videos captured when a favorite request is sent, so the local database update uses the video
	 * the request was made for even if curIndex changes meanwhile.
	 */
	private Vod mAddFavoriteVod = null;
	private Vod mDeleteFavoriteVod = null;
	/**
	 * Read from the "intercept" argument; when false, swipes are handed to the parent
	 * TopSliderFragment instead of being shown here.
	 */
	private boolean isTouchable = true;
	private String vodtype = "";
	private SQLUtils sqlUtils = null;
	private FilmDetailsVodAdapter adapter = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView tvDesc;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvActors;
	private ImageView imgPoster;
	private ToggleButton btnFavourite;
	private Button btnWatch, btnSubscribe;
	private ListView lstLikeVodes;
	private ScrollView scrMain = null;
	private NetworManager manager;
	private MyProgressDialog progressDialog;
	private int curIndex = 0;
	private Animation myAnimation = null;
	private CryptoManager prefsManager = null;
	private int currentVisibleItem = 0;
	/**
	 * Request id for a playback URL call; the answer stores the URL on the current video.
	 */
	private int mVideoUrlReq = -1;
	private SwipeDetector swipeDetector;
	/**
	 * Set true only by a successful authorization answer and reset on every details refresh;
	 * decides whether Watch plays or redirects to Subscribe.
	 */
	private boolean isSubscribed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "[onCreate]");

		// Arguments supply the start index, type, video list and touch mode; saved state read in
		// onActivityCreated later overrides them after recreation.
		if (getArguments() != null) {
			Log.d(TAG, "[onCreate] onCreate");
			if (getArguments().containsKey("idx"))
				curIndex = getArguments().getInt("idx");
			if (getArguments().containsKey("type"))
				vodtype = getArguments().getString("type");
			if (getArguments().containsKey("vods"))
				arrVods = (ArrayList<Vod>) getArguments().getSerializable("vods");
			if (getArguments().containsKey("intercept"))
				isTouchable = getArguments().getBoolean("intercept");
		}
		myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.textanim);

		sqlUtils = SQLUtils.getInstance();

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();

		prefsManager = CryptoManager.getInstance(getActivity());
		// Starting Network manager To make network calls
		this.manager = NetworManager.getInstance();
		this.manager.addListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same four keys that onActivityCreated reads back, so the shown video and list
		// survive recreation.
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

		v = inflater.inflate(R.layout.vod_detail, container, false);

		tvName = (TextView) v.findViewById(R.id.movies_name);
		tvTime = (TextView) v.findViewById(R.id.txtTime);
		tvDesc = (TextView) v.findViewById(R.id.tvDesc);
		tvActors = (TextView) v.findViewById(R.id.tvActor);
		imgPoster = (ImageView) v.findViewById(R.id.img_vod);
		// Tapping the poster reuses the button click logic, so it follows the same subscription
		// and parental checks.
		imgPoster.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play Video if subscribed otherwise perform Subscription
				if (isSubscribed)
					btnWatch.performClick();
				else
					btnSubscribe.performClick();
			}
		});
		btnFavourite = (ToggleButton) v.findViewById(R.id.btnFavourite);
		lstLikeVodes = (ListView) v.findViewById(R.id.list);
		scrMain = (ScrollView) v.findViewById(R.id.scrMain);
		btnWatch = (Button) v.findViewById(R.id.btnWatch);
		btnSubscribe = (Button) v.findViewById(R.id.btnSubscribe);
		btnWatch.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		btnFavourite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If user is in Anonymous mode no service call will be made
				// user has to login first
				if (Profile.getCurrent().isAnonymous()) {
					MozaicGOApplication.getInstance().showLoginScreen(getActivity());
				} else
					favoriteManagement();
			}
		});
		// Swipes on the main scroll view move curIndex through swipeInterface.
		swipeDetector = new SwipeDetector(new swipeInterface());
		scrMain.setOnTouchListener(swipeDetector);
		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(tvName);
		mTypefaceUtils.applyTypeface(tvTime);
		mTypefaceUtils.applyTypeface(btnFavourite);
		mTypefaceUtils.applyTypeface(btnWatch);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvDescLabel));
		mTypefaceUtils.applyTypeface(tvDesc);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvActorHeader), 3);
		mTypefaceUtils.applyTypeface(tvActors, 2);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvCountryHeader), 3);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvCountry), 2);
		mTypefaceUtils.applyTypeface((TextView) v.findViewById(R.id.tvProposalLabel));
		return v;
	}

	/**
	 * While Activity Creates it checks for Saved instance of fragment to get
	 * data related to current fragment
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "[onActivityCreated: Pre] CurrentIndex= " + curIndex);
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			Log.d(TAG, "[onCreate] savedInstanceState");
			if (savedInstanceState.containsKey("idx"))
				curIndex = savedInstanceState.getInt("idx");
			if (savedInstanceState.containsKey("type"))
				vodtype = savedInstanceState.getString("type");
			if (savedInstanceState.containsKey("intercept"))
				isTouchable = savedInstanceState.getBoolean("intercept");
			if (savedInstanceState.containsKey("vods"))
				arrVods = (ArrayList<Vod>) savedInstanceState.getSerializable("vods");
		}

		// Changing Background replace in Activity
		MainActivity.chengeActivityBackground(vodtype);
	}

	@Override
	public void onResume() {
		super.onResume();
		// It shows details of VOD according to index
		showDetailsView(curIndex, true);
	}

	/**
	 * Used by swipes and list taps; without force the index must lie within arrVods or nothing
	 * happens.
	 */
	private void showDetailsView(int index) {
		showDetailsView(index, false);
	}

	/**
	 * This method shows details of the VOD according to index we pass
	 * 
	 * @param index
	 *            of Episode/Film
	 */

	private void showDetailsView(int index, boolean force) {
		// Skips all work once the activity is gone or finishing, since the views and context would
		// no longer be usable.
		if (getActivity() != null && !getActivity().isFinishing()) {
			try {
				if (force || (arrVods != null && arrVods.size() > 0 && index >= 0 && index < arrVods.size())) {
					Vod currVod = arrVods.get(index);
					// Cleared before the new authorization answer arrives, so Watch cannot play a
					// video whose rights are not yet known.
					isSubscribed = false;
					// make new service call to check whether user is subscribed
					// for the current vod or film to be able to play or to be
					// subscribe
					if (ConnectivityTools.isNetworkAvailable(getActivity())) {
						// Old products belong to the previously shown video and are dropped before
						// asking again.
						if (arrProducts != null && arrProducts.size() > 0) {
							arrProducts.clear();
						}
						if (Profile.getCurrent().isFromAllowedCountry()) {
							// Disables both buttons until the authorization answer or error
							// decides which one to enable.
							setSubscribed(false);
							vod_authantication = manager.addRequest(
									MozaicRequestBuilder.callVODAuthorization("2012", currVod), RequestMethod.POST,
									getActivity(), "Authorization");
						} else {
							// Outside allowed countries no authorization request is made, so both
							// buttons keep their last state and isSubscribed stays false.
							Toast.makeText(getActivity(), getString(R.string.Content_not_available), Toast.LENGTH_LONG)
									.show();
						}
					}
					// To display Vod details through arraylist
					tvName.startAnimation(myAnimation);
					tvTime.startAnimation(myAnimation);
					tvName.setText(currVod.getName());
					tvName.setMovementMethod(LinkMovementMethod.getInstance());
					tvDesc.setText(currVod.getIntroduce());
					tvActors.setText(currVod.getCast_actor());
					// The duration comes from the local database; if it is missing the text starts
					// with "0 min", e.g. "0 min - Drama" when the genres are "Drama".
					Media media = sqlUtils.getDuration(currVod.getId());
					StringBuffer sTime = new StringBuffer();
					if (media != null && media.getElapsetime() != null) {
						sTime.append(Utils
								.formatLength((Long.parseLong(media.getElapsetime()))));
					} else {
						sTime.append("0 min");
					}
					sTime.append(!TextUtils.isEmpty(currVod.getGenres()) ? " - " + currVod.getGenres() : "");
					tvTime.setText(sTime.toString());
					imageLoader.displayImage(currVod.getPoster(), imgPoster, options);
					if (sqlUtils.isFavorite(currVod.getId())) {
						btnFavourite.setChecked(true);
					} else {
						btnFavourite.setChecked(false);
					}

					// Adapter for the Like Vod list, without the current one
					arrTempVod = (ArrayList<Vod>) arrVods.clone();
					arrTempVod.remove(index);
					adapter = new FilmDetailsVodAdapter(getActivity(), arrTempVod, index);
					lstLikeVodes.setAdapter(adapter);
					// The scroll to the top is posted 100 ms later so it runs after the new list
					// content has been laid out.
					scrMain.requestLayout();
					scrMain.postDelayed(new Runnable() {
						public void run() {
							scrMain.smoothScrollTo(0, 0);
						}
					}, 100);

					lstLikeVodes.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
							try {
								// The item comes from the adapter, not from arrVods, because
								// positions in the suggestion list are shifted by the removed
								// entry.
								Vod vod = (Vod) parent.getAdapter().getItem(position);
								if (getParentFragment() != null && getParentFragment() instanceof TopSliderFragment) {
									((TopSliderFragment) getParentFragment()).showDetails(vod);
								} else {
									// The position in the full list is found through indexOf,
									// which relies on Vod equality; a result of -1 is rejected by
									// the bounds test in showDetailsView.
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

					lstLikeVodes.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The swipe detector sees every event on the list too, so swipes work
							// while the finger is over the suggestions.
							int action = event.getAction();
							swipeDetector.onTouch(v, event);
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								// When the list is scrolled below its first item, or has not been
								// marked dirty, the parent scroll view is kept from stealing the
								// gesture so the list scrolls itself.
								if (!lstLikeVodes.isDirty() || currentVisibleItem != 0) {
									v.getParent().requestDisallowInterceptTouchEvent(true);
								} else {
									v.getParent().requestDisallowInterceptTouchEvent(false);
								}
								break;

							case MotionEvent.ACTION_UP:
								// Releasing the finger gives touch handling back to the parent.
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
							}

							// The event is passed to the list by hand and true is returned, so the
							// list handles it once and no other listener receives it.
							v.onTouchEvent(event);
							return true;
						}
					});
					lstLikeVodes.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Remembers the first visible row for the touch logic above.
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
	 * Despite the parameter name, this sets only whether both buttons are enabled; it does not
	 * change the isSubscribed field.
	 */
	private void setSubscribed(boolean isSubscribed) {
		btnSubscribe.setEnabled(isSubscribed);
		btnWatch.setEnabled(isSubscribed);
	}

	@Override
	public void onDestroy() {
		manager.removeListeners(this);
		super.onDestroy();
	}

	@Override
	public void onSuccess(int id, String response) {
		// A null response is ignored for every request type.
		if (response != null) {
			if (id == vod_authantication) {
				Log.e(TAG, "onSuccess() [Response]" + response);
				ProductHandler productParser = new ProductHandler();
				productParser.parse(new StringReader(response));
				String ret_code = productParser.getRetCode();
				if (!TextUtils.isEmpty(ret_code)) {
					// Code "0", or an anonymous profile, shows Watch and marks the video as
					// playable; anonymous users are then sent to login when they press it.
					if ((ret_code.equals("0") || Profile.getCurrent().isAnonymous())) {
						btnWatch.setVisibility(View.VISIBLE);
						btnSubscribe.setVisibility(View.GONE);
						btnSubscribe.setEnabled(false);
						btnWatch.setEnabled(true);
						isSubscribed = true;
					} else if (ret_code.equals("-2")) {
						// Code "-2" ends the session: a broadcast notifies listeners, the start
						// screen opens on top of a cleared back stack, and this activity finishes.
						Intent intent = new Intent("BEFORE_LOGIN_EXIT");
						getActivity().sendBroadcast(intent);
						startActivity(new Intent(getActivity(), InitialActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						getActivity().finish();
					} else if (ret_code.equals("117571586") || Profile.getCurrent().isAnonymous()) {
						btnWatch.setVisibility(View.GONE);
						btnSubscribe.setVisibility(View.VISIBLE);
						btnSubscribe.setEnabled(true);
						btnWatch.setEnabled(false);
						isSubscribed = false;
						// Only products with ids "1980" or "1979" are kept for the subscription
						// screen; the list is cleared and reused when it already has items.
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
						// Any other code shows the server's message, or a fixed fallback text when
						// the message is empty.
						Toast.makeText(getActivity(),
								!TextUtils.isEmpty(productParser.getRetMessage()) ? productParser.getRetMessage()
										: "Internal server error", Toast.LENGTH_SHORT).show();
					}
				}
				// Reset after any answer, so a late duplicate with the same id is not handled
				// twice.
				vod_authantication = -1;
			} else if (id == mVideoUrlReq) {
				Log.e(TAG, "onSuccess() [Response GetPlayBackUrl]" + response);
				UrlHandler urlParser = new UrlHandler();
				urlParser.parse(new StringReader(response));
				String mVideoUrl = urlParser.getRetUrl();
				if (!TextUtils.isEmpty(mVideoUrl)) {
					// The URL is stored on the video at curIndex when the answer arrives, which is
					// the current one at that moment.
					arrVods.get(curIndex).setPlayUrl(mVideoUrl);
				}
				mVideoUrlReq = -1;
				dismissProgressDialog();
			} else if (id == mAddFavoriteReqId) {
				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));
				// A "0" code confirms the add, and the favorite is mirrored in the local database
				// that drives the toggle state.
				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {
					ArrayList<Favorite> favList = new ArrayList<Favorite>();
					Favorite favorite = new Favorite();
					favorite.setId(mAddFavoriteVod.getId());
					favList.add(favorite);
					sqlUtils.addToFavorites(favList);
				} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else {
					// Any other code reverts the toggle, which the click had already switched on.
					btnFavourite.setChecked(false);
				}
				mAddFavoriteReqId = -1;

			} else if (id == mDeleteFavoriteReqId) {
				FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
				mFavoriteBookmarkHandler.parse(new StringReader(response));
				if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode())
						&& mFavoriteBookmarkHandler.getRetCode().equals("0")) {
					// The delete is mirrored locally using the video captured when the request was
					// sent.
					sqlUtils.removeFromFavorites(mDeleteFavoriteVod.getId());
				} else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else {
					// A rejected delete checks the toggle again, since the click had switched it
					// off.
					btnFavourite.setChecked(true);
				}
				mDeleteFavoriteReqId = -1;
			} else if (id == mParentalAuthId) {
				Log.d(TAG, "onSuccess() Response= " + response);

				CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
				mPasswordHandler.parse(new StringReader(response));
				// Code 0 means the PIN matched and the current video plays at once; code 1 shows
				// the invalid PIN message; other codes do nothing visible.
				if (mPasswordHandler.getRetCode() == 0) {
					playVideo(arrVods.get(curIndex));
				} else if (String.valueOf(mPasswordHandler.getRetCode()).equals("-2")) {
					Intent intent = new Intent("BEFORE_LOGIN_EXIT");
					getActivity().sendBroadcast(intent);
					startActivity(new Intent(getActivity(), InitialActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					getActivity().finish();
				} else if (mPasswordHandler.getRetCode() == 1) {
					// Invalid Pin
					Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * On a failed authorization call the subscribe button is enabled and the watch
	 * button disabled
	 */
	@Override
	public void onError(int id, String message) {
		// Only a failed authorization changes the buttons; a failed favorite request sets the toggle back.
		if (id == vod_authantication) {
			btnSubscribe.setEnabled(true);
			btnWatch.setEnabled(false);
			vod_authantication = -1;
		} else if (id == mAddFavoriteReqId) {
			btnFavourite.setChecked(false);
			mAddFavoriteReqId = -1;
		} else if (id == mDeleteFavoriteReqId) {
			btnFavourite.setChecked(true);
			mDeleteFavoriteReqId = -1;
		}
	}

	@Override
	public void onClick(View v) {
		// The poster and the button listeners both end up here, by a direct click or by
		// performClick.
		switch (v.getId()) {
		case R.id.btnSubscribe:

			Bundle bundle = new Bundle();
			// Passes the product list kept from the last subscription-requiring answer; it is null
			// if no such answer has arrived yet.
			bundle.putSerializable("products", filter_products);
			SubscriptionFragment subscriptionFragment = new SubscriptionFragment(curIndex);
			subscriptionFragment.setArguments(bundle);
			// The subscription screen is added only when the host is MainActivity.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).addFragment(subscriptionFragment, true);
			}
			break;
		case R.id.btnWatch:
			// If anonymous user it will navigate him to login screen
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(getActivity());
			} else if (!isSubscribed) {
				// Without a confirmed subscription, Watch acts as the Subscribe button.
				btnSubscribe.performClick();
			} else {
				Vod vod = arrVods.get(curIndex);
				// The stored limit and a missing rating both default to the NR ordinal, so a video
				// without a rating always meets the default limit.
				int accessLimit = prefsManager.getPrefs().getInt("parental_access",
						ParantalControlActivity.ParentalControl.NR.ordinal());
				int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
				if (!TextUtils.isEmpty(vod.getRatingid())) {
					videoRatingId = Integer.parseInt(vod.getRatingid());
				}
				Log.d(TAG, "onClick() videoRatingId= " + videoRatingId + " accessLimit= " + accessLimit);
				// Ratings at or above the limit need a PIN; for example, with limit 3, a rating of
				// 4 opens the PIN dialog and a rating of 2 plays right away.
				if (videoRatingId >= accessLimit) {
					showGetParentialAccessPinDialog();
				} else {
					playVideo(vod);
				}
			}
			break;
		}
	}

	private void playVideo(Vod vod) {
		Log.d(TAG, "playVideo()");
		// The video itself is put in the player's intent under "episode"; the player reads its
		// play URL from it.
		Intent playerIntent = new Intent(getActivity(), LgyPlayerActivity.class);
		playerIntent.putExtra("episode", vod);
		getActivity().startActivity(playerIntent);
	}

	private void favoriteManagement() {
		if (Profile.getCurrent().isAnonymous()) {
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}
		// A ToggleButton switches its checked state before this runs, so checked means the user
		// just asked to add the favorite and unchecked means remove it.
		if (btnFavourite.isChecked()) {
			mAddFavoriteVod = arrVods.get(curIndex);
			mAddFavoriteReqId = manager.addRequest(
					MozaicRequestBuilder.addFavouriteRequest(arrVods.get(curIndex).getId()), RequestMethod.POST,
					getActivity(), "FavoriteManagement");
		} else {
			mDeleteFavoriteVod = arrVods.get(curIndex);
			mDeleteFavoriteReqId = manager.addRequest(
					MozaicRequestBuilder.getClearFavouriteRequest(arrVods.get(curIndex).getId()), RequestMethod.POST,
					getActivity(), "FavoriteManagement");
		}
	}

	/**
	 * Creates the progress dialog
	 */
	public void showProgressDialog() {
		progressDialog = new MyProgressDialog(getActivity());
	}

	public void dismissProgressDialog() {
		// Clearing the field after dismissing makes repeated calls do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showGetParentialAccessPinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The view is inflated without a parent because the dialog gives it its own window.
		final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.get_parential_pin_popup, null);

		final EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
		mEditText.requestFocus();
		builder.setView(inflatedView).setTitle(R.string.enter_pin_title)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
						KeyboardUtils.hideKeyboard(mEditText);
						dialog.dismiss();
						// Empty or whitespace-only input shows the invalid PIN message and sends
						// no request; otherwise the trimmed text is checked by the server.
						if (mEditText.getText().toString().trim().length() == 0) {
							Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
						} else {
							varifyParentialAccess(mEditText.getText().toString().trim());
						}

					}
				}).setNegativeButton(android.R.string.cancel, null);
		AlertDialog mDialog = builder.create();
		// Keeps the soft keyboard open as the dialog appears, so the PIN can be typed at once.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();
	}

	private void varifyParentialAccess(String password) {
		// The answer is matched in onSuccess through mParentalAuthId and plays the current video
		// on success.
		mParentalAuthId = manager.addRequest(MozaicRequestBuilder.checkPassword(password, 2), RequestMethod.POST,
				getActivity(), "CheckPassword");
	}

	/**
	 * Turns swipe gestures into moves through arrVods that wrap around at both ends.
	 */
	public class swipeInterface implements Utils.swipeDetection {

		public void onLeft() {
			Log.e("Left to right", "Left to right");

			// Moves forward and wraps to the first video after the last; with 3 videos, index 2
			// goes to 0.
			if (curIndex < arrVods.size() - 1) {
				curIndex = curIndex + 1;
			} else {
				curIndex = 0;
			}
			// In non-touch mode the parent must be a TopSliderFragment, which shows the new video
			// instead of this fragment.
			if (!isTouchable) {
				((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(curIndex));
			} else
				showDetailsView(curIndex);

		}

		public void onRight() {
			Log.e("right to left", "right to left");
			// Moves backward and wraps to the last video before the first; with 3 videos, index 0
			// goes to 2.
			if (curIndex > 0) {
				curIndex = curIndex - 1;
			} else {
				curIndex = arrVods.size() - 1;
			}
			if (!isTouchable) {
				((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(curIndex));
			} else
				showDetailsView(curIndex);
		}

	}

}
