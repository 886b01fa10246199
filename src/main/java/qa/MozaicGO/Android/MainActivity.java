/*
 * Runs the app's main screen: a sliding side menu and a custom action bar both send clicks to one
 * handler, which swaps fragments into a single container and manages the back stack. On the local
 * Wi-Fi it discovers set-top boxes, hands them to the application object and enables or disables
 * the live button to match. A search sends two network requests in turn, first a query for
 * matching ids and then a detail request for those ids. The detail results are merged with local
 * database rows before they are shown. A parental PIN is checked over the network and, if
 * accepted, opens the parental-control screen. onCreate binds the menu views before wiring
 * listeners and discovery, and onDestroy undoes each registration it makes.
 */
package qa.MozaicGO.Android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.veygo.platform.Device;
import co.veygo.platform.DeviceDiscoveryDelegate;
import co.veygo.platform.DeviceManager;
import co.veygo.platform.RemotelyControllableDevice;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.ArrayList;

import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.events.ChangeBackground;
import qa.MozaicGO.Android.fragments.BackHandleFragment;
import qa.MozaicGO.Android.fragments.BookmarkFragment;
import qa.MozaicGO.Android.fragments.CurrentlyOnTvFragment;
import qa.MozaicGO.Android.fragments.FavouriteFragment;
import qa.MozaicGO.Android.fragments.HomeFragment;
import qa.MozaicGO.Android.fragments.LiveFragment;
import qa.MozaicGO.Android.fragments.OnDemandGridViewFragment;
import qa.MozaicGO.Android.fragments.RecordFragment;
import qa.MozaicGO.Android.fragments.SearchResultFragment;
import qa.MozaicGO.Android.fragments.TVControlGridViewFragment;
import qa.MozaicGO.Android.fragments.TVGuideFragment;
import qa.MozaicGO.Android.fragments.TimePickerFragment;
import qa.MozaicGO.Android.fragments.TvControlMainFragment;
import qa.MozaicGO.Android.layout.MyProgressDialog;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.CheckPasswordHandler;
import qa.MozaicGO.Android.parsing.SearchResultHandler;
import qa.MozaicGO.Android.parsing.VodHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.services.InitService;
import qa.MozaicGO.Android.slidingmenu.SlidingActivity;
import qa.MozaicGO.Android.slidingmenu.SlidingMenu;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.BusProvider;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.KeyboardUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Reporting;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.utils.Utils;

/**
 * Acts as the shared click listener, network response listener and sliding-menu open/close
 * listener. Responses are routed by comparing the request id from addRequest with the ids stored
 * in the fields below.
 */
