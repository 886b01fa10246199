/*
 * Shows the detail screen of one series picked from a list of series passed in the arguments, and
 * lets a swipe move to the next or previous series with wrap-around. For each series, it loads the
 * episode list from the local store, or requests it from the network manager when the store has
 * none. Loading the episodes then starts an authorization request, and its answer decides whether
 * the watch or the subscribe controls are shown. Favorites are toggled through add or remove
 * requests, and playback of a restricted rating first asks for a PIN that the server checks. Every
 * network answer comes back through onSuccess or onError, which tell requests apart by comparing
 * the returned id with the request ids stored in fields. The current position in the series list,
 * id, is shared state that most methods read.
 */
package qa.MozaicGO.Android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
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
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.KeyboardUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.utils.Utils;

/**
 * Registers as a Requestlistener with the shared network manager, so every response delivered to
 * listeners arrives here. A response that matches none of the stored request ids is ignored.
 */
@SuppressWarnings("deprecation")
public class SeriesFragment extends Fragment implements Requestlistener, View.OnClickListener {

    private static final String TAG = SeriesFragment.class.getSimpleName();

    /**
     * Constant flag that gates the debug log calls; because it is true, those calls always run.
     */
    private static final boolean D = true;
    private View rootView;
    private ImageView imgPoster;
    private TextView tvName, tvTime;
    private CryptoManager prefsManager;
    private LinearLayout lnrDetails;
    private TextView tvEpisodeName, tvEpisodeDuration;
    private VodEpisodesAdpater adapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private TextView tvDesc, tvTitleName, tvGenere, tvDuration;
    private Button imgReturn;
    private ToggleButton btnFavourite;
    private Button btnWatchEpisode;
    /**
     * Index into arrVods of the series on screen; it is saved in the instance state and changed by
     * swipes and by showDetailsView.
     */
    private int id = 0;
    /**
     * Series list from the "vods" argument; the watch, favorite, subscribe and swipe paths all
     * index it with id.
     */
    private ArrayList<Vod> arrVods;
    private String vodtype = "";
    private SQLUtils sqlUtils = null;
    private Animation slideLeftIn, slideLeftOut;
    private ListView lstEpisodes;
    private Button btnWatch, btnSubscribe;
    private NetworManager manager;
    /**
     * Id of the pending episode-list request; it is set back to -1 when episodes come from the
     * local store, so a late answer to an earlier request no longer matches.
     */
    private int episode_request = -1;
    /**
     * Id of the authorization request whose answer decides between the watch and subscribe
     * controls.
     */
    private int vod_authantication = -1;
    /**
     * From the "intercept" argument; false sends swipes to the parent TopSliderFragment instead of
     * redrawing this fragment.
     */
    private boolean isTouchable = true;
    private SwipeDetector swipeDetector;
    private ScrollView scrMain = null;
    private View header = null;
    private Animation myAnimation = null;
    /**
     * The favorite request ids are stored together with the series ids they were sent for, so a
     * response updates the local store for that series even if id has moved since.
     */
    private int mAddFavoriteReqId = -1;
    private int mDeleteFavoriteReqId = -1;
    private String mAddFavoriteVodId = null;
    private String mDeleteFavoriteVodId = null;
    /**
     * Products from the latest authorization answer; filter_products keeps only product ids "1980"
     * and "1979" and is what the subscription screen receives.
     */
    private ArrayList<Product> arrProducts;
    private ArrayList<Product> filter_products = null;
    /**
     * Id of the PIN check request; a new PIN attempt replaces it, so only the latest answer is
     * acted on.
     */
    private int mParentalAuthId = -1;
    /**
     * Episode last opened in the details panel; the watch-episode button plays this one.
     */
    private Vod mCurrentVod = null;
    /**
     * Set only from the authorization answer; the poster and both watch buttons branch on it.
     */
    private boolean isSubscribed = false;
    /**
     * Records which button started the PIN check, so the PIN answer launches either the single
     * current episode or the whole episode list.
     */
    private boolean isEpisodeRequested = false;
    /**
     * Episodes of the current series. The first list is kept by reference, and later lists are
     * copied into that same object.
     */
    private ArrayList<Vod> mArrEpisodes;

