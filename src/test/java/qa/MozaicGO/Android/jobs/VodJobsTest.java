/*
 * Tests the VOD grids, title detail pages, the player, bookmarks and the TV-control catalogue,
 * each on a host launched through AppHost. stored() writes a user's id and PIN before the caller
 * launches, and fromMenu() opens the side menu when needed before clicking an entry. content() and
 * detail() read the fragment in the main container and the one inside a TopSliderFragment, while
 * titles() and episodes() read names from adapter items. The player's position is read by making
 * its controls show and parsing time_current. ShadowMediaPlayer.addMediaInfo gives streams a
 * length so that playback reaches its end, and bookmarks are read from the server object by
 * reflection.
 */
package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import qa.MozaicGO.Android.LgyPlayerActivity;
import qa.MozaicGO.Android.LoginActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.SubscriptionActivity;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.fragments.MoviesFragment;
import qa.MozaicGO.Android.fragments.OnDemandGridViewFragment;
import qa.MozaicGO.Android.fragments.SeriesFragment;
import qa.MozaicGO.Android.fragments.SeriesFragmentCompat;
import qa.MozaicGO.Android.fragments.SessionFragment;
import qa.MozaicGO.Android.fragments.SessionFragmentCompat;
import qa.MozaicGO.Android.fragments.SubscriptionFragment;
import qa.MozaicGO.Android.fragments.TVControlGridViewFragment;
import qa.MozaicGO.Android.fragments.TopSliderFragment;
import qa.MozaicGO.Android.fragments.TvControlMainFragment;
import qa.MozaicGO.Android.fragments.TvControlMoviesFragment;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;

