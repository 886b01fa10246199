/*
 * Runs the app's start screen. It signs in with stored credentials or with the login form, then
 * refreshes the local database through a chain of network requests before it opens MainActivity.
 * The activity registers as a listener on the shared NetworManager and keeps each request's
 * returned id in a field, so onSuccess can tell which response arrived and send the next request.
 * The chain runs top sliders, the channel list twice, the location, the category lists walked from
 * catStack, and then one VOD list per collected category, with parsed results written to SQLUtils
 * as they arrive. Error callbacks, null responses and certain return codes bring back the login
 * form, and a successful form sign-in restarts the chain.
 */
package qa.MozaicGO.Android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.data.TopSlider;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Location;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.Categoryhandler;
import qa.MozaicGO.Android.parsing.LocationHandler;
import qa.MozaicGO.Android.parsing.TopsliderHandler;
import qa.MozaicGO.Android.parsing.UrlHandler;
import qa.MozaicGO.Android.parsing.VodHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Pref;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class InitialActivity extends Activity implements Requestlistener {

	private static final String TAG = InitialActivity.class.getSimpleName();
	private static final boolean D = true;

	private static final String AUTH_ADDRESS = "authaddress";
	private static final String AUTH_IP = "authip";
	private static final String AUTH_PORT = "authport";
	public static final String PROFILE_SUBSCEIBER = "profilesubscriber";

	private LinearLayout lnrDeviceExceed;
	private LinearLayout lnrLogin;
	private TextView txtWelcome;
	private TextView tvLoginError;
	private NetworManager manager;
	/**
	 * Each holds the id that manager.addRequest returned for the pending request of that kind, and
	 * onSuccess compares the callback id against them to pick a branch. All start at -1 before any
	 * request is sent.
	 */
	private int playbill_callback = -1, channel_list_for_play = -1, channel_list = -1, get_top_sliders = -1, query_location = -1, category_list = -1, vod_list = -1, vod_news = -1, trailer_url = -1;
	private CryptoManager prefsManager = null;
	/**
	 * Category ids still to fetch with CategoryList. The head is the id being fetched and is
	 * removed once its response is handled. The queue is seeded from
	 * MozaicRequestBuilder.catAllIds.
	 */
	private Queue<String> catStack = new LinkedList<String>();
	/**
	 * Categories gathered from the CategoryList responses plus a fixed set. After they are stored,
	 * it becomes the work queue of the VodList chain, one head per request.
	 */
	private Queue<Categories> subCatStack = new LinkedList<Categories>();
	/**
	 * Holds the vods of a single VodList response until they are inserted, and is cleared before
	 * each fill.
	 */
	private Queue<Vod> subVodStack = new LinkedList<Vod>();
	private ArrayList<Vod> vodsNews;
	/**
	 * Picks the full refresh, which starts at top sliders, over the short path that only refreshes
	 * the vods stored under 1025 after login.
	 */
	private boolean shouldUpdate;
	/** Set once the login form signs in; its "remember me" then decides whether the user is kept. */
	private boolean formLogin = false;
	private SQLUtils sqlUtils = null;
	public final static int ONE_DAY_IN_MILISEC = 24 * 60 * 60;

	// controls
	private EditText edtLogin = null, edtPassword = null;
	private CheckBox cbRememberMe = null;
	private Button btnLogin = null;
	private ProgressBar progressBar = null;
	private FrameLayout views_container = null;
	private View vEmpty;

	/**
	 * Request code used to start MainActivity. onActivityResult finishes this activity when that
	 * code comes back.
	 */
	private static final int REQ_MAIN_ACTIVITY = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation comes from a resource integer, so resource qualifiers decide it per
		// device configuration.
		setRequestedOrientation(getResources().getInteger(R.integer.deviceOrientation));
		setContentView(R.layout.activity_initial);

		// SQLUtils.initialize must run before the SQLUtils.getInstance call below. It is given the
		// application context, not the activity.
		SQLUtils.initialize(getApplicationContext());

		manager = NetworManager.getInstance();
		// Registers for onSuccess and onError callbacks from the shared manager. onDestroy removes
		// this registration.
		manager.addListener(this);
		sqlUtils = SQLUtils.getInstance();

		// Read once here. login() later branches on it when a sign-in succeeds.
		shouldUpdate = shouldDownloadNewChannels();

		if (shouldUpdate) {

			if (D) Log.d(TAG, "isXhdpi= " + getResources().getBoolean(R.bool.isXhdpi));
			if (D) Log.d(TAG, "isLarge= " + getResources().getBoolean(R.bool.isLarge));
			if (D) Log.d(TAG, "values= " + getResources().getString(R.string.values));


			// The queues are reset and catStack is refilled with every id from catAllIds in order,
			// so the CategoryList walk starts from the first id.
			catStack.clear();
			subCatStack.clear();
			subVodStack.clear();

			for (String catIds : MozaicRequestBuilder.catAllIds) {
				catStack.add(catIds);
			}

			prefsManager = CryptoManager.getInstance(this);

			edtLogin = (EditText) findViewById(R.id.edtLogin);
			edtPassword = (EditText) findViewById(R.id.edtPassword);
			cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
			btnLogin = (Button) findViewById(R.id.btnLogin);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			views_container = (FrameLayout) findViewById(R.id.views_container);
			lnrLogin = (LinearLayout) findViewById(R.id.login_view);
			lnrDeviceExceed = (LinearLayout) findViewById(R.id.device_exceed_container);
			txtWelcome = (TextView) findViewById(R.id.tvWelcome);
			tvLoginError = (TextView) findViewById(R.id.tvLoginError);
			vEmpty = (View) findViewById(R.id.vEmpty);

			// aply custom fonts
			TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(this);
			mTypefaceUtils.applyTypeface(tvLoginError);
			mTypefaceUtils.applyTypeface(edtLogin);
			mTypefaceUtils.applyTypeface(edtPassword);
			mTypefaceUtils.applyTypeface(cbRememberMe);
			mTypefaceUtils.applyTypeface(btnLogin);
			mTypefaceUtils.applyTypeface((TextView) findViewById(R.id.tvWelcome), 4);
			mTypefaceUtils.applyTypeface((TextView) findViewById(R.id.tvInfo1));
			mTypefaceUtils.applyTypeface((TextView) findViewById(R.id.tvInfo2));

			btnLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					tvLoginError.setVisibility(View.GONE);

					String login = edtLogin.getText().toString();
					String pass = edtPassword.getText().toString();

					// Valid input hides the form, shows progress and signs in with the typed user.
					// On success the sync goes on as after login(); a failure shows the form again
					// with the error line.
					if (TextUtils.isEmpty(login) || TextUtils.isEmpty(pass)) {
						Toast.makeText(InitialActivity.this, R.string.loginerror, Toast.LENGTH_SHORT).show();
					} else {
						showhideMainLayout(false);
						// The query_location branch reads this flag to decide whether to drop the
						// stored credentials.
						formLogin = true;
						Profile.loginWithUserId(login, pass, new CompletionBlock() {

							@Override
							public void onComplete(Exception error) {
								if (error == null) {
									// Unlike login(), this path skips the shouldUpdate check and
									// always starts the chain at the top sliders request.
									// registerVCAS is then issued only for non-anonymous user ids.
									get_top_sliders = manager.addRequest(MozaicRequestBuilder.getTopSliderRequest("VOD", "RecmdWebTVContent"),
											RequestMethod.POST, InitialActivity.this, "QueryRecmdRegionContent");
									if (!Profile.isAnonymousUserId(Profile.getCurrent().getId())) {
										MozaicGOApplication.getInstance().registerVCAS();
									}
								} else {
									showhideMainLayout(true);
									tvLoginError.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			});

			// The progress bar shows while the stored-credentials sign-in runs, and up to five
			// attempts are allowed.
			progressBar.setVisibility(View.VISIBLE);
			login(5);
		} else {
			login(5);
		}
	}

	/**
	 * Always returns true, so shouldUpdate is true and the full refresh runs on every start.
	 */
	private boolean shouldDownloadNewChannels() {
		return true;
	}

	/**
	 * Shows the login form 1500 ms later, posted through a Handler on the calling thread's looper.
	 */
	private void initControls() {
		try {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showhideMainLayout(true);
				}
			}, 1500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs in with stored credentials and retries each failure with one try fewer. At zero it
	 * gives up, opens MainActivity without a refresh and finishes. For example, login(5) makes at
	 * most five attempts: failures step through 4, 3, 2 and 1, and login(0) then starts
	 * MainActivity.
	 */
	private void login(final int maxTries) {
		if (D) Log.d(TAG, "login() maxTries=" + maxTries);
		if (maxTries <= 0) {
			if (D) Log.d(TAG, "login() maxTries=0 startActivity()");
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			Intent intent = new Intent(InitialActivity.this, MainActivity.class);
			startActivityForResult(intent, REQ_MAIN_ACTIVITY);
			// finish() runs straight after the start, so on this path the activity does not wait
			// for onActivityResult.
			finish();
		} else {
			CompletionBlock completion = new Profile.LoginCompletion() {

				@Override
				public void onComplete(Exception error) {
					if (D) Log.d(TAG, "onComplete()");
					if (error == null) {
						// The full refresh starts at top sliders. Otherwise only the vod_news
						// request runs, and its handler stores the vods under 1025 and opens
						// MainActivity.
						if (shouldUpdate) {
							get_top_sliders =
									manager.addRequest(MozaicRequestBuilder.getTopSliderRequest("VOD", "RecmdWebTVContent"), RequestMethod.POST, InitialActivity.this,
											"QueryRecmdRegionContent");
						} else {
							vod_news = manager.addRequest(MozaicRequestBuilder.getVodList("1025"), RequestMethod.POST, InitialActivity.this, "VodList");
						}
						// registerVCAS runs only for non-anonymous user ids. It is issued
						// alongside the first request, not after its response.
						if (!Profile.isAnonymousUserId(Profile.getCurrent().getId())) {
							MozaicGOApplication.getInstance().registerVCAS();
						}
					} else {
						if (D) Log.d(TAG, "login() err=" + error.getMessage());
						error.printStackTrace();
						// Retries with one try fewer, whether or not the error carries a message.
						login(maxTries - 1);
					}
				}
			};

			Profile.loginWithStoredCredentials(completion);
		}
	}

	@Override
	protected void onDestroy() {
		if (D) Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// Drops this activity from the shared manager's listeners, pairing with addListener in
		// onCreate.
		if (manager != null) manager.removeListeners(this);
	}

	@Override
	public void onSuccess(int id, String response) {
		// A null response skips the chain and shows the login form instead, through the final else
		// branch.
		if (response != null) {
			// Each branch handles one request kind and usually sends the next request. Responses
			// are therefore handled one at a time in chain order: top sliders, AllChannel,
			// ChannelList, QueryLocation, CategoryList repeated, then VodList repeated.
			if (id == get_top_sliders) {
				Log.d(TAG, "onSuccess()  get_top_sliders " + "#################");
				// This clearing happens at the first response of the chain, before any sliders,
				// channels, categories or vods of this refresh are inserted.
				sqlUtils.dropTable();
				TopsliderHandler sliderParser = new TopsliderHandler();
				sliderParser.parse(new StringReader(response));
				ArrayList<TopSlider> topSliders = sliderParser.getTopList();
				Log.e(TAG, "onSuccess() TopSlider Size=" + topSliders.size());
				// An empty slider list skips the insert, but the chain still moves on.
				if (topSliders.size() > 0) {
					sqlUtils.insertTopSlider(topSliders);
				}
				if (D) Log.d(TAG, "onSuccess() channel_list_for_play start");
				// The same getChannelList request is sent twice. This response's channels are
				// stored with type "play", and the next one's with the controle type.
				channel_list_for_play = manager.addRequest(MozaicRequestBuilder.getChannelList(), RequestMethod.POST, this, "AllChannel");
			} else if (id == channel_list_for_play) {
				Log.d(TAG, "onSuccess()  channel_list_for_play " + "########################################");
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();
				try {
					// Every channel element anywhere in the document becomes a Channel. On a parse
					// error nothing is inserted, but the next request is still sent.
					NodeList channelNodes =
							(NodeList) xPath.evaluate("//channel", new InputSource(new StringReader(response)), XPathConstants.NODESET);
					ArrayList<Channel> channels = new ArrayList<Channel>();
					for (int i = 0; i < channelNodes.getLength(); i++) {
						Channel channel = new Channel(channelNodes.item(i));
						channel.setType("play");
						channels.add(channel);
					}
					sqlUtils.insertChannels(channels);
				} catch (XPathExpressionException e) {
					Log.e(TAG, "onSuccess() channel_list_for_play Could not parse response", e);
				}
				if (D) Log.d(TAG, "onSuccess() channel_list for tvcontrol start");

				channel_list = manager.addRequest(MozaicRequestBuilder.getChannelList(), RequestMethod.POST, this, "ChannelList");
			} else if (id == channel_list) {
				Log.i(TAG, "onSuccess() channel_list " + "###########################" + " ");
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();
				// The window spans 12 hours either side of now: 86400000 / 2 = 43200000 ms.
				Date dateFrom = new Date(new Date().getTime() - 86400000 / 2);
				Date dateTo = new Date(new Date().getTime() + 86400000 / 2);
				try {
					NodeList channelNodes =
							(NodeList) xPath.evaluate("//channel", new InputSource(new StringReader(response)), XPathConstants.NODESET);
					ArrayList<Channel> channels = new ArrayList<Channel>();
					Log.i(TAG, "onSuccess()  Adding channels to db chanel node " + channelNodes.getLength());
					for (int i = 0; i < channelNodes.getLength(); i++) {
						Channel channel = new Channel(channelNodes.item(i));
						channel.setType(Channel.ChannelType.controle.name());
						channels.add(channel);
					}
					sqlUtils.insertChannels(channels);
				} catch (XPathExpressionException e) {
					Log.e(TAG, "onSuccess() channel_list Could not parse response", e);
				}
				if (D) Log.d(TAG, "onSuccess() query_location start");
				query_location = manager.addRequest(MozaicRequestBuilder.getQueryLocation(), RequestMethod.POST, this, "QueryLocation");
			} else if (id == query_location) {
				Log.i(TAG, "onSuccess() query_location " + "#############");

				LocationHandler locationParser = new LocationHandler();
				locationParser.parse(new StringReader(response));

				Location location = locationParser.getLocation();

				// On retcode "0", the country code is saved on the current profile and the
				// category walk starts at the head of catStack.
				if (location.getRetcode().equals("0")) {
					Profile profile = Profile.getCurrent();
					profile.setCountryCode(location.getLocation());
					profile.save();
					// Stored credentials are removed only after a form sign-in with remember me
					// unchecked, and only after the profile has been saved.
					if (formLogin && !cbRememberMe.isChecked()) Profile.removeStoredLoginCredentials();

					// subCatStack is emptied so that the walk collects only this run's categories.
					subCatStack.clear();
					if (D) Log.d(TAG, "onSuccess() category_list start catStack.peek=" + catStack.peek());
					category_list =
							manager.addRequest(MozaicRequestBuilder.getCategoryList(catStack.peek()), RequestMethod.POST, this, "CategoryList");
				} else {
					// Retcodes -2, -3 and 85983373 return to the login form, which also reseeds
					// catStack. Any other code leaves the progress bar showing and sends no
					// request.
					if (location != null && location.getRetcode().equals("-2")) {
						showhideMainLayout(true);
						showHideContainerViews(1);
					} else if (location != null && location.getRetcode().equals("-3")) {
						showhideMainLayout(true);
						showHideContainerViews(1);
					} else if (location != null && location.getRetcode().equals("85983373")) {
						showhideMainLayout(true);
						showHideContainerViews(1);
					}
				}
			} else if (id == category_list) {
				Log.i(TAG, "onSuccess() category_list " + "#############");

				Categoryhandler categoryParser = new Categoryhandler();
				categoryParser.parse(new StringReader(response));

				// A retcode other than "0" restarts stored-credentials sign-in with three tries
				// instead of walking on. On success that sign-in starts the chain again at top
				// sliders.
				if (categoryParser.getRetCode().equals("0")) {

					if (categoryParser.getCategories() != null) {
						for (Categories subCats : categoryParser.getCategories()) {
							// Category 2258 gets " _hide" appended to its name before it is
							// queued.
							if (subCats.getCatid().equals("2258")) {
								subCats.setCatname(subCats.getCatname() + " _hide");
								if (D) Log.d(TAG, "zmiana nazwy andmore " + subCats.getCatname());
							}
							subCatStack.add(subCats);
							if (D) Log.d(TAG, "onSuccess() " + "id=" + subCats.getCatid() + " kategoria=" + subCats.getCatname() + " parent=" +
									subCats.getParentcatid() + " catstack=" + catStack.peek());
						}
					}

					if (D) for (String log : catStack) {
						Log.d(TAG, "onSuccess() w catStack " + log);
					}
					// The handled id leaves the queue, and the new head then decides the next
					// step.
					if (catStack.size() > 0) catStack.remove();
					// Heads 2011, 2260, 2259, 2258, 2024 and 2289 are each fetched with another
					// CategoryList request. Any other head ends the walk, appends the fixed
					// categories below and stores the whole of subCatStack. For example, a head of
					// 2259 sends one more request, while a head outside the list stops the walk.
					if (catStack.peek().equals("2011")) {
						if (D) Log.d(TAG, "onSuccess() abc tam gdzie byl bledny if");
						category_list =
								manager.addRequest(MozaicRequestBuilder.getCategoryList(catStack.peek()), RequestMethod.POST, this, "CategoryList");
					} else if (!catStack.peek().equals("2260") && !catStack.peek().equals("2259") && !catStack.peek().equals("2258") &&
							!catStack.peek().equals("2024") && !catStack.peek().equals("2289")) {
						Log.e(TAG, "onSuccess()  3 rd category is called");
						// The fixed entries are appended after the fetched categories, so the
						// VodList chain reaches them last.
						subCatStack.add(new Categories("", "1129", "Mozaic Movie", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1131", "Mozaic TV", "", "", "", "", "", "", ""));

						subCatStack.add(new Categories("2215", "Comedy", "1129"));
						subCatStack.add(new Categories("2214", "Drama", "1129"));
						subCatStack.add(new Categories("2213", "Family", "1129"));
						subCatStack.add(new Categories("2216", "Action/Adventure", "1129"));
						subCatStack.add(new Categories("2212", "Thriller", "1129"));
						subCatStack.add(new Categories("2012", "Kids (Disney) _hide", "1129"));

						subCatStack.add(new Categories("2246", "Comedy", "1131"));
						subCatStack.add(new Categories("2244", "Documentary", "1131"));
						subCatStack.add(new Categories("2245", "Drama", "1131"));
						subCatStack.add(new Categories("2242", "Kids", "1131"));
						subCatStack.add(new Categories("2247", "New Additions _hide", "1131"));
						subCatStack.add(new Categories("", "2243", "General", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "2241", "Kids", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "2211", "General", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "20321", "Family", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("2016", "Kids (Disney) _hide", "1131"));
						subCatStack.add(new Categories("2023", "Starz Movies", ""));
						subCatStack.add(new Categories("2280", "Top Picks", "2023"));
						subCatStack.add(new Categories("2279", "Family", "2023"));
						subCatStack.add(new Categories("2278", "Comedy", "2023"));
						subCatStack.add(new Categories("2277", "Drama", "2023"));
						subCatStack.add(new Categories("2276", "Romance", "2023"));
						subCatStack.add(new Categories("2275", "Action", "2023"));
						subCatStack.add(new Categories("2274", "Thriller", "2023"));
						subCatStack.add(new Categories("2273", "Sci-Fi", "2023"));

						subCatStack.add(new Categories("", "1025", "TV_CONTROL_NEWS", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1070", "TV_CONTROL_TOP_TITLES", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1069", "TV_CONTROL_RECOMENDED", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1002", "TV_CONTROL_SPECIAL_OFFERS", "", "", "", "", "", "", ""));

						subCatStack.add(new Categories("", "1045", "TV_CONTROL_GENRES", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1086", "TV_CONTROL_GENRES_ACTION_ADVENTURE", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1087", "TV_CONTROL_GENRES_COMEDY", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1010", "TV_CONTROL_GENRES_DRAMA", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1066", "TV_CONTROL_GENRES_FAMILY", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1088", "TV_CONTROL_GENRES_BOLLYWOOD", "", "", "", "", "", "", ""));
						subCatStack.add(new Categories("", "1089", "TV_CONTROL_GENRES_ARABIC", "", "", "", "", "", "", ""));

						// The fetched and fixed categories are stored in one insert. The queue
						// itself is kept, because the VodList chain consumes it next.
						if (subCatStack != null && subCatStack.size() > 0) {
							sqlUtils.insertCategories(subCatStack);
						}
					} else {
						Log.i(TAG, "onSuccess() starz series " + catStack.peek());
						category_list =
								manager.addRequest(MozaicRequestBuilder.getCategoryList(catStack.peek()), RequestMethod.POST, this, "CategoryList");
					}

					// This runs only once the category loop has ended, that is, when no next
					// category was requested. It starts the vod_list chain at the head of
					// subCatStack.
					if (id == category_list && subCatStack != null && subCatStack.size() > 0) {
						if (D) Log.d(TAG, "onSuccess() vod_list start");
						vod_list =
								manager.addRequest(MozaicRequestBuilder.getVodList(subCatStack.peek().getCatid()), RequestMethod.POST, this, "VodList");
					}
				} else {
					login(3);
				}
			} else if (id == vod_list) {
				if (D) Log.d(TAG, "onSuccess() vod_list respoponse=" + response);
				if (response.contains("Transformers: Age of Extinction HD")) {
					Log.i(TAG, "AA");
				}
				VodHandler vodParser = new VodHandler();
				vodParser.parse(new StringReader(response));

				// A response counts as good when it has a vod list, a count of zero or more and an
				// empty retcode.
				if (vodParser.getVods() != null && vodParser.getCount() >= 0 && vodParser.getRetcode().equals("")) {
					// The head of subCatStack is the category this response was requested for. Its
					// vods replace subVodStack and are stored under its id, and then the head is
					// removed.
					if (!subCatStack.isEmpty()) {
						if (D) Log.d(TAG, "onSuccess()." + "vod_list ### vod=" + subCatStack.peek().getCatid() + " " + subCatStack.peek().getCatname() +
								" size=" + vodParser.getVods().size());
						subVodStack.clear();

						for (Vod vods : vodParser.getVods()) {
							subVodStack.add(vods);
							if (D) Log.d(TAG, "onSuccess()." + "vod_list vods catId=" + vods.getCatid() + " cats=" + vods.getCategryids() + " vodId=" +
									vods.getId() + " name=" + vods.getName());
						}

						if (subVodStack != null && subVodStack.size() > 0) {
							sqlUtils.insertVod(subVodStack, subCatStack.peek().getCatid());
						}
						if (subCatStack != null) subCatStack.remove();
					}

					// With categories left, the next VodList request is sent. Otherwise the last
					// update time is saved in seconds and MainActivity opens; for example, a
					// currentTimeMillis of 123456789 saves 123456.
					if (!subCatStack.isEmpty()) {
						vod_list =
								manager.addRequest(MozaicRequestBuilder.getVodList(subCatStack.peek().getCatid()), RequestMethod.POST, this, "VodList");
					} else {
						Log.d(TAG, "onSuccess()." + "vod_list " + "all vods parsed");
						Pref.setLastUpdate(this, System.currentTimeMillis() / 1000);
						Intent intent = new Intent(InitialActivity.this, MainActivity.class);
						// This activity stays open until MainActivity returns to onActivityResult,
						// which finishes it.
						startActivityForResult(intent, REQ_MAIN_ACTIVITY);
					}
				} else {
					if (vodParser != null && vodParser.getRetcode().equals("-2")) {
						showhideMainLayout(true);
						showHideContainerViews(1);
					} else if (vodParser != null && vodParser.getRetcode().equals("-3")) {
						showhideMainLayout(true);
						showHideContainerViews(1);
					} else if (vodParser != null && vodParser.getRetcode().equals("85983373")) {
						showhideMainLayout(true);
						showHideContainerViews(1);
					}
				}
			} else if (id == trailer_url) {
				Log.d(TAG, "onSuccess()" + " trailer_url " + "#############");

				UrlHandler urlParser = new UrlHandler();
				urlParser.parse(new StringReader(response));

				String videoUrl = urlParser.getRetUrl();

				// Pops the head of vodsNews, the vod this URL was requested for, and stores the
				// URL on it. The next head's trailer is then requested, and once the list is empty
				// MainActivity opens.
				Vod vod = vodsNews.remove(0);

				Log.e(TAG, "onSuccess() PLAYER URL GET " + vod.getName() + "  " + videoUrl + " ");

				sqlUtils.setVodPlayUrl(vod, videoUrl);
				if (!vodsNews.isEmpty()) {
					sqlUtils.getDuration(vodsNews.get(0).getId());
					trailer_url = manager.addRequest(MozaicRequestBuilder.getTrailerUrl(vodsNews.get(0).getId()), RequestMethod.POST, this, "Play");
				} else {
					Intent intent = new Intent(InitialActivity.this, MainActivity.class);
					startActivityForResult(intent, REQ_MAIN_ACTIVITY);
				}

			} else if (id == vod_news) {
				Log.d(TAG, "onSuccess() vod_news " + "#############");

				VodHandler vodParser = new VodHandler();
				vodParser.parse(new StringReader(response));

				// Uses the same acceptance test as vod_list. On success the vods stored under 1025
				// are deleted, the new ones are inserted and MainActivity opens. A failed test
				// sends nothing and leaves the screen as it is.
				if (vodParser.getVods() != null && vodParser.getCount() >= 0 && vodParser.getRetcode().equals("")) {

					subVodStack.clear();
					for (Vod vods : vodParser.getVods()) {
						subVodStack.add(vods);
						if (D) Log.d(TAG, "onSuccess()." + "vod_list vods list b " + vods.getCatid() + " get cats " + vods.getCategryids() + " sub vod " +
								vods.getId());
					}

					if (subVodStack != null && subVodStack.size() > 0) {
						if (sqlUtils == null) Log.e(TAG, "onSuccess()" + " vod_news sqlUtils=null");
						sqlUtils.deleteVod("1025");
						sqlUtils.insertVod(subVodStack, "1025");
					}
					Intent intent = new Intent(InitialActivity.this, MainActivity.class);
					startActivityForResult(intent, REQ_MAIN_ACTIVITY);
				}
			}
		} else {
			// With no response body, the form container returns, progress hides and case 1 resets
			// to the login view with catStack reseeded.
			views_container.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			showHideContainerViews(1);
		}
	}

	@Override
	public void onError(int id, final String message) {

		// Nothing happens once the activity is finishing. Otherwise the toast and view changes run
		// through runOnUiThread.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(InitialActivity.this.getApplicationContext(),
							TextUtils.isEmpty(message) ? getString(R.string.nointerent) : message, Toast.LENGTH_LONG).show();
					try {
						// Exceptions from the view changes are caught and printed, so they do not
						// escape run().
						showhideMainLayout(true);
						showHideContainerViews(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * true shows the login container, hides progress and focuses the login field. false hides the
	 * form and shows progress while a request runs.
	 */
	private void showhideMainLayout(boolean isShow) {
		if (isShow) {
			if (vEmpty != null) vEmpty.setVisibility(View.VISIBLE);
			views_container.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			edtLogin.requestFocus();
		} else {
			if (vEmpty != null) vEmpty.setVisibility(View.GONE);
			views_container.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Case 1 shows the login form and reseeds catStack from catAllIds, as onCreate does, so the
	 * refresh started by the form walks the same categories as the start's.
	 */
	private void showHideContainerViews(int message) {
		// Case 2 shows only the device-exceed view and case 3 only the welcome text, and neither
		// touches the queues. Any other value changes nothing.
		switch (message) {
			case 1:
				lnrLogin.setVisibility(View.VISIBLE);
				lnrDeviceExceed.setVisibility(View.GONE);
				txtWelcome.setVisibility(View.GONE);
				catStack.clear();
				subCatStack.clear();
				subVodStack.clear();

				for (String catIds : MozaicRequestBuilder.catAllIds) {
					catStack.add(catIds);
				}

				break;
			case 2:
				lnrLogin.setVisibility(View.GONE);
				lnrDeviceExceed.setVisibility(View.VISIBLE);
				txtWelcome.setVisibility(View.GONE);
				break;
			case 3:
				lnrLogin.setVisibility(View.GONE);
				lnrDeviceExceed.setVisibility(View.GONE);
				txtWelcome.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When MainActivity returns, this start screen finishes as well.
		if (requestCode == REQ_MAIN_ACTIVITY) finish();
		else super.onActivityResult(requestCode, resultCode, data);
	}

}