    /**
     * Reads the arguments, then registers with the singleton network manager and sets up the
     * shared helpers and animations. The registration is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent. The defaults are then index 0, an empty type, a null series
        // list and touch handling done here.
        if (getArguments() != null) {
            if (getArguments().containsKey("idx")) {
                id = getArguments().getInt("idx");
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
        }
        myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.textanim);
        manager = NetworManager.getInstance();
        // Without this registration no response reaches onSuccess or onError.
        manager.addListener(this);
        prefsManager = CryptoManager.getInstance(getActivity());
        sqlUtils = SQLUtils.getInstance();
        imageLoader = ImageLoader.getInstance();
        // The same placeholder drawable is used while loading, for an empty URI and on failure;
        // images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true).cacheOnDisc(true).build();
        slideLeftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
        slideLeftOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out);
    }

    /**
     * Writes the same four keys that onCreate reads from the arguments, so onActivityCreated can
     * restore them with the same key checks.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("idx", id);
        outState.putString("type", vodtype);
        outState.putSerializable("vods", arrVods);
        outState.putBoolean("intercept", isTouchable);
    }

    /**
     * Inflates the layout and wires the listeners. The episode list starts with a header and an
     * empty adapter, and the episode details panel starts hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (D) {
            Log.d(TAG, "onCreateView()");
        }
        rootView = inflater.inflate(R.layout.series_detail, container, false);
        tvName = (TextView) rootView.findViewById(R.id.movies_name);
        tvTime = (TextView) rootView.findViewById(R.id.txtTime);
        imgPoster = (ImageView) rootView.findViewById(R.id.img_vod);
        // The poster acts as a shortcut: it clicks watch when subscribed and subscribe otherwise.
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
        btnFavourite = (ToggleButton) rootView.findViewById(R.id.btnFavourite);
        scrMain = (ScrollView) rootView.findViewById(R.id.scrMain);
        lnrDetails = (LinearLayout) rootView.findViewById(R.id.lnrDetails);
        lstEpisodes = (ListView) rootView.findViewById(R.id.lstSeries);
        // Single choice mode lets the list highlight one episode at a time.
        lstEpisodes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        tvEpisodeName = (TextView) rootView.findViewById(R.id.tvEpisodeName);
        tvEpisodeDuration = (TextView) rootView.findViewById(R.id.tvEpisodeTime);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
        tvGenere = (TextView) rootView.findViewById(R.id.tvGenere);
        tvDuration = (TextView) rootView.findViewById(R.id.tvDuration);
        imgReturn = (Button) rootView.findViewById(R.id.imgReturn);
        tvTitleName = (TextView) rootView.findViewById(R.id.tvTitleName);
        lstEpisodes.setVisibility(View.VISIBLE);
        lnrDetails.setVisibility(View.GONE);
        // The header is added before setAdapter, which older platform versions require. Because of
        // it, every list position is one higher than the episode index.
        header = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
        lstEpisodes.addHeaderView(header);
        // This empty adapter is a placeholder until showListofEpisodes installs one holding the
        // real episodes.
        adapter = new VodEpisodesAdpater(getActivity(), new ArrayList<Vod>());
        lstEpisodes.setAdapter(adapter);
        lstEpisodes.setVisibility(View.VISIBLE);
        btnWatch = (Button) rootView.findViewById(R.id.btnWatch);
        btnSubscribe = (Button) rootView.findViewById(R.id.btnSubscribe);
        btnWatchEpisode = (Button) rootView.findViewById(R.id.btnWatchEpisode);
        btnWatchEpisode.setOnClickListener(this);
        btnWatch.setOnClickListener(this);
        btnSubscribe.setOnClickListener(this);
        imgReturn.setOnClickListener(this);
        // The toggle flips its checked state before this listener runs, so favoriteManagement
        // reads the new state: checked means add and unchecked means remove.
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
        // Every event goes to the swipe detector first and then to the list itself, and returning
        // true marks it consumed. On down the parent scroll view is told not to intercept, so the
        // list scrolls; on up interception is allowed again. The swipe detector is created in
        // onActivityCreated, which runs before any touch can arrive.
        lstEpisodes.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeDetector.onTouch(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                v.onTouchEvent(event);
                return true;
            }
        });
        // The details panel uses the opposite order: the parent may intercept from down onward,
        // and interception is blocked after up.
        lnrDetails.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeDetector.onTouch(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }

                v.onTouchEvent(event);
                return true;
            }
        });
        // Clicks that end a swipe are ignored, so a horizontal swipe over the list does not open
        // an episode. Position 0 is the header, whose item is null, and showEpisodeDetailsView
        // skips a null item.
        lstEpisodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                Log.e(TAG, "" + position);
                if (!swipeDetector.swipeDetected()) {
                    Vod vodDetails = (Vod) parent.getAdapter().getItem(position);
                    showEpisodeDetailsView(vodDetails, position);
                }
            }
        });

        // Applies the shared typeface to the labels and buttons of the layout.
        TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
        mTypefaceUtils.applyTypeface(tvName);
        mTypefaceUtils.applyTypeface(tvTime);
        mTypefaceUtils.applyTypeface((Button) rootView.findViewById(R.id.btnWatch));
        mTypefaceUtils.applyTypeface((Button) rootView.findViewById(R.id.btnSubscribe));
        mTypefaceUtils.applyTypeface(tvTitleName);
        mTypefaceUtils.applyTypeface(tvEpisodeName);
        mTypefaceUtils.applyTypeface((TextView) rootView.findViewById(R.id.tvEpisodeTime), 2);
        mTypefaceUtils.applyTypeface(btnWatchEpisode);
        mTypefaceUtils.applyTypeface(tvDesc);
        mTypefaceUtils.applyTypeface(tvGenere, 2);
        mTypefaceUtils.applyTypeface(tvDuration, 2);
        mTypefaceUtils.applyTypeface(imgReturn);

        return rootView;
    }

    /**
     * Runs after onCreate, so values in the saved state override the ones read from the arguments.
     * It then sets the activity background for the type and attaches the swipe detector to the
     * scroll view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("idx")) {
                id = savedInstanceState.getInt("idx");
            }
            if (savedInstanceState.containsKey("vods")) {
                arrVods = (ArrayList<Vod>) savedInstanceState.getSerializable("vods");
            }
            if (savedInstanceState.containsKey("type")) {
                vodtype = savedInstanceState.getString("type");
            }
            if (savedInstanceState.containsKey("intercept")) {
                isTouchable = savedInstanceState.getBoolean("intercept");
            }
        }

        MainActivity.chengeActivityBackground(vodtype);

        // The swipe detector reports left and right swipes to swipeInterface, and the touch
        // listeners set in onCreateView forward their events to it as well.
        swipeDetector = new SwipeDetector(new swipeInterface());
        scrMain.setOnTouchListener(swipeDetector);
    }

    /**
     * Redraws on every resume with force set, which skips the range check on id.
     */
    @Override
    public void onResume() {
        super.onResume();
        showDetailsView(id, true);
    }