/**
 * VOD grids, VOD detail, the player, bookmarks (player side) and the TV-control
 * catalogue. alice owns product 1979 (club titles), bob owns nothing; premium titles need 1980.
 */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {
	/**
	 * Set by each test before it asserts anything, so stop() can shut the host down even after a
	 * failed assertion.
	 */
	private AppHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	// ---------------------------------------------------------------- VOD grids

	@Test
	public void categoryGridFromTheMenuFiltersByCategoryAndLanguage() throws Exception {
		host = new AppHost(false, null).launch();
		fromMenu("on_demand_movie");
		// The English titles in grid order; the language and category picks below narrow this
		// list.
		List<String> english = Arrays.asList("Second Chances", "The Long Winter", "Camp Sunshine", "Storm Chasers", "Dead Reckoning", "Magic Lantern");
		assertEquals(english, titles());
		pick("lang", "Arabic");
		// Arabic alone gives two titles, and adding the Family category narrows them to one.
		assertEquals(Arrays.asList("Al Bahr", "Family Feast"), titles());
		pick("lnr", "Family");
		assertEquals(Arrays.asList("Family Feast"), titles());
		pick("lang", "English");
		// The full English list comes back here, although Family was picked before the language
		// changed.
		assertEquals(english, titles());
		pick("lnr", "Drama");
		assertEquals(Arrays.asList("The Long Winter"), titles());
	}

	@Test
	public void largeHomeRowHeaderOpensItsGrid() throws Exception {
		host = new AppHost(true, null).launch();
		// Child 2 of the category container; rowHeader() takes that row's category_image view.
		rowHeader(2).performClick(); // Premium Movies
		host.settle();
		assertTrue(content() instanceof OnDemandGridViewFragment);
		// The count text follows the filter: 8 before the pick, 2 after it.
		assertEquals("8 videos", host.text("txttotalvideo"));
		pick("lnr", "Action");
		assertEquals("Action", host.text("txttitle"));
		assertEquals(Arrays.asList("Midnight Express Line", "Iron Falcon"), titles());
		assertEquals("2 videos", host.text("txttotalvideo"));
	}

	// ---------------------------------------------------------------- VOD detail

	@Test
	public void movieDetailSwipesThroughTheGridAndOffersSubscribe() throws Exception {
		// bob owns no products, so titles that need one show only Subscribe.
		host = stored(false, "bob", "4321").launch();
		fromMenu("tvStarzMovies");
		open(0);
		assertTrue(detail() instanceof MoviesFragment);
		assertEquals("Midnight Express Line", host.text("movies_name"));
		assertSubscribeOnly();
		// Swiping with true moves to the next title of the grid in the detail view.
		host.swipe("scrMain", true);
		assertEquals("The Quiet Orchard", host.text("movies_name"));
		host.swipe("scrMain", false);
		host.swipe("scrMain", false);
		assertEquals("Orbit Zero", host.text("movies_name"));
		host.click("btnSubscribe");
		assertTrue(content() instanceof SubscriptionFragment);
		// The subscription page names the product of the title on show.
		assertEquals("Premium Pass", host.text("tvSubscriptionTitle")); // the title's product
	}

	/** Authorization: free titles and owned products give Watch, others Subscribe, per user. */
	@Test
	public void entitlementDecidesBetweenWatchAndSubscribe() throws Exception {
		host = stored(false, "alice", "1234").launch();
		fromMenu("on_demand_movie");
		open(0); // Second Chances, product 1979
		assertWatchOnly();
		host.swipe("scrMain", true); // The Long Winter, 1979
		assertWatchOnly();
		fromMenu("tvStarzKids");
		open(0); // Penguin Parade, product 1980
		assertSubscribeOnly();
		host.swipe("scrMain", true); // Robot Friends, free
		assertWatchOnly();
	}

	@Test
	public void seriesListsItsEpisodesAndASeasonHasItsPicker() throws Exception {
		host = stored(false, "alice", "1234").launch();
		fromMenu("on_demand_tv");
		open(3);
		assertTrue(detail() instanceof SeriesFragment);
		assertEquals(Arrays.asList("Office Hours E1", "Office Hours E2", "Office Hours E3", "Office Hours E4"), episodes());
		assertWatchOnly();
		host.swipe("scrMain", false);
		assertEquals("The Verdict", host.text("movies_name"));

		fromMenu("on_demand_tv");
		open(0);
		assertTrue(detail() instanceof SessionFragment);
		assertEquals("Castle Falls S1", host.text("movies_name"));
		// The season label holds two spaces, and the click matches the text exactly.
		pick("btnSession", "Season  2");
		assertEquals("Castle Falls S2", host.text("movies_name"));
		assertEquals(Arrays.asList("Castle Falls S2 E1", "Castle Falls S2 E2", "Castle Falls S2 E3"), episodes());
	}

	/** Outside QA no authorization is asked for, so watch-episode opens Subscribe with no products yet. */
	@Test
	public void largeSeriesOffersSubscribeBeforeAnyAuthorization() throws Exception {
		host = stored(true, "bob", "4321").launch();
		// The country is changed after launch, before any detail page is opened.
		Profile.getCurrent().setCountryCode("GB");
		fromMenu("on_demand_tv");
		open(2);
		assertTrue(detail() instanceof SeriesFragmentCompat);
		host.click("btnWatchEpisode");
		// Watch Episode leads straight to the subscription screen.
		assertTrue(host.top() instanceof SubscriptionActivity);
	}

	@Test
	public void largeSeriesAndSeasonDetails() throws Exception {
		host = stored(true, "bob", "4321").launch();
		fromMenu("on_demand_tv");
		open(0);
		assertTrue(detail() instanceof SessionFragmentCompat);
		// Again with two spaces after "Season".
		assertEquals("Season  1, episode 1 of 3", host.text("tvTitleName"));
		assertEquals("Castle Falls S1 E1", host.text("tvEpisodeName"));
		host.click("arrow_next");
		assertEquals("Pearl Street S1", host.text("movies_name"));
		host.click("arrow_next");
		assertTrue(detail() instanceof SeriesFragmentCompat);
		assertEquals("The Verdict", host.text("movies_name"));
		assertSubscribeOnly();
		// Position 2 of the list shows episode 2; episodes() skips list entries that are not Vod
		// items.
		host.item("lstSeries", 2);
		assertEquals("Episode 2: The Verdict E2", host.text("tvEpisodeName"));
	}

	@Test
	public void anonymousUserIsAskedToLogInBeforeWatching() throws Exception {
		host = new AppHost(false, null).launch();
		fromMenu("on_demand_movie");
		open(0);
		host.click("btnWatch");
		// An anonymous Watch opens the login screen.
		assertTrue(host.top() instanceof LoginActivity);
		host.type("username", "alice");
		host.type("password", "1234");
		host.click("login");
		// After login the detail page of the same title is back, now with Watch.
		assertEquals("Second Chances", host.text("movies_name"));
		assertWatchOnly();
		host.click("btnWatch");
		assertTrue(host.top() instanceof LgyPlayerActivity);
		assertEquals("Second Chances", host.text("txt_subtitle"));
	}

	// ---------------------------------------------------------------- the player

	@Test
	public void watchPlaysAndTheControlsPauseSeekAndJump() throws Exception {
		host = stored(false, "alice", "1234").launch();
		fromMenu("on_demand_movie");
		open(0);
		host.click("btnWatch");
		host.waitSeconds(10);
		// Each position check allows 1 second either way; "1:00:00" is the length shown.
		assertEquals(10, shownSeconds(), 1);
		assertEquals("1:00:00", host.text("time"));
		host.click("pause");
		host.waitSeconds(5);
		// While paused, five seconds of host time leave the position at 10.
		assertEquals(10, shownSeconds(), 1);
		host.click("pause");

		// Half of the seek bar gives about 1800 s of the 3600 s length, with 4 s allowed for pixel
		// rounding.
		drag((SeekBar) host.find("mediacontroller_progress"), 0.5f);
		assertEquals(1800, shownSeconds(), 4);
		int at = shownSeconds();
		// Forward jumps 10 s at once, and the test expects one more 10 s jump within three
		// seconds.
		host.click("Forward");
		assertEquals(at + 10, shownSeconds(), 1);
		host.waitSeconds(3);
		assertEquals(at + 20, shownSeconds(), 1);
		host.click("Forward"); // stops the jumps and plays on
		// Rewind steps back 10 s; a second Rewind followed by Forward gives +20 again.
		host.click("Rewind");
		assertEquals(at + 10, shownSeconds(), 1);
		host.click("Rewind");
		host.click("Forward");
		assertEquals(at + 20, shownSeconds(), 1);
	}

	@Test
	public void largePlayerTogglesBetweenFullScreenAndAWindow() throws Exception {
		host = stored(true, "alice", "1234").launch();
		fromMenu("on_demand_movie");
		open(2); // Camp Sunshine
		host.click("btnWatch");
		host.waitSeconds(2);
		assertEquals(2, shownSeconds(), 1);
		View surface = host.find("surfaceView");
		int full = surface.getWidth();
		host.click("btnToggleFullScreen");
		// (w + 15) & -16 rounds up to a multiple of 16: a full width of 1080 gives 756 for 70%,
		// then 771 & -16 = 768.
		assertEquals((full * 7 / 10 + 15) & -16, surface.getLayoutParams().width, 16);
		host.click("btnToggleFullScreen");
		// Back to full screen the width is rounded the same way: 1080 becomes 1088.
		assertEquals((full + 15) & -16, surface.getLayoutParams().width);
	}

	/** The PIN is asked for a rating at or above the parental level, and checked by the server. */
	@Test
	public void pinIsAskedFromTheParentalLevelUp() throws Exception {
		host = stored(false, "alice", "1234");
		// Level 4 is stored before launch: rating 2 plays without a PIN, while rating 4 asks for
		// one.
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit().putInt("parental_access", 4).commit();
		host.launch();
		fromMenu("on_demand_movie");
		open(0); // Second Chances, rating 2
		host.click("btnWatch");
		assertTrue(host.top() instanceof LgyPlayerActivity);
		host.back();
		// No answers the question that back raises in the player and returns to the detail page.
		host.click("No");
		host.swipe("scrMain", true); // The Long Winter, rating 4
		host.click("btnWatch");
		host.type("pincodeText", "4321");
		host.click("android:id/button1");
		// A wrong PIN gives the invalid_pin toast and stays on MainActivity.
		assertEquals(host.res().getString(R.string.invalid_pin), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof MainActivity);
		host.click("btnWatch");
		host.type("pincodeText", "1234");
		host.click("android:id/button1");
		assertTrue(host.top() instanceof LgyPlayerActivity);
		assertEquals("The Long Winter", host.text("txt_subtitle"));
	}

	@Test
	public void episodesPlayInOrderWithPreviousNextAndAutoNext() throws Exception {
		host = stored(false, "alice", "1234").launch();
		// Gives these two streams a 5000 ms length, so the 6 s waits below see them end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("9600902")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream("9600904")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		fromMenu("on_demand_tv");
		open(3); // Office Hours
		host.click("btnWatch");
		assertEquals("Office Hours E1", subtitle());
		host.click("btnNext");
		assertEquals("Office Hours E2", subtitle());
		// btnBack steps back to the previous episode.
		host.click("btnBack");
		assertEquals("Office Hours E1", subtitle());
		host.click("btnNext");
		host.waitSeconds(6); // E2 ends: E3 follows
		assertEquals("Office Hours E3", subtitle());
		host.click("btnNext");
		assertEquals("Office Hours E4", subtitle());
		// The last episode has no Next.
		assertEquals(View.GONE, host.top().findViewById(R.id.btnNext).getVisibility());
		host.waitSeconds(6); // the last one ends: the player closes
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	@Config(shadows = AppHost.TwoAudioTracks.class)
	public void audioTrackIsChosenFromTheOptions() throws Exception {
		host = stored(false, "alice", "1234").launch();
		fromMenu("on_demand_movie");
		open(2);
		host.click("btnWatch");
		host.waitSeconds(6);
		showControls();
		pick("tvMoreOptions", "Audio Tracks");
		// Track 0 is checked at first; after "ara" and OK, reopening the list shows track 1.
		assertEquals(0, checkedTrack());
		host.click("ara");
		host.click("OK");
		pick("tvMoreOptions", "Audio Tracks");
		assertEquals(1, checkedTrack());
		host.click("OK");
	}

	// ---------------------------------------------------------------- bookmarks

	@Test
	public void leavingSavesABookmarkAndWatchResumesThere() throws Exception {
		host = stored(false, "alice", "1234").launch();
		fromMenu("on_demand_movie");
		open(1); // The Long Winter
		host.click("btnWatch");
		host.waitSeconds(20);
		host.back();
		// Yes on leaving stores the position as a bookmark at the server; the values are strings.
		host.click("Yes");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("20", serverBookmarks().get("5013"));

		host.click("btnWatch");
		// The player then asks between the bookmark and the beginning; "Begining" below is matched
		// exactly as written.
		answer("Bookmark");
		assertEquals(20, shownSeconds(), 1);
		host.back();
		host.click("No");
		host.click("btnWatch");
		answer("Begining");
		assertEquals(0, shownSeconds(), 1);
	}

	/** alice's server bookmark of Castle Falls S1 E2 (1250 s) comes with the login; next asks for it. */
	@Test
	public void nextEpisodeResumesAtItsBookmark() throws Exception {
		host = new AppHost(false, null).launch();
		// Logging in from the menu brings the server bookmarks with it.
		fromMenu("tvLogin");
		host.type("username", "alice");
		host.type("password", "1234");
		host.click("login");
		fromMenu("on_demand_tv");
		open(0);
		host.click("btnWatch");
		assertEquals("Castle Falls S1 E1", host.text("txt_subtitle"));
		showControls();
		host.click("btnNext");
		// Next asks about the next episode's bookmark, which is 1250 s.
		answer("Bookmark");
		assertEquals("Castle Falls S1 E2", subtitle());
		assertEquals(1250, shownSeconds(), 1);
	}

	// ---------------------------------------------------------------- the TV-control catalogue

	@Test
	public void tvControlCarouselGridAndTitle() throws Exception {
		host = stored(false, "bob", "4321").launch();
		host.click("btn_tv_controll");
		assertTrue(content() instanceof TvControlMainFragment);
		AdapterView<?> carousel = (AdapterView<?>) host.find("cerouselView");
		assertEquals(2, carousel.getAdapter().getCount());
		// Clicks the carousel's selected view as position 0.
		carousel.performItemClick(carousel.getSelectedView(), 0, 0);
		host.settle();
		assertTrue(detail() instanceof TvControlMoviesFragment);
		assertEquals("City of Lights", host.text("movies_name"));
		assertEquals("15 QAR", host.text("txtPrice"));
		// One second lets the preview button become enabled.
		host.waitSeconds(1);
		assertTrue(host.find("btnWatchPreview").isEnabled());
		host.click("btnWatchPreview");
		assertTrue(host.top() instanceof LgyPlayerActivity);
		host.waitSeconds(3);
		assertEquals(3, shownSeconds(), 1);
		host.back();
		host.click("btnFavourite");
		assertTrue(host.checked("btnFavourite"));
		// The favourite is also stored in the local database under the title's id.
		assertTrue(SQLUtils.getInstance().isFavorite("7001"));

		fromMenu("tvAllContent");
		assertTrue(content() instanceof TVControlGridViewFragment);
		assertEquals(7, titles().size());
		// In this grid the lnr spinner holds Recommended and lang holds genres; the two picks
		// combine, and "All" clears the genre.
		pick("lnr", "Recommended");
		assertEquals(Arrays.asList("City of Lights", "The Tribunal", "Highway Pursuit", "Home for the Holidays", "Dance of Destiny"), titles());
		pick("lang", "Action & Adventure");
		assertEquals(Arrays.asList("City of Lights", "Highway Pursuit"), titles());
		pick("lang", "All");
		open(1); // The Tribunal, product 1979
		assertEquals("The Tribunal", host.text("movies_name"));
		assertTrue(host.find("btnRent").isShown());
		// Rent leads to the subscription page.
		host.click("btnRent");
		assertTrue(content() instanceof SubscriptionFragment);
	}

	@Test
	public void largeTvControlPlaysTheSelectedTrailer() throws Exception {
		host = stored(true, "alice", "1234").launch();
		host.click("btn_tv_controll");
		host.waitSeconds(5);
		assertEquals("City of Lights", host.text("tvFilmTitle2"));
		assertTrue(SQLUtils.getInstance().getVod_fromId("7001").getPlayUrl().endsWith("/streams/trailer7001.m3u8"));
		host.waitSeconds(5);
		// Both values are zero-padded "mm:ss", so comparing the strings orders them by time.
		assertTrue(host.text("timeElapsedTextView").compareTo("00:04") >= 0);
		host.find("category_image").performClick(); // Recommended & promotions
		host.settle();
		assertTrue(content() instanceof TVControlGridViewFragment);
		assertEquals("5 videos", host.text("txttotalvideo"));
		host.click("Drama");
		assertEquals(Arrays.asList("The Tribunal"), titles());
	}

	@Test
	public void largeTvControlPlaysTheTrailersInTurn() throws Exception {
		host = stored(true, "alice", "1234").launch();
		for (String id : new String[] {"7001", "7002"}) {
			// Trailer URLs are built from the server's base URL, as stream() does, and each gets a
			// 5 s length so it ends during the 6 s waits.
			String url = host.server().getBaseUrl().replace("EPG/XML/", "streams/trailer" + id + ".m3u8");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		host.click("btn_tv_controll");
		host.waitSeconds(5);
		assertEquals("City of Lights", host.text("tvFilmTitle2"));
		host.waitSeconds(6);
		assertEquals("Big Wedding", host.text("tvFilmTitle2"));
		// after the last trailer, the first again
		host.waitSeconds(6);
		assertEquals("City of Lights", host.text("tvFilmTitle2"));
	}

	// ---------------------------------------------------------------- helpers

	private static AppHost stored(boolean large, String user, String password) throws Exception {
		// Not launched: the caller calls launch(), after the credentials are committed.
		AppHost h = new AppHost(large, null);
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
				.putString("user.id", user).putString("user.pin", password).commit();
		return h;
	}

	private void fromMenu(String item) {
		// When tvHelp is off screen the menu is hidden, so btn_back is clicked first to bring it
		// up.
		if (!host.top().findViewById(R.id.tvHelp).isShown()) host.click("btn_back");
		host.click(item);
	}

	/** Opens a popup (or dialog) from a view and picks one of its entries by text. */
	private void pick(String opener, String entry) {
		host.click(opener);
		host.click(entry);
	}

	private View rowHeader(int row) {
		ViewGroup rows = (ViewGroup) host.find("category_container");
		// Takes the header image of that row; the row index counts children of the category
		// container.
		return rows.getChildAt(row).findViewById(R.id.category_image);
	}

	private Fragment content() {
		return ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private Fragment detail() {
		// Throws a ClassCastException when the content is not a TopSliderFragment, as with a grid.
		return ((TopSliderFragment) content()).getChildFragmentManager().findFragmentById(R.id.FrmContainer);
	}

	private List<String> titles() {
		AdapterView<?> grid = (AdapterView<?>) host.find("grid_view");
		List<String> names = new ArrayList<String>();
		// Every grid item is cast to Vod.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((Vod) grid.getAdapter().getItem(i)).getName());
		return names;
	}

	private List<String> episodes() {
		AdapterView<?> list = (AdapterView<?>) host.find("lstSeries");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Entries that are not Vod items, such as headers, are left out.
			if (item instanceof Vod) names.add(((Vod) item).getName());
		}
		return names;
	}

	/** Taps a title of the grid (its row takes the click). */
	private void open(int n) {
		AdapterView<?> grid = (AdapterView<?>) host.find("grid_view");
		// Children exist only for visible rows, so n is offset by the first visible position; a
		// title that is off screen has no child here.
		grid.getChildAt(n - grid.getFirstVisiblePosition()).performClick();
		host.settle();
	}

	private void assertWatchOnly() {
		assertTrue(host.find("btnWatch").isEnabled());
		// Subscribe is looked up by R.id and may be present but hidden; only its not being shown
		// is checked.
		assertFalse(host.top().findViewById(R.id.btnSubscribe).isShown());
	}

	private void assertSubscribeOnly() {
		assertTrue(host.find("btnSubscribe").isEnabled());
		assertFalse(host.top().findViewById(R.id.btnWatch).isShown());
	}

	/** Shows the player's controls (a tap on the picture toggles them). */
	private void showControls() {
		if (!host.top().findViewById(R.id.media_controls).isShown()) host.click("drm_layout");
	}

	/** The player's position as its controls show it, in seconds. */
	private int shownSeconds() {
		// Hides the controls if they are up, then shows them, so time_current is read fresh.
		if (host.top().findViewById(R.id.media_controls).isShown()) host.click("drm_layout");
		host.click("drm_layout");
		int seconds = 0;
		// Parses h:mm:ss or m:ss by multiplying by 60 for each part: "1:02:03" gives 3723.
		for (String part : host.text("time_current").split(":")) seconds = seconds * 60 + Integer.parseInt(part);
		return seconds;
	}

	/** Drags the seek bar's thumb to the fraction of its length. */
	private void drag(SeekBar bar, float fraction) {
		// x is measured from the left padding across the track: a width of 1000 with 20 px of
		// padding on each side gives 20 + 0.5 × 960 = 500 at 0.5.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		host.settle();
	}

	private int checkedTrack() {
		// The checked row of the list in the newest alert dialog.
		return ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition();
	}

	/**
	 * Answers the latest dialog by its button's text. (The player asks Bookmark or Beginning in
	 * onCreate, before its own window is added, and the host lists that dialog under the activity.)
	 */
	private void answer(String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks both buttons and clicks the one whose text matches; when neither matches, nothing
		// is clicked.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which).getText().toString().equals(button)) dialog.getButton(which).performClick();
		}
		host.settle();
	}

	private String subtitle() {
		showControls();
		return host.text("txt_subtitle");
	}

	private String stream(String mediaId) {
		// Swaps the "EPG/XML/" part of the server's base URL for the stream path of that media id.
		return host.server().getBaseUrl().replace("EPG/XML/", "streams/media" + mediaId + ".m3u8");
	}

	/** alice's bookmarks at the stand-in: title id to second. */
	private Map<String, String> serverBookmarks() {
		// Reaches the server's calls object, then its data, then the users map, and reads alice's
		// bookmark list.
		Object data = ReflectionHelpers.getField(ReflectionHelpers.getField(host.server(), "calls"), "data");
		Object alice = ReflectionHelpers.<Map<String, Object>>getField(data, "users").get("alice");
		Map<String, String> out = new java.util.HashMap<String, String>();
		for (Object b : ReflectionHelpers.<List<?>>getField(alice, "bookmarks")) {
			// Keys are title ids; a later bookmark with the same id replaces an earlier one in the
			// map.
			out.put(ReflectionHelpers.<String>getField(b, "id"), ReflectionHelpers.<String>getField(b, "time"));
		}
		return out;
	}
}
