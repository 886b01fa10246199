/*
 * Robolectric tests that drive the app through AppHost on a small or large screen. Each test signs
 * alice in, either through the menu's login form or with credentials stored before launch. It then
 * taps views by id or by text and checks two things: what the grid shows, and what the server
 * object holds. Shown titles are read from the grid adapter's Vod items. Server state is read by
 * reflection down calls, data and users to alice's favorites map and bookmarks list. The host
 * field is shared with the @After hook, which stops the host. A test that stops the host itself
 * sets the field to null so the hook skips it.
 */
package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import qa.MozaicGO.Android.LoginActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.fragments.HomeFragment;
import qa.MozaicGO.Android.fragments.MoviesFragmentCompat;
import qa.MozaicGO.Android.fragments.SearchResultFragment;
import qa.MozaicGO.Android.fragments.TopSliderFragment;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.services.HBService;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;

/**
 * Bookmarks (list side), favourites, search and the heartbeat, for alice, who starts
 * with favourites 5014 (Camp Sunshine) and 6006 (Castle Falls S1) and bookmarks 5014 and episode 600602.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
	/**
	 * Assigned by each test; stays null if a test fails before that, so stop() has nothing to do.
	 */
	private AppHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	@Test
	public void bookmarksListOpenRemoveSomeAndAll() throws Exception {
		// The first argument is the large-screen flag (see storedAlice), so this is the phone
		// layout.
		host = new AppHost(false, null).launch();
		logInAlice();
		fromMenu("tvBookmark");
		// Episode 600602 is listed under its series, so alice's two bookmarks give these two
		// titles.
		assertEquals(Arrays.asList("Camp Sunshine", "Castle Falls S1"), shownTitles());
		openTitle("Camp Sunshine");
		assertEquals("Camp Sunshine", host.text("movies_name"));

		fromMenu("tvBookmark");
		// lnr opens the list's options; Remove turns on selection, a grid tap selects, and
		// btnRemove commits.
		host.click("lnr");
		host.click("Remove");
		// The position is looked up in the current adapter, so the test does not depend on list
		// order.
		host.item("grid_view", titleIndex("Castle Falls S1"));
		host.click("btnRemove");
		assertEquals(Arrays.asList("Camp Sunshine"), shownTitles());
		// The server check shows the removal was sent, not only applied on screen.
		assertEquals(Arrays.asList("5014"), serverBookmarks());

		host.click("lnr");
		host.click("Remove all");
		// button1 is the positive button of the "Remove all" confirmation dialog.
		host.click("android:id/button1");
		assertEquals(0, shownTitles().size());
		assertEquals(0, serverBookmarks().size());
	}

	@Test
	public void favouriteToggledOnTheDetailAndRemovedFromTheList() throws Exception {
		host = new AppHost(false, null).launch();
		logInAlice();
		fromMenu("tvFavourite");
		openTitle("Camp Sunshine");
		// Opened from the favourites list, so the toggle starts checked.
		assertTrue(host.checked("btnFavourite"));
		host.click("btnFavourite");
		assertFalse(host.checked("btnFavourite"));
		// One click removes 5014 both at the server and in the local SQLUtils table.
		assertEquals(Arrays.asList("6006"), serverFavourites());
		assertFalse(SQLUtils.getInstance().isFavorite("5014"));
		host.click("btnFavourite");
		assertTrue(SQLUtils.getInstance().isFavorite("5014"));
		// The expected order needs the server's favourites map to iterate in insertion order,
		// which puts the re-added 5014 after 6006.
		assertEquals(Arrays.asList("6006", "5014"), serverFavourites());

		fromMenu("tvFavourite");
		host.click("lnr");
		host.click("Remove");
		host.item("grid_view", titleIndex("Castle Falls S1"));
		host.click("btnRemove");
		assertEquals(Arrays.asList("Camp Sunshine"), shownTitles());
		assertEquals(Arrays.asList("5014"), serverFavourites());

		host.click("lnr");
		host.click("Remove all");
		host.click("android:id/button1");
		assertEquals(0, shownTitles().size());
		assertEquals(0, serverFavourites().size());
	}

	@Test
	public void largeScreenFavouriteToggleAndCounts() throws Exception {
		host = new AppHost(true, null).launch();
		logInAlice();
		fromMenu("tvFavourite");
		assertEquals("2 videos", host.text("txttotalvideo"));
		openTitle("Camp Sunshine");
		// On a large screen the detail opens inside TopSliderFragment's child container rather
		// than as its own screen.
		assertTrue(detail() instanceof MoviesFragmentCompat);
		host.click("btnFavourite");
		assertFalse(host.checked("btnFavourite"));
		assertEquals(Arrays.asList("6006"), serverFavourites());
		fromMenu("tvFavourite");
		// The favourite count drops from 2 to 1 while the bookmark count stays at 2, so the two
		// lists change independently.
		assertEquals("1 videos", host.text("txttotalvideo"));
		fromMenu("tvBookmark");
		assertEquals("2 videos", host.text("txttotalvideo"));
	}

	@Test
	public void anonymousUserIsAskedToLogInForTheLists() throws Exception {
		host = new AppHost(false, null).launch();
		fromMenu("tvBookmark");
		// Without a session each list item opens LoginActivity; back returns to the main screen so
		// the second item can be tried.
		assertTrue(host.top() instanceof LoginActivity);
		host.back();
		fromMenu("tvFavourite");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void searchShowsAnEpisodeAsItsSeriesAndOpensIt() throws Exception {
		host = storedAlice(false).launch();
		openMenu();
		// a blank search sends nothing and leaves the next one free to run
		host.type("edtSearch", "  ");
		host.enter("edtSearch");
		// An episode query; the result grid then lists its series title, not the episode.
		host.type("edtSearch", "Castle Falls S1 E2");
		host.enter("edtSearch");
		assertTrue(content() instanceof SearchResultFragment);
		assertEquals(Arrays.asList("Castle Falls S1"), shownTitles());
		host.click("imageView");
		assertEquals("Castle Falls S1", host.text("movies_name"));

		openMenu();
		host.type("edtSearch", "no such title");
		host.enter("edtSearch");
		// A query with no match shows a toast with R.string.no_results.
		assertEquals(host.res().getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
	}

	/** Stored credentials sign alice in without loading her lists: the heartbeat brings them. */
	@Test
	public void heartbeatRefetchesListsOnlyWhenTheServerVersionsDiffer() throws Exception {
		host = storedAlice(false).launch();
		// Robolectric's shadow of the system AlarmManager, which records what the app scheduled.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		// Launch schedules exactly one repeating alarm, at HBService.INTERVAL, whose PendingIntent
		// starts HBService.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.getScheduledAlarms().get(0);
		assertEquals(HBService.INTERVAL, heartbeat.getIntervalMs());
		assertEquals(HBService.class.getName(), shadowOf(heartbeat.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(0, SQLUtils.getInstance().getFavorites().size());

		// the heartbeat's alarm falls due one interval after the start
		host.waitSeconds(HBService.INTERVAL / 1000 - 5);
		// 5 s before the interval nothing has run; the next 10 s pass the due time by 5 s.
		assertEquals(0, SQLUtils.getInstance().getFavorites().size());
		host.waitSeconds(10);
		fromMenu("tvFavourite");
		// This order is the order in which the heartbeat's fetch stored the favourites.
		assertEquals(Arrays.asList("Castle Falls S1", "Camp Sunshine"), shownTitles());
		assertEquals(2, SQLUtils.getInstance().getBookmarks().size());

		// same versions at the server: the next heartbeat leaves the local lists alone
		SQLUtils.getInstance().clearFavourite();
		host.waitSeconds(HBService.INTERVAL / 1000);
		assertEquals(0, SQLUtils.getInstance().getFavorites().size());

		// Stopping the host cancels the alarm; the field is nulled so the @After hook does not
		// stop it again.
		host.stop();
		host = null;
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void sessionExpiredDuringARemovalReturnsToTheStart() throws Exception {
		host = new AppHost(false, null).launch();
		logInAlice();
		fromMenu("tvBookmark");
		Activity before = host.top();
		host.click("lnr");
		host.click("Remove");
		host.item("grid_view", 0);
		// The server ends the session at the BookmarkManagement call, so the removal below meets
		// an expired session.
		host.server().expireSessionAt("BookmarkManagement");
		host.click("btnRemove");
		// The app restarts into a new top activity showing HomeFragment, and both bookmarks stay
		// at the server.
		assertNotSame(before, host.top());
		assertTrue(content() instanceof HomeFragment);
		assertEquals(2, serverBookmarks().size());
	}

	@Test
	public void failedFavouriteToggleReverts() throws Exception {
		host = new AppHost(false, null).launch();
		logInAlice();
		fromMenu("tvFavourite");
		openTitle("Camp Sunshine");
		host.click("btnFavourite");
		assertFalse(host.checked("btnFavourite"));
		serverData("vodById").remove("5014"); // the title leaves the catalogue: the server refuses the add
		host.click("btnFavourite");
		// A refused add reverts the toggle, and neither the local table nor the server gains 5014.
		assertFalse(host.checked("btnFavourite"));
		assertFalse(SQLUtils.getInstance().isFavorite("5014"));
		assertEquals(Arrays.asList("6006"), serverFavourites());
	}

	// ---------------------------------------------------------------- helpers

	private static AppHost storedAlice(boolean large) throws Exception {
		// The prefs are written after the host is built and before launch, so the app finds
		// alice's id and PIN at start-up.
		AppHost h = new AppHost(large, null);
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
				.putString("user.id", "alice").putString("user.pin", "1234").commit();
		return h;
	}

	private void logInAlice() {
		fromMenu("tvLogin");
		host.type("username", "alice");
		host.type("password", "1234");
		host.click("login");
	}

	private void openMenu() {
		// A shown tvHelp means the sliding menu is already open; otherwise btn_back opens it, so
		// repeated calls do not close it.
		if (!host.top().findViewById(R.id.tvHelp).isShown()) host.click("btn_back");
	}

	private void fromMenu(String item) {
		openMenu();
		host.click(item);
	}

	private Fragment content() {
		// Casts the top activity, so it only works while MainActivity is in front.
		return ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private Fragment detail() {
		// Only valid on a large screen, where the content fragment is a TopSliderFragment.
		return ((TopSliderFragment) content()).getChildFragmentManager().findFragmentById(R.id.FrmContainer);
	}

	private AdapterView<?> grid() {
		return (AdapterView<?>) host.find("grid_view");
	}

	private List<String> shownTitles() {
		List<String> names = new ArrayList<String>();
		// The grid is looked up again on each access, and every adapter item must be a Vod.
		for (int i = 0; i < grid().getAdapter().getCount(); i++) names.add(((Vod) grid().getAdapter().getItem(i)).getName());
		return names;
	}

	private int titleIndex(String name) {
		// Returns -1 when the title is not shown.
		return shownTitles().indexOf(name);
	}

	private void openTitle(String name) {
		host.item("grid_view", titleIndex(name));
	}

	// what the stand-in holds for alice

	private Map<Object, Object> serverData(String field) {
		// Walks server, then calls, then data, then the named map, e.g. "users" for accounts or
		// "vodById" for the catalogue.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(host.server(), "calls"), "data"), field);
	}

	private Object alice() {
		return serverData("users").get("alice");
	}

	private List<String> serverFavourites() {
		// Copies the keys into a new list, so later server changes do not alter the returned list.
		return new ArrayList<String>(ReflectionHelpers.<Map<String, String>>getField(alice(), "favorites").keySet());
	}

	private List<String> serverBookmarks() {
		List<String> ids = new ArrayList<String>();
		// Each bookmark is an object with an id field; ids come back in the list's order.
		for (Object b : ReflectionHelpers.<List<?>>getField(alice(), "bookmarks")) ids.add(ReflectionHelpers.<String>getField(b, "id"));
		return ids;
	}
}