    /**
     * Overload used by swipes; without force, an index outside arrVods leaves the screen
     * unchanged.
     */
    private void showDetailsView(int index) {
        showDetailsView(index, false);
    }

    /**
     * Stores the index, resets the controls, shows the name, genres, poster and favorite state of
     * the series, then loads its episodes. Any exception, for example from arrVods.get when force
     * is set, is caught and printed, and the screen stays as far as it got.
     */
    private void showDetailsView(int index, boolean force) {

        try {

            id = index;
            // Example: with 3 series, index 3 fails the check (3 > 2) and nothing is drawn, while
            // index 2 passes.
            if (force || (arrVods != null && arrVods.size() > 0 && index >= 0 && index <= arrVods.size() - 1)) {
                // Watch, poster and subscribe stay disabled until the authorization answer or
                // error enables them. Without network, no request is sent, so they stay disabled.
                btnWatch.setEnabled(false);
                imgPoster.setEnabled(false);
                btnSubscribe.setEnabled(false);
                btnSubscribe.setVisibility(Button.VISIBLE);
                tvName.startAnimation(myAnimation);
                tvTime.startAnimation(myAnimation);
                Vod currVod = arrVods.get(index);
                tvName.setText(currVod.getName());
                tvTitleName.setText(currVod.getName());
                StringBuffer sTime = new StringBuffer();
                sTime.append((!TextUtils.isEmpty(currVod.getGenres())) ? currVod.getGenres() : "");
                tvTime.setText(sTime.toString());
                imageLoader.displayImage(currVod.getPoster(), imgPoster, options);
                // The favorite toggle mirrors the local store, not the server.
                if (sqlUtils.isFavorite(currVod.getId())) {
                    btnFavourite.setChecked(true);
                } else {
                    btnFavourite.setChecked(false);
                }
                if (header != null)
                    ((TextView) header.findViewById(R.id.tvSeriesName)).setText(currVod.getName());
                if (ConnectivityTools.isNetworkAvailable(getActivity())) {
                    btnWatch.setEnabled(false);
                    imgPoster.setEnabled(false);
                    btnSubscribe.setEnabled(false);

                    // Episodes already stored locally for this series are shown without a request.
                    // showListofEpisodes then starts the authorization request.
                    ArrayList<Vod> arrEpisodes = sqlUtils.getEpisodesFromCategory(currVod.getId());
                    if (arrEpisodes != null && arrEpisodes.size() > 0) {

                        episode_request = -1;
                        showListofEpisodes(arrEpisodes);
                    } else {
                        // The answer is matched against episode_request in onSuccess.
                        episode_request = manager.addRequest(//
                                MozaicRequestBuilder.getListOfEpisodes(currVod.getId()), //
                                RequestMethod.POST,//
                                getActivity(),//
                                "SitcomList");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each response to the branch whose stored request id matches, parsing it with a handler
     * over a StringReader. A null response is ignored, and any exception is caught and printed.
     */
    @Override
    public void onSuccess(int id, String response) {
        if (response != null) {
            try {
                if (id == episode_request) {
                    Log.e(TAG, "Response" + response);
                    VodHandler vodParser = new VodHandler();
                    vodParser.parse(new StringReader(response));
                    ArrayList<Vod> arrEpisodes = vodParser.getVods();
                    // Episodes are accepted only when the parser returned a list, a count of at
                    // least 0 and an empty return code. They are then shown and stored under the
                    // series at the current id.
                    if (arrEpisodes != null && vodParser.getCount() >= 0 && vodParser.getRetcode().equals("")) {
                        showListofEpisodes(arrEpisodes);
                        try {
                            sqlUtils.insertEpisode(arrEpisodes, arrVods.get(this.id).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A return code of "-2" broadcasts BEFORE_LOGIN_EXIT, starts
                        // InitialActivity with CLEAR_TOP and finishes the host activity; each
                        // branch below repeats this sequence for "-2".
                        if (vodParser != null && vodParser.getRetcode().equals("-2")) {
                            Intent intent = new Intent("BEFORE_LOGIN_EXIT");
                            getActivity().sendBroadcast(intent);
                            startActivity((new Intent(getActivity(), InitialActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            getActivity().finish();
                        }
                    }
                } else if (id == vod_authantication) {
                    Log.e(TAG, "[Response]" + response);
                    ProductHandler productParser = new ProductHandler();
                    productParser.parse(new StringReader(response));
                    String ret_code = productParser.getRetCode();
                    if (!TextUtils.isEmpty(ret_code)) {
                        // Subscribed: all controls are enabled, watch replaces subscribe, and the
                        // episode button becomes a play button.
                        if (ret_code.equals("0") || Profile.getCurrent().isAnonymous()) {
                            setSubscribed(true);
                            isSubscribed = true;
                            btnWatch.setVisibility(Button.VISIBLE);
                            btnSubscribe.setVisibility(Button.GONE);

                            btnWatchEpisode.setText(getString(R.string.watch_episoe));
                            btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_play), null, null, null);
                        } else {
                            if (ret_code.equals("-2")) {
                                Intent intent = new Intent("BEFORE_LOGIN_EXIT");
                                getActivity().sendBroadcast(intent);
                                startActivity((new Intent(getActivity(), InitialActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                getActivity().finish();
                            } else if (ret_code.equals("117571586") || Profile.getCurrent().isAnonymous()) {
                                setSubscribed(true);
                                isSubscribed = false;
                                btnWatch.setVisibility(Button.GONE);
                                btnSubscribe.setVisibility(Button.VISIBLE);

                                btnWatchEpisode.setText(getString(R.string.subscribe));
                                btnWatchEpisode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add), null, null, null);

                                // The old list is emptied before the field takes the parser's new
                                // list.
                                if (arrProducts != null && arrProducts.size() > 0)
                                    arrProducts.clear();
                                arrProducts = productParser.getProductData();
                                // A non-empty filter list is reused after clearing, and otherwise
                                // a new one is made. Example: two products kept last time are
                                // cleared, then this answer's matches are added.
                                if (filter_products != null && filter_products.size() > 0) {
                                    filter_products.clear();
                                } else {
                                    filter_products = new ArrayList<Product>();
                                }
                                // Only the two listed product ids are kept; every product id is
                                // logged either way.
                                for (Product product : arrProducts) {
                                    if (product.getProductid().equals("1980")) {
                                        filter_products.add(product);
                                    } else if (product.getProductid().equals("1979")) {
                                        filter_products.add(product);
                                    }
                                    if (D) {
                                        Log.d(TAG, "onSuccess() SUBSCRIPTION productId=" + product.getProductid());
                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(), !TextUtils.isEmpty(productParser.getRetMessage()) ? productParser.getRetMessage() : "Internal server error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (id == mAddFavoriteReqId) {
                    FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
                    mFavoriteBookmarkHandler.parse(new StringReader(response));
                    // The emptiness check comes first only in this condition; the "-2" test calls
                    // equals on the return code directly.
                    if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode()) && mFavoriteBookmarkHandler.getRetCode().equals("0")) {
                        ArrayList<Favorite> favList = new ArrayList<Favorite>();
                        Favorite favorite = new Favorite();
                        favorite.setId(mAddFavoriteVodId);
                        favList.add(favorite);
                        sqlUtils.addToFavorites(favList);
                    } else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
                        Intent intent = new Intent("BEFORE_LOGIN_EXIT");
                        getActivity().sendBroadcast(intent);
                        startActivity((new Intent(getActivity(), InitialActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        getActivity().finish();
                    } else {
                        btnFavourite.setChecked(false);
                    }
                } else if (id == mDeleteFavoriteReqId) {
                    FavoriteBookmarkHandler mFavoriteBookmarkHandler = new FavoriteBookmarkHandler();
                    mFavoriteBookmarkHandler.parse(new StringReader(response));
                    if (!TextUtils.isEmpty(mFavoriteBookmarkHandler.getRetCode()) && mFavoriteBookmarkHandler.getRetCode().equals("0")) {
                        sqlUtils.removeFromFavorites(mDeleteFavoriteVodId);
                    } else if (mFavoriteBookmarkHandler.getRetCode().equals("-2")) {
                        Intent intent = new Intent("BEFORE_LOGIN_EXIT");
                        getActivity().sendBroadcast(intent);
                        startActivity((new Intent(getActivity(), InitialActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        getActivity().finish();
                    } else {
                        btnFavourite.setChecked(true);
                    }
                } else if (id == mParentalAuthId) {
                    Log.d(TAG, "Response= " + response);

                    CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
                    mPasswordHandler.parse(new StringReader(response));
                    if (mPasswordHandler.getRetCode() == 0) {

                        if (mArrEpisodes != null && mArrEpisodes.size() > 0) {

                            Intent mIntent = new Intent(getActivity(), LgyPlayerActivity.class);
                            if (isEpisodeRequested) {
                                mIntent.putExtra("episode", mCurrentVod);
                                mIntent.putExtra("fatVodId", arrVods.get(this.id).getId());
                            } else {
                                mIntent.putExtra("episodes", mArrEpisodes);
                                mIntent.putExtra("fatVodId", arrVods.get(this.id).getId());
                            }
                            getActivity().startActivity(mIntent);

                        } else {
                            Toast.makeText(getActivity(), "No episodes available to play", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The int code is turned into text to compare with "-2". Code 1 shows the
                        // invalid-PIN toast, and other codes do nothing.
                        if (String.valueOf(mPasswordHandler.getRetCode()).equals("-2")) {
                            Intent intent = new Intent("BEFORE_LOGIN_EXIT");
                            getActivity().sendBroadcast(intent);
                            startActivity((new Intent(getActivity(), InitialActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            getActivity().finish();
                        } else if (mPasswordHandler.getRetCode() == 1) {
                            Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed authorization leaves an empty product list and enables the controls, so subscribe
     * opens a screen with no products. A failed favorite request reverts the toggle. Failed
     * episode or PIN requests only get logged.
     */
    @Override
    public void onError(int id, String message) {
        if (D) {
            Log.e(TAG, "onError() message=" + message);
        }
        if (id == vod_authantication) {
            filter_products = new ArrayList<Product>();
            setSubscribed(true);
        } else if (id == mAddFavoriteReqId) {
            btnFavourite.setChecked(false);
        } else if (id == mDeleteFavoriteReqId) {
            btnFavourite.setChecked(true);
        }
    }

    /**
     * Fills the episode details panel and slides it in, but only while the activity is alive and
     * the item has a non-empty id. The header row gives a null item and is skipped.
     */
    private void showEpisodeDetailsView(Vod vod, int position) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (vod != null && !TextUtils.isEmpty(vod.getId())) {
                mCurrentVod = vod;
                // The string resource is formatted with the list position, which counts the
                // header, so the first episode is shown as 1.
                tvEpisodeName.setText(getActivity().getString(R.string.Episodes, position, vod.getName()));
                if (vod.getMediaFiles() != null && vod.getMediaFiles().size() > 0) {
                    Media media = vod.getMediaFiles().get(0);
                    // Elapsetime of the first media file must be numeric text for Long.parseLong;
                    // a missing media entry or time shows "0 min".
                    if (media != null && media.getElapsetime() != null) {
                        String time = Utils.formatLength(Long.parseLong(media.getElapsetime()));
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
                lnrDetails.setVisibility(View.VISIBLE);
                lnrDetails.startAnimation(slideLeftIn);
            }
        }
    }

    /**
     * One handler serves the return, watch, subscribe and watch-episode buttons, told apart by
     * view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            // The return button slides the details panel out and hides it.
            showAnimation();
        } else if (v.getId() == R.id.btnWatch) {
            // Watch plays every episode of the series. Anonymous users get the login screen, and
            // unsubscribed users are sent on to subscribe.
            if (Profile.getCurrent().isAnonymous()) {
                MozaicGOApplication.getInstance().showLoginScreen(getActivity());
            } else {
                if (!isSubscribed) {
                    btnSubscribe.performClick();
                } else {
                    Vod vod = arrVods.get(id);
                    if (mArrEpisodes != null && mArrEpisodes.size() > 0) {
                        // The limit comes from the "parental_access" preference, and the rating
                        // comes from the series; both default to the NR ordinal. When neither is
                        // set, the two are equal, so the PIN is still asked. Example: limit 2 with
                        // rating 3 asks for the PIN, while rating 1 plays at once.
                        int accessLimit = prefsManager.getPrefs().getInt("parental_access", ParantalControlActivity.ParentalControl.NR.ordinal());
                        int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
                        if (!TextUtils.isEmpty(vod.getRatingid())) {
                            // Integer.parseInt throws for a rating that is not numeric.
                            videoRatingId = Integer.parseInt(vod.getRatingid());
                        }
                        if (D) {
                            Log.d(TAG, "videoRatingId= " + videoRatingId);
                            Log.d(TAG, "accessLimit= " + accessLimit);
                        }
                        if (videoRatingId >= accessLimit) {
                            isEpisodeRequested = false;
                            showGetParentialAccessPinDialog();
                        } else {
                            Intent mIntent = new Intent(getActivity(), LgyPlayerActivity.class);
                            mIntent.putExtra("episodes", mArrEpisodes);
                            mIntent.putExtra("fatVodId", arrVods.get(id).getId());
                            getActivity().startActivity(mIntent);
                        }
                    } else {

                        Toast.makeText(getActivity(), "No episodes available to play", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } else if (v.getId() == R.id.btnSubscribe) {
            openSubscriptionItems();
        } else if (v.getId() == R.id.btnWatchEpisode) {
            if (Profile.getCurrent().isAnonymous()) {
                MozaicGOApplication.getInstance().showLoginScreen(getActivity());
            } else {
                if (!isSubscribed) {
                    btnSubscribe.performClick();
                } else {
                    if (arrVods != null && arrVods.size() > 0 && mCurrentVod != null) {
                        int accessLimit = prefsManager.getPrefs().getInt("parental_access", ParantalControlActivity.ParentalControl.NR.ordinal());
                        int videoRatingId = ParantalControlActivity.ParentalControl.NR.ordinal();
                        if (!TextUtils.isEmpty(mCurrentVod.getRatingid())) {
                            videoRatingId = Integer.parseInt(mCurrentVod.getRatingid());
                        }
                        if (D) {
                            Log.d(TAG, "videoRatingId= " + videoRatingId);
                            Log.d(TAG, "accessLimit= " + accessLimit);
                        }
                        if (videoRatingId >= accessLimit) {
                            isEpisodeRequested = true;
                            showGetParentialAccessPinDialog();
                        } else {
                            Intent mIntent = new Intent(getActivity(), LgyPlayerActivity.class);
                            mIntent.putExtra("episode", mCurrentVod);
                            mIntent.putExtra("fatVodId", arrVods.get(id).getId());
                            getActivity().startActivity(mIntent);
                        }
                    } else {
                        Toast.makeText(getActivity(), "No episode available to play", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Unregisters from the shared manager so later responses no longer reach this fragment.
     * Clearing the background is wrapped in a try, so a failure there is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.removeListeners(this);
        try {
            rootView.setBackgroundDrawable(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swipe callbacks move id with wrap-around. Example: with 4 series, a left swipe from 3 goes
     * to 0, and a right swipe from 0 goes to 3.
     */
    public class swipeInterface implements Utils.swipeDetection {

        @Override
        public void onLeft() {
            if (id < arrVods.size() - 1) {
                id++;
            } else {
                id = 0;
            }
            // When touch is not handled here, the parent TopSliderFragment shows the new series,
            // and the changed id stays in this fragment as well.
            if (!isTouchable) {
                ((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(id));

            } else {
                showDetailsView(id);
            }
        }

        @Override
        public void onRight() {
            if (id > 0) {
                id--;
            } else {
                id = arrVods.size() - 1;
            }
            if (!isTouchable) {
                ((TopSliderFragment) getParentFragment()).showDetails(arrVods.get(id));
            } else {
                showDetailsView(id);
            }
        }

    }

    /**
     * Starts the authorization request for the series at index_vod; without network it does
     * nothing. Users outside the allowed countries get a toast and no request.
     */
    private void subscribeVod(int index_vod) {

        if (ConnectivityTools.isNetworkAvailable(getActivity())) {
            if (arrProducts != null && arrProducts.size() > 0)
                arrProducts.clear();

            if (Profile.getCurrent().isFromAllowedCountry()) {
                // The controls stay disabled until the authorization response arrives. onError
                // re-enables them when the request fails.
                setSubscribed(false);
                isSubscribed = false;
                vod_authantication = manager.addRequest(//
                        MozaicRequestBuilder.callVODAuthorization("2012", arrVods.get(index_vod)), //
                        RequestMethod.POST,//
                        getActivity(),//
                        "Authorization");
            } else {
                Toast.makeText(getActivity(), getString(R.string.Content_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only enables or disables the four controls; callers set the isSubscribed field separately.
     */
    private void setSubscribed(boolean isSubscribed) {
        this.btnSubscribe.setEnabled(isSubscribed);
        this.btnWatch.setEnabled(isSubscribed);
        this.imgPoster.setEnabled(isSubscribed);
        this.btnWatchEpisode.setEnabled(isSubscribed);
    }

    /**
     * Opens the subscription screen with the filtered products and the current index.
     * filter_products is null until an authorization answer or error has set it, and the screen is
     * added only when the host is MainActivity.
     */
    private void openSubscriptionItems() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("products", filter_products);
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment(this.id);
        subscriptionFragment.setArguments(bundle);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addFragment(subscriptionFragment, true);
        }
    }

    /**
     * The same animation object is reused, so each call replaces its listener; the listener hides
     * the panel when the slide-out ends.
     */
    private void showAnimation() {
        lnrDetails.startAnimation(slideLeftOut);
        slideLeftOut.setAnimationListener(new Animation.AnimationListener() {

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

    /**
     * The toggle state chooses the request: checked sends add and unchecked sends remove. The
     * series id is recorded next to the request id. Without network, a toast appears and the
     * toggle keeps its new state.
     */
    private void favoriteManagement() {
        /*
         * Send favorite add/remove request to server
         */
        if (Profile.getCurrent().isAnonymous()) {
            MozaicGOApplication.getInstance().showLoginScreen(getActivity());
        }
        if (ConnectivityTools.isNetworkAvailable(getActivity())) {
            if (btnFavourite.isChecked()) {
                mAddFavoriteVodId = arrVods.get(this.id).getId();
                mAddFavoriteReqId = manager.addRequest(//
                        MozaicRequestBuilder.addFavouriteRequest(arrVods.get(this.id).getId()), //
                        RequestMethod.POST,//
                        getActivity(),//
                        "FavoriteManagement");
            } else {
                mDeleteFavoriteVodId = arrVods.get(this.id).getId();
                mDeleteFavoriteReqId = manager.addRequest(//
                        MozaicRequestBuilder.getClearFavouriteRequest(arrVods.get(this.id).getId()), //
                        RequestMethod.POST,//
                        getActivity(),//
                        "FavoriteManagement");
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.nointerent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the episodes in a new adapter, fills the header count and starts the authorization
     * request. Example: 12 episodes show "12 Episodes", and an empty list shows nothing.
     */
    private void showListofEpisodes(ArrayList<Vod> arrEpisodes) {
        Log.e(TAG, "Size of episodes" + arrEpisodes.size());
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Copying into the existing list keeps the same object that an earlier adapter and the
            // player extras were built from.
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

            subscribeVod(id);
            if (header != null)
                ((TextView) header.findViewById(R.id.tvTotalEpisode)).setText(arrEpisodes.size() > 0 ? arrEpisodes.size() + " Episodes" : "");

            // When the "episodeid" argument matches an episode, a click on its row is simulated
            // 200 ms later, after the new adapter is in place. Example: a match at index 2 clicks
            // position 3.
            if (getArguments() != null && getArguments().containsKey("episodeid")) {

                for (int i = 0; i < arrEpisodes.size(); i++) {

                    if (arrEpisodes.get(i).getId().equals(getArguments().getString("episodeid"))) {
                        Log.e(TAG, "Episode id in bundle" + getArguments().getString("episodeid"));
                        // List positions are shifted by one because of the header view
                        final int position = i + 1;
                        Log.e(TAG, "position in bundle" + i);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                lstEpisodes.performItemClick(lstEpisodes.getAdapter().getView(position, null, null), position, lstEpisodes.getAdapter().getItemId(position));
                            }
                        }, 200);
                        break;
                    }

                }

            }

            // Hides the details panel of the previous series; the delayed click above opens it
            // again for the matched episode.
            lnrDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Show dialog to get user parential access pin
     */
    private void showGetParentialAccessPinDialog() {
        // An empty or whitespace-only PIN is rejected locally with a toast, and otherwise the
        // trimmed PIN is sent. Cancel only closes the dialog, and nothing is sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.get_parential_pin_popup, null);
        final EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
        mEditText.requestFocus();

        builder.setView(inflatedView).setTitle(R.string.enter_pin_title)//
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                EditText pincodeText = (EditText) inflatedView.findViewById(R.id.pincodeText);
                KeyboardUtils.hideKeyboard(pincodeText);
                dialog.dismiss();
                if (pincodeText.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), R.string.invalid_pin, Toast.LENGTH_SHORT).show();
                } else {
                    varifyParentialAccess(pincodeText.getText().toString().trim());
                }
            }
        })//
        .setNegativeButton(android.R.string.cancel, null);
        final AlertDialog mDialog = builder.create();
        // Setting the soft input mode before show makes the keyboard appear together with the
        // dialog.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mDialog.show();
    }

    /**
     * Varify Parential Access Password with the server.
     * @param password User entered password for varification.
     */
    private void varifyParentialAccess(String password) {
        // Storing the request id makes onSuccess send the answer to the PIN branch, which then
        // reads isEpisodeRequested to choose what to play.
        mParentalAuthId = manager.addRequest(//
                MozaicRequestBuilder.checkPassword(password, 2), //
                RequestMethod.POST,//
                getActivity(),//
                "CheckPassword");
    }

}