public class MainActivity extends SlidingActivity implements
		View.OnClickListener, Requestlistener, SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private static final boolean D = true;
	/**
	 * Public so other classes can target the same container id that every transaction in this
	 * activity replaces.
	 */
	public static final int FRAGMENT_CONTAINER = R.id.fragment_container;
	/**
	 * Process-wide network manager, assigned in init. Listeners are added just before each request
	 * and removed once the parental-check result has been handled.
	 */
	private NetworManager manager;
	/**
	 * Built in init and removed in onDestroy. It only parses and logs responses whose id equals
	 * vodRequestId.
	 */
	private Requestlistener requestlistener;
	private EditText edtSearch = null;
	/**
	 * Blocks a second search from the keyboard while one is pending. performSearch sets it, and it
	 * is cleared only by dismissProgressDialog.
	 */
	private boolean searching = false;
	private ImageButton btnSearch = null, btnLogout = null;
	// controls
	private TextView tvLogin,tvUser=null, tvFavourite = null, tvBookmark = null,
			tvHome = null, tvDisneyChannels = null, tvABCStudio = null,
			tvDisneyMovies = null, tvOnDemandTv = null,
			tvOnDemandMovie = null, tvOnDemandClubTV_notuse = null,
			tvOnDemandClubMovie_notuse = null, tvParentalControl = null,
			tvHelp = null, tvAbout = null,txt_action_title=null;;
	private TextView tvLive, tvGuide, tvStarzKids, tvStarzMovies,
			tvStarzSeries, tvNew, tvRecommended, tvPromotions,tvTv;
	private LinearLayout llHome;
	private ImageButton imgSearch;
	private IntentFilter intentFilter;
	/**
	 * Request ids returned by addRequest. onSuccess and onError compare incoming ids against these
	 * to decide which branch handles a response.
	 */
	private int mParentalAuthId, search_content, searchContentDetail;
	private MyProgressDialog progressDialog;
	private BroadcastReceiver recieverForExit, stbReciver;

	private TextView imgLive, imgGuide, imgVod, imgPlay, imgTvControll;
	private TextView tvAll;
	private ImageButton imgback, imgHome;
	private TextView imgRecording;
	private SQLUtils sqlUtils=null;
	private LinearLayout tvLL;
	/**
	 * Static so the static chengeActivityBackground can reach it. Each onCreate overwrites it, so
	 * it points at the most recently created instance's background.
	 */
	private static ImageView viewToChangeBackground;
	public static FrameLayout layoutSpace;
	private static Context context;
	/**
	 * Set only by the action-bar search button and read once in onOpened. This lets only that path
	 * focus the search field and raise the keyboard.
	 */
	private boolean searchFlag=false;
	/**
	 * Kept so onDestroy can unregister the same delegate. It stays null when STBmanager finds no
	 * Wi-Fi address.
	 */
	private DeviceDiscoveryDelegate deviceDelegate;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "onCreate() ");
		// Starts the init service only when its static flag says it is not already running, so
		// recreating this screen does not start it again.
		if (!InitService.isRun) {
			Intent i  = new Intent(this,InitService.class);
			startService(i);
		}
		// Needed for the @Subscribe method changeBackgroudn to receive ChangeBackground events.
		// onDestroy unregisters it.
		BusProvider.getBus().register(this);
		// Orientation comes from an integer resource, so resource qualifiers can pick a different
		// value per device class.
		setRequestedOrientation(getResources().getInteger(
				R.integer.deviceOrientation));
		setContentView(R.layout.activity_main);
		viewToChangeBackground = (ImageView) findViewById(R.id.background);

		sqlUtils=SQLUtils.getInstance();

		// Any broadcast with the action "changeSTBState" marks a box as connected. The receiver
		// never sends false.
		this.stbReciver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				MainActivity.this.changeSTBState(true);
			}
		};

		registerReceiver(this.stbReciver, new IntentFilter("changeSTBState"));

		/**
		 * Initiate all Slider MenuItems
		 */
		View mView =  getLayoutInflater().inflate(R.layout.fragment_menu, null);
		// Must run before mappingWidgets, addListeners and init, because addListeners dereferences
		// every menu view assigned here and would throw on null.
		InitMenuControls(mView);
		setBehindContentView(mView);

		// Action-bar views must exist before addListeners registers clicks and before changeTab in
		// init touches tvControllButtons and imgPlay.
		mappingWidgets();
		addListeners();
		init();
		if (!Reporting.getInstance().isAlreadyInit())
			Reporting.getInstance().initReporting(MozaicGOApplication.getInstance().getApplicationContext());

		// Registers the exit receiver that onDestroy later unregisters. Skipping this would make
		// unregisterReceiver throw there.
		ExitReciever();

		// Runs after mappingWidgets because the discovery callbacks call changeSTBState, which
		// dereferences imgLive.
		STBmanager();

		if (!ConnectivityTools.isNetworkAvailable(this))
			Toast.makeText(this, getString(R.string.nointerent),Toast.LENGTH_LONG).show();

		// Starts in the disconnected state. Discovery callbacks or the broadcast receiver switch
		// it to connected later.
		this.changeSTBState(false);

		getSlidingMenu().setOnOpenedListener(this);
		getSlidingMenu().setOnClosedListener(this);

		layoutSpace = (FrameLayout)findViewById(R.id.layoutSpace);
		context = this;

	}

	/**
	 * Sets up box discovery for the current Wi-Fi address. Each remotely controllable device found
	 * is added to the application's list and enables the live button. A removal recomputes that
	 * state from whether a current box remains.
	 */
	private void STBmanager() {
		String ip = getIpAddress();
		Log.d(TAG, "STBmanager() ip="+ip);
		if (!ip.equals("0.0.0.0")) {
			// A new main screen discovers again with a delegate of its own, which is given every
			// STB found, so the list starts empty.
			MozaicGOApplication.getInstance().initSTBs();
			DeviceManager.configure(ip);
			DeviceDiscoveryDelegate dd = new DeviceDiscoveryDelegate() {
				@Override
				public void deviceAdded(Device device) {
					android.util.Log.v(TAG,
							"STBmanager() Veygo device added : "
									+ device.toString());

					// Only remotely controllable devices are stored. Any other device type is only
					// logged and leaves the button state unchanged.
					if (device instanceof RemotelyControllableDevice) {
						final RemotelyControllableDevice stb = (RemotelyControllableDevice) device;

						android.util.Log
								.v(TAG,
										"STBmanager() Veygo remotely controllable device added");

						MozaicGOApplication.getInstance().addSTB(stb);
						
						changeSTBState(true);
					}
				}

				@Override
				public void deviceRemoved(Device device) {
					android.util.Log
							.v(TAG, "STBmanager() Veygo device removed");
					// The cast throws ClassCastException for a device that is not remotely
					// controllable. That is caught here and logged, and neither the list nor the
					// button state changes.
					try {
						MozaicGOApplication.getInstance().removeSTB(
								(RemotelyControllableDevice) device);

						// After a removal the button reflects whether the application still has a
						// current box, not merely whether any device remains.
						MainActivity.this
								.changeSTBState(MozaicGOApplication.getInstance()
										.getCurrentSTB() != null);						
					} catch (Exception e) {
						Log.e(TAG, 
								"STBmanager() Veygo device problem " + e.getMessage());
					}
				}
			};

			DeviceManager.addDelegate(dd);
			deviceDelegate = dd;
		}

	}

	public String getIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));

		return ip;
	}

	/**
	 * Turns the live button on or off for connected or disconnected boxes. Callers pass true for
	 * an added box or a broadcast, and the current-box check after a removal.
	 */
	private void changeSTBState(boolean isSTBConnected) {
		if (isSTBConnected) {
			this.imgLive.setVisibility(View.VISIBLE);
			this.imgLive.setEnabled(true);
			
		} else {
			this.imgGuide.setVisibility(View.VISIBLE);
			this.imgLive.setEnabled(false);
			
		}
	}

	/**
	 * Gives the fragment currently in the container the first chance to consume back. A
	 * BackHandleFragment returns false to keep the activity from popping or finishing.
	 */
	@Override
	public void onBackPressed() {
	
		Log.d(TAG, "onBackPressed()");
		
		boolean canBack = true;

		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		// The instanceof test is already false for null. The explicit null check only makes that
		// visible.
		if(fr!=null && fr instanceof BackHandleFragment) {
			canBack = ((BackHandleFragment)fr).onBackPressed();
		}
		if (canBack)
			super.onBackPressed();
	}

	/**
	 * Builds the custom action bar. On large screens the live, guide, VOD and recording buttons
	 * live in the action bar, and their row starts hidden. On other screens the same ids are
	 * looked up in the activity layout instead.
	 */
	private void mappingWidgets() {
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The parent is passed only to resolve layout params. attachToRoot is false because
		// setCustomView attaches the view.
		View mActionbarView = getLayoutInflater().inflate(R.layout.actionbar, (ViewGroup)findViewById(R.id.drawer_layout), false);
		imgback = (ImageButton) mActionbarView.findViewById(R.id.btn_back);
		imgHome = (ImageButton) mActionbarView.findViewById(R.id.btn_home);
		imgSearch = (ImageButton) mActionbarView.findViewById(R.id.btn_search);
		imgPlay = (TextView) mActionbarView.findViewById(R.id.btn_play);
		imgTvControll = (TextView) mActionbarView.findViewById(R.id.btn_tv_controll);
		if (getResources().getBoolean(R.bool.isLarge)) {
			imgLive = (TextView) mActionbarView.findViewById(R.id.image_live);
			imgGuide = (TextView) mActionbarView.findViewById(R.id.image_guide);
			imgVod = (TextView) mActionbarView.findViewById(R.id.image_vod);
			imgRecording = (TextView) mActionbarView.findViewById(R.id.image_recording);
			tvControllButtons = mActionbarView.findViewById(R.id.linearLayout);	
			tvControllButtons.setVisibility(View.GONE);
		} else {
			imgLive = (TextView)findViewById(R.id.image_live);
			imgGuide = (TextView)findViewById(R.id.image_guide);
			imgVod = (TextView)findViewById(R.id.image_vod);
			imgRecording = (TextView)findViewById(R.id.image_recording);
			tvControllButtons = findViewById(R.id.linearLayout);
		}
		
		getSupportActionBar().setCustomView(mActionbarView);

	}


	/**
	 * Shows or hides the side-menu entries used in TV-control mode. The btn_tv_controll and
	 * btn_play clicks call it with opposite values to showTvPlayMenu.
	 */
	public  void showTvControllMenu(boolean show) {
		tvRecommended.setVisibility(show?View.VISIBLE:View.GONE);
		tvPromotions.setVisibility(show?View.VISIBLE:View.GONE);
		tvNew.setVisibility(show?View.VISIBLE:View.GONE);
		tvAll.setVisibility(show?View.VISIBLE:View.GONE);

	}

	/**
	 * Shows or hides the playback-mode side-menu entries and their containers. It is the
	 * counterpart of showTvControllMenu.
	 */
	public  void showTvPlayMenu(boolean show) {
		tvLL.setVisibility(show?View.VISIBLE:View.GONE);
		llHome.setVisibility(show?View.VISIBLE:View.GONE);
		tvLive.setVisibility(show ? View.VISIBLE : View.GONE);
		tvGuide.setVisibility(show?View.VISIBLE:View.GONE);
		tvStarzKids.setVisibility(show?View.VISIBLE:View.GONE);
		tvStarzMovies.setVisibility(show?View.VISIBLE:View.GONE);
		tvStarzSeries.setVisibility(show?View.VISIBLE:View.GONE);
		tvOnDemandMovie.setVisibility(show?View.VISIBLE:View.GONE);
		tvOnDemandTv.setVisibility(show?View.VISIBLE:View.GONE);

	}
	
	/**
	 * Writes a title only on large-screen layouts and only when the title view is non-null. Any
	 * exception is logged and swallowed, so callers never see a failure.
	 */
	public void updateActionTitle(String txt ) {
		
		try {
			if( getResources().getBoolean(R.bool.isLarge) ) {
				if( txt_action_title!=null) {
					txt_action_title.setText(txt);
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateActionTitle() Error in updateActionTitle = "+e.toString());
		}
	
	}
	
	/**
	 * Routes every clickable view to this activity, where onClick dispatches by view id. This
	 * needs the fields from InitMenuControls and mappingWidgets to be non-null.
	 */
	private void addListeners() {
		Log.d(TAG, "addListeners()  ");
		imgback.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		// If one of these action-bar views is missing from the layout, the exception skips the
		// rest of this block. Registrations below the block still happen.
		try {
			imgPlay.setOnClickListener(this);
			imgPlay.setSelected(true);
			imgTvControll.setOnClickListener(this);
			imgTvControll.setSelected(false);
			imgLive.setOnClickListener(this);
			imgVod.setOnClickListener(this);
			imgRecording.setOnClickListener(this);
			imgGuide.setOnClickListener(this);	
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		tvRecommended.setOnClickListener(this);
		tvPromotions.setOnClickListener(this);
		edtSearch.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		tvUser.setOnClickListener(this);	
		tvFavourite.setOnClickListener(this);
		tvBookmark.setOnClickListener(this);
		tvHome.setOnClickListener(this);
		tvTv.setOnClickListener(this);
		tvLive.setOnClickListener(this);
		tvGuide.setOnClickListener(this);
		tvDisneyChannels.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvABCStudio.setOnClickListener(this);
		tvDisneyMovies.setOnClickListener(this);
		tvOnDemandClubTV_notuse.setOnClickListener(this);
		tvOnDemandMovie.setOnClickListener(this);
		tvOnDemandTv.setOnClickListener(this);
		tvStarzSeries.setOnClickListener(this);
		tvStarzMovies.setOnClickListener(this);
		tvStarzKids.setOnClickListener(this);
		tvParentalControl.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		
	}

	/**
	 * Sizes the sliding menu, installs HomeFragment as the root without a back-stack entry, and
	 * starts the heartbeat schedule that onDestroy cancels.
	 */
	private void init() {
		Log.d(TAG, "init()  ");
		
		getSlidingMenu().setBehindOffsetRes(R.dimen.sliding_menu_offset);
		getSlidingMenu().setShadowWidthRes(R.dimen.sliding_menu_shadow_width);

		manager = NetworManager.getInstance();
		// The root is committed without addToBackStack. clearBackStackEntry therefore always
		// returns to it, and back from it leaves the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
		Utils.scheduleHBService(this);
		// Starts in play mode: the TV-control row is hidden and the play button is selected.
		changeTab(true);
		
		searching = false;
		// Parses a VOD list only when the id matches vodRequestId and logs each entry. Errors are
		// only logged.
		this.requestlistener = new Requestlistener() {

			@Override
			public void onSuccess(int id, String response) {

				if (id == vodRequestId) {					
					VodHandler vodHandler = new VodHandler();
					vodHandler.parse(new StringReader(response));
					
					ArrayList<Vod> vods = vodHandler.getVods();
					for (Vod vod : vods)
						Log.d(TAG, "init() RESPONSEAA CAT ID" + vod.toString());
				}

			}

			@Override
			public void onError(int id, String message) {

				Log.e(TAG, "init() RESPONSEAA " + id + " ERROR \n" + message);
			}
		};

	}

	int vodRequestId = -1;
	int requestId1 = -1;
	int requestId2 = -1;

	/**
	 * Starts a search with the trimmed menu text. Blank or whitespace-only text does nothing, and
	 * offline use shows a toast instead. The listener is added before addRequest so the response
	 * reaches onSuccess, where search_content routes it.
	 */
	private void performSearch() {
		Log.d(TAG, "performSearch() search 2");
		if (ConnectivityTools.isNetworkAvailable(MainActivity.this)) {
			if (!edtSearch.getText().toString().trim().equals("")) {
				Log.d(TAG, "performSearch() Search began");

				searching = true;
				showProgressDialog();
				manager.addListener(MainActivity.this);
				search_content = manager.addRequest(MozaicRequestBuilder
						.getSearchQueryContentRequest(edtSearch.getText()
								.toString().trim()), RequestMethod.POST,
						MainActivity.this, "Search");
				Log.d(TAG, "performSearch() search_content=" + search_content);
			}
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.nointerent),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Binds every side-menu view from the inflated menu layout. It applies the app typeface, fills
	 * the greeting from the current profile and wires the search field's keyboard action.
	 */
	private void InitMenuControls(View view) {

		edtSearch = (EditText) view.findViewById(R.id.edtSearch);
		btnLogout = (ImageButton) view.findViewById(R.id.btnLogout);
		btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(MainActivity.this);
		tvLL = (LinearLayout) view.findViewById(R.id.tvll);
		tvUser = (TextView) view.findViewById(R.id.tvUser);
		tvFavourite = (TextView) view.findViewById(R.id.tvFavourite);
		tvBookmark = (TextView) view.findViewById(R.id.tvBookmark);
		tvPromotions = (TextView) view.findViewById(R.id.tvPromotions);
		tvRecommended = (TextView) view.findViewById(R.id.tvRecommanded);
		tvNew = (TextView) view.findViewById(R.id.tvNew);
		tvAll = (TextView) view.findViewById(R.id.tvAllContent);
		llHome = (LinearLayout) view.findViewById(R.id.llHome);
		tvHome = (TextView) view.findViewById(R.id.tvHomeHeader);
		tvLive = (TextView) view.findViewById(R.id.tvLive);
		tvGuide = (TextView) view.findViewById(R.id.tvGuide);
		tvTv = (TextView) view.findViewById(R.id.tvTV);
		tvDisneyChannels = (TextView) view
				.findViewById(R.id.tvDisneyChannels);
		tvABCStudio = (TextView) view.findViewById(R.id.tvABCStudio);
		tvDisneyMovies = (TextView) view.findViewById(R.id.tvDisneyMovies);
		tvOnDemandClubTV_notuse = (TextView) view
				.findViewById(R.id.on_demand_clubs);
		tvOnDemandClubMovie_notuse = (TextView) view
				.findViewById(R.id.on_demand_clubs);
		tvOnDemandMovie = (TextView) view.findViewById(R.id.on_demand_movie);
		tvOnDemandTv = (TextView) view.findViewById(R.id.on_demand_tv);
		tvStarzSeries = (TextView) view.findViewById(R.id.tvStarzSeries);
		tvStarzKids = (TextView) view.findViewById(R.id.tvStarzKids);
		tvStarzMovies = (TextView) view.findViewById(R.id.tvStarzMovies);
		tvParentalControl = (TextView) view
				.findViewById(R.id.tvParentalControl);
		tvHelp = (TextView) view.findViewById(R.id.tvHelp);
		tvAbout = (TextView) view.findViewById(R.id.tvAbout);
		btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
		tvLogin = (TextView) view.findViewById(R.id.tvLogin);
		CryptoManager.getInstance(this);
		Profile profile = Profile.getCurrent();
		String name = profile.getName();
		// The greeting falls back to the profile id when the name is null or empty. onResume
		// repeats this to refresh after a login.
		if (TextUtils.isEmpty(name)) {
			name = profile.getId();
		}
		tvUser.setText(getString(R.string.hello_user_format, name));

		TypefaceUtils.getInstance(this).applyTypeface(edtSearch);
		TypefaceUtils.getInstance(this).applyTypeface(tvUser);
		TypefaceUtils.getInstance(this).applyTypeface(tvFavourite);
		TypefaceUtils.getInstance(this).applyTypeface(tvBookmark);
		TypefaceUtils.getInstance(this).applyTypeface(tvHome);
		TypefaceUtils.getInstance(this).applyTypeface(tvTv);
		TypefaceUtils.getInstance(this).applyTypeface(tvLive);
		TypefaceUtils.getInstance(this).applyTypeface(tvGuide);
		TypefaceUtils.getInstance(this).applyTypeface(tvDisneyChannels);
		TypefaceUtils.getInstance(this).applyTypeface(tvABCStudio);
		TypefaceUtils.getInstance(this).applyTypeface(tvDisneyMovies);
		TypefaceUtils.getInstance(this).applyTypeface(tvOnDemandClubTV_notuse);
		TypefaceUtils.getInstance(this).applyTypeface(tvOnDemandClubMovie_notuse);
		TypefaceUtils.getInstance(this).applyTypeface(tvStarzSeries);
		TypefaceUtils.getInstance(this).applyTypeface(tvStarzKids);
		TypefaceUtils.getInstance(this).applyTypeface(tvStarzMovies);
		TypefaceUtils.getInstance(this).applyTypeface(tvParentalControl);
		TypefaceUtils.getInstance(this).applyTypeface(tvHelp);
		TypefaceUtils.getInstance(this).applyTypeface(tvAbout);
		TypefaceUtils.getInstance(this).applyTypeface(tvLogin);
		
		TypefaceUtils.getInstance(this).applyTypeface(tvOnDemandMovie);
		TypefaceUtils.getInstance(this).applyTypeface(tvOnDemandTv);
		
		TypefaceUtils.getInstance(this).applyTypeface(tvNew);
		TypefaceUtils.getInstance(this).applyTypeface(tvAll);
		
		TypefaceUtils.getInstance(this).applyTypeface(tvRecommended);
		TypefaceUtils.getInstance(this).applyTypeface(tvPromotions);
		TypefaceUtils.getInstance(this).applyTypeface((TextView) view.findViewById(R.id.tvSettingHeader));
		TypefaceUtils.getInstance(this).applyTypeface((TextView) view.findViewById(R.id.tvOnDemandHeader));
		TypefaceUtils.getInstance(this).applyTypeface((TextView) view.findViewById(R.id.tvMyAccountHeader));
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.e(TAG, "edtsearch1 = "+actionId);
				// IME actions arrive with a null event, and hardware Enter arrives as a down then
				// an up event. Only the first two start a search, and the up event returns false.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					// Skipped while a search is pending, so repeated Enter presses do not queue
					// duplicate requests.
					if (!searching) {
						performSearch();
						return true;
					}
				}
				return false;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item toggles the menu, and the call still falls through to super.
		case android.R.id.home:
			if (getSlidingMenu().toggle()) {
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row of TV-control buttons. It comes from the action bar on large screens and from the
	 * activity layout otherwise; changeTab shows it only in TV-control mode.
	 */
	View tvControllButtons;

	/**
	 * Dispatches every click by view id. Most menu items clear the back stack, replace the
	 * container with addToBackStack, and call executePendingTransactions so the pop and the
	 * replace run now and in order. They then toggle the menu closed. After that pattern, back
	 * returns to the root HomeFragment.
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "### onClick() id="+v.getId());
		InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.btn_back:
			Log.e(TAG, "onClick() menu= btn_back");

			getSlidingMenu().toggle();
			break;
		// Pops every back-stack entry, leaving the root HomeFragment installed in init.
		case R.id.btn_home:
			clearBackStackEntry();

			break;
		case R.id.btn_search:
			Log.e(TAG, "onClick() menu= btn_search");
			// The flag is set before toggling so onOpened can focus the search field once the menu
			// has opened.
			searchFlag = true;
			toggle();

			break;
		// Does not clear the back stack, so each press adds another HomeFragment entry above the
		// current screen.
		case R.id.btn_play:
			changeTab(true);
			showTvControllMenu(false);
			showTvPlayMenu(true);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, new HomeFragment())
					.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			
			break;
		case R.id.btn_tv_controll:
			Log.d(TAG, "onClick() Button TV Control");
			showTvControllMenu(true);
			showTvPlayMenu(false);
			changeTab(false);
			imgPlay.setSelected(false);
			imgTvControll.setSelected(true);
			// Clears the stack before entering TV-control mode, so back from the control screen
			// returns to the root.
			clearBackStackEntry();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TvControlMainFragment()).addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			tvControllButtons.setVisibility(View.VISIBLE);
			
			break;
		case R.id.btnSearch:
			// Clears the field and focuses it. The search itself is started from the keyboard
			// action, not here.
			edtSearch.requestFocus();
			edtSearch.setText("");

			break;
		case R.id.tvHomeHeader:
			clearBackStackEntry();
			getSlidingMenu().toggle();
			break;
		case R.id.btnLogout:

			// Hides the keyboard from whichever view has focus before the menu closes and the
			// confirmation dialog opens.
			View focused = getCurrentFocus();
			if (focused != null)
				imm1.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			getSlidingMenu().toggle();
			showConfirmLogoutDialog();
			break;

		case R.id.tvFavourite:
			// Anonymous profiles get the login screen and nothing else. The same guard is on
			// bookmarks, live and parental control.
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(this);
				break;
			}
			clearBackStackEntry();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new FavouriteFragment())
					.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			changeTab(true);
			break;
		case R.id.tvBookmark:
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(this);
				break;
			}
			clearBackStackEntry();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new BookmarkFragment())
					.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();

			break;
		case R.id.tvLogin:
			MozaicGOApplication.getInstance().showLoginScreen(this);
			break;
		case R.id.tvLive:

			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(this);
				break;
			}
			clearBackStackEntry();
			// Large screens show live TV in this activity's container, and other screens open a
			// separate activity. executePendingTransactions still runs in both cases, so the
			// back-stack pop is applied.
			if (getResources().getBoolean(R.bool.isLarge)) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, new LiveFragment(null, "play")).addToBackStack(null).commit();
			}else{
				Intent intent = new Intent(this, LiveActivity.class);
				intent.putExtra("type", "play");
				startActivity(intent);
			}
			
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();

			break;
		case R.id.tvGuide:
			clearBackStackEntry();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, new TVGuideFragment("play"), "TVGuideFragment")
					.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();

			getSlidingMenu().toggle();
			break;
			
		// These four grid entries do not clear the back stack, so each one stacks on top of the
		// current screen.
		case R.id.tvAllContent:
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, TVControlGridViewFragment.getInstance(TVControlGridViewFragment.CategoriesInGrid.All))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();

			getSlidingMenu().toggle();
			break;
		case R.id.tvNew:
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, TVControlGridViewFragment.getInstance(TVControlGridViewFragment.CategoriesInGrid.Latest))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;
			
			
			
		case R.id.tvRecommanded:
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, TVControlGridViewFragment.getInstance(TVControlGridViewFragment.CategoriesInGrid.Recommended))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;
		case R.id.tvPromotions:
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, TVControlGridViewFragment.getInstance(TVControlGridViewFragment.CategoriesInGrid.Promotions))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;
		// Each on-demand entry clears the stack and opens the grid for one category id literal.
		// The ids "1129" and "1131" are the same values chengeActivityBackground checks.
		case R.id.tvStarzSeries:
			changeTab(true);
			clearBackStackEntry();
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, 
					OnDemandGridViewFragment.getInstance("2022"))
					.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;
		case R.id.tvStarzKids:
			changeTab(true);
			clearBackStackEntry();
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, OnDemandGridViewFragment.getInstance("2024"))
				.addToBackStack(null).commit();
				getSupportFragmentManager().executePendingTransactions();
				getSlidingMenu().toggle();
			break;
		case R.id.tvStarzMovies:
			changeTab(true);
			clearBackStackEntry();
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container,OnDemandGridViewFragment.getInstance("2023"))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;

		case R.id.on_demand_tv:
			changeTab(true);
			clearBackStackEntry();
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, OnDemandGridViewFragment.getInstance("1131"))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;
		case R.id.on_demand_movie:
			changeTab(true);
			clearBackStackEntry();
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container,OnDemandGridViewFragment.getInstance("1129"))
			.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			getSlidingMenu().toggle();
			break;

		case R.id.tvParentalControl:
			if (Profile.getCurrent().isAnonymous()) {
				MozaicGOApplication.getInstance().showLoginScreen(this);
				break;
			}
			getSlidingMenu().toggle();
			// The menu closes before the PIN dialog, which then sends the check through
			// varifyParentialAccess.
			showGetParentialAccessPinDialog();
			break;
		case R.id.tvHelp:
			changeTab(true);
			getSlidingMenu().toggle();
			showHelpDialog();
			break;
		case R.id.tvAbout:
			changeTab(true);
			getSlidingMenu().toggle();
			showAboutDialog();
			break;
		// Action-bar guide in "controle" mode, under the same tag as the menu guide. It is added
		// on top of the current stack without clearing it.
		case R.id.image_guide:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new TVGuideFragment("controle"), "TVGuideFragment")
					.addToBackStack(null).commit();
			getSupportFragmentManager().executePendingTransactions();
			break;
		case R.id.image_live:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new CurrentlyOnTvFragment())
					.addToBackStack(null).commit();

			getSupportFragmentManager().executePendingTransactions();

			break;
		case R.id.image_vod:
			Log.d(TAG, "onClick() Button VOD");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new TvControlMainFragment())
					.addToBackStack(null).commit();

			getSupportFragmentManager().executePendingTransactions();

			break;
		// Recording is the only action-bar button that clears the back stack first.
		case R.id.image_recording:
			clearBackStackEntry();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new RecordFragment())
					.addToBackStack(null).commit();

			getSupportFragmentManager().executePendingTransactions();




			break;

		default:
			break;
		}
		Log.d(TAG, "onClick() end  "+System.currentTimeMillis()/1000);
	}
	
	/**
	 * Switches the action bar between play mode and TV-control mode. The control row is visible
	 * only in TV-control mode, and the two tab buttons always end with opposite selected states.
	 */
	public void changeTab(boolean isPlay) {
		if (isPlay) {
			tvControllButtons.setVisibility(View.GONE);
			imgPlay.setSelected(true);
			imgTvControll.setSelected(false);
		} else {
			tvControllButtons.setVisibility(View.VISIBLE);
			imgPlay.setSelected(false);
			imgTvControll.setSelected(true);
		}
	}
	
	/**
	 * popBackStack(null, POP_BACK_STACK_INCLUSIVE) pops every entry, but asynchronously. Callers
	 * that commit right after rely on executePendingTransactions to run the pop before their
	 * replace. The count check avoids queuing a pop when the stack is already empty.
	 */
	private void clearBackStackEntry() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	// **************** Logout functionality ***************//

	private void showConfirmLogoutDialog() {
		// YES logs out. On success it restarts at InitialActivity with CLEAR_TOP and finishes this
		// screen; on failure it shows a centred error toast. NO has a null listener, so it only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.confirm_logout_msg);
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						manager.addListener(MainActivity.this);
						Profile.logout(new CompletionBlock() {
							@Override
							public void onComplete(Exception e) {
								if (e == null) {
									Intent mIntent = new Intent(
											MainActivity.this,
											InitialActivity.class);
									mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(mIntent);
									finish();
								} else {
									Toast toast = Toast.makeText(MainActivity.this, "Error logging out", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						});
					}
				});
		builder.setNegativeButton("NO", null);

		builder.create().show();
	}

	// *****Help information ****//
	private void showHelpDialog() {
		// YES opens the help page in a browser through ACTION_VIEW, and NO only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.help);
		builder.setMessage(R.string.contact_customer_care);
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://www.exampletelecom.example/en/mozaic-go#"));
						startActivity(browserIntent);
					}
				});

		builder.setNegativeButton("NO", null);
		builder.create().show();

	}

	// *****ABOUT information****////
	private void showAboutDialog() {
		try {
			// Reads this app's own version name. NameNotFoundException is caught and only printed,
			// and then no dialog is shown.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String msg = (getString(R.string.version) + "\n"
					+ pInfo.versionName + "\n" + getString(R.string.powered_by) + " Example Telecom");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			TextView mTextView = new TextView(this);
			mTextView.setPadding(12, 12, 12, 12);
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setText(msg);
			mTextView.setTextColor(getResources().getColor(
					android.R.color.white));
			builder.setTitle(R.string.about);
			builder.setMessage(msg);
			builder.setPositiveButton("OK", null);
			Dialog mDialog = builder.create();
			mDialog.show();
			// The message view exists only after show() has built the dialog content, so it is
			// looked up here. It is null-checked before centring.
			TextView messageView = (TextView) mDialog
					.findViewById(android.R.id.message);
			if (messageView != null)
				messageView.setGravity(Gravity.CENTER);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for the parental PIN. An empty or whitespace-only entry shows the invalid-PIN toast and
	 * sends nothing; otherwise the trimmed PIN goes to varifyParentialAccess. Both buttons hide
	 * the keyboard before dismissing.
	 */
	private void showGetParentialAccessPinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View inflatedView = getLayoutInflater().inflate(R.layout.get_parential_pin_popup, null);
		EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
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
									Toast.makeText(
											getApplicationContext(),
											R.string.invalid_pin,
											Toast.LENGTH_SHORT).show();
								} else {
									varifyParentialAccess(pincodeText.getText()
											.toString().trim());
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EditText pincodeText = (EditText) inflatedView
										.findViewById(R.id.pincodeText);
								KeyboardUtils.hideKeyboard(pincodeText);
								dialog.dismiss();
							}
						});

		AlertDialog mDialog = builder.create();
		// Set before show() so the keyboard opens together with the dialog.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();
	}

	/**
	 * Sends the PIN check and stores its id in mParentalAuthId, so onSuccess and onError can tell
	 * this response apart from search responses.
	 */
	private void varifyParentialAccess(String password) {
		manager.addListener(this);
		mParentalAuthId = manager.addRequest(
				MozaicRequestBuilder.checkPassword(password, 2),
				RequestMethod.POST, this, "CheckPassword");
	}

	/**
	 * Handles three kinds of response, picked by id. The parental check looks at the return code.
	 * The search query either triggers a detail request for the returned ids or reports no
	 * results. The detail response is merged with local rows and shown as search results.
	 */
	@Override
	public void onSuccess(int id, String response) {
		Log.d(TAG, "onSuccess()  id = "+id);
		if (id == mParentalAuthId) {
			Log.d(TAG, "onSuccess() Response= " + response);
			manager.removeListeners(this);
			CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
			mPasswordHandler.parse(new StringReader(response));
			// Return code 0 opens the tablet or phone parental-control screen. -2 sends the user
			// back to InitialActivity and finishes this one, and 1 shows the invalid-PIN toast.
			// Any other code produces no visible result.
			if (mPasswordHandler.getRetCode() == 0) {
				
				if (getResources().getBoolean(R.bool.isLarge)) {
					Intent mIntent = new Intent(this, ParantalControlActivity_tab.class);
					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(this, ParantalControlActivity.class);
					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
					startActivity(mIntent);
				}

			} else if (String.valueOf(mPasswordHandler.getRetCode())
					.equals("-2")) {
				Intent mIntent = new Intent(this, InitialActivity.class);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				startActivity(mIntent);
				finish();
			} else if (mPasswordHandler.getRetCode() == 1) {
				Toast.makeText(getApplicationContext(), R.string.invalid_pin,
						Toast.LENGTH_SHORT).show();
			}

		} else if (id == search_content) {
			SearchResultHandler searchParser = new SearchResultHandler();
			searchParser.parse(new StringReader(response));
			Log.d(TAG, "search_content=" + searchParser.getSearchCount()
					+ " = " + searchParser.getSearchVodIds());
			// A zero count ends the search here: the progress dialog is dismissed, which also
			// resets searching, and a toast reports no results.
			if (searchParser.getSearchCount() != 0) {
				if (!searchParser.getSearchVodIds().equals("")) {
					manager.addListener(this);
					searchContentDetail = manager.addRequest(
							MozaicRequestBuilder.getVodDetailContentRequest(searchParser
									.getSearchVodIds()), RequestMethod.POST,
							this, "ContentDetail");
				}
			} else {
				dismissProgressDialog();
				Toast.makeText(this,
						getResources().getString(R.string.no_results),
						Toast.LENGTH_LONG).show();
			}
		} else if (id == searchContentDetail) {
			VodHandler vodParser = new VodHandler();
			vodParser.parse(new StringReader(response));
			ArrayList<Vod> vodList = vodParser.getVods();
			dismissProgressDialog();

			if (vodList != null && vodList.size() > 0) {
				
				Log.d(TAG, "onSuccess() search= "+vodList.toString());
				// For each result with a fatVodId other than "-1", the local row with that id
				// replaces the entry, and the replacement stores the result's own id in its
				// fatVodId. For example, a result with id "E1" and fatVodId "F1" becomes local vod
				// "F1" with fatVodId "E1". If no row is found or the lookup throws, the original
				// entry is kept.
				for( int i = 0; i< vodList.size(); i++){
					
					Vod vodData = vodList.get(i);
					if(vodData!=null){
					String fatvodid = vodData.getFatVodId();
					String episodevodid = vodData.getId();
					Log.d(TAG, "onSuccess() fatVodId="+fatvodid);
					if(!fatvodid.equals("-1")){
						try{
							Vod	tmpVod = sqlUtils.getVod_fromId(vodData.getFatVodId());
							if(tmpVod!=null){
								vodList.set(i, tmpVod);
								vodList.get(i).setFatVodId(episodevodid);
							}
						}catch(Exception e){
							Log.e(TAG, "onSuccess() tutaj sie nulle chyba robia ");
							e.printStackTrace();
						}
						
					}else{
						vodList.get(i).setFatVodId("-1");
					}
				}
				}
				
				
				// Clears the stack first, so back from the results returns to the root
				// HomeFragment.
				clearBackStackEntry();
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container,
						SearchResultFragment.getInstance(vodList))
						.addToBackStack(null).commit();

				
			} else {
				Toast.makeText(this, "No results found!", Toast.LENGTH_LONG)
						.show();
			}
			// Search starts from the open menu, so this toggle closes it after the results or the
			// no-results toast.
			if (getSlidingMenu().toggle()) {
			}
		}
	}

	/**
	 * Refreshes the login-dependent menu parts on each resume, because the login screen can change
	 * the profile. The logout container is shown only for non-anonymous profiles, and the login
	 * item only for anonymous ones.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResme()  "+ System.currentTimeMillis()/1000);
		View logoutContainer = findViewById(R.id.logoutContainer);
		if (logoutContainer != null) {
			logoutContainer.setVisibility(Profile.getCurrent().isAnonymous() ? View.GONE : View.VISIBLE);
		}
		String name = Profile.getCurrent().getName();
		if (TextUtils.isEmpty(name)) {
			name = Profile.getCurrent().getId();
		}
		tvUser.setText(getString(R.string.hello_user_format, name));
		tvLogin.setVisibility(Profile.getCurrent().isAnonymous() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Otto subscriber that loads the posted resource id into the background with Picasso. It
	 * receives events only between register in onCreate and unregister in onDestroy.
	 */
	@Subscribe
	public void changeBackgroudn(ChangeBackground changeBackground) {
		Picasso.with(this).load(changeBackground.getResourceId()).into(viewToChangeBackground);
	}
	
	/**
	 * Picks a background by VOD type after a 200 ms delay. "2017" and "2016" share one image,
	 * "1129" and "1131" share another, "default" uses the splash, and any other value uses the
	 * grid background. new Handler() binds to the calling thread's Looper, so it must be called on
	 * a thread that has one. A null vodType would throw inside run.
	 */
	public static void chengeActivityBackground(final String vodType) {
		Log.d(TAG, "chengeActivityBackground() vodType="+vodType);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(vodType.equals("2017")||vodType.equals("2016")) {
					viewToChangeBackground.setImageResource(R.drawable.background_3);
				}else if(vodType.equals("2012")){
					viewToChangeBackground.setImageResource(R.drawable.bg_grid2);
				} else if (vodType.equals("1129")){ //OnDemand Movie change gfx
					viewToChangeBackground.setImageResource(R.drawable.ondemoundbg);
				} else if(vodType.equals("1131")){ //OnDemand Tv change gfx
					viewToChangeBackground.setImageResource(R.drawable.ondemoundbg);
				} else if(vodType.equals("default")){
					viewToChangeBackground.setImageResource(R.drawable.splash);
				} else {
					viewToChangeBackground.setImageResource(R.drawable.bg_grid);
					Log.d(TAG, "chengeActivityBackground() zmiana na bg_grid");
				}
			}
		}, 200);
		
	}

	/**
	 * Undoes what onCreate, init and STBmanager registered. The delegate is removed only when
	 * discovery actually ran.
	 */
	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy() ");
		// Cancels the heartbeat schedule started by init.
		Utils.cancelHBServiceSchedule(this);
		// Each receiver and bus unregister pairs with a registration made in onCreate. Removing one
		// without the other leaks or throws.
		unregisterReceiver(stbReciver);
		unregisterReceiver(recieverForExit);
		BusProvider.getBus().unregister(this);
		manager.removeListeners(requestlistener);
		manager.removeListeners(this);
		if (deviceDelegate != null) {
			DeviceManager.removeDelegate(deviceDelegate);
		}
		super.onDestroy();
	}

	/**
	 * A parental-check failure shows the server message, or the no-internet text when that message
	 * is empty, and removes this listener. A search failure also dismisses the progress dialog,
	 * which resets searching so a new search can start. Other ids are only logged.
	 */
	@Override
	public void onError(int id, String message) {
		if (id == mParentalAuthId) {
			Toast.makeText(
					getApplicationContext(),
					TextUtils.isEmpty(message) ? getString(R.string.nointerent) : message,
					Toast.LENGTH_SHORT).show();
			manager.removeListeners(this);

		} else if (id == search_content || id == searchContentDetail) {
			dismissProgressDialog();

			Toast.makeText(
					getApplicationContext(),
					TextUtils.isEmpty(message) ? getString(R.string.nointerent) : message,
					Toast.LENGTH_SHORT).show();
		} else
			Log.e(TAG, "id = " + id + " = message = " + message);

	}

	private void ExitReciever() {
		// First broadcasts "CLOSE_ALL_BEFORE_LOGIN" for other screens. It then listens for the
		// separate "BEFORE_LOGIN_EXIT" action, on which this activity finishes.
		Intent intent = new Intent("CLOSE_ALL_BEFORE_LOGIN");
		sendBroadcast(intent);

		intentFilter = new IntentFilter();
		intentFilter.addAction("BEFORE_LOGIN_EXIT");

		recieverForExit = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};

		registerReceiver(recieverForExit, intentFilter);

	}

	/**
	 * Creates a new MyProgressDialog each time. dismissProgressDialog drops the reference after
	 * dismissing it.
	 */
	public void showProgressDialog() {
		progressDialog = new MyProgressDialog(this);
	}

	/**
	 * Resets searching whether or not a dialog was showing, so every success, no-result and error
	 * path of a search re-enables the keyboard search.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		searching = false;
	}
	
	/**
	 * Lets fragments navigate inside this container. With isBackStack false the replace adds no
	 * entry, so back skips over that screen.
	 */
	public void addFragment(Fragment mFragment, boolean isBackStack){
		Log.d(TAG, "addFragment() ");
		if(isBackStack){
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container,mFragment)
					.addToBackStack(null).commit();
		}else{
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container,mFragment).commit();
		}
		
	}
	
	/**
	 * Focuses the search field and requests the keyboard only when the action-bar search opened
	 * the menu. The flag is cleared either way, so opening by swipe leaves focus alone.
	 */
	@Override
	public void onOpened() {
		if(searchFlag){
		    edtSearch.requestFocus();
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
		}
		searchFlag = false;
		
	}

	/**
	 * Clears the search flag and hides the keyboard from the focused view, so it does not stay up
	 * over the content once the menu is closed.
	 */
	@Override
	public void onClosed() {
		searchFlag = false;
	    InputMethodManager inputMethodManager = 
	            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    View v = getCurrentFocus();
	    if(inputMethodManager!=null && v!=null)
	    	inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
	}
	
	/**
	 * Shows a TimePickerFragment tagged "timePicker". Its public signature with a View parameter
	 * fits an android:onClick layout attribute.
	 */
	public void showDatePickerDialog(View v) {
	    DialogFragment newFragment = new TimePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "timePicker");
	}
}
